/*
 * Draws a filled disc with a progress arc around it and the percentage as text in the centre.
 * setProgress stores the value and requests a redraw. onDraw derives everything from the view's
 * centre and two sizes read from XML attributes, 40 dp and 8 dp by default.
 */
package com.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.example.toys.R;

/**
 * 升级进度圆环：实心圆(circleColor, radius)外一圈 strokeWidth 宽的圆环，按进度(0~100)画 ringColor 的弧，中间写百分比
 */
public class TasksCompletedView extends View {
	private final float mRadius, mStrokeWidth;
	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mRingPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF mOval = new RectF();
	private int mProgress;

	public TasksCompletedView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TasksCompletedView);
		float dp = getResources().getDisplayMetrics().density;
		mRadius = a.getDimension(R.styleable.TasksCompletedView_radius, 40 * dp);
		mStrokeWidth = a.getDimension(R.styleable.TasksCompletedView_strokeWidth, 8 * dp);
		mCirclePaint.setColor(a.getColor(R.styleable.TasksCompletedView_circleColor, Color.WHITE));
		mRingPaint.setColor(a.getColor(R.styleable.TasksCompletedView_ringColor, Color.BLUE));
		a.recycle();
		mRingPaint.setStyle(Paint.Style.STROKE);
		mRingPaint.setStrokeWidth(mStrokeWidth);
		mTextPaint.setColor(Color.BLACK);
		mTextPaint.setTextAlign(Paint.Align.CENTER);
		mTextPaint.setTextSize(mRadius / 2);
	}

	public void setProgress(int progress) {
		// Stored as given, without clamping to 0..100.
		mProgress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float x = getWidth() / 2f, y = getHeight() / 2f;
		canvas.drawCircle(x, y, mRadius, mCirclePaint);
		// The arc's path runs at radius plus half the stroke, so the stroke's inner edge touches
		// the disc: radius 40 and stroke 8 give a ring from 40 to 48.
		float r = mRadius + mStrokeWidth / 2;
		mOval.set(x - r, y - r, x + r, y + r);
		// Starts at 12 o'clock (-90°) and sweeps clockwise in proportion: progress 25 sweeps 90°.
		canvas.drawArc(mOval, -90, 360f * mProgress / 100, false, mRingPaint);
		// The baseline is dropped by a third of the text size so the digits sit roughly centred on
		// the disc.
		canvas.drawText(mProgress + "%", x, y + mTextPaint.getTextSize() / 3, mTextPaint);
	}
}
