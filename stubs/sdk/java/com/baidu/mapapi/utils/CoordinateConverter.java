// Stand-in for the Baidu map SDK's coordinate converter. Every coordinate in these stand-ins is in
// the one system that Android's LocationManager gives, so convert() returns the point it was given.
package com.baidu.mapapi.utils;

import com.baidu.mapapi.model.LatLng;

public class CoordinateConverter {
    public enum CoordType { GPS, COMMON }

    private LatLng point;

    public CoordinateConverter from(CoordType type) { return this; }

    public CoordinateConverter coord(LatLng p) { point = p; return this; }

    /**
     * The Baidu SDK shifts the point into its own BD-09 system here.
     */
    public LatLng convert() { return point; }
}
