package unnamed;

import android.content.Context;

/**
 * A {@link BatchRequest} that loaders build on: the requests it sends are kept in
 * {@link #requests}, and each is also an output, so a listener of an expired cache's refresh gets
 * the requests back with their outputs filled. It is cached only when {@link #isCacheEnabled} says
 * so; the batch's answer is then the cache.
 */
public class BaseAppLoader extends BatchRequest {
    /**
     * The requests of the batch, as last given to {@link #setInput} or its other names.
     */
    protected Object[] requests;

    public BaseAppLoader(Context context) {
        super(context);
    }

    @Override
    public BaseAppLoader setInput(Object... input) {
        requests = input;
        super.setInput(input);
        return this;
    }

    @Override
    public BaseAppLoader setOutput(Object... output) {
        super.setOutput(output);
        return this;
    }

    @Override
    public BaseAppLoader combine(BaseRequest... requests) {
        setInput((Object[]) requests);
        setOutput((Object[]) requests);
        return this;
    }

    /**
     * Same as {@link #setOutput}: the requests whose outputs are filled.
     */
    public BaseAppLoader andThen(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setInput}.
     */
    public BaseAppLoader setRequests(Object... requests) {
        return setInput(requests);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseAppLoader start(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setInput}.
     */
    public BaseAppLoader createSchedule(Object... requests) {
        return setInput(requests);
    }

    /**
     * Same as {@link #setOutput}.
     */
    public BaseAppLoader setRequired(Object... output) {
        return setOutput(output);
    }

    /**
     * Same as {@link #setListener} of BaseRequest; a loader that keeps its own listener under
     * setListener registers itself here.
     */
    public void addListener(Listener listener) {
        super.setListener(listener);
    }

    /**
     * Whether the batch's answer is cached; off by default.
     */
    protected boolean isCacheEnabled() {
        return false;
    }

    @Override
    protected boolean isCacheable() {
        return isCacheEnabled();
    }
}
