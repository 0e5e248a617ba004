/*
 * Routes a background task's result back through a shared static Handler. postResult packs the
 * task and its result into a message, and the handler unpacks it and calls finish. finish runs
 * onPostExecute, or onTaskCancelled for a cancelled task. Messages with what 2 and 3 go to
 * onProgressUpdate and onTaskCancelled.
 */
package unnamed;

import android.os.Handler;
import android.os.Message;

/* 用来和UI线程进行同步操作，通过自定义Handler对象，获得Task中Result和Progress */
public abstract class BaseAsyncTask<Params, Progress, Result> extends AsyncTaskBase<Result> {

    /**
     * One Handler shared by every subclass. It is built with Handler's no-argument constructor
     * when the class is first initialized, so it binds to that thread's looper. The callbacks land
     * on the UI thread only if the class is first loaded there.
     */
    private static MessageHandler handler = new MessageHandler();

    @Override
    protected final void onCancelled() {
    };

    @Override
    protected void postResult(Result result) {
        handler.obtainMessage(1, new TaskResult(this, result)).sendToTarget();
    }

    /* 运行在UI线程，当postResult执行之后，调用 */
    @SuppressWarnings("unchecked")
    private void finish(Result result) {
        // status becomes FINISHED only after onPostExecute returns. A task already CANCELLED gets
        // onTaskCancelled instead and keeps its status.
        if (Status.CANCELLED != status) {
            onPostExecute(result);
            status = Status.FINISHED;
        } else {
            onTaskCancelled();
        }
    };

    /* 进度可变更函数，运行于UI线程 */
    protected abstract void onProgressUpdate(Progress... values);

    /* 结果变更函数，运行于UI线程 */
    protected abstract void onPostExecute(Result result);

    protected void onTaskCancelled() {
    }

    @Override
    protected abstract boolean checkParams(Object... args);

    static class MessageHandler extends Handler {
        private MessageHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            TaskResult msgResult = (TaskResult)msg.obj;
            switch (msg.what) {
                case 1:
                    msgResult.task.finish(msgResult.data[0]);
                    break;
                case 2:
                    msgResult.task.onProgressUpdate(msgResult.data);
                    break;
                case 3:
                    msgResult.task.onTaskCancelled();
                    break;
            }
        }
    }

    static class TaskResult {
        final BaseAsyncTask task;
        final Object[] data;

        TaskResult(BaseAsyncTask t, Object... d) {
            task = t;
            data = d;
        }
    }

}
