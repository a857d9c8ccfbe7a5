package com.handmark.pulltorefresh.library.swipListView;

import com.handmark.pulltorefresh.library.widget.SwipeListView;

/**
 * The types that IPullToRefreshSwipeListView names. Nothing in the app implements or calls the
 * interface, so they hold no members.
 */
public abstract class PullToRefreshBaseSwipeListView<T extends SwipeListView> implements IPullToRefreshSwipeListView<T> {

	public static enum Mode {
	}

	public static enum State {
	}

	public static interface OnPullEventListener<V extends SwipeListView> {
	}

	public static interface OnRefreshListener<V extends SwipeListView> {
	}

	public static interface OnRefreshListener2<V extends SwipeListView> {
	}
}
