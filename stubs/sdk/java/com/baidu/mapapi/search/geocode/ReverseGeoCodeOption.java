// Stand-in for the Baidu search SDK: a point-to-address question.
package com.baidu.mapapi.search.geocode;

import com.baidu.mapapi.model.LatLng;

public class ReverseGeoCodeOption {
    LatLng location;

    public ReverseGeoCodeOption location(LatLng p) { location = p; return this; }
}
