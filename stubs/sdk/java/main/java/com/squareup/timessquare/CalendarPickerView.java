// Stand-in for Square's times-square CalendarPickerView, in the package this code imports it from:
// a list of month grids from the init() bounds (maxDate's day excluded) in which days are picked, in
// SINGLE mode (a tap picks that day) or MULTIPLE mode (a tap toggles the day).
package main.java.com.squareup.timessquare;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.TreeSet;

public class CalendarPickerView extends ListView {
    public enum SelectionMode { SINGLE, MULTIPLE }

    public class FluentInitializer {
        public FluentInitializer inMode(SelectionMode m) {
            mode = m;
            return this;
        }

        public FluentInitializer withSelectedDate(Date d) {
            if (!selectDate(d)) throw new IllegalArgumentException("date out of range: " + d);
            return this;
        }
    }

    private final TreeSet<Long> selected = new TreeSet<Long>();
    private final Months months = new Months();
    private SelectionMode mode = SelectionMode.SINGLE;
    private long min, max;

    public CalendarPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdapter(months);
    }

    /** The days from minDate's up to, not including, maxDate's can be picked. */
    public FluentInitializer init(Date minDate, Date maxDate) {
        if (!minDate.before(maxDate)) throw new IllegalArgumentException("minDate must be before maxDate");
        min = day(minDate.getTime());
        max = day(maxDate.getTime());
        selected.clear();
        mode = SelectionMode.SINGLE;
        months.notifyDataSetChanged();
        return new FluentInitializer();
    }

    /** The picked days (each at its midnight), earliest first. */
    public List<Date> getSelectedDates() {
        List<Date> dates = new ArrayList<Date>();
        for (long t : selected) dates.add(new Date(t));
        return dates;
    }

    /** A tap on that date's day; false (and nothing changes) when the day can't be picked. */
    public boolean selectDate(Date date) {
        long d = day(date.getTime());
        if (d < min || d >= max) return false;
        if (mode == SelectionMode.SINGLE) selected.clear();
        if (!selected.remove(d) || mode == SelectionMode.SINGLE) selected.add(d);
        months.notifyDataSetChanged();
        return true;
    }

    /** Keeps the current size (for a dialog) until unfixDialogDimens(). */
    public void fixDialogDimens() {
        getLayoutParams().width = getMeasuredWidth();
        getLayoutParams().height = getMeasuredHeight();
        requestLayout();
    }

    public void unfixDialogDimens() {
        getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
        getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        requestLayout();
    }

    private static long day(long t) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(t);
        c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH), 0, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return c.getTimeInMillis();
    }

    private Calendar month(int index) {
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(min);
        c.set(Calendar.DAY_OF_MONTH, 1);
        c.add(Calendar.MONTH, index);
        return c;
    }

    private final class Months extends BaseAdapter {
        @Override public int getCount() {
            if (max <= min) return 0;
            Calendar a = month(0), b = Calendar.getInstance();
            b.setTimeInMillis(max - 1);
            return (b.get(Calendar.YEAR) - a.get(Calendar.YEAR)) * 12 + b.get(Calendar.MONTH) - a.get(Calendar.MONTH) + 1;
        }

        @Override public Object getItem(int position) { return month(position).getTime(); }
        @Override public long getItemId(int position) { return position; }

        @Override public View getView(int position, View convertView, ViewGroup parent) {
            Context c = parent.getContext();
            LinearLayout grid = new LinearLayout(c);
            grid.setOrientation(LinearLayout.VERTICAL);
            Calendar d = month(position);
            TextView title = new TextView(c);
            title.setText(new SimpleDateFormat("yyyy年M月").format(d.getTime()));
            title.setGravity(Gravity.CENTER);
            grid.addView(title);
            int m = d.get(Calendar.MONTH);
            d.add(Calendar.DAY_OF_MONTH, -((d.get(Calendar.DAY_OF_WEEK) - d.getFirstDayOfWeek() + 7) % 7));
            while (d.get(Calendar.MONTH) == m || grid.getChildCount() == 1) {
                LinearLayout week = new LinearLayout(c);
                for (int i = 0; i < 7; i++, d.add(Calendar.DAY_OF_MONTH, 1)) {
                    TextView cell = new TextView(c);
                    cell.setGravity(Gravity.CENTER);
                    cell.setPadding(0, 16, 0, 16);
                    final long t = day(d.getTimeInMillis());
                    if (d.get(Calendar.MONTH) == m) {
                        cell.setText(String.valueOf(d.get(Calendar.DAY_OF_MONTH)));
                        cell.setTextColor(t >= min && t < max ? Color.BLACK : Color.LTGRAY);
                        if (selected.contains(t)) cell.setBackgroundColor(Color.rgb(0x33, 0x99, 0xFF));
                        if (t >= min && t < max) cell.setOnClickListener(new OnClickListener() {
                            @Override public void onClick(View v) { selectDate(new Date(t)); }
                        });
                    }
                    week.addView(cell, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
                }
                grid.addView(week);
            }
            return grid;
        }
    }
}
