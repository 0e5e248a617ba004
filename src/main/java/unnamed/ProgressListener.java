package unnamed;

/**
 * Listener for an action's start, percent progress, success or failure, and cancellation.
 */
public interface ProgressListener {
    /**
     * 执行动作开始
     *
     */
    void onBegin();

    /**
     * 执行中的进度变化
     *
     * @param percent
     *            当前进度
     */
    void onProgress(int percent);

    /**
     * 成功或异常失败结束回调
     *
     * @param isSucess
     *            成功失败标识
     */
    void onFinish(boolean isSucess);

    /**
     * 任务取消
     */
    void onCancel();
}
