// Stand-in for map2d's Marker (see AMap.java for why map2d is replaced): a marker drawn as its
// icon view on the MapView, whose content description is its title.
package com.amap.api.maps2d.model;

import android.view.View;

import java.util.function.Consumer;

public class Marker {
	private final View view;
	private final Consumer<Marker> showInfoWindow;
	private LatLng position;
	private String title, snippet;
	public final float anchorU, anchorV;

	public Marker(View view, MarkerOptions options, Consumer<Marker> showInfoWindow) {
		this.view = view;
		this.showInfoWindow = showInfoWindow;
		this.anchorU = options.anchorU;
		this.anchorV = options.anchorV;
		this.snippet = options.snippet;
		setTitle(options.title);
		setPosition(options.position);
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
		view.setVisibility(position == null ? View.INVISIBLE : View.VISIBLE);
		view.requestLayout();
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
		view.setContentDescription(title);
	}

	public String getSnippet() {
		return snippet;
	}

	public void setSnippet(String snippet) {
		this.snippet = snippet;
	}

	public void showInfoWindow() {
		showInfoWindow.accept(this);
	}
}
