/*
 * Robolectric tests of the Weituo screens reached from the Me tab: the per-school class grid with
 * its labels, choosing days and a teacher, confirming, and cancelling. Each test seeds entrusts or
 * bindings in the test server's store, opens WeituoActivity through openWeituo, and inspects tiles
 * built fresh by the grid's adapter. The weituo field keeps the controller of the last screen
 * opened, so backToWeituo can pause and resume it and trigger the reload the tests then wait for.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.activity.DialogCancleWeituoActivity;
import com.bralevo.guard.android.teacher.activity.DialogSureWeituoActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.WeituoActivity;
import com.bralevo.guard.android.teacher.activity.WeituoChooseTeacherActivity;
import com.bralevo.guard.android.teacher.activity.WeituoChooseTimeActivity;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import com.squareup.timessquare.CalendarPickerView;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stub.server.Store;

public class DelegationTest extends AppTest {
	/**
	 * Set by openWeituo(HomeActivity). backToWeituo relies on it, so that method must run after
	 * one open.
	 */
	private ActivityController<WeituoActivity> weituo;

	/** Logs in, and once the Home tab has picked the first school, opens delegation from the Me tab. */
	private WeituoActivity openWeituo(String phone) {
		return openWeituo(atFirstSchool(phone));
	}

	/** Logs in and waits until the Home tab has picked the first school. */
	private static HomeActivity atFirstSchool(String phone) {
		HomeActivity home = login(phone, PASSWORD);
		// Agent 201 is the first school, and waiting for it ensures the screens opened later load
		// that school's classes.
		waitFor(() -> "201".equals(MyApplication.getInstance().getAgentID()));
		return home;
	}

	/** Opens delegation from the Me tab. */
	private WeituoActivity openWeituo(HomeActivity home) {
		click(home, R.id.tab_me);
		click(home, R.id.ll_weituo);
		weituo = open(home, WeituoActivity.class);
		final GridView classes = (GridView) weituo.get().findViewById(R.id.gridView1);
		// The class grid gets its adapter only once its data has loaded, so tiles can't be looked
		// up before this.
		waitFor(() -> classes.getAdapter() != null);
		return weituo.get();
	}

	/** Back on the delegation screen from a screen it started: it reloads. */
	private void backToWeituo() {
		// Pause then resume stands for coming back from a started screen.
		weituo.pause().resume();
	}

	/** The tile of that class in the class grid, as the grid shows it now. */
	private static View tile(Activity activity, String className) {
		GridView classes = (GridView) activity.findViewById(R.id.gridView1);
		ListAdapter adapter = classes.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (className.equals(((HashMap<?, ?>) adapter.getItem(i)).get("className"))) {
				// Builds a fresh tile with a null convertView, so the result reflects the
				// adapter's current data rather than what is on screen, and clicks on it reach the
				// listeners the adapter attaches.
				return adapter.getView(i, null, classes);
			}
		}
		throw new AssertionError("no class " + className);
	}

	private static String label(Activity activity, String className) {
		return ((TextView) tile(activity, className).findViewById(R.id.tv_weituo)).getText().toString();
	}

	private void entrust(String classId, String fromId, String toId) {
		Store.Entrust e = new Store.Entrust();
		// The id is "9" plus the class id, e.g. "9301" for class 301, so entrusts seeded for
		// different classes never share one. The dates hold only today.
		e.id = "9" + classId;
		e.classId = classId;
		e.fromId = fromId;
		e.toId = toId;
		e.dates.add(Store.today());
		server.store().entrusts.add(e);
	}

	private static Date day(int fromToday) {
		Calendar c = Calendar.getInstance();
		// Adds whole days to the current time in the default time zone. Negative offsets go back.
		c.add(Calendar.DAY_OF_MONTH, fromToday);
		return c.getTime();
	}

	private static String ymd(int fromToday) {
		// yyyy-MM-dd, the form the store's dates and the confirm dialog's range are compared in.
		return new SimpleDateFormat("yyyy-MM-dd").format(day(fromToday));
	}

	private WeituoChooseTimeActivity chooseTime(WeituoActivity w, String className) {
		tile(w, className).performClick();
		return next(w, WeituoChooseTimeActivity.class);
	}

	@Test
	public void listsMyDelegatedAndReceivedClassesPerSchool() {
		// Teacher 1001 has delegated class 301 and has received class 303. The third class of the
		// first school has neither entrust, and its empty label goes with the refusal checked
		// below.
		entrust("301", "1001", "1002");
		entrust("303", "1003", "1001");
		final WeituoActivity w = openWeituo(PHONE);
		waitFor(() -> ((GridView) w.findViewById(R.id.grid)).getAdapter() != null);
		GridView schools = (GridView) w.findViewById(R.id.grid);
		assertEquals(2, schools.getAdapter().getCount());
		assertEquals(3, ((GridView) w.findViewById(R.id.gridView1)).getAdapter().getCount());
		assertEquals("已委托", label(w, "大一班"));
		assertEquals("委托", label(w, "中一班"));
		assertEquals("", label(w, "大二班"));

		tile(w, "大二班").performClick();
		assertEquals("你不是班主任，不可以委托", lastToast());
		assertNull(shadowOf(w).getNextStartedActivity());

		// Item 1 of the school grid switches to the second school, whose classes carry no label.
		schools.performItemClick(null, 1, 1);
		assertEquals("", label(w, "一年级一班"));
		assertEquals("", label(w, "一年级二班"));
	}

	@Test
	public void aRecycledTileOfAReceivedClassDoesNotCancel() {
		entrust("301", "1001", "1002");
		entrust("303", "1003", "1001");
		WeituoActivity w = openWeituo(PHONE);
		GridView classes = (GridView) w.findViewById(R.id.gridView1);
		ListAdapter adapter = classes.getAdapter();
		// Position of the received class. It stays -1 only if that class is absent, and then
		// getView below would fail.
		int received = -1;
		for (int i = 0; i < adapter.getCount(); i++) {
			if ("中一班".equals(((HashMap<?, ?>) adapter.getItem(i)).get("className"))) {
				received = i;
			}
		}
		// the grid hands the tile of the delegated class over to the received one
		View tile = adapter.getView(received, tile(w, "大一班"), classes);
		// Reusing the delegated tile must rewrite its label to the received state and drop its
		// cancel action, so clicking ll_weituo1 starts nothing.
		assertEquals("委托", ((TextView) tile.findViewById(R.id.tv_weituo)).getText().toString());
		tile.findViewById(R.id.ll_weituo1).performClick();
		assertNull(shadowOf(w).getNextStartedActivity());
	}

	@Test
	public void theSchoolShownLetMeGo() {
		HomeActivity home = atFirstSchool(PHONE);
		// the first school, which the app is on, approves the teacher's unbind request
		server.store().binding("1001", "201").state = "unbinding";
		assertTrue(server.store().approve("1001", "201"));
		// After the approval, the grid's first class belongs to the other school, since the
		// released school is no longer listed.
		GridView classes = (GridView) openWeituo(home).findViewById(R.id.gridView1);
		assertEquals("一年级一班", ((HashMap<?, ?>) classes.getAdapter().getItem(0)).get("className"));
	}

	@Test
	public void delegateAClassForThreeDays() {
		WeituoActivity w = openWeituo(PHONE);
		WeituoChooseTimeActivity time = chooseTime(w, "大一班");
		CalendarPickerView calendar = (CalendarPickerView) time.findViewById(R.id.calendar_view);
		// Today is already selected when the calendar opens, as the expected dates 0 to 2 show, so
		// adding days 1 and 2 makes a range of three.
		calendar.selectDate(day(1));
		calendar.selectDate(day(2));
		click(time, R.id.save);
		WeituoChooseTeacherActivity teacher = next(time, WeituoChooseTeacherActivity.class);
		FindStudentTest.clickRow((ListView) teacher.findViewById(R.id.classLst), "name", "李老师");
		click(teacher, R.id.save);
		DialogSureWeituoActivity sure = next(teacher, DialogSureWeituoActivity.class);
		assertEquals("大一班", text(sure, R.id.tv_class));
		assertEquals("李老师", text(sure, R.id.tv_to));
		// The dialog joins the first and last day with 至.
		assertEquals(ymd(0) + "至" + ymd(2), text(sure, R.id.tv_time));
		click(sure, R.id.send);
		waitFor(() -> "委托成功!".equals(lastToast()));
		Store.Entrust e = server.store().entrusts.get(0);
		assertEquals("301", e.classId);
		assertEquals("1002", e.toId);
		// The entrust stores every day of the range, not just its ends.
		assertEquals(Arrays.asList(ymd(0), ymd(1), ymd(2)), e.dates);
		// Returning OK to the teacher chooser makes it finish.
		shadowOf(teacher).receiveResult(sure.getIntent(), Activity.RESULT_OK, null);
		assertTrue(teacher.isFinishing());
		backToWeituo();
		waitFor(() -> "已委托".equals(label(w, "大一班")));

		// A second login as the receiving teacher shows the same class with the received label.
		WeituoActivity other = openWeituo("13800000002");
		waitFor(() -> "委托".equals(label(other, "大一班")));
	}

	@Test
	public void onlyUpToFiveConsecutiveDays() {
		WeituoChooseTimeActivity time = chooseTime(openWeituo(PHONE), "大一班");
		CalendarPickerView calendar = (CalendarPickerView) time.findViewById(R.id.calendar_view);
		// With today preselected, adding day 2 leaves day 1 out, so the days are not consecutive.
		calendar.selectDate(day(2));
		click(time, R.id.save);
		assertEquals("请选择连续的天数!", lastToast());
		// Adding 1, 3, 4 and 5 fills the gap and gives six days, 0 to 5, one more than the allowed
		// five.
		for (int i : new int[] {1, 3, 4, 5}) {
			calendar.selectDate(day(i));
		}
		click(time, R.id.save);
		assertEquals("最多只能选择五天！", lastToast());
		assertNull(shadowOf(time).getNextStartedActivity());
	}

	@Test
	public void cancelADelegation() {
		entrust("301", "1001", "1002");
		final WeituoActivity w = openWeituo(PHONE);
		// A class the teacher has delegated opens the cancel dialog, carrying its id as classID,
		// instead of the day chooser.
		tile(w, "大一班").performClick();
		DialogCancleWeituoActivity cancel = next(w, DialogCancleWeituoActivity.class);
		assertEquals("301", cancel.getIntent().getStringExtra("classID"));
		click(cancel, R.id.yes);
		// The entrust must be gone from the store and the dialog closed before the result code is
		// read.
		waitFor(() -> server.store().entrusts.isEmpty() && cancel.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(cancel).getResultCode());
		backToWeituo();
		// After the reload the class has no delegation, so its label is empty again.
		waitFor(() -> "".equals(label(w, "大一班")));
	}
}
