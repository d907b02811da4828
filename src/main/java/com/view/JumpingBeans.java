/*
 * Builds a spannable copy of the TextView's text. When dots are enabled, it appends "..." and puts
 * one JumpingSpan on each dot. Each span runs its own repeating animator that sets a baseline
 * shift and invalidates the view, so its dot redraws raised or lowered. The start delays step by
 * 200 ms, so the dots rise in turn. The returned JumpingBeans holds nothing, so the animation
 * stops only when the view leaves its window.
 */
package com.view;

import android.animation.ValueAnimator;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;
import android.view.View;
import android.widget.TextView;

/**
 * 在 TextView 文字后加三个依次上下跳动的点（"加载中..."）。用法：JumpingBeans.with(tv).appendJumpingDots().build()
 */
public class JumpingBeans {

	public static Builder with(TextView textView) {
		return new Builder(textView);
	}

	public static class Builder {
		private final TextView mView;
		private boolean mDots;

		Builder(TextView textView) {
			mView = textView;
		}

		public Builder appendJumpingDots() {
			mDots = true;
			return this;
		}

		public JumpingBeans build() {
			SpannableStringBuilder text = new SpannableStringBuilder(mView.getText());
			if (mDots) {
				// start is the length before appending, so dot i sits at index start + i.
				int start = text.length();
				text.append("...");
				for (int i = 0; i < 3; i++) {
					// With SPAN_EXCLUSIVE_EXCLUSIVE, text inserted at either edge is not included
					// in the span, so each span stays on its one dot.
					text.setSpan(new JumpingSpan(mView, i * 200), start + i, start + i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			mView.setText(text);
			return new JumpingBeans();
		}
	}

	/** 一个点：动画改它的基线偏移；TextView 离开窗口时停下 */
	private static class JumpingSpan extends MetricAffectingSpan implements ValueAnimator.AnimatorUpdateListener,
			View.OnAttachStateChangeListener {
		private final TextView mView;
		private final ValueAnimator mAnimator;
		private int mShift;

		JumpingSpan(TextView view, int delay) {
			mView = view;
			// Each dot rises by a third of the text size and comes back. For example, 30 px text
			// goes 0 to -10 to 0 every 900 ms.
			mAnimator = ValueAnimator.ofInt(0, -(int) (view.getTextSize() / 3), 0);
			mAnimator.setDuration(900);
			mAnimator.setStartDelay(delay);
			mAnimator.setRepeatCount(ValueAnimator.INFINITE);
			mAnimator.addUpdateListener(this);
			mAnimator.start();
			// The detach listener is what stops the animator. Attach does nothing, so a view that
			// is attached again shows still dots.
			view.addOnAttachStateChangeListener(this);
		}

		@Override
		public void onAnimationUpdate(ValueAnimator animation) {
			mShift = (Integer) animation.getAnimatedValue();
			// invalidate makes the view redraw, which calls updateDrawState with the new shift.
			mView.invalidate();
		}

		@Override
		public void updateMeasureState(TextPaint tp) {
			// The shift is applied both when measuring and when drawing, so layout and painting
			// agree.
			tp.baselineShift += mShift;
		}

		@Override
		public void updateDrawState(TextPaint tp) {
			tp.baselineShift += mShift;
		}

		@Override
		public void onViewAttachedToWindow(View v) {
		}

		@Override
		public void onViewDetachedFromWindow(View v) {
			mAnimator.cancel();
		}
	}
}
