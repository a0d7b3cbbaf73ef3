// Stand-in for the SwipeMenuListView library: one button of a row's menu.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.Drawable;

public class SwipeMenuItem {
    final Context context;
    String title;
    int iconRes, titleSize, titleColor, width;
    Drawable background;

    public SwipeMenuItem(Context context) { this.context = context; }

    public void setTitle(String t) { title = t; }
    public String getTitle() { return title; }
    public void setTitleSize(int sp) { titleSize = sp; }
    public void setTitleColor(int color) { titleColor = color; }
    public void setIcon(int resId) { iconRes = resId; }
    public void setBackground(Drawable d) { background = d; }
    public void setWidth(int px) { width = px; }
    public int getWidth() { return width; }
}
