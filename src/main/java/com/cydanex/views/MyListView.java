/*
 * Touches at the top of the list drive four states: DONE, PULL, RELEASE and REFRESHING. showState
 * is the one place that sets the state and updates the header's arrow, spinner, tip text and top
 * padding. A negative padding of headHeight hides the header, and a padding that follows the
 * finger reveals it gradually. A new pull is ignored while the state is REFRESHING, so the owner
 * must call onRefreshComplete after onRefresh or the header stays pinned open.
 */
package com.cydanex.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.cydanex.pianophone.R;
import com.cydanex.util.CommonHelper;

/**
 * A list with a pull-down header (head_comment): pulled down at the top of the list past the
 * header's height and released, it shows the header refreshing and calls
 * OnRefreshListener.onRefresh(); onRefreshComplete() hides the header again.
 */
public class MyListView extends ListView {
	public interface OnRefreshListener {
		void onRefresh();
	}

	// The header follows a third of the finger's travel.
	private static final int RATIO = 3;
	/**
	 * DONE hides the header, PULL and RELEASE track the finger, and REFRESHING keeps the whole
	 * header shown.
	 */
	private static final int DONE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;

	private View headView, arrow;
	private ProgressBar progressBar;
	private TextView tips, lastUpdated;
	/**
	 * headHeight is measured once in the constructor. startY is the y of the last ACTION_DOWN.
	 * isRecording says whether the current gesture may pull the header.
	 */
	private int headHeight, startY, state = DONE;
	private boolean isRecording;
	private OnRefreshListener refreshListener;

	public MyListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		headView = LayoutInflater.from(context).inflate(R.layout.head_comment, null);
		arrow = headView.findViewById(R.id.head_arrowImageView);
		progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
		tips = (TextView) headView.findViewById(R.id.head_tipsTextView);
		lastUpdated = (TextView) headView.findViewById(R.id.head_lastUpdatedTextView);
		// Both specs are 0, that is MeasureSpec.UNSPECIFIED, so the header reports its natural
		// height before any layout. That height is needed to hide the header with negative
		// padding.
		headView.measure(0, 0);
		headHeight = headView.getMeasuredHeight();
		showState(DONE);
		// The header is added as non-selectable, yet it still takes position 0 in the wrapped
		// adapter, so data rows start at position 1.
		addHeaderView(headView, null, false);
	}

	public void setonRefreshListener(OnRefreshListener listener) {
		refreshListener = listener;
	}

	public void onRefreshComplete() {
		showState(DONE);
		// The time uses CommonHelper.getDate's default pattern, appended after the string
		// resource.
		lastUpdated.setText(getContext().getString(R.string.Mylistview_head) + CommonHelper.getDate());
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Pulling is tracked only if the gesture starts with the first item visible and no
			// refresh running.
			isRecording = getFirstVisiblePosition() == 0 && state != REFRESHING;
			startY = (int) ev.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			// Example with headHeight 60: a 300px drag gives pull 100, which is at least 60, so
			// the state is RELEASE with top padding 40. A 120px drag gives pull 40, so the state
			// is PULL with padding -20 and the header partly shown.
			int pull = ((int) ev.getY() - startY) / RATIO;
			// Upward or zero moves change nothing, so the state stays whatever the last downward
			// move set.
			if (isRecording && pull > 0) {
				showState(pull >= headHeight ? RELEASE : PULL);
				headView.setPadding(0, pull - headHeight, 0, 0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Releasing in RELEASE starts the refresh, releasing in PULL snaps the header back,
			// and releasing in DONE does nothing.
			if (state == RELEASE) {
				showState(REFRESHING);
				if (refreshListener != null) {
					refreshListener.onRefresh();
				}
			} else if (state == PULL) {
				showState(DONE);
			}
			isRecording = false;
			break;
		default:
			break;
		}
		// The event always goes on to ListView, so ordinary scrolling and item clicks keep working
		// during a pull.
		return super.onTouchEvent(ev);
	}

	private void showState(int newState) {
		state = newState;
		progressBar.setVisibility(state == REFRESHING ? View.VISIBLE : View.GONE);
		arrow.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		if (state == RELEASE) {
			tips.setText(R.string.Mylistview_title2);
		} else if (state == REFRESHING) {
			tips.setText(R.string.Mylistview_refresh);
			// Zero padding shows the whole header for as long as the refresh runs.
			headView.setPadding(0, 0, 0, 0);
		} else {
			tips.setText(R.string.Mylistview_title);
		}
		if (state == DONE) {
			// DONE always hides the header again, whether it is reached after a short pull or from
			// onRefreshComplete.
			headView.setPadding(0, -headHeight, 0, 0);
		}
	}
}
