/*
 * Tests the Check tab of Home and the screens it opens, against patrols, students and attendance
 * records in the server's Store. checkTab must run first in every test: it logs in, finds the
 * tab's root view, fills the shared fields and picks school 201. Most steps go through reload,
 * which runs an action and waits until the expandable list gets a new adapter. The tab's rows are
 * compared as one string built by classes(), and isinschool reads attendance from the Store, where
 * -1 means out of school and the empty string means in school.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.activity.AddSafeCheckActivity;
import com.bralevo.guard.android.teacher.activity.ChangeCheckTaskActivity;
import com.bralevo.guard.android.teacher.activity.CheckClassDetailActivity;
import com.bralevo.guard.android.teacher.activity.CheckStudentDetailActivity;
import com.bralevo.guard.android.teacher.activity.ChooseDateActivity;
import com.bralevo.guard.android.teacher.activity.ChoosePatrolClassActivity;
import com.bralevo.guard.android.teacher.activity.DialogAddCheckAddressActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.DialogConfirmAddSafeCheckActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.fragment.FragmentCheck;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stub.server.Store;

/** Patrols: the Check tab, a patrol's detail, in or out of school, adding a patrol, a patrol task. */
public class PatrolTest extends AppTest {
	/**
	 * Set by checkTab and used by every helper; tab is the child of fragment_container that holds
	 * the Check tab's views.
	 */
	private HomeActivity home;
	private ExpandableListView patrols;
	private View tab;

	/** Logs in, opens the Check tab and picks the school 阳光幼儿园 (201), which loads today. */
	private void checkTab() {
		home = login();
		// The Home tab picks the school first; the Check tab loads it when shown, and a second
		// load while that one runs would add to its rows.
		waitFor(() -> !MyApplication.getInstance().getAgentID().isEmpty());
		// The tab's own views: other tabs use the same ids.
		patrols = (ExpandableListView) home.findViewById(R.id.expandable_list_view);
		View container = home.findViewById(R.id.fragment_container);
		tab = patrols;
		// Climbs from the list to the container's direct child, which requires the list to sit
		// inside the container.
		while (tab.getParent() != container) {
			tab = (View) tab.getParent();
		}
		// Clicking the tab starts a load, and that load's new adapter is awaited before the school
		// is chosen, so that no second load starts while the first is running.
		reload(() -> click(home, R.id.tab_check));
		chooseSchool();
		settle();
	}

	/** The tab's school chooser → the first school. */
	private void chooseSchool() {
		tabClick(R.id.choose_agent);
		DialogChooseAgentActivity agents = next(home, DialogChooseAgentActivity.class);
		final GridView schools = (GridView) agents.findViewById(R.id.agent_gv);
		waitFor(() -> schools.getAdapter() != null);
		// Row 0 is school 201.
		schools.performItemClick(null, 0, 0);
		// The dialog's result goes back to Home by hand, and the school change reloads the list.
		reload(() -> shadowOf(home).receiveResult(agents.getIntent(), Activity.RESULT_OK,
				shadowOf(agents).getResultIntent()));
	}

	private void tabClick(int id) {
		tab.findViewById(id).performClick();
		// Runs the work the click posted on the main looper before returning.
		ShadowLooper.idleMainLooper();
	}

	/** Does that and waits for the list it reloads. */
	private void reload(Runnable action) {
		final ExpandableListAdapter before = patrols.getExpandableListAdapter();
		action.run();
		// The wait ends only when a different adapter object is installed, so a load that fails
		// leaves it waiting; the tests below follow failed loads with settle instead.
		waitFor(() -> patrols.getExpandableListAdapter() != before);
	}

	/** Each class on the tab as "class time present/expected" of its first patrol. */
	private String classes() {
		ExpandableListAdapter adapter = patrols.getExpandableListAdapter();
		List<String> rows = new ArrayList<String>();
		for (int g = 0; g < adapter.getGroupCount(); g++) {
			// Group views are built with no convertView, so the rows need not be on screen; for
			// example, one patrol at 09:30 with 2 present of 3 gives 大二班 09:30 2/3, and a class
			// with no patrol shows - as its time.
			View v = adapter.getGroupView(g, false, null, patrols);
			rows.add(text(v, R.id.check_class) + " " + text(v, R.id.time) + " " + text(v, R.id.studentNumber) + "/"
					+ text(v, R.id.totalStudent));
		}
		return String.join(", ", rows);
	}

