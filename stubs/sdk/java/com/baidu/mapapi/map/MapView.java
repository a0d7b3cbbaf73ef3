// Stand-in for the Baidu map SDK's MapView: a plain FrameLayout that draws no map. Its children
// 0-3 stand where the real view has its map surface, logo, zoom controls and scale (the callers
// remove 1-3 by index); a shown info window is added on top, centred.
package com.baidu.mapapi.map;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {
    private BaiduMap map;
    private View zoomControls, infoView;

    public MapView(Context context) { super(context); init(); }
    public MapView(Context context, AttributeSet attrs) { super(context, attrs); init(); }
    public MapView(Context context, BaiduMapOptions options) { super(context); init(); }

    private void init() {
        map = new BaiduMap(this);
        for (int i = 0; i < 4; i++) addView(new View(getContext()));
        zoomControls = getChildAt(2);
    }

    public BaiduMap getMap() { return map; }
    public void showZoomControls(boolean show) { zoomControls.setVisibility(show ? VISIBLE : GONE); }
    /**
     * These do nothing here, while the Baidu MapView needs them to pause, resume and release its
     * map drawing.
     */
    public void onPause() { }
    public void onResume() { }
    public void onDestroy() { }

    void showInfo(final InfoWindow w) {
        if (infoView != null) removeView(infoView);
        infoView = w != null ? w.view : null;
        if (infoView == null) return;
        if (infoView.getParent() instanceof ViewGroup) ((ViewGroup) infoView.getParent()).removeView(infoView);
        if (w.listener != null) infoView.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { w.listener.onInfoWindowClick(); }
        });
        infoView.setTranslationY(w.yOffset);
        addView(infoView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
