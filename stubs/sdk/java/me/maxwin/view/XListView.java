// Stand-in for Maxwin's XListView: a ListView with a pull-to-refresh header (always item 0, so the
// rows start at position 1) and a load-more footer after the rows, both built in code. Pulling the
// list down at its top calls onRefresh; pulling up at its end, or tapping the footer, calls
// onLoadMore; each only while enabled and not already running (stopRefresh/stopLoadMore end them).
package me.maxwin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

public class XListView extends ListView {
    public interface IXListViewListener {
        void onRefresh();
        void onLoadMore();
    }

    private IXListViewListener listener;
    private final LinearLayout header;
    private final TextView headerHint, headerTime, footer;
    private boolean refreshEnabled = true, loadEnabled, refreshing, loading;
    private float lastY, pulled;
    private final float threshold;

    public XListView(Context context) { this(context, null); }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        threshold = 60 * context.getResources().getDisplayMetrics().density;
        header = new LinearLayout(context);
        header.setOrientation(LinearLayout.VERTICAL);
        header.setGravity(Gravity.CENTER);
        headerHint = new TextView(context);
        headerTime = new TextView(context);
        header.addView(headerHint);
        header.addView(headerTime);
        header.setVisibility(GONE);
        LinearLayout box = new LinearLayout(context);
        box.addView(header);
        addHeaderView(box, null, false);
        footer = new TextView(context);
        footer.setGravity(Gravity.CENTER);
        footer.setPadding(0, (int) threshold / 4, 0, (int) threshold / 4);
        footer.setVisibility(GONE);
        footer.setOnClickListener(new OnClickListener() {
            @Override public void onClick(View v) { performLoadMore(); }
        });
        box = new LinearLayout(context);
        box.addView(footer, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        addFooterView(box, null, false);
    }

    public void setXListViewListener(IXListViewListener l) { listener = l; }

    public void setPullRefreshEnable(boolean enable) {
        refreshEnabled = enable;
        if (!refreshing) header.setVisibility(GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        loadEnabled = enable;
        loading = false;
        footer.setText("查看更多");
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) { headerTime.setText(time); }

    public void stopRefresh() {
        refreshing = false;
        header.setVisibility(GONE);
    }

    public void stopLoadMore() {
        loading = false;
        footer.setText("查看更多");
    }

    /** For tests, what a pull past the header does: calls onRefresh and returns true, unless disabled, running or unheard. */
    public boolean performPullRefresh() {
        if (!refreshEnabled || refreshing || listener == null) return false;
        refreshing = true;
        headerHint.setText("正在刷新...");
        header.setVisibility(VISIBLE);
        listener.onRefresh();
        return true;
    }

    /** For tests, what a tap on the footer does: calls onLoadMore and returns true, unless disabled, running or unheard. */
    public boolean performLoadMore() {
        if (!loadEnabled || loading || listener == null) return false;
        loading = true;
        footer.setText("正在加载...");
        listener.onLoadMore();
        return true;
    }

    public boolean isRefreshing() { return refreshing; }
    public boolean isLoadingMore() { return loading; }
    public View getFooterView() { return footer; }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        float dy = ev.getRawY() - lastY;
        lastY = ev.getRawY();
        if (action == MotionEvent.ACTION_DOWN) {
            pulled = 0;
        } else if (action == MotionEvent.ACTION_MOVE) {
            boolean atTop = getFirstVisiblePosition() == 0 && getChildAt(0) != null && getChildAt(0).getTop() >= getPaddingTop();
            if (refreshEnabled && !refreshing && atTop && (pulled > 0 || dy > 0)) {
                pulled = Math.max(0, pulled + dy);
                headerHint.setText(pulled > threshold ? "松开刷新" : "下拉刷新");
                // This stub only shows or hides the header; Maxwin's XListView instead grows the
                // header's height with the pull and scrolls it back on release.
                header.setVisibility(VISIBLE);
                return true;
            }
            if (loadEnabled && !loading && getLastVisiblePosition() == getCount() - 1 && (pulled < 0 || dy < 0)) {
                pulled = Math.min(0, pulled + dy);
                footer.setText(-pulled > threshold ? "松开载入更多" : "查看更多");
            }
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            boolean up = action == MotionEvent.ACTION_UP;
            if (pulled > 0 && !(up && pulled > threshold && performPullRefresh())) header.setVisibility(GONE);
            if (pulled < 0 && !(up && -pulled > threshold && performLoadMore())) footer.setText("查看更多");
            pulled = 0;
        }
        return super.onTouchEvent(ev);
    }
}
