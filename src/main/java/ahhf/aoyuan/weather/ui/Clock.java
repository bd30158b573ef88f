/*
 * An analog clock View. onTimeChanged stores hour, minute and second and calls invalidate; onDraw
 * paints a white face with an outline and twelve ticks, then the hands from the stored values. It
 * has no timer of its own, so it moves only when a caller passes in new times.
 */
package ahhf.aoyuan.weather.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.View;

/**
 * 指针时钟:表盘和时、分、秒针按onTimeChanged给出的时间绘制
 */
public class Clock extends View {

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int mHour;
	private int mMinute;
	private int mSecond;
	private boolean mSecondVisible = true;

	public Clock(Context context) {
		super(context);
	}

	public Clock(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public Clock(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void onTimeChanged(Time time) {
		mHour = time.hour;
		mMinute = time.minute;
		mSecond = time.second;
		invalidate();
	}

	public void setSecondHandVisibility(boolean visible) {
		mSecondVisible = visible;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float cx = getWidth() / 2f;
		float cy = getHeight() / 2f;
		// The 2 px margin leaves room for the 2 px outline. A view too small for a positive radius
		// draws nothing.
		float r = Math.min(cx, cy) - 2;
		if (r <= 0) {
			return;
		}
		// 表盘
		mPaint.setStyle(Paint.Style.FILL);
		mPaint.setColor(Color.WHITE);
		canvas.drawCircle(cx, cy, r, mPaint);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(Color.DKGRAY);
		mPaint.setStrokeWidth(2);
		canvas.drawCircle(cx, cy, r, mPaint);
		for (int i = 0; i < 12; i++) {
			// Ticks are 30° apart and run from 85% of the radius out to the rim.
			double a = Math.toRadians(i * 30);
			canvas.drawLine(cx + (float) Math.sin(a) * r * 0.85f, cy - (float) Math.cos(a) * r * 0.85f,
					cx + (float) Math.sin(a) * r, cy - (float) Math.cos(a) * r, mPaint);
		}
		// 指针
		float minute = mMinute + mSecond / 60f;
		// % 12 folds 24-hour input, so 22 draws as 10.
		float hour = mHour % 12 + minute / 60f;
		mPaint.setStrokeCap(Paint.Cap.ROUND);
		hand(canvas, cx, cy, hour * 30, r * 0.5f, 4, Color.BLACK);
		hand(canvas, cx, cy, minute * 6, r * 0.75f, 3, Color.BLACK);
		if (mSecondVisible) {
			hand(canvas, cx, cy, mSecond * 6, r * 0.85f, 1, Color.RED);
		}
	}

	private void hand(Canvas canvas, float cx, float cy, float degrees, float length, float width, int color) {
		double a = Math.toRadians(degrees);
		mPaint.setColor(color);
		mPaint.setStrokeWidth(width);
		// Angles are measured clockwise from 12 o'clock: sin gives x, and -cos gives y because
		// screen y grows downward. For example, 90° ends at (cx + length, cy), the 3 o'clock
		// position.
		canvas.drawLine(cx, cy, cx + (float) Math.sin(a) * length, cy - (float) Math.cos(a) * length, mPaint);
	}
}
