/*
 * Implements all four TaskListener callbacks as no-ops, so a subclass overrides only the stages it
 * needs.
 */
package unnamed;

public abstract class TaskListenerAdapter implements ListenableTask.TaskListener {

    @Override
    public void onCancel(ListenableTask root) {
    }

    @Override
    public void onStart(ListenableTask root) {
    }

    @Override
    public void onRepeat(ListenableTask root) {
    }

    @Override
    public void onFinish(ListenableTask root) {
    }

}
