/*
 * Robolectric tests of finding a student. The flow chooses a class from the Home tab's search,
 * pages through student cards while the Baidu map marks where each was last recorded, searches
 * within the class, and opens a location detail that links to the teacher and can place a call.
 * Helpers chain login, class choice and the wait for the pager and the first map overlay, while
 * map, lastMarker and info read state back from the map view. Tests alter the test server's store,
 * or stop it, before navigating. clickRow is package-visible because other tests use it for lists
 * of HashMap rows.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.LocationManager;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.Overlay;
import com.bralevo.guard.android.teacher.activity.ChooseClassActivity;
import com.bralevo.guard.android.teacher.activity.DialogCallActivity;
import com.bralevo.guard.android.teacher.activity.FindStudentActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LocationDetailActivity;
import com.bralevo.guard.android.teacher.activity.SearchActivity;
import com.bralevo.guard.android.teacher.activity.TeacherHomeActivity;
import com.bralevo.guard.android.teacher.adapter.SearchAdapter;
import com.bralevo.guard.android.teacher.widget.MyViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Test;

import stub.server.Store;

public class FindStudentTest extends AppTest {

	/** From the app's start: the Home tab's search button, once the tab has picked the first school. */
	private ChooseClassActivity chooseClass() {
		HomeActivity home = login();
		// Waiting for agent 201 ensures the class list that follows belongs to the first school.
		waitFor(() -> "201".equals(MyApplication.getInstance().getAgentID()));
		click(home, R.id.title_bar_btn_search);
		return next(home, ChooseClassActivity.class);
	}

	/** Chooses the class of that name and waits for its first student on the map. */
	private FindStudentActivity openClass(String className) {
		final ChooseClassActivity choose = chooseClass();
		ListView list = (ListView) choose.findViewById(R.id.classLst);
		clickRow(list, "className", className);
		FindStudentActivity find = next(choose, FindStudentActivity.class);
		final MyViewPager vp = (MyViewPager) find.findViewById(R.id.myViewPager);
		// Both the card pager and at least one map overlay must be present before the class counts
		// as open.
		waitFor(() -> vp.getAdapter() != null && map(find).getOverlays().size() > 0);
		return find;
	}

	/** Waits for the list's rows and clicks the one whose key holds that value. */
	static void clickRow(final ListView list, String key, String value) {
		// getCount includes header and footer views, so more than one item is required before
		// scanning.
		waitFor(() -> list.getAdapter() != null && list.getCount() > 1);
		for (int i = 0; i < list.getCount(); i++) {
			Object row = list.getItemAtPosition(i);
			// Items that aren't HashMaps, such as headers, are skipped, and the first row whose
			// value matches is clicked.
			if (row instanceof HashMap && value.equals(((HashMap<?, ?>) row).get(key))) {
				// A fresh row view from the adapter is passed, so item click handlers that read
				// the clicked view get one.
				list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
				settle();
				return;
			}
		}
		throw new AssertionError("no row " + value);
	}

	private static BaiduMap map(Activity activity) {
		return ((MapView) activity.findViewById(R.id.bdMapView)).getMap();
	}

	private static Marker lastMarker(Activity activity) {
		List<Overlay> overlays = map(activity).getOverlays();
		// Casts the most recently added overlay to a Marker, and throws when the map has no
		// overlays.
		return (Marker) overlays.get(overlays.size() - 1);
	}

	/** The names on the student cards the pager holds now. */
	private static List<String> cardNames(MyViewPager vp) {
		List<String> names = new ArrayList<String>();
		for (int i = 0; i < vp.getChildCount(); i++) {
			names.add(((TextView) vp.getChildAt(i).findViewById(R.id.name)).getText().toString());
		}
		return names;
	}

	/** A text of the info window over the student's marker. */
	private static String info(Activity activity, int id) {
		// The lookup runs inside the map view, where the info window's views are attached.
		return ((TextView) activity.findViewById(R.id.bdMapView).findViewById(id)).getText().toString();
	}

	private static void waitForInfo(final Activity activity, final String type) {
		// Waits for both an info window and the expected record type, because the window can show
		// before its text is set.
		waitFor(() -> map(activity).getInfoWindow() != null && type.equals(info(activity, R.id.type)));
	}

	@Test
	public void chooseClassShowsStudentsAndLastPlace() {
		FindStudentActivity find = openClass("大一班");
		MyViewPager vp = (MyViewPager) find.findViewById(R.id.myViewPager);
		assertEquals(4, vp.getAdapter().getCount());
		// The pager starts on the first card, and the first info window is that student's.
		assertEquals(0, vp.getCurrentItem());
		assertTrue(cardNames(vp).contains("刘小明"));
		waitForInfo(find, "指纹信息定位");
		assertEquals("阳光幼儿园正门", info(find, R.id.address));
		assertEquals("在校", info(find, R.id.tv_class_state));
		// Coordinates are compared within 1e-6 degrees.
		assertEquals(30.275310, lastMarker(find).getPosition().latitude, 1e-6);
		assertEquals(120.130663, lastMarker(find).getPosition().longitude, 1e-6);
	}

	@Test
	public void classWithNoStudentsIsRefused() {
		Store.Clazz empty = new Store.Clazz();
		empty.id = "399";
		empty.schoolId = "201";
		empty.name = "空班";
		empty.headmaster = "1001";
		server.store().classes.add(empty);
		ChooseClassActivity choose = chooseClass();
		clickRow((ListView) choose.findViewById(R.id.classLst), "className", "空班");
		// A class with no students is refused with a toast, and no find screen starts.
		waitFor(() -> "该班级没有学生".equals(lastToast()));
		assertNull(shadowOf(choose).getNextStartedActivity());
	}

	@Test
	public void nextCardMovesMapToThatStudent() {
		FindStudentActivity find = openClass("大一班");
		waitForInfo(find, "指纹信息定位");
		// Moving to card 1 must also move the map, which shows up as the second student's record
		// type in the info window.
		click(find, R.id.iv_right);
		assertEquals(1, ((MyViewPager) find.findViewById(R.id.myViewPager)).getCurrentItem());
		waitForInfo(find, "代打卡");
	}

	@Test
	public void nextCardWithNoStudentsListed() {
		// The class's students have all left: the class is chosen, but lists none.
		for (Store.Student st : server.store().students) {
			if (st.classId.equals("301")) {
				st.state = "0";
			}
		}
		ChooseClassActivity choose = chooseClass();
		clickRow((ListView) choose.findViewById(R.id.classLst), "className", "大一班");
		final FindStudentActivity find = next(choose, FindStudentActivity.class);
		// Only the map overlay appears for such a class, so the wait is on that rather than on the
		// pager.
		waitFor(() -> map(find).getOverlays().size() > 0);
		click(find, R.id.iv_right);
		// With no students listed, the pager has no adapter, and clicking right must throw
		// nothing.
		assertNull(((MyViewPager) find.findViewById(R.id.myViewPager)).getAdapter());
	}

	@Test
	public void studentWithNoRecordShowsMyOwnPlace() {
		// Without records for student 4002, the second card has no place, so the map falls back to
		// the device's own fix set below.
		server.store().records.removeIf(r -> r.studentId.equals("4002"));
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fixAt(30.29, 120.15));
		final FindStudentActivity find = openClass("大一班");
		waitForInfo(find, "指纹信息定位");
		click(find, R.id.iv_right);
		waitFor(() -> map(find).getInfoWindow() == null);
		// No info window and exactly one overlay, placed at the device's fix.
		assertEquals(1, map(find).getOverlays().size());
		assertEquals(30.29, lastMarker(find).getPosition().latitude, 1e-6);
		assertEquals(120.15, lastMarker(find).getPosition().longitude, 1e-6);
	}

	@Test
	public void searchByPartOfNameGoesBackToThatStudent() {
		FindStudentActivity find = openClass("大一班");
		click(find, R.id.search);
		SearchActivity search = next(find, SearchActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.Xlst);
		waitFor(() -> list.getAdapter() != null);
		type(search, R.id.query, "可");
		// The ListView wraps the search adapter for its header, so the count is read from the
		// wrapped adapter. The single typed character leaves one match.
		SearchAdapter adapter = (SearchAdapter) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter();
		assertEquals(1, adapter.getCount());
		clickRow(list, "name", "陈可可");
		Intent result = shadowOf(search).getResultIntent();
		// The picked student's id comes back in the extra named teacherId.
		assertEquals("4002", result.getStringExtra("teacherId"));
		// Delivering the result to the find screen moves the pager to that student's card, index
		// 1.
		shadowOf(find).receiveResult(search.getIntent(), Activity.RESULT_OK, result);
		assertEquals(1, ((MyViewPager) find.findViewById(R.id.myViewPager)).getCurrentItem());
		waitForInfo(find, "代打卡");
	}

	@Test
	public void searchTypedWhenTheListFailedToLoad() {
		FindStudentActivity find = openClass("大一班");
		server.stop();
		click(find, R.id.search);
		SearchActivity search = next(find, SearchActivity.class);
		waitFor(() -> "服务器繁忙，请稍后再试".equals(lastToast()));
		type(search, R.id.query, "可");
		// With the server down, the list never gets an adapter, and typing must not fail on its
		// absence.
		assertNull(((ListView) search.findViewById(R.id.Xlst)).getAdapter());
	}

	@Test
	public void locationDetailCallsTheParent() {
		FindStudentActivity find = openClass("大一班");
		click(find, R.id.iv_right);
		waitForInfo(find, "代打卡");
		// Clicking the info window of the second student's marker opens that record's detail.
		map(find).performInfoWindowClick();
		LocationDetailActivity detail = next(find, LocationDetailActivity.class);
		assertEquals("陈可可", text(detail, R.id.tv_name));
		assertEquals("代打卡", text(detail, R.id.tv_jiesong));
		assertEquals("阳光幼儿园正门", text(detail, R.id.tv_address));
		assertEquals("在校", text(detail, R.id.tv_isInSchool));
		// The seeded record's time is today at 08:10:00.
		assertEquals(Store.today() + " 08:10:00", text(detail, R.id.tv_createTime));
		assertEquals("张老师", text(detail, R.id.textView9));
		// The marker shows once the student's picture has loaded.
		waitFor(() -> !map(detail).getOverlays().isEmpty());
		assertEquals(30.275310, lastMarker(detail).getPosition().latitude, 1e-6);

		// The teacher icon opens the teacher's home screen with teacherID 1001.
		click(detail, R.id.imageView2);
		Intent teacher = shadowOf(detail).getNextStartedActivity();
		assertEquals(TeacherHomeActivity.class.getName(), teacher.getComponent().getClassName());
		assertEquals("1001", teacher.getStringExtra("teacherID"));

		click(detail, R.id.rl_call);
		DialogCallActivity call = next(detail, DialogCallActivity.class);
		// The call dialog shows the number, and confirming starts ACTION_CALL with that number as
		// a tel: URI.
		assertEquals("13900000002", text(call, R.id.tv_phone));
		click(call, R.id.yes);
		Intent dial = shadowOf(call).getNextStartedActivity();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertEquals("tel:13900000002", dial.getDataString());
	}
}
