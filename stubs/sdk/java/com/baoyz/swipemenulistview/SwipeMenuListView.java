// Stand-in for the SwipeMenuListView library, in the variant this code uses: it extends XListView,
// and onMenuItemClick returns void. A swipe to the left on a row shows the row's menu (made by the
// creator) over the row's right end; a tap on a menu item calls the listener with the row's adapter
// position (the header not counted), the menu and the item's index. The adapter is left as given.
package com.baoyz.swipemenulistview;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import me.maxwin.view.XListView;

public class SwipeMenuListView extends XListView {
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    public interface OnSwipeListener {
        void onSwipeStart(int position);
        void onSwipeEnd(int position);
    }

    private SwipeMenuCreator creator;
    private OnMenuItemClickListener menuListener;
    private OnSwipeListener swipeListener;
    private PopupWindow shown;
    private float downX, downY;
    private int swiped = -1;

    public SwipeMenuListView(Context context) { super(context); }
    public SwipeMenuListView(Context context, AttributeSet attrs) { super(context, attrs); }

    public void setMenuCreator(SwipeMenuCreator c) { creator = c; }
    public void setOnMenuItemClickListener(OnMenuItemClickListener l) { menuListener = l; }
    public void setOnSwipeListener(OnSwipeListener l) { swipeListener = l; }

    /**
     * For tests: a tap on item {@code index} of the menu of the row at adapter position
     * {@code position}: makes the menu with the creator and calls the listener; false when there
     * is no creator, listener or such item.
     */
    public boolean performMenuItemClick(int position, int index) {
        SwipeMenu menu = makeMenu();
        if (menu == null || menuListener == null || index < 0 || index >= menu.getMenuItems().size()) return false;
        menuListener.onMenuItemClick(position, menu, index);
        return true;
    }

    private SwipeMenu makeMenu() {
        if (creator == null) return null;
        SwipeMenu menu = new SwipeMenu(getContext());
        creator.create(menu);
        return menu;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            downX = ev.getX();
            downY = ev.getY();
            swiped = -1;
        } else if (action == MotionEvent.ACTION_MOVE && swiped < 0) {
            float dx = Math.abs(ev.getX() - downX);
            int p = pointToPosition((int) downX, (int) downY) - getHeaderViewsCount();
            if (dx > ViewConfiguration.get(getContext()).getScaledTouchSlop() && dx > Math.abs(ev.getY() - downY)
                    && p >= 0 && p < getCount() - getHeaderViewsCount() - getFooterViewsCount()) {
                swiped = p;
                MotionEvent cancel = MotionEvent.obtain(ev);
                cancel.setAction(MotionEvent.ACTION_CANCEL);
                super.dispatchTouchEvent(cancel);
                cancel.recycle();
                if (swipeListener != null) swipeListener.onSwipeStart(p);
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            if (swiped >= 0) {
                if (shown != null) shown.dismiss();
                if (ev.getX() < downX) showMenu(swiped);
                if (swipeListener != null) swipeListener.onSwipeEnd(swiped);
            }
        }
        return swiped >= 0 || super.dispatchTouchEvent(ev);
    }

    private void showMenu(final int position) {
        View row = getChildAt(position + getHeaderViewsCount() - getFirstVisiblePosition());
        final SwipeMenu menu = makeMenu();
        if (row == null || menu == null) return;
        LinearLayout bar = new LinearLayout(getContext());
        final PopupWindow popup = new PopupWindow(bar, LinearLayout.LayoutParams.WRAP_CONTENT, row.getHeight());
        for (int i = 0; i < menu.getMenuItems().size(); i++) {
            SwipeMenuItem item = menu.getMenuItem(i);
            TextView button = new TextView(getContext());
            button.setGravity(Gravity.CENTER);
            button.setBackground(item.background);
            button.setText(item.title);
            button.setCompoundDrawablesWithIntrinsicBounds(0, item.iconRes, 0, 0);
            if (item.titleSize > 0) button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.titleSize);
            if (item.titleColor != 0) button.setTextColor(item.titleColor);
            final int index = i;
            button.setOnClickListener(new OnClickListener() {
                @Override public void onClick(View v) {
                    popup.dismiss();
                    if (menuListener != null) menuListener.onMenuItemClick(position, menu, index);
                }
            });
            bar.addView(button, new LinearLayout.LayoutParams(item.width > 0 ? item.width : LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
        }
        popup.setOutsideTouchable(true);
        popup.setBackgroundDrawable(new ColorDrawable(0));
        // The menu is a popup laid over the row's right end, while the library slides the row
        // itself aside to uncover the menu in place.
        popup.showAsDropDown(row, 0, -row.getHeight(), Gravity.END);
        shown = popup;
    }
}
