// Stand-in for the Baidu map SDK: a marker or info-window image (only a view-made one is kept).
package com.baidu.mapapi.map;

import android.view.View;

public final class BitmapDescriptor {
    final View view;

    BitmapDescriptor(View view) { this.view = view; }
}
