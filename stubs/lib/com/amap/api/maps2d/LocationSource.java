// Stand-in for map2d's LocationSource (see AMap.java for why map2d is replaced): what feeds the
// map's my-location dot.
package com.amap.api.maps2d;

import android.location.Location;

public interface LocationSource {
	void activate(OnLocationChangedListener listener);

	void deactivate();

	interface OnLocationChangedListener {
		void onLocationChanged(Location location);
	}
}
