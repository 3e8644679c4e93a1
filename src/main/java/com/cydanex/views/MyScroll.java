package com.cydanex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.widget.HorizontalScrollView;

/**
 * The sliding pane over the drawer. Only the app moves it: touches are never taken for scrolling,
 * so they reach the keyboard pane, or the drawer beneath where the pane's content is empty.
 */
public class MyScroll extends HorizontalScrollView {
	public boolean isOpen = false;

	public MyScroll(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	// Goes to x at once, closing the drawer.
	public void rightNow(int x) {
		scrollTo(x, 0);
		isOpen = false;
	}

	// Scrolls by dx: a negative dx opens the drawer, a positive one closes it.
	public void right(int dx, View view, Animation anim) {
		scrollBy(dx, 0);
		isOpen = dx < 0;
		view.startAnimation(anim);
	}

	// The content keeps the exact width the app gives it (three screens), which a plain
	// HorizontalScrollView would measure as unbounded.
	@Override
	protected void measureChildWithMargins(View child, int widthSpec, int widthUsed, int heightSpec, int heightUsed) {
		LayoutParams lp = (LayoutParams) child.getLayoutParams();
		child.measure(getChildMeasureSpec(widthSpec, 0, lp.width), getChildMeasureSpec(heightSpec, 0, lp.height));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
