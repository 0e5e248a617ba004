/*
 * Animates small white dots of random transparency that fall down the view, fade out near its
 * bottom, then restart near the top. A Runnable on the view's Handler advances positions by
 * elapsed time about every 16 ms and reposts itself until stopped. onSizeChanged refills the set
 * and starts the loop; hiding or detaching the view stops it.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.DisplayMetrics;
import android.view.View;

import java.util.ArrayList;

public class ParticleView extends View {
    private ArrayList<Particle> particles = new ArrayList<Particle>();
    private int particleCount = 8;
    private int bottomMargin = 6;
    private float density = 1f;
    private long startTime;
    private long lastFrameTime;

    public ParticleView(Context context) {
        super(context);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        density = metrics.density;
        // Compound assignment truncates to int: at density 1.5, the 8 particles become 12 and the
        // 6 px margin becomes 9.
        particleCount *= density;
        bottomMargin *= density;
    }

    private Runnable frameTask = new Runnable() {
        public void run() {
            long newTime = System.currentTimeMillis();
            // Seconds since the previous frame, so movement follows real time even when frames run
            // late.
            float dt = (newTime - lastFrameTime) / 1000f;
            lastFrameTime = newTime;

            for (int i = 0; i < particles.size(); i++) {
                Particle particle = particles.get(i);
                if (particle.posY > getHeight() - bottomMargin) {
                    // 完全透明后重新生成，否则逐帧淡出
                    if ((particle.color & 0xff000000) == 0) {
                        particle.randomize(getWidth(), density);
                    } else {
                        // Alpha falls by a fifth per frame with truncation, for example 200, 160,
                        // 128, 102, and reaches 0 once 1 becomes 0. The particle does not move
                        // while it fades.
                        int alpha = (int) ((particle.color >>> 24) * 0.8);
                        particle.color = (alpha << 24) | 0x00ffffff;
                    }
                } else {
                    particle.posY += particle.speed * dt;
                }
            }

            invalidate();

            if (!stopped) {
                scheduleFrame();
            }
        }
    };

    private boolean stopped;

    public void scheduleFrame() {
        if (getHandler() != null) {
            // Removing first keeps at most one frame queued. With no Handler, as when the view is
            // not attached, nothing is posted.
            getHandler().removeCallbacks(frameTask);
            getHandler().postDelayed(frameTask, 16);
        }
    }

    public void stopAnimation() {
        stopped = true;
        if (getHandler() != null) {
            getHandler().removeCallbacks(frameTask);
        }
    }

    public void spawnParticles(int count) {
        for (int i = 0; i < count; i++) {
            particles.add(Particle.create(getWidth(), density));
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        for (int i = 0; i < particles.size(); i++) {
            Particle particle = particles.get(i);
            particle.paint.setColor(particle.color);
            canvas.drawCircle(particle.posX, particle.posY, particle.radius, particle.paint);
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        Logger.e("onSizeChanged " + this);

        particles.clear();
        spawnParticles(particleCount);

        lastFrameTime = startTime = System.currentTimeMillis();
        scheduleFrame();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        stopAnimation();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        if (visibility == View.VISIBLE) {
            // stopped is cleared before scheduling so that each frame keeps reposting the next.
            stopped = false;
            scheduleFrame();
        } else {
            stopAnimation();
        }
    }

    public static class Particle {
        float posX;
        float posY;
        float radius;
        float speed;
        int color;
        Paint paint;

        static Particle create(int width, float density) {
            Particle particle = new Particle();
            particle.paint = new Paint();
            particle.randomize(width, density);
            return particle;
        }

        void randomize(int width, float density) {
            // Radius is 1 to 3 dp in pixels, x falls anywhere across the width, y within the top
            // 10 dp, and alpha is 0 to 254.
            radius = (float) ((1 + 2 * Math.random()) * density);
            posX = (float) (width * Math.random());
            posY = (float) (10 * Math.random() * density);
            int alpha = (int) (255 * Math.random());
            color = (alpha << 24) | 0x00ffffff;
            // Only the random part is scaled by density: at density 2, speed runs from 40 to 100
            // px per second.
            speed = 40 + (float) (30 * Math.random()) * density;
        }
    }
}
