/*
 * Touch events go in, a flag reports whether scaling is under way, and recognized gestures go out
 * to one listener.
 */
package com.bralevo.guard.android.teacher.photoview.gestures;

import android.view.MotionEvent;

public interface GestureDetector {

    boolean onTouchEvent(MotionEvent ev);

    boolean isScaling();

    void setOnGestureListener(OnGestureListener listener);
}
