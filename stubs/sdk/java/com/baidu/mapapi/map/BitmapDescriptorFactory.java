// Stand-in for the Baidu map SDK: makes BitmapDescriptors.
package com.baidu.mapapi.map;

import android.graphics.Bitmap;
import android.view.View;

public final class BitmapDescriptorFactory {
    /**
     * The image is dropped in this stub, so the descriptor holds no view; the Baidu SDK keeps it
     * as the marker image.
     */
    public static BitmapDescriptor fromResource(int resId) { return new BitmapDescriptor(null); }
    public static BitmapDescriptor fromBitmap(Bitmap b) { return new BitmapDescriptor(null); }
    public static BitmapDescriptor fromView(View v) { return new BitmapDescriptor(v); }
}
