/*
 * Robolectric tests that drive the teacher app's attendance screens against the test server's
 * seeded store. They cover the home grid of classes, a class's day list, the per-student history
 * with its four tabs, records made by hand, by patrol and by code, QR-code hand-over and sound
 * check-in. The private helpers chain the navigation: home() logs in and waits for the class grid,
 * then classDay, history and tab each wait for their list to fill before handing on the next
 * screen. Tests change the server before the step under test, by editing server.store() or calling
 * server.stop(), and read results back from the same store through newest().
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.activity.AddAttendanceActivity;
import com.bralevo.guard.android.teacher.activity.AttendanceDetailActivity;
import com.bralevo.guard.android.teacher.activity.AttendanceHistoryActivity;
import com.bralevo.guard.android.teacher.activity.CheckStudentDetailActivity;
import com.bralevo.guard.android.teacher.activity.ChooseDateActivity;
import com.bralevo.guard.android.teacher.activity.ClassAttendanceActivity;
import com.bralevo.guard.android.teacher.activity.ConfirmDeliveryActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.PengPengActivity;
import com.bralevo.guard.android.teacher.activity.PunchCardActivity;
import com.bralevo.guard.android.teacher.activity.TourActivity;
import com.bralevo.guard.android.teacher.qr_codescan.MipcaActivityCapture;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.libra.sinvoice.SinVoiceRecognition;

import java.time.Duration;
import java.time.LocalDate;
import java.util.HashMap;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

public class AttendanceTest extends AppTest {

	// --- helpers

	/** Logs in; the Home tab shows the seeded school's classes. */
	private static HomeActivity home() {
		final HomeActivity home = login();
		// The class grid fills after login, so without this wait a cell click in classDay could
		// hit an empty grid.
		waitFor(() -> rows(home.findViewById(R.id.class_gv)) > 0);
		return home;
	}

	/**
	 * Counts data rows only. The result is 0 while no adapter is set and the adapter count for a
	 * grid. For a ListView, header and footer views are subtracted, so 4 adapter items with one
	 * header give 3.
	 */
	private static int rows(View list) {
		AdapterView<?> view = (AdapterView<?>) list;
		if (view.getAdapter() == null) {
			return 0;
		}
		int n = view.getAdapter().getCount();
		return view instanceof ListView ? n - ((ListView) view).getHeaderViewsCount()
				- ((ListView) view).getFooterViewsCount() : n;
	}

	@SuppressWarnings("unchecked")
	private static String row(View list, int position, String key) {
		// Reads by adapter position, which, unlike rows(), includes header views, so with one
		// header the first data row is position 1. Items must be HashMaps, and a missing key comes
		// back as the text "null" through String.valueOf.
		return String.valueOf(((HashMap<String, Object>) ((AdapterView<?>) list).getItemAtPosition(position)).get(key));
	}

	/**
	 * Clicks with a null view and the position as the id, then settles so the click's effects have
	 * run before the caller looks for the next screen.
	 */
	private static void clickItem(View list, int position) {
		((AdapterView<?>) list).performItemClick(null, position, position);
		settle();
	}

	/** Home grid → the class at that cell, once its students are listed. */
	private static ClassAttendanceActivity classDay(HomeActivity home, int cell) {
		clickItem(home.findViewById(R.id.class_gv), cell);
		final ClassAttendanceActivity day = next(home, ClassAttendanceActivity.class);
		// The student list loads after the screen opens, and history() scans it by row, so it must
		// be non-empty first.
		waitFor(() -> rows(day.findViewById(R.id.attendance_listview)) > 0);
		return day;
	}

	/** A class's row of that student → the student's history. */
	private static AttendanceHistoryActivity history(ClassAttendanceActivity day, String name) {
		View list = day.findViewById(R.id.attendance_listview);
		for (int i = 0; i < rows(list); i++) {
			if (row(list, i, "name").equals(name)) {
				clickItem(list, i);
				return next(day, AttendanceHistoryActivity.class);
			}
		}
		// Reached only when no row's name matches, so a wrong name fails the test at once instead
		// of returning null.
		throw new AssertionError("no row " + name);
	}

	/** The list of history tab 0-3, shown and loaded. */
	private static ListView tab(AttendanceHistoryActivity history, int tab) {
		// The index picks one of the four tab buttons. Any index outside 0-3 throws
		// ArrayIndexOutOfBoundsException before anything is clicked.
		click(history, new int[] { R.id.type0, R.id.type1, R.id.type2, R.id.type3 }[tab]);
		// The page is looked up by the tag FragmentPagerAdapter gives its pages,
		// "android:switcher:<pager id>:<position>", so this depends on the pager using that
		// adapter.
		final Fragment page = history.getSupportFragmentManager()
				.findFragmentByTag("android:switcher:" + R.id.viewpager + ":" + tab);
		// The page has a view only once the pager has created it. settle() afterwards lets its
		// list load.
		waitFor(() -> page.getView() != null);
		settle();
		return (ListView) page.getView().findViewById(R.id.attendance_listview_history);
	}

	/** The device's last known place, which the location stand-in reports. */
	private static void fix() {
		// Later assertions compare record fields with these numbers: the stored y gets the
		// latitude 30.2753 and x gets the longitude 120.1307.
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fixAt(30.2753, 120.1307));
	}

	/** A camera frame showing a QR code with that text. */
	private static Bitmap qr(String text) throws Exception {
		// ZXing returns a 300x300 module matrix. Each true module becomes a black pixel and every
		// other one white, so the frame can go straight to the scanner's handleDecode.
		BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
		Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		for (int y = 0; y < 300; y++) {
			for (int x = 0; x < 300; x++) {
				frame.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
			}
		}
		return frame;
	}

	private static Store.Record newest(Store store) {
		// Takes the last appended record, and throws IndexOutOfBoundsException when the store
		// holds none.
		return store.records.get(store.records.size() - 1);
	}

	// --- jobs

	@Test
	public void homeShowsTodayAtMySchool() {
		HomeActivity home = home();
		assertEquals("阳光教育-阳光幼儿园", text(home, R.id.agent_name));
		View grid = home.findViewById(R.id.class_gv);
		assertEquals(2, rows(grid));
		assertEquals("大一班", row(grid, 0, "name"));
		assertEquals("3", row(grid, 0, "attentCount"));
		// The seeded school has 7 students in two classes and 5 present, so 7 - 5 = 2 absent. The
		// first class accounts for 3 of those present.
		assertEquals("7", text(home, R.id.allCount));
		assertEquals("5", text(home, R.id.allAttentCount));
		assertEquals("2", text(home, R.id.absence));
	}

	@Test
	public void homeShowsNoStaleClassesWhileItReloads() {
		HomeActivity home = home();
		// Back on the tab, and the reload finds no server: no class is left to tap.
		server.stop();
		click(home, R.id.tab_check);
		click(home, R.id.tab_home);
		settle();
		// Advances the main looper clock by 200 ms so delayed work from the failed reload has run
		// before the grid is checked.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
		// Counts the grid's child views rather than adapter rows, because what matters is that no
		// tile is left on screen to tap.
		assertEquals(0, ((ViewGroup) home.findViewById(R.id.class_gv)).getChildCount());
	}

	@Test
	public void classShowsWhoCameAndOnlyTheAbsent() {
		ClassAttendanceActivity day = classDay(home(), 0);
		assertEquals("大一班", text(day, R.id.title_textView));
		assertEquals("4", text(day, R.id.studentCount));
		assertEquals("3", text(day, R.id.attentCount));
		// 4 students with 3 present leaves 1 absent, which the absence filter below should list
		// alone.
		assertEquals("1", text(day, R.id.absence));
		View list = day.findViewById(R.id.attendance_listview);
		assertEquals(4, rows(list));
		click(day, R.id.ll_absence);
		assertEquals(1, rows(list));
		assertEquals("孙悦悦", row(list, 0, "name"));
		// the absent row opens that student's history
		clickItem(list, 0);
		AttendanceHistoryActivity history = next(day, AttendanceHistoryActivity.class);
		assertEquals("4004", history.getIntent().getStringExtra("studentID"));
		// Tapping the total count clears the absence filter and brings back all 4 rows.
		click(day, R.id.total_studentnum);
		assertEquals(4, rows(list));
	}

	@Test
	public void classTheServerRefusesCloses() {
		HomeActivity home = home();
		// Without class 301 in the store, the server refuses the first cell's class, and the
		// screen closes with a toast.
		server.store().classes.removeIf(c -> c.id.equals("301"));
		clickItem(home.findViewById(R.id.class_gv), 0);
		final ClassAttendanceActivity day = next(home, ClassAttendanceActivity.class);
		waitFor(() -> day.isFinishing());
		assertEquals("班级不存在", lastToast());
	}

	@Test
	public void classOnAnotherDay() {
		final ClassAttendanceActivity day = classDay(home(), 0);
		click(day, R.id.rili);
		ChooseDateActivity choose = next(day, ChooseDateActivity.class);
		// LocalDate prints ISO yyyy-MM-dd, so the first seven characters are the year and month
		// the calendar header shows, followed by 月.
		String month = LocalDate.now().toString().substring(0, 7);
		assertEquals(month + "月", text(choose, R.id.calendarCenter));
		// Save stays disabled until a day before today is picked.
		assertFalse(choose.findViewById(R.id.save).isClickable());
		// a later day is refused
		LocalDate tomorrow = LocalDate.now().plusDays(1);
		// pickDay searches only the month shown, so when tomorrow falls in the next month the
		// calendar must move right first.
		if (tomorrow.getMonthValue() != LocalDate.now().getMonthValue()) {
			click(choose, R.id.calendarRight);
		}
		pickDay(choose, tomorrow.getDayOfMonth());
		assertEquals("只能查看早于今天的考勤信息", lastToast());
		assertFalse(choose.findViewById(R.id.save).isClickable());
		LocalDate yesterday = LocalDate.now().minusDays(1);
		// One step left, then back right if the header no longer matches yesterday's month. If
		// today is the 1st, yesterday is in the previous month and the calendar stays there.
		// Otherwise it returns to this month. If the calendar had moved right for tomorrow, the
		// one step left already lands on this month.
		click(choose, R.id.calendarLeft);
		if (!yesterday.toString().startsWith(text(choose, R.id.calendarCenter).replace("月", ""))) {
			click(choose, R.id.calendarRight);
		}
		pickDay(choose, yesterday.getDayOfMonth());
		assertTrue(choose.findViewById(R.id.save).isClickable());
		click(choose, R.id.save);
		assertTrue(choose.isFinishing());
		// Delivers the chooser's result intent to the class screen as the answer to the request
		// that started it, which is how the class screen gets the picked date.
		shadowOf(day).receiveResult(choose.getIntent(), Activity.RESULT_OK,
				shadowOf(choose).getResultIntent());
		assertEquals(yesterday.toString(), text(day, R.id.time));
		// yesterday every one of the four came
		waitFor(() -> "0".equals(text(day, R.id.absence)) && rows(day.findViewById(R.id.attendance_listview)) == 4);
		assertEquals("4", text(day, R.id.attentCount));
	}

	private static void pickDay(ChooseDateActivity choose, int dayOfMonth) {
		ViewGroup calendar = (ViewGroup) choose.findViewById(R.id.calendar);
		// Row 0 of the calendar is skipped. Rows from 1 on are weeks of day cells, and the first
		// cell whose text equals the day number is clicked.
		for (int w = 1; w < calendar.getChildCount(); w++) {
			ViewGroup week = (ViewGroup) calendar.getChildAt(w);
			for (int d = 0; d < week.getChildCount(); d++) {
				TextView cell = (TextView) week.getChildAt(d);
				if (cell.getText().toString().equals(String.valueOf(dayOfMonth))) {
					cell.performClick();
					return;
				}
			}
		}
		throw new AssertionError("no day " + dayOfMonth);
	}

	@Test
	public void historyShowsEachKindAndItsDetail() {
		AttendanceHistoryActivity history = history(classDay(home(), 0), "赵一鸣");
		ListView all = tab(history, 0);
		// This student has 3 records on the all tab, and position 1, the first data row after the
		// header, is of type 3.
		assertEquals(3, rows(all));
		assertEquals("3", row(all, 1, "type"));
		assertEquals(0, rows(tab(history, 1))); // no device record
		ListView handover = tab(history, 2);
		assertEquals(1, rows(handover));
		ListView patrol = tab(history, 3);
		assertEquals(1, rows(patrol));
		// Position 1 again means the first data row, because row() counts the header that rows()
		// leaves out.
		assertEquals("2", row(patrol, 1, "type"));
		// a hand-over opens its detail, with the parent
		clickItem(handover, 1);
		final AttendanceDetailActivity detail = next(history, AttendanceDetailActivity.class);
		// The parent's name arrives with a separate load, so the detail is read only once that
		// field is filled.
		waitFor(() -> text(detail, R.id.parent).length() > 0);
		assertEquals("赵一鸣", text(detail, R.id.name));
		assertEquals("赵爸爸", text(detail, R.id.parent));
		assertEquals("家长接送", text(detail, R.id.tv_jiesong));
		// a patrol row opens the patrol's student detail
		clickItem(patrol, 1);
		CheckStudentDetailActivity check = next(history, CheckStudentDetailActivity.class);
		// The patrol row's patrolID is passed on unchanged as the extra of the same name.
		assertEquals(row(patrol, 1, "patrolID"), check.getIntent().getStringExtra("patrolID"));
	}

	@Test
	public void historyRowsStillOpenAfterAFailedRefresh() {
		AttendanceHistoryActivity history = history(classDay(home(), 0), "孙悦悦");
		ListView all = tab(history, 0);
		assertEquals(2, rows(all));
		// Another screen recorded an attendance; the refresh finds no server.
		server.stop();
		history.sendBroadcast(new Intent("kaoqin.dataUpdate.broadcast.action"));
		settle();
		// The row was listed before the failed refresh. The test passes only if the failed reload
		// left the row's data in place, so the click still starts a screen.
		clickItem(all, 1);
		assertNotNull(shadowOf(history).getNextStartedActivity());
	}

	@Test
	public void historyClosedBeforeItsHandOversArrive() {
		ClassAttendanceActivity day = classDay(home(), 0);
		clickItem(day.findViewById(R.id.attendance_listview), 0);
		ActivityController<AttendanceHistoryActivity> history = open(day, AttendanceHistoryActivity.class);
		// The server answers only after the screen has closed.
		synchronized (server.store()) {
			tab(history.get(), 2);
			history.pause().stop().destroy();
		}
		// There is no assertion: the test passes as long as handling the late reply after destroy
		// throws nothing.
		settle();
	}

	@Test
	public void historyAfterTheSessionEndedGoesToLogin() {
		ClassAttendanceActivity day = classDay(home(), 0);
		// With no teachers in the store, the server no longer knows the logged-in teacher, so
		// every later request fails.
		server.store().teachers.clear();
		AttendanceHistoryActivity history = history(day, "赵一鸣");
		// Every tab loads once, so each tab's failure path runs.
		for (int i = 0; i < 4; i++) {
			tab(history, i);
		}
		// Once the app has sent the user to login, no dialog opened by the failed loads may still
		// be showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			assertFalse(dialog.isShowing());
		}
		assertEquals(LoginActivity.class.getName(),
				shadowOf(history).getNextStartedActivity().getComponent().getClassName());
	}

	/** The "+" menu of the history → that entry's screen. */
	private static <T extends Activity> T menu(AttendanceHistoryActivity history, int entry, Class<T> cls) {
		// The button shows a popup, and the entry is clicked inside the latest popup window's
		// content view before the started screen is picked up.
		click(history, R.id.iv_new_contact1);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(entry)
				.performClick();
		return next(history, cls);
	}

	@Test
	public void recordByHandThenListed() {
		final Store store = server.store();
		AttendanceHistoryActivity history = history(classDay(home(), 0), "孙悦悦");
		final ListView all = tab(history, 0);
		assertEquals(2, rows(all));
		PunchCardActivity punch = menu(history, R.id.punch_card, PunchCardActivity.class);
		assertEquals("孙悦悦", text(punch, R.id.tv_name));
		assertTrue(text(punch, R.id.tv_time).startsWith(LocalDate.now().toString()));
		// the confirm waits for a location fix
		assertFalse(punch.findViewById(R.id.yes).isClickable());
		fix();
		// fix() only sets the last known place. simulateLocation pushes that same place to the
		// registered listeners, which is what enables the confirm button.
		shadowOf((LocationManager) punch.getSystemService(Context.LOCATION_SERVICE))
				.simulateLocation(((LocationManager) punch.getSystemService(Context.LOCATION_SERVICE))
						.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		settle();
		assertTrue(punch.findViewById(R.id.yes).isClickable());
		click(punch, R.id.yes);
		// An empty code is refused with a toast, and nothing is sent.
		assertEquals("交接码不能为空", lastToast());
		type(punch, R.id.et_code, "8899");
		click(punch, R.id.yes);
		waitFor(() -> rows(all) == 3);
		assertTrue(punch.isFinishing());
		// The list grows from 2 to 3 rows, and the new record, of type 4, sits at position 1,
		// right after the header.
		assertEquals("4", row(all, 1, "type"));
		Store.Record rec = newest(store);
		assertEquals("4004", rec.studentId);
		assertEquals("8899", rec.code);
		// The fix's latitude is what the record stores as y.
		assertEquals("30.2753", rec.y);
		// the patrol entry records one with the place and no code
		TourActivity tour = menu(history, R.id.tour, TourActivity.class);
		assertEquals("大一班", text(tour, R.id.className));
		click(tour, R.id.yes);
		waitFor(() -> rows(all) == 4);
		assertEquals("", newest(store).code);
		// For the patrol record, x holds the fix's longitude.
		assertEquals("120.1307", newest(store).x);
		// the manual entry can go without a code
		final int before = store.records.size();
		final AddAttendanceActivity add = menu(history, R.id.add_attendance, AddAttendanceActivity.class);
		// Choosing no finishes the manual entry without a code and still adds exactly one record
		// for this student.
		click(add, R.id.no);
		waitFor(() -> add.isFinishing());
		assertEquals(before + 1, store.records.size());
		assertEquals("4004", newest(store).studentId);
	}

	@Test
	public void patrolEntryWaitsForAFixAndStaysWhenSendingFails() {
		AttendanceHistoryActivity history = history(classDay(home(), 0), "孙悦悦");
		final TourActivity tour = menu(history, R.id.tour, TourActivity.class);
		// The patrol's confirm is disabled until a fix arrives, just like the hand entry's.
		assertFalse(tour.findViewById(R.id.yes).isClickable());
		fix();
		LocationManager lm = (LocationManager) tour.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(lm.getLastKnownLocation(LocationManager.GPS_PROVIDER));
		settle();
		assertTrue(tour.findViewById(R.id.yes).isClickable());
		server.stop();
		click(tour, R.id.yes);
		waitFor(() -> "服务器繁忙，请稍后再试".equals(lastToast()));
		// When sending fails, the screen must stay open after the busy toast, so the entry can be
		// sent again.
		assertFalse(tour.isFinishing());
	}

	@Test
	public void handOverByQrCode() throws Exception {
		// The fix is set before anything starts, so a location is known throughout the hand-over.
		fix();
		HomeActivity home = home();
		click(home, R.id.saosao);
		MipcaActivityCapture scan = next(home, MipcaActivityCapture.class);
		// The code carries classID, studentID and parentID as JSON. handleDecode is given the
		// frame directly, without a camera.
		scan.handleDecode(qr("{\"classID\":\"301\",\"studentID\":\"4001\",\"parentID\":\"5001\"}"));
		assertTrue(scan.isFinishing());
		final ConfirmDeliveryActivity confirm = next(scan, ConfirmDeliveryActivity.class);
		// The parent's name comes from a server lookup, so the screen is read only once it is
		// filled.
		waitFor(() -> text(confirm, R.id.confirm_surrogate).length() > 0);
		assertEquals("刘小明", text(confirm, R.id.confirm_delivery_name));
		assertEquals("大一班", text(confirm, R.id.confirm_class));
		assertEquals("刘爸爸", text(confirm, R.id.confirm_surrogate));
		click(confirm, R.id.confirmed);
		waitFor(() -> confirm.isFinishing());
		assertEquals("考勤成功", lastToast());
		assertEquals("5001", newest(server.store()).parentId);
		// The new hand-over appears in that student's tab 2, as the single data row at position 1,
		// with type 3.
		ListView handover = tab(history(classDay(home, 0), "刘小明"), 2);
		assertEquals(1, rows(handover));
		assertEquals("3", row(handover, 1, "type"));
	}

	@Test
	public void wrongOrUnreadableQrCodeIsRefused() throws Exception {
		ClassAttendanceActivity day = classDay(home(), 0);
		click(day, R.id.saosao);
		MipcaActivityCapture scan = next(day, MipcaActivityCapture.class);
		// a frame without a code: still scanning
		Bitmap blank = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		blank.eraseColor(Color.WHITE);
		scan.handleDecode(blank);
		assertFalse(scan.isFinishing());
		// A code without parentID is refused: a toast, the scanner closes, and no confirm screen
		// starts.
		scan.handleDecode(qr("{\"classID\":\"301\",\"studentID\":\"4001\"}"));
		assertEquals("无效的二维码", lastToast());
		assertTrue(scan.isFinishing());
		assertNull(shadowOf(scan).getNextStartedActivity());
		click(day, R.id.saosao);
		scan = next(day, MipcaActivityCapture.class);
		// With a parentID that is not this student's parent, the scanner accepts the code, and the
		// confirm screen reports the mismatch.
		scan.handleDecode(qr("{\"classID\":\"301\",\"studentID\":\"4001\",\"parentID\":\"5002\"}"));
		next(scan, ConfirmDeliveryActivity.class);
		waitFor(() -> "家长信息不符".equals(lastToast()));
	}

	@Test
	public void checkInBySound() {
		fix();
		HomeActivity home = home();
		click(home, R.id.pengpeng);
		final PengPengActivity peng = next(home, PengPengActivity.class);
		// hear("123") is retried until it returns more than 0. That text leads to the recognition
		// failure toast.
		waitFor(() -> SinVoiceRecognition.hear("123") > 0);
		settle();
		assertEquals("识别失败", lastToast());
		final int before = server.store().records.size();
		// A recognized text adds exactly one record, for student 4003 with type 3 and the fix's
		// latitude, and closes the screen.
		SinVoiceRecognition.hear("25003");
		waitFor(() -> peng.isFinishing());
		Store.Record rec = newest(server.store());
		assertEquals(before + 1, server.store().records.size());
		assertEquals("4003", rec.studentId);
		assertEquals("3", rec.type);
		assertEquals("30.2753", rec.y);
	}
}
