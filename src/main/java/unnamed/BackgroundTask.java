package unnamed;

/**
 * A task whose doInBackground runs on the executing thread and whose result and progress reach
 * the main looper (see {@link BaseAsyncTask}); onPrepare checks its parameters first.
 */
public abstract class BackgroundTask extends BaseAsyncTask<Object, Object, Object> {

    @Override
    protected boolean checkParams(Object... args) {
        return onPrepare(args);
    }

    protected abstract boolean onPrepare(Object... params);
}
