// Stand-in for the lrcview library's LrcView: shows timed lyrics around the current line; dragging picks a line to seek to.
package com.lg.lrcview_master;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.List;

public class LrcView extends View {

	public interface OnSeekToListener {
		/** progress：所选歌词行的时间（毫秒） */
		void onSeekTo(int progress);
	}

	private List<LrcRow> mRows;
	private int mCurrent;
	private float mTextSize;
	private float mDownY;
	private int mDownRow;
	private boolean mDragging;
	private OnSeekToListener mListener;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public LrcView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTextSize = 16 * getResources().getDisplayMetrics().scaledDensity;
		mPaint.setTextAlign(Paint.Align.CENTER);
	}

	public void setLrcRows(List<LrcRow> rows) {
		mRows = rows;
		mCurrent = 0;
		invalidate();
	}

	public void setLrcScalingFactor(float factor) {
		mTextSize = 16 * getResources().getDisplayMetrics().scaledDensity * factor;
		invalidate();
	}

	public void reset() {
		mRows = null;
		mCurrent = 0;
		invalidate();
	}

	public void setOnSeekToListener(OnSeekToListener listener) {
		mListener = listener;
	}

	/** 跳到 time（毫秒）所在的行；用户正在拖动歌词时不跟随 */
	public void seekTo(int time, boolean smooth, boolean fromUser) {
		if (mRows == null || mDragging) {
			return;
		}
		int row = 0;
		for (int i = 0; i < mRows.size() && mRows.get(i).time <= time; i++) {
			row = i;
		}
		if (row != mCurrent) {
			mCurrent = row;
			invalidate();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mRows == null || mRows.isEmpty()) {
			return;
		}
		float line = mTextSize * 1.6f;
		float x = getWidth() / 2f, y = getHeight() / 2f;
		mPaint.setTextSize(mTextSize);
		for (int i = 0; i < mRows.size(); i++) {
			float top = y + (i - mCurrent) * line;
			if (top < -line || top > getHeight() + line) {
				continue;
			}
			mPaint.setColor(i == mCurrent ? Color.YELLOW : Color.WHITE);
			canvas.drawText(mRows.get(i).content, x, top, mPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (mRows == null || mRows.isEmpty()) {
			return super.onTouchEvent(event);
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mDownY = event.getY();
			mDownRow = mCurrent;
			break;
		case MotionEvent.ACTION_MOVE:
			int row = mDownRow + Math.round((mDownY - event.getY()) / (mTextSize * 1.6f));
			row = Math.max(0, Math.min(mRows.size() - 1, row));
			mDragging = mDragging || row != mDownRow;
			if (row != mCurrent) {
				mCurrent = row;
				invalidate();
			}
			break;
		case MotionEvent.ACTION_UP:
			if (mDragging && mListener != null) {
				mListener.onSeekTo(mRows.get(mCurrent).time);
			}
			mDragging = false;
			break;
		case MotionEvent.ACTION_CANCEL:
			mDragging = false;
			break;
		}
		return true;
	}
}
