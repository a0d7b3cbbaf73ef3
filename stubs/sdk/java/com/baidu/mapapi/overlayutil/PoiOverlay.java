// Stand-in for PoiOverlay from Baidu's map demo code: the caller only declares a field of this type.
package com.baidu.mapapi.overlayutil;

public class PoiOverlay {
}
