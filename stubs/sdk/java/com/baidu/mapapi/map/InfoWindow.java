// Stand-in for the Baidu map SDK: a pop-up over a map point, from a view or a view-made descriptor.
package com.baidu.mapapi.map;

import android.view.View;

import com.baidu.mapapi.model.LatLng;

public class InfoWindow {
    public interface OnInfoWindowClickListener {
        void onInfoWindowClick();
    }

    final View view;
    final int yOffset;
    final OnInfoWindowClickListener listener;

    /**
     * Here position is ignored and the window is centred in MapView; the Baidu SDK anchors it at
     * position.
     */
    public InfoWindow(BitmapDescriptor d, LatLng position, int yOffset, OnInfoWindowClickListener l) {
        this.view = d.view;
        this.yOffset = yOffset;
        this.listener = l;
    }

    public InfoWindow(View view, LatLng position, int yOffset) {
        this.view = view;
        this.yOffset = yOffset;
        this.listener = null;
    }
}
