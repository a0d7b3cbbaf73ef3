// Stand-in for the Baidu map SDK: the options of a marker.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public final class MarkerOptions extends OverlayOptions {
    private LatLng position;

    public MarkerOptions position(LatLng p) { position = p; return this; }
    /**
     * The icon is ignored in this stub, while the Baidu SDK draws the marker with it.
     */
    public MarkerOptions icon(BitmapDescriptor d) { return this; }

    @Override Overlay build(BaiduMap map) {
        if (position == null) throw new IllegalArgumentException("marker position not set");
        return new Marker(map, position);
    }
}
