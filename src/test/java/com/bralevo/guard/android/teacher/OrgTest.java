/*
 * Tests the organisation screens against the server's Store: switching the current school, the
 * bound schools with their roles and unbinding, joining a school, a class card with its teachers
 * and QR code, and a class roster with a student's phone and address. Every test starts from
 * home(), which logs in and waits for the Home tab's class grid. Screens started for a result get
 * their answer by hand: the test keeps the request intent and passes it, with the child's result
 * intent, to receiveResult on the parent. Asynchronous loads are awaited with waitFor on a visible
 * value.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.location.Address;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.teacher.activity.AddStudentAddressActivity1;
import com.bralevo.guard.android.teacher.activity.ChangeStudentAddressActivity;
import com.bralevo.guard.android.teacher.activity.ChangeStudentTelActivity;
import com.bralevo.guard.android.teacher.activity.ClassBaseInfoActivity;
import com.bralevo.guard.android.teacher.activity.ClassGridViewActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.DialogDelStudentActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.MyAgentActivity;
import com.bralevo.guard.android.teacher.activity.MyAgentZhiwuActivity;
import com.bralevo.guard.android.teacher.activity.MyClassActivity;
import com.bralevo.guard.android.teacher.activity.SaosaoActivity;
import com.bralevo.guard.android.teacher.activity.SearchAgentActivity;
import com.bralevo.guard.android.teacher.activity.StudentDetailActivity;
import com.bralevo.guard.android.teacher.activity.TeacherInfoActivity;
import com.bralevo.guard.android.teacher.activity.TeacherSimpleInfoActivity;
import com.bralevo.guard.android.teacher.sortlistview.SortModel;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import stub.server.Store;

public class OrgTest extends AppTest {

	/** The item views are not needed: the screens read their rows by position. */
	private static void clickItem(AdapterView<?> view, int position) {
		view.performItemClick(null, position, position);
		// Settled so that work posted by the click, such as starting the next screen, has run
		// before the caller looks for it.
		settle();
	}

	/** Rows in a list, without XListView's header and footer. */
	private static int rows(ListView list) {
		ListAdapter a = list.getAdapter();
		// Adapter positions include header and footer rows, which is why clickItem positions and
		// rows() counts differ; for example, an adapter count of 4 with one header and one footer
		// gives 2 rows. A list with no adapter yet counts 0, so a wait on it keeps polling.
		return a == null ? 0 : a.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Opens the school dialog from that screen's header and picks the row. */
	private static DialogChooseAgentActivity chooseSchool(Activity from, int row) {
		DialogChooseAgentActivity dialog = next(from, DialogChooseAgentActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) dialog.findViewById(R.id.agent_gv);
		// The schools load asynchronously, and the grid has no adapter until they arrive.
		waitFor(() -> grid.getAdapter() != null);
		clickItem(grid, row);
		// Picking a row closes the dialog; its result intent is left for the caller to deliver.
		assertTrue(dialog.isFinishing());
		return dialog;
	}

	/** The view of the tab that holds a view with that id (the tabs share the header's ids). */
	private static View tab(HomeActivity home, int id) {
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.fragment_container);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			// Returns the first child whose subtree holds the id, so the id must be one that only
			// the wanted tab has; a shared header id such as agent_name would find the first tab
			// that has it.
			if (tabs.getChildAt(i).findViewById(id) != null) {
				return tabs.getChildAt(i);
			}
		}
		throw new AssertionError("no such tab");
	}

	/**
	 * Reads the text inside the given view only, so a tab's view keeps the same id in another tab
	 * from matching.
	 */
	private static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** Logs in; the Home tab has picked the first school and lists its classes. */
	private static HomeActivity home() {
		HomeActivity home = login();
		// Looked up inside the Home tab, because other tabs use the same ids.
		final AdapterView<?> grid = (AdapterView<?>) tab(home, R.id.class_gv).findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getCount() > 0);
		return home;
	}

	@Test
	public void switchSchool() {
		HomeActivity home = home();
		// After login the first school, 201, is current.
		assertEquals("201", MyApplication.getInstance().getAgentID());
		click(home, R.id.tab_me);
		View me = tab(home, R.id.ll_my_class);
		assertEquals("阳光教育-阳光幼儿园", text(me, R.id.agent_name));
		click(home, R.id.tab_home);
		View homeTab = tab(home, R.id.class_gv);
		homeTab.findViewById(R.id.choose_agent).performClick();
		DialogChooseAgentActivity dialog = chooseSchool(home, 1);
		// The dialog's own intent serves as the request, and its result intent is handed to Home
		// as a RESULT_OK answer; row 1 is the second school, 202.
		shadowOf(home).receiveResult(dialog.getIntent(), Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		assertEquals("202", MyApplication.getInstance().getAgentID());
		assertEquals("阳光教育-阳光实验小学", text(homeTab, R.id.agent_name));
		// the other tabs follow when shown again
		click(home, R.id.tab_me);
		assertEquals("阳光教育-阳光实验小学", text(me, R.id.agent_name));
		click(home, R.id.tab_home);
		// The class grid reloads for school 202 asynchronously, so the first class's name (rows
		// are HashMaps) is awaited rather than asserted.
		final AdapterView<?> grid = (AdapterView<?>) homeTab.findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter().getCount() > 0
				&& "一年级一班".equals(((java.util.HashMap<?, ?>) grid.getAdapter().getItem(0)).get("name")));
	}

	@Test
	public void myOrganisationsRolesAndUnbind() {
		MyAgentActivity agents = myAgents();
		final SwipeMenuListView list = (SwipeMenuListView) agents.findViewById(R.id.agent_lst);
		// Two bound schools, 201 and 202; rows() leaves out the list's header and footer.
		waitFor(() -> rows(list) == 2);
		// the second school: its name is the title, my roles there are one class each
		clickItem(list, 2);
		MyAgentZhiwuActivity roles = next(agents, MyAgentZhiwuActivity.class);
		// The role counts load asynchronously, and the head-teacher count shows that they have
		// arrived.
		waitFor(() -> text(roles, R.id.headTeacher_num).equals("1"));
		assertEquals("阳光教育-阳光实验小学", text(roles, R.id.title_textView));
		assertEquals("1", text(roles, R.id.zhujiao_num));
		ListView classes = (ListView) roles.findViewById(R.id.clazzLst);
		assertEquals("一年级一班", ((java.util.HashMap<?, ?>) classes.getAdapter().getItem(0)).get("name"));
		// The assistant tab swaps the class list from the head-teacher class to the assistant one.
		click(roles, R.id.ll_zhujiao);
		assertEquals("一年级二班", ((java.util.HashMap<?, ?>) classes.getAdapter().getItem(0)).get("name"));

		// swipe the first school away and confirm
		assertTrue(list.performMenuItemClick(0, 0));
		DialogDelStudentActivity confirm = next(agents, DialogDelStudentActivity.class);
		assertEquals("是否解除绑定？", text(confirm, R.id.tv_tishiyu));
		click(confirm, R.id.yes_bind);
		waitFor(() -> confirm.isFinishing());
		// Confirming does not remove the binding: the Store keeps it with the state unbinding.
		assertEquals("unbinding", server.store().binding("1001", "201").state);
	}

	@Test
	public void joinOrganisationSortedAndFiltered() {
		// Adds a third school that the teacher has no binding with, before the search screen
		// loads, so the list holds it and one other school.
		Store.School other = new Store.School();
		other.id = "209";
		other.orgName = "爱心教育";
		other.schoolName = "爱心小学";
		server.store().schools.add(other);
		MyAgentActivity agents = myAgents();
		click(agents, R.id.iv_new_contact1);
		SearchAgentActivity search = next(agents, SearchAgentActivity.class);
		final ListView list = (ListView) search.findViewById(R.id.country_lvcountry);
		waitFor(() -> rows(list) == 2);
		// A before M, whatever order the server sent
		assertEquals("爱心教育-爱心小学", ((SortModel) list.getAdapter().getItem(0)).getName());
		assertEquals("明日教育-明日幼儿园", ((SortModel) list.getAdapter().getItem(1)).getName());
		// the side bar: touching M shows the letter
		View bar = search.findViewById(R.id.sidrbar);
		// y = height × 12.5 / 27 is the middle of the thirteenth of 27 equal bands down the bar,
		// where the test expects M; x = 5 is just inside the left edge.
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 12.5f / 27, 0));
		assertEquals("M", text(search, R.id.dialog));
		// The Latin filter ming keeps one row, so matching is not only against the shown Chinese
		// text; clearing the filter brings both rows back.
		type(search, R.id.filter_edit, "ming");
		assertEquals(1, rows(list));
		type(search, R.id.filter_edit, "");
		assertEquals(2, rows(list));
		type(search, R.id.filter_edit, "明日");
		assertEquals(1, rows(list));
		// The one row left is school 203; clicking it sends a join request, which the Store keeps
		// as pending.
		clickItem(list, 0);
		waitFor(() -> lastToast() != null);
		assertEquals("申请已提交，请等待机构审核", lastToast());
		assertEquals("pending", server.store().binding("1001", "203").state);
	}

	@Test
	public void classCardTeacherCardAndQrCode() throws Exception {
		ClassBaseInfoActivity card = openClassCard();
		// The class details load asynchronously; once the class name is filled in, the other
		// fields are read directly.
		waitFor(() -> text(card, R.id.tv_className).length() > 0);
		assertEquals("大一班", text(card, R.id.tv_className));
		assertEquals("张老师", text(card, R.id.tv_headTeacher));
		assertEquals("李老师", text(card, R.id.tv_assistant));
		assertEquals("王老师", text(card, R.id.tv_scheduled));
		assertEquals("4", text(card, R.id.tv_studentCount));

		// The assistant row opens that teacher's card, titled with the role and filled in from the
		// server.
		click(card, R.id.ll_assistant);
		TeacherSimpleInfoActivity teacher = next(card, TeacherSimpleInfoActivity.class);
		waitFor(() -> text(teacher, R.id.phone).length() > 0);
		assertEquals("助教", text(teacher, R.id.title_textView));
		assertEquals("李老师", text(teacher, R.id.name));
		assertEquals("女", text(teacher, R.id.sex));
		assertEquals("13800000002", text(teacher, R.id.phone));

		click(teacher, R.id.qrcode);
		SaosaoActivity qr = next(teacher, SaosaoActivity.class);
		Bitmap bitmap = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable()).getBitmap();
		// The ARGB pixels are copied row by row into one array of width × height ints (for
		// example, a 400 × 400 image gives 160,000), which RGBLuminanceSource turns into grey
		// levels for the binarizer.
		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		// decode throws if no code is found, which fails the test through the declared Exception;
		// the text is expected to be JSON holding the teacher's phone number.
		String content = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
		assertEquals("{\"teacherID\":\"13800000002\"}", content);
	}

	@Test
	public void rosterStudentPhoneAndAddress() {
		ClassBaseInfoActivity card = openClassCard();
		click(card, R.id.ll_lst);
		ClassGridViewActivity roster = next(card, ClassGridViewActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) roster.findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null);
		// Class 301 has four students in the Store.
		assertEquals(4, grid.getAdapter().getCount());
		// Position 1 is the second student, 4002, whose phone number and address the test changes.
		clickItem(grid, 1);
		StudentDetailActivity student = next(roster, StudentDetailActivity.class);
		waitFor(() -> text(student, R.id.tv_tel).length() > 0);
		assertEquals("陈可可", text(student, R.id.tv_name));
		assertEquals("0571-86000002", text(student, R.id.tv_tel));
		assertEquals("杭州市西湖区文三路101号", text(student, R.id.tv_address));

		// home phone: an empty one is refused, a good one is saved and shown
		click(student, R.id.ll_tel);
		// The request intent is taken now so that the result can later be delivered against the
		// same request.
		Intent telIntent = shadowOf(student).peekNextStartedActivityForResult().intent;
		ChangeStudentTelActivity tel = next(student, ChangeStudentTelActivity.class);
		// An empty number is refused with a toast, and the screen stays open.
		type(tel, R.id.et_tel, "");
		click(tel, R.id.save);
		assertEquals("号码格式不正确，请重新输入", lastToast());
		assertTrue(!tel.isFinishing());
		type(tel, R.id.et_tel, "0571-86009999");
		click(tel, R.id.save);
		waitFor(() -> tel.isFinishing());
		// The save is checked in the Store before the result goes back to the detail screen, which
		// then shows the new number.
		assertEquals("0571-86009999", server.store().student("4002").tel);
		shadowOf(student).receiveResult(telIntent, Activity.RESULT_OK, shadowOf(tel).getResultIntent());
		assertEquals("0571-86009999", text(student, R.id.tv_tel));

		// address: picked on the map, then saved
		click(student, R.id.ll_address);
		Intent addressIntent = shadowOf(student).peekNextStartedActivityForResult().intent;
		ChangeStudentAddressActivity address = next(student, ChangeStudentAddressActivity.class);
		click(address, R.id.iv_address);
		Intent mapIntent = shadowOf(address).peekNextStartedActivityForResult().intent;
		AddStudentAddressActivity1 map = next(address, AddStudentAddressActivity1.class);
		// Done before any fix or tap: no place yet, the map stays.
		click(map, R.id.save);
		assertTrue(!map.isFinishing());
		Address found = new Address(Locale.CHINA);
		found.setAddressLine(0, "杭州市西湖区文二路5号");
		// The shadow geocoder answers any lookup with this one address, so the tap below resolves
		// to it.
		shadowOf(LocationClient.getGeocoder(map)).setFromLocation(Collections.singletonList(found));
		((MapView) map.findViewById(R.id.choose_address_map)).getMap().performMapClick(new LatLng(30.28, 120.13));
		waitFor(() -> text(map, R.id.et_serchText).length() > 0);
		click(map, R.id.save);
		// Results travel back one screen at a time: from the map to the address screen, and then
		// from the address screen to the student detail.
		shadowOf(address).receiveResult(mapIntent, Activity.RESULT_OK, shadowOf(map).getResultIntent());
		assertEquals("杭州市西湖区文二路5号", text(address, R.id.et_address1));
		click(address, R.id.save);
		shadowOf(student).receiveResult(addressIntent, Activity.RESULT_OK, shadowOf(address).getResultIntent());
		// Both the Store and the detail screen are awaited, because the save and the refresh run
		// asynchronously.
		waitFor(() -> "杭州市西湖区文二路5号".equals(server.store().student("4002").address));
		waitFor(() -> text(student, R.id.tv_address).equals("杭州市西湖区文二路5号"));
	}

	@Test
	public void wholeRosterAndARefusedPhone() {
		// i from 10 to 17 gives ids 4810 to 4817, eight more students in class 301, so the roster
		// shows 4 + 8 = 12.
		for (int i = 10; i < 18; i++) {
			Store.Student s = new Store.Student();
			s.id = "48" + i;
			s.classId = "301";
			s.name = "学生" + i;
			server.store().students.add(s);
		}
		ClassBaseInfoActivity card = openClassCard();
		click(card, R.id.ll_lst);
		ClassGridViewActivity roster = next(card, ClassGridViewActivity.class);
		final AdapterView<?> grid = (AdapterView<?>) roster.findViewById(R.id.class_gv);
		waitFor(() -> grid.getAdapter() != null);
		assertEquals(12, grid.getAdapter().getCount());

		// the student leaves the school while the home phone is being changed: the server refuses it
		clickItem(grid, 1);
		StudentDetailActivity student = next(roster, StudentDetailActivity.class);
		waitFor(() -> text(student, R.id.tv_tel).length() > 0);
		click(student, R.id.ll_tel);
		ChangeStudentTelActivity tel = next(student, ChangeStudentTelActivity.class);
		// Removed from the Store after the phone screen opened, so the save reaches a server that
		// no longer has 4002.
		server.store().students.remove(server.store().student("4002"));
		type(tel, R.id.et_tel, "0571-86009999");
		click(tel, R.id.save);
		waitFor(() -> "学生不存在".equals(lastToast()));
		assertTrue(!tel.isFinishing());
		// The failed save sets no OK result, so the code is still RESULT_CANCELED.
		assertEquals(Activity.RESULT_CANCELED, shadowOf(tel).getResultCode());
	}

	@Test
	public void rolesTabAfterComingBack() {
		MyAgentActivity agents = myAgents();
		final SwipeMenuListView list = (SwipeMenuListView) agents.findViewById(R.id.agent_lst);
		waitFor(() -> rows(list) == 2);
		clickItem(list, 2);
		// open returns the controller, which lets the test drive the lifecycle below.
		ActivityController<MyAgentZhiwuActivity> screen = open(agents, MyAgentZhiwuActivity.class);
		final MyAgentZhiwuActivity roles = screen.get();
		waitFor(() -> text(roles, R.id.headTeacher_num).equals("1"));
		click(roles, R.id.ll_zhujiao);
		// back from another screen: the rosters reload, and the highlighted tab is the one listed
		screen.pause().stop().restart().resume();
		final ListView classes = (ListView) roles.findViewById(R.id.clazzLst);
		// The assistant tab was the one shown, but after the return the list holds the head
		// teacher's single class; the head-teacher tab then has the pressed background, and the
		// assistant tab has the normal one.
		waitFor(() -> classes.getAdapter().getCount() == 1
				&& "一年级一班".equals(((java.util.HashMap<?, ?>) classes.getAdapter().getItem(0)).get("name")));
		assertEquals(R.drawable.search_bar_edit_pressed,
				shadowOf(roles.findViewById(R.id.ll_headTeacher).getBackground()).getCreatedFromResId());
		assertEquals(R.drawable.search_bar_edit_normal,
				shadowOf(roles.findViewById(R.id.ll_zhujiao).getBackground()).getCreatedFromResId());
	}

	@Test
	public void searchWhenTheListFailedToLoad() {
		MyAgentActivity agents = myAgents();
		final SwipeMenuListView list = (SwipeMenuListView) agents.findViewById(R.id.agent_lst);
		waitFor(() -> rows(list) == 2);
		// The server goes down after the bound list has loaded, so only the search screen's own
		// load fails.
		server.stop();
		click(agents, R.id.iv_new_contact1);
		SearchAgentActivity search = next(agents, SearchAgentActivity.class);
		waitFor(() -> search.getString(R.string.Server_busy).equals(lastToast()));
		// With no data loaded, filtering and the side bar still work: the letter is shown, and the
		// list stays at 0 rows.
		type(search, R.id.filter_edit, "ming");
		View bar = search.findViewById(R.id.sidrbar);
		bar.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, bar.getHeight() * 12.5f / 27, 0));
		assertEquals("M", text(search, R.id.dialog));
		assertEquals(0, rows((ListView) search.findViewById(R.id.country_lvcountry)));
	}

	@Test
	public void myClassesAfterTheSchoolLetMeGo() {
		HomeActivity home = home();
		// the first school, which the app is on, approves the teacher's unbind request
		server.store().binding("1001", "201").state = "unbinding";
		assertTrue(server.store().approve("1001", "201"));
		click(home, R.id.tab_me);
		tab(home, R.id.ll_my_class).findViewById(R.id.ll_my_class).performClick();
		MyClassActivity classes = next(home, MyClassActivity.class);
		final AdapterView<?> tiles = (AdapterView<?>) classes.findViewById(R.id.gridView1);
		waitFor(() -> tiles.getAdapter() != null);
		// Even after the school has released the teacher, the my-classes screen loads and its
		// first tile is that school's class.
		assertEquals("一年级一班", ((java.util.HashMap<?, ?>) tiles.getAdapter().getItem(0)).get("className"));
	}

	/** Me tab → avatar → teacher info → my organisations. */
	private static MyAgentActivity myAgents() {
		HomeActivity home = home();
		click(home, R.id.tab_me);
		tab(home, R.id.ll_my_class).findViewById(R.id.head).performClick();
		TeacherInfoActivity info = next(home, TeacherInfoActivity.class);
		click(info, R.id.ll_agent);
		return next(info, MyAgentActivity.class);
	}

	/** Me tab → my classes (of the first school) → the first of my own classes there. */
	private static ClassBaseInfoActivity openClassCard() {
		HomeActivity home = home();
		click(home, R.id.tab_me);
		tab(home, R.id.ll_my_class).findViewById(R.id.ll_my_class).performClick();
		MyClassActivity classes = next(home, MyClassActivity.class);
		final AdapterView<?> tiles = (AdapterView<?>) classes.findViewById(R.id.gridView1);
		waitFor(() -> tiles.getAdapter() != null);
		// The tile view is built by the adapter and clicked directly rather than through the
		// grid's item click, so the tile's own click handler is what opens the class card.
		View tile = tiles.getAdapter().getView(0, null, tiles);
		tile.performClick();
		return next(classes, ClassBaseInfoActivity.class);
	}

}
