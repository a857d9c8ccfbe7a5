/*
 * Declares the control surface of a pull-to-refresh wrapper around a SwipeListView: starting and
 * completing a refresh, reading mode and state, registering pull and refresh listeners, reaching
 * the loading layouts, and tuning scrolling and touch behavior. Mode, State and the listener types
 * are all nested in PullToRefreshBaseSwipeListView, so implementations and callers share those
 * definitions.
 */
package com.handmark.pulltorefresh.library.swipListView;

import android.view.animation.Interpolator;

import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.widget.SwipeListView;

/**
 * T is bound to SwipeListView or a subclass, and the same T types the refreshable view and every
 * listener below.
 */
public interface IPullToRefreshSwipeListView <T extends SwipeListView>{
	public void onRefreshComplete() ;
	public PullToRefreshBaseSwipeListView.Mode getCurrentMode() ;
	public boolean getFilterTouchEvents() ;
	public ILoadingLayout getLoadingLayoutProxy() ;
	public ILoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) ;
	public PullToRefreshBaseSwipeListView.Mode getMode() ;
	/**
	 * Returns the wrapped list already typed as T, so callers reach SwipeListView members without
	 * a cast.
	 */
	public T getRefreshableView() ;
	public boolean getShowViewWhileRefreshing() ;
	public PullToRefreshBaseSwipeListView.State getState() ;
	public boolean isPullToRefreshEnabled() ;
	public boolean isPullToRefreshOverScrollEnabled() ;
	public boolean isRefreshing() ;
	public boolean isScrollingWhileRefreshingEnabled() ;
	public void setFilterTouchEvents(boolean filterEvents) ;
	public void setMode(PullToRefreshBaseSwipeListView.Mode mode) ;
	/**
	 * The listener must be declared for the same T as this view, so a listener written for a
	 * different list subtype will not compile here.
	 */
	public void setOnPullEventListener(PullToRefreshBaseSwipeListView.OnPullEventListener<T> listener) ;
	public void setOnRefreshListener(PullToRefreshBaseSwipeListView.OnRefreshListener2<T> refreshListener) ;
	public void setOnRefreshListener(PullToRefreshBaseSwipeListView.OnRefreshListener<T> refreshListener) ;
	
	public boolean demo() ;
	
	public void setPullToRefreshOverScrollEnabled(boolean enabled) ;
	/**
	 * Overloaded with the no-argument form below, so implementations must provide both.
	 */
	public void setRefreshing(boolean doScroll) ;
	public void setRefreshing() ;
	public void setScrollAnimationInterpolator(Interpolator interpolator) ;
	public void setScrollingWhileRefreshingEnabled(boolean allowScrollingWhileRefreshing) ;
	public void setShowViewWhileRefreshing(boolean showView) ;
	
}
