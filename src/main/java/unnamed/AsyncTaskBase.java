/*
 * Gives a task a one-shot lifecycle tracked by the volatile status field. execute runs
 * doInBackground on the calling thread, then hands the result to postResult. If status became
 * CANCELLED in the meantime, onCancelled runs instead.
 */
package unnamed;

/**
 * AsyncTask的辅助基类。调用者通过execute()和cancel()方法来控制Task，通过isCancelled()方法来取得Task的执行状态，
 * 并通过{@link #onPostExecute}接口或者{@link #onCancelled}接口提供的回调来取得Task的处理结果。
 * Task类（即本类的子类）仅继承本类，并为上述接口提供实现。
 *
 * <P>
 * 一个Task只能执行一次。cancel()不会抢占式的终止正在执行的doInBackground()；
 * 若在doInBackground()执行期间发生取消，则不再调用onPostExecute()，而是调用onCancelled()。
 */

public abstract class AsyncTaskBase<Result> {

    public enum Status {
        PENDING, RUNNING, FINISHED, CANCELLED
    }

    protected abstract boolean checkParams(Object... objArray);

    protected abstract Result doInBackground();

    protected abstract void onPostExecute(Result result);

    protected void onCancelled() {

    }

    /** Hands the result to onPostExecute; a subclass may deliver it on another thread. */
    protected void postResult(Result result) {
        onPostExecute(result);
    }

    public void cancel() {
        status = Status.CANCELLED;
    }

    public boolean isCancelled() {
        return status == Status.CANCELLED;
    }

    public Object userData;

    public volatile Status status = Status.PENDING;

    /**
     * Returns true only when the task ran from PENDING. A task cancelled before execute gets
     * onCancelled and returns false. A task already RUNNING or FINISHED only logs an error.
     */
    public boolean execute() {
        boolean altered = false;
        switch (status) {
            case RUNNING:
                Logger.e("Cannot execute task: the task is already running.");
                break;

            case FINISHED:
                Logger.e("Cannot execute task: the task has already been executed (a task can be executed only once)");
                break;
            case PENDING:
                status = Status.RUNNING;
                Result result = doInBackground();

                // status is re-read after doInBackground, so a cancel from another thread during
                // the work suppresses the result. status becomes FINISHED only after postResult
                // returns.
                if (Status.CANCELLED != status) {
                    postResult(result);
                    status = Status.FINISHED;
                } else
                    onCancelled();

                altered = true;
                break;

            case CANCELLED:
                onCancelled();
                break;
            default:
                break;

        }
        return altered;
    }
}
