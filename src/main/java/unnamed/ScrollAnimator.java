/*
 * Animates an int from a start value to an end value by posting itself to the view's message
 * queue, or to the handler's when there is no view, and reporting each step to onUpdate. start
 * works out the distance and start time and posts the first frame. Each run computes the eased
 * value from elapsed uptime, reports the change since the last frame, and reposts until the
 * duration has passed; it then snaps to the end value and reports finished. stop removes the
 * pending frame.
 */
package unnamed;

import android.os.Handler;
import android.os.SystemClock;
import android.view.View;

public abstract class ScrollAnimator implements Runnable{
    protected View view;
    protected Handler handler;
    protected int startValue;       //初始值
    protected int currentValue;     //当前值
    protected int distance;         //变化距离
    protected long duration;        //变化时长
    protected long startTime;
    private boolean running;

    public ScrollAnimator(View view) {
        this.view = view;
        this.running = false;
    }
    
    public boolean isRunning() {
		return running;
	}

    public void start(int fromValue, int toValue) {
        start(fromValue, toValue, 300);
    }

    /**
     * 开始动画
     * @param fromValue 起始值
     * @param toValue x坐标
     * @param duration 持续的时间
     */
    public void start(int fromValue, int toValue, long duration) {
        running = true;
        this.startValue = fromValue;
        this.currentValue = fromValue;
        this.distance = toValue - fromValue;
        // A negative duration is treated as 0, so the first run goes straight to the final frame.
        // A zero distance ends at once with no onUpdate call at all.
        this.duration = duration >= 0 ? duration : 0;
        startTime = SystemClock.uptimeMillis();
        // Removing any pending frame first keeps a restart from running two frame chains.
        removeNext();
        if (distance == 0) {
            running = false;
        } else {
            postNext();
        }
    }

    public void stop() {
        if (running) {
            running = false;
            removeNext();
        }
    }

    @Override
    public void run() {
        long elapsedTime = SystemClock.uptimeMillis() - startTime;
        if (elapsedTime < duration) {
            int lastValue = currentValue;
            currentValue = startValue + interpolate((int) elapsedTime);
            onUpdate(elapsedTime, currentValue - lastValue, currentValue, startValue, startValue + distance, false);
            if (running) {
                postNext();
            }
        } else {
            running = false;
            removeNext();
            int lastValue = currentValue;
            currentValue = startValue + distance;
			onUpdate(duration, currentValue - lastValue, currentValue, startValue, currentValue, true);
        }
    }

    /**
     * x = 2*max*(t／T)-max*((t／T)^2);
     */
    protected int interpolate(int passedTime) {
        // An ease-out curve that reaches exactly the distance at t = T, since 2d - d = d. Example:
        // distance 300, duration 300, at 150 ms gives 2*300*150/300 - 300*150*150/90000 = 300 - 75
        // = 225. The long casts keep the squared terms from overflowing.
        return (int) (2L * distance * passedTime / duration - (distance * (long) passedTime * (long) passedTime) / (duration * duration));
    }

    /**
     * 需要子类实现该方法变更修改的方法实现
     * @param passedTime 移动动画花费掉的时间
     * @param pastMove 当前移动距离
     * @param toValue 当前坐标（加上开始坐标fromValue）
     * @param fromValue 起始值x坐标
     * @param endTo 结束值
     * @param finished 是否移动动画结束
     */
    public abstract void onUpdate(long passedTime, int pastMove, int toValue, int fromValue, int endTo, boolean finished);

    /**
     * view takes priority and handler is used only when view is null; with neither set, nothing is
     * posted.
     */
    private void postNext() {
        if (null != view) {
            view.post(this);
        } else if (null != handler) {
            handler.post(this);
        }
    }

    private void removeNext() {
        if (null != view) {
            view.removeCallbacks(this);
        } else if (null != handler) {
            handler.removeCallbacks(this);
        }
    }
}