	private void openPatrol(int group, int child) {
		// A child has a flat position only once its group is expanded; for example, with only
		// group 1 expanded, child (1,0) is at flat position 2, after group 0's row and group 1's
		// row.
		patrols.expandGroup(group);
		long packed = ExpandableListView.getPackedPositionForChild(group, child);
		patrols.performItemClick(null, patrols.getFlatListPosition(packed), 0);
	}

	private static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** Clicks the list row whose data has that value under that key (rows are HashMaps). */
	private static void clickRow(AdapterView<?> list, String key, String value) {
		ListAdapter adapter = (ListAdapter) list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object row = adapter.getItem(i);
			// Values are compared as text, so numbers and strings both match, and a missing key
			// compares as null; the first match is clicked with a real row view.
			if (row instanceof Map && value.equals(String.valueOf(((Map<?, ?>) row).get(key)))) {
				list.performItemClick(adapter.getView(i, null, list), i, i);
				return;
			}
		}
		throw new AssertionError("no row " + key + "=" + value);
	}

	private String isinschool(String patrolId, String studentId) {
		for (Store.Record rec : server.store().records) {
			// Returns the first record for that patrol and student, or null when there is none,
			// which is distinct from the empty string of a student in school.
			if (patrolId.equals(rec.patrolId) && rec.studentId.equals(studentId)) {
				return rec.isinschool;
			}
		}
		return null;
	}

	@Test
	public void tabListsTheDayAndStepsDays() {
		checkTab();
		// The tab opens on the device's current day, formatted the same way as the label.
		String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
		assertEquals(today, text(tab, R.id.now));
		// Today has a patrol in 大二班 and none yet in 中一班.
		assertEquals("大二班 09:30 2/3, 中一班 - 0/3", classes());
		reload(() -> tabClick(R.id.yesterday));
		assertEquals(FragmentCheck.getDateStr(today, -1), text(tab, R.id.now));
		assertEquals("大一班 10:00 4/4", classes());
		reload(() -> tabClick(R.id.tomorrow));
		// Two steps forward from yesterday land on tomorrow.
		reload(() -> tabClick(R.id.tomorrow));
		assertEquals(FragmentCheck.getDateStr(today, 1), text(tab, R.id.now));
		assertEquals("中一班 - 0/3", classes());

		// or picks yesterday in the calendar
		tabClick(R.id.now);
		final ChooseDateActivity choose = next(home, ChooseDateActivity.class);
		Calendar day = Calendar.getInstance();
		day.add(Calendar.DAY_OF_MONTH, -1);
		// On the first day of a month, yesterday falls in the previous month, so the calendar is
		// moved back one month before the cell is searched.
		if (day.get(Calendar.MONTH) != Calendar.getInstance().get(Calendar.MONTH)) {
			click(choose, R.id.calendarLeft);
		}
		dayCell(choose.findViewById(R.id.calendar), day.get(Calendar.DAY_OF_MONTH)).performClick();
		click(choose, R.id.save);
		// The calendar screen's result reaches Home by hand, and Home reloads that day.
		reload(() -> shadowOf(home).receiveResult(choose.getIntent(), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent()));
		assertEquals(FragmentCheck.getDateStr(today, -1), text(tab, R.id.now));
		assertEquals("大一班 10:00 4/4", classes());
	}

	@Test
	public void tabKeepsTheDayItShows() {
		checkTab();
		reload(() -> tabClick(R.id.yesterday));
		// Back on the tab twice before an answer comes: the day on the label, once.
		reload(() -> {
			// Two round trips between Home and Check happen before the main looper runs, so the
			// loads overlap.
			for (int id : new int[] { R.id.tab_home, R.id.tab_check, R.id.tab_home, R.id.tab_check }) {
				view(home, id).performClick();
			}
			ShadowLooper.idleMainLooper();
		});
		settle();
		// The day's one row appears once, not twice.
		assertEquals("大一班 10:00 4/4", classes());
		// The school chosen again: still that day.
		chooseSchool();
		assertEquals("大一班 10:00 4/4", classes());
		// A reload that fails leaves the rows shown, and they still open.
		server.stop();
		// With the server down, the load for tomorrow fails; settle is used because no new adapter
		// comes.
		tabClick(R.id.tomorrow);
		settle();
		// Yesterday's rows are still there, and the first patrol still opens its detail screen.
		openPatrol(0, 0);
		assertEquals(CheckClassDetailActivity.class.getName(),
				shadowOf(home).getNextStartedActivity().getComponent().getClassName());
	}

	/** The calendar's cell of that day of the shown month (cells carry their Date as tag). */
	private static View dayCell(View view, int dayOfMonth) {
		// Only a TextView tagged with a Date counts as a day cell; it returns itself on a match
		// and null otherwise, while ViewGroups are searched depth first and the first cell with
		// that day of month is returned.
		if (view instanceof TextView && view.getTag() instanceof Date) {
			Calendar c = Calendar.getInstance();
			c.setTime((Date) view.getTag());
			return c.get(Calendar.DAY_OF_MONTH) == dayOfMonth ? view : null;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = dayCell(((ViewGroup) view).getChildAt(i), dayOfMonth);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	@Test
	public void studentIsMarkedOutOfSchoolAndBack() {
		checkTab();
		openPatrol(0, 0);
		final CheckClassDetailActivity detail = next(home, CheckClassDetailActivity.class);
		final AdapterView<?> students = (AdapterView<?>) detail.findViewById(R.id.check_class_detail_lst);
		waitFor(() -> students.getAdapter() != null);
		// Patrol 7001 in 大二班 has 3 expected, 2 present and 1 absent, the absent one being 4007.
		assertEquals("3 2 1", text(detail, R.id.shouldnum) + " " + text(detail, R.id.realnum) + " "
				+ text(detail, R.id.absence));
		assertEquals("张老师 大二班教室", text(detail, R.id.teacher_name) + " " + text(detail, R.id.agent));
		// 郑欣怡 is out of school: back in, then out again.
		for (String state : new String[] { "", "-1" }) {
			clickRow(students, "id", "4007");
			final CheckStudentDetailActivity student = next(detail, CheckStudentDetailActivity.class);
			waitFor(() -> text(student, R.id.tv_name).equals("郑欣怡"));
			click(student, R.id.imageView1);
			waitFor(() -> state.equals(isinschool("7001", "4007")));
			click(student, R.id.fanhui_rl);
			final String present = state.isEmpty() ? "3" : "2";
			waitFor(() -> text(detail, R.id.realnum).equals(present)
					&& classes().startsWith("大二班 09:30 " + present + "/3"));
			assertEquals(state.isEmpty() ? "0" : "1", text(detail, R.id.absence));
		}
	}

	@Test
	public void inSchoolChangeThatFailsIsNotKept() {
		checkTab();
		openPatrol(0, 0);
		final CheckClassDetailActivity detail = next(home, CheckClassDetailActivity.class);
		final AdapterView<?> students = (AdapterView<?>) detail.findViewById(R.id.check_class_detail_lst);
		waitFor(() -> students.getAdapter() != null);
		clickRow(students, "id", "4007");
		final CheckStudentDetailActivity student = next(detail, CheckStudentDetailActivity.class);
		waitFor(() -> text(student, R.id.tv_name).equals("郑欣怡"));
		server.stop();
		click(student, R.id.imageView1);
		// A failed toggle shows the server-busy toast.
		waitFor(() -> "服务器繁忙，请稍后再试".equals(lastToast()));
		// Still shown out of school, and going back asks for no reload.
		assertEquals(R.drawable.close_icon,
				shadowOf(student.findViewById(R.id.imageView1).getBackground()).getCreatedFromResId());
		click(student, R.id.fanhui_rl);
		// Every broadcast sent so far is checked, and none may carry the update action.
		for (android.content.Intent sent : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			assertFalse("dataUpdate.broadcast.action".equals(sent.getAction()));
		}
	}

	@Test
	public void patrolIsAddedWithTwoAbsent() {
		checkTab();
		tabClick(R.id.iv_new_contact2);
		ChoosePatrolClassActivity choose = next(home, ChoosePatrolClassActivity.class);
		final AdapterView<?> classList = (AdapterView<?>) choose.findViewById(R.id.classLst);
		waitFor(() -> classList.getAdapter() != null);
		clickRow(classList, "className", "大一班");
		AddSafeCheckActivity add = next(choose, AddSafeCheckActivity.class);
		final AdapterView<?> studentList = (AdapterView<?>) add.findViewById(R.id.student_lstview);
		waitFor(() -> studentList.getAdapter() != null);
		click(add, R.id.save);
		assertEquals("请选择学生", lastToast());
		// With nobody selected, saving shows a toast and starts no screen.
		assertNull(shadowOf(add).getNextStartedActivity());
		// present: 刘小明 and 陈可可; absent: 赵一鸣 and 孙悦悦
		clickRow(studentList, "id", "4001");
		// Selecting 4001 and 4002 leaves 4003 and 4004, of the class's four, as absent, hence 2 of
		// 4 on the confirmation.
		clickRow(studentList, "id", "4002");
		click(add, R.id.save);

		final DialogAddCheckAddressActivity address = next(add, DialogAddCheckAddressActivity.class);
		// The address dialog's confirm button is unusable until a location reading arrives.
		assertFalse("waits for a fix", address.findViewById(R.id.yes).isClickable());
		simulateFix();
		waitFor(() -> address.findViewById(R.id.yes).isClickable());
		click(address, R.id.yes);
		assertEquals("地址不能为空，请重新输入", lastToast());
		assertNull(shadowOf(address).getNextStartedActivity());
		type(address, R.id.address, "大一班门口");
		click(address, R.id.yes);

		final DialogConfirmAddSafeCheckActivity confirm = next(address, DialogConfirmAddSafeCheckActivity.class);
		assertEquals("大一班 2 4", text(confirm, R.id.className) + " " + text(confirm, R.id.absence) + " "
				+ text(confirm, R.id.allCount));
		click(confirm, R.id.yes);
		waitFor(() -> confirm.isFinishing());
		assertTrue(add.isFinishing());
		// The new patrol is the last one in the Store; its coordinates come from the simulated
		// location.
		Store.Patrol patrol = server.store().patrols.get(server.store().patrols.size() - 1);
		assertEquals("301 大一班门口 30.2754 120.1307", patrol.classId + " " + patrol.address + " " + patrol.y + " "
				+ patrol.x);
		// Absent students are stored as -1 and a present one as the empty string, hence the
		// trailing space.
		assertEquals("-1 -1 ", isinschool(patrol.id, "4003") + " " + isinschool(patrol.id, "4004") + " "
				+ isinschool(patrol.id, "4001"));

		// Back on the tab, which reloads the day shown.
		shadowOf(home).receiveResult(choose.getIntent(), Activity.RESULT_CANCELED, null);
		waitFor(() -> classes().startsWith("大一班 "));
		// The new patrol's time is the moment it was saved, so only its format is checked.
		assertTrue(classes(), classes().matches("大一班 \\d\\d:\\d\\d 2/4, 大二班 09:30 2/3, 中一班 - 0/3"));
	}

	@Test
	public void selectAllWhenTheStudentsFailedToLoad() {
		checkTab();
		tabClick(R.id.iv_new_contact2);
		ChoosePatrolClassActivity choose = next(home, ChoosePatrolClassActivity.class);
		final AdapterView<?> classList = (AdapterView<?>) choose.findViewById(R.id.classLst);
		waitFor(() -> classList.getAdapter() != null);
		// The server stops after the class list has loaded, so only the students' load fails.
		server.stop();
		clickRow(classList, "className", "大一班");
		AddSafeCheckActivity add = next(choose, AddSafeCheckActivity.class);
		waitFor(() -> "服务器繁忙，请稍后再试".equals(lastToast()));
		// Select all and unselect all on an empty list leave nothing selected, so saving is
		// refused.
		click(add, R.id.select_all);
		click(add, R.id.unselect_all);
		click(add, R.id.save);
		assertEquals("请选择学生", lastToast());
	}

	@Test
	public void dueRowOpensThePatrolTask() {
		checkTab();
		// Group 1 is 中一班, whose row for the day has no time; its child opens the task screen
		// rather than a patrol's detail.
		openPatrol(1, 0);
		final ChangeCheckTaskActivity task = next(home, ChangeCheckTaskActivity.class);
		waitFor(() -> text(task, R.id.tv_className).length() > 0);
		assertEquals("中一班 3天 张老师,王老师", text(task, R.id.tv_className) + " " + text(task, R.id.tv_date) + " "
				+ text(task, R.id.tv_teacher));
	}
}
