/*
 * Draws two translucent white filled waves and animates them by sliding their points sideways.
 * onMeasure builds both point lists once from the first measured size. A 16 ms handler loop moves
 * the front points by speed and the back points the opposite way, and flips speed whenever any
 * list stops covering 0 to waveWidth. onDraw joins each list with quadratic curves and fills down
 * to the bottom edge.
 */
package unnamed;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class WaveView extends View
{
	/**
	 * Mutable point; the frame loop moves x and rewrites y every frame.
	 */
	class WavePoint
	{
		private float x;
		private float y;

		public float getX()
		{
			return x;
		}

		public void setX(float x)
		{
			this.x = x;
		}

		public float getY()
		{
			return y;
		}

		public void setY(float y)
		{
			this.y = y;
		}

		public WavePoint(float x, float y)
		{
			this.x = x;
			this.y = y;
		}
	}

	private int height;
	private int width;
	/**
	 * These defaults are replaced: speed and frequency in init, and waveWidth and amplitude in
	 * onMeasure.
	 */
	private float waveWidth = 200;
	private float amplitude = 75;
	private float speed = 0.6f;
	/**
	 * Point spacing is waveWidth / frequency for the front wave and waveWidth / (frequency + 1)
	 * for the back wave; the amplitude is divided the same way.
	 */
	private float frequency = 2f;

	private float waveBaseY;
	/**
	 * Left x of the filled shape's bottom edge; starts at -waveWidth and moves with the front
	 * wave.
	 */
	private float offsetX;

	private List<WavePoint> frontWaves;
	private List<WavePoint> backWaves;
	private Paint paint;
	private Path path;

	/**
	 * Guards onMeasure so the point lists are built only from the first measured size.
	 */
	private boolean initialized = false;

	private Runnable frameUpdater = new Runnable()
	{
		public void run()
		{
			// Empty before the first measure; the loop stops here without reposting, so only a
			// later postFrame restarts it.
			if (frontWaves.size() == 0 || backWaves.size() == 0)
				return;

			// Once any wave's first point is right of 0 or its last point left of waveWidth, the
			// direction flips so the waves swing back instead of leaving a gap.
			if (frontWaves.get(0).getX() > 0
					|| backWaves.get(0).getX() > 0
					|| frontWaves.get(frontWaves.size() - 1).getX() < waveWidth
					|| backWaves.get(backWaves.size() - 1).getX() < waveWidth)
			{
				speed = speed * -1;
			}

			if (waveBaseY < 0)
			{
				waveBaseY = 0;
			}

			offsetX += speed;

			// y comes from i % 4: even points lie on the base line and odd points alternate
			// amplitude / frequency below and above it, so the curves form crests and troughs.
			for (int i = 0; i < frontWaves.size(); i++)
			{
				frontWaves.get(i).setX(frontWaves.get(i).getX() + speed);
				switch (i % 4)
				{
				case 0:
				case 2:
					frontWaves.get(i).setY(waveBaseY);
					break;
				case 1:
					frontWaves.get(i).setY(waveBaseY + amplitude / frequency);
					break;
				case 3:
					frontWaves.get(i).setY(waveBaseY - amplitude / frequency);
					break;
				default:
					break;

				}
			}
			for (int i = 0; i < backWaves.size(); i++)
			{
				// Moves opposite to the front wave and is flatter, with amplitude / (frequency +
				// 1).
				backWaves.get(i).setX(backWaves.get(i).getX() + (-speed));
				switch (i % 4)
				{
				case 0:
				case 2:
					backWaves.get(i).setY(waveBaseY);
					break;
				case 1:
					backWaves.get(i).setY(
							waveBaseY + amplitude / (frequency + 1));
					break;
				case 3:
					backWaves.get(i).setY(
							waveBaseY - amplitude / (frequency + 1));
					break;
				default:
					break;
				}
			}
			invalidate();
			// Reposting each run keeps the loop at about one frame per 16 ms until removeCallbacks
			// stops it.
			postFrame();
		}
	};

	public WaveView(Context context)
	{
		super(context);
		init();
	}

	private void init()
	{
		frontWaves = new ArrayList<WavePoint>();
		backWaves = new ArrayList<WavePoint>();
		// 根据不同的屏幕密度调整速度
		speed *= getContext().getResources().getDisplayMetrics().density;

		// At density 3 frequency becomes 6, which shrinks the point spacing.
		frequency *= getContext().getResources().getDisplayMetrics().density;

		paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.FILL);
		// 设置坡度颜色，定义为白色
		paint.setColor(0x33FFFFFF); // 20%不透明度的白色

		path = new Path();
	}

	private void postFrame()
	{
		// Removing first keeps a single pending frame, so repeated calls do not speed up the
		// animation.
		getHandler().removeCallbacks(frameUpdater);
		//每隔16ms执行一次
		getHandler().postDelayed(frameUpdater, 16);
	}

	public void stopAnimation()
	{
		getHandler().removeCallbacks(frameUpdater);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh)
	{
		super.onSizeChanged(w, h, oldw, oldh);
		postFrame();
	}

	@Override
	protected void onVisibilityChanged(View changedView, int visibility)
	{
		if (visibility == VISIBLE)
		{
			postFrame();
		}
		else
		{
			stopAnimation();
		}
	}

	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		stopAnimation();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (!initialized)
		{
			initialized = true;
			// Example at density 3 and 1080 × 600: frequency is 6, so waveBaseY = 600 / (6 - 0.6)
			// ≈ 111, amplitude is 240 and front points lie 180 apart.
			height = getMeasuredHeight();
			width = getMeasuredWidth();
			// 调整波频参数
			waveBaseY = height / (frequency - 0.2f
					* getContext().getResources().getDisplayMetrics().density);
			amplitude = width / 4.5f; // 波高参数
			waveWidth = width; // 波的长度
			offsetX = -waveWidth; // 向左起点调整
			// With waveWidth equal to width, t = round(1.5) = 2, giving 13 points per wave that
			// reach past the right edge.
			int t = (int) Math.round((width / waveWidth + 0.5));

			for (int i = 0; i < t * 4 + 5; i++)
			{
				// Front points start half a wave left of 0, e.g. at -540 for width 1080.
				float x = i * waveWidth / frequency - waveWidth / 2;
				float y = 0;
				switch (i % 4)
				{
				case 0:
				case 2:
					y = waveBaseY;
					break;
				case 1:
					y = waveBaseY + amplitude / frequency;
					break;
				case 3:
					y = waveBaseY - amplitude / frequency;
					break;
				}
				frontWaves.add(new WavePoint(x, y));
			}
			for (int i = 0; i < t * 4 + 5; i++)
			{
				float x = i * waveWidth / (frequency + 1);
				float y = 0;
				switch (i % 4)
				{
				case 0:
				case 2:
					y = waveBaseY;
					break;
				case 1:
					y = waveBaseY + amplitude / (frequency + 1);
					break;
				case 3:
					y = waveBaseY - amplitude / (frequency + 1);
					break;
				}
				backWaves.add(new WavePoint(x, y));
			}
			postFrame();
		}
	}

	@Override
	protected void onDraw(Canvas canvas)
	{

		// Each odd point is the control and the next even point the end of a quadratic segment;
		// the loop leaves i at the last even index.
		if (frontWaves.size() > 0)
		{
			path.reset();
			path.moveTo(frontWaves.get(0).getX(), frontWaves.get(0).getY());
			int i;
			for (i = 0; i < frontWaves.size() - 2; i += 2)
			{

				path.quadTo(frontWaves.get(i + 1).getX(), frontWaves
						.get(i + 1).getY(), frontWaves.get(i + 2).getX(),
						frontWaves.get(i + 2).getY());

			}

			// Drops to the bottom at the last point's x, runs across to offsetX and closes back to
			// the first point, so the area under the curve is filled.
			path.lineTo(frontWaves.get(i).getX(), height);
			path.lineTo(offsetX, height);
			path.close();

			canvas.drawPath(path, paint);

		}
		if (backWaves.size() > 0)
		{
			path.reset();
			path.moveTo(backWaves.get(0).getX(), backWaves.get(0).getY());
			int i;
			for (i = 0; i < backWaves.size() - 2; i += 2)
			{
				path.quadTo(backWaves.get(i + 1).getX(), backWaves.get(i + 1)
						.getY(), backWaves.get(i + 2).getX(), backWaves
						.get(i + 2).getY());
			}
			path.lineTo(backWaves.get(i).getX(), height);
			path.lineTo(offsetX, height);
			path.close();

			canvas.drawPath(path, paint);
		}
	}
}
