/*
 * Base class for background tasks that can carry an optional list of status listeners; subclasses
 * supply isReady and createSubTask, and canRun just delegates to isReady. Cloning goes through
 * copyTask, which shallow-clones the task and gives the copy its own listener list holding the
 * same listener objects, so adding or removing a listener on one task does not affect the other.
 */
package unnamed;

import java.util.ArrayList;

/**
 * 可连接的后台任务基类，带有任务状态通知
 *
 *
 */
public abstract class ListenableTask implements Cloneable {

    /**
     * Null whenever no listener is attached: it is created on the first add and set back to null
     * when the last listener is removed, so callers of getListeners must handle null.
     */
    ArrayList<TaskListener> listeners = null;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return copyTask();
    }

    /**
     * 任务开始执行时回调
     */
    public void onStart() {}

    /**
     * 任务停止执行时回调
     */
    public void onStop() {}

    /**
     * 任务是否可以正常执行
     */
    public boolean canRun() {
        return isReady();
    }

    /**
     * 连接自定义状态监听器
     */
    public void addListener(TaskListener listener) {
        if (listeners == null) {
            listeners = new ArrayList<TaskListener>();
        }
        listeners.add(listener);
    }

    /**
     * 取消状态监听
     */
    public void removeListener(TaskListener l) {
        if (listeners != null) {
            listeners.remove(l);
            if (listeners.size() == 0) {
                listeners = null;
            }
        }
    }

    /**
     * 获取操作监听
     */
    public ArrayList<TaskListener> getListeners() {
        return listeners;
    }

    public ListenableTask copyTask() {
        try {
            // The class implements Cloneable, so Object.clone does not throw here and the catch
            // below does not run.
            ListenableTask obj = (ListenableTask) super.clone();
            if (this.listeners != null) {
                ArrayList<TaskListener> ls = this.listeners;
                obj.listeners = new ArrayList<TaskListener>();
                int count = ls.size();
                for (int i = 0; i < count; i++) {
                    obj.listeners.add(ls.get(i));
                }
            }
            return obj;
        } catch (CloneNotSupportedException t) {
            throw new AssertionError();
        }
    }

    /**
     * 派生一个子任务
     * @return 子任务
     */
    public abstract ListenableTask createSubTask(long parallel);

    /**
     * 任务是否已经全部完成
     */
    public abstract boolean isReady();

    /**
     * 自定义任务状态通知接口
     *
     */
    public interface TaskListener {

        /**
         * 任务不同阶段状态通知
         */
        public void onStart(ListenableTask root);
        public void onFinish(ListenableTask root);
        public void onCancel(ListenableTask root);
        public void onRepeat(ListenableTask root);
    }
}
