// Stand-in for the AMap search SDK's POI search (not served by any registry): the one call the
// map screen makes. Nothing in the app creates a PoiSearch or listens for its results, so the
// detail search has nowhere to report and does nothing.
package com.amap.api.services.poisearch;

public class PoiSearch {
	public void searchPOIDetailAsyn(String poiId) {
	}
}
