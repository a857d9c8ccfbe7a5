package com.handmark.pulltorefresh.library.swipListView;

import com.handmark.pulltorefresh.library.widget.SwipeListView;

/**
 * The types that IPullToRefreshSwipeListView names: its pull modes, states and listeners. Nothing
 * in the app implements the interface yet.
 */
public abstract class PullToRefreshBaseSwipeListView<T extends SwipeListView> implements IPullToRefreshSwipeListView<T> {

	public static enum Mode {
		DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH
	}

	public static enum State {
		RESET, PULL_TO_REFRESH, RELEASE_TO_REFRESH, REFRESHING, MANUAL_REFRESHING, OVERSCROLLING
	}

	public static interface OnPullEventListener<V extends SwipeListView> {
		public void onPullEvent(PullToRefreshBaseSwipeListView<V> refreshView, State state, Mode direction);
	}

	public static interface OnRefreshListener<V extends SwipeListView> {
		public void onRefresh(PullToRefreshBaseSwipeListView<V> refreshView);
	}

	public static interface OnRefreshListener2<V extends SwipeListView> {
		public void onPullDownToRefresh(PullToRefreshBaseSwipeListView<V> refreshView);

		public void onPullUpToRefresh(PullToRefreshBaseSwipeListView<V> refreshView);
	}
}
