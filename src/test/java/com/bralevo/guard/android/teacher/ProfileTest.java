/*
 * Robolectric tests that drive the teacher profile screens end to end against a stub server,
 * clicking and typing as a user would, then checking both the screens and the teacher's record in
 * the server store. Every test starts from meTab, which logs in and waits for the Me tab to load,
 * and most then go through info to the teacher info screen and on into its child screens. A child
 * opened for a result only reports back when back replays its result into the parent, so a child
 * must be finished first. List screens are opened with open, which keeps their controller so
 * resume can replay the lifecycle after an add or edit screen closes and the list reloads.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.bralevo.guard.android.teacher.activity.AccountManageActivity;
import com.bralevo.guard.android.teacher.activity.AddEducationActivity;
import com.bralevo.guard.android.teacher.activity.ChangeAgentPhoneActivity;
import com.bralevo.guard.android.teacher.activity.ChangeTeacherNameActivity;
import com.bralevo.guard.android.teacher.activity.ChangeTeacherPhoneActivity;
import com.bralevo.guard.android.teacher.activity.ChangeTeacherPhoneThreeActivity;
import com.bralevo.guard.android.teacher.activity.ChangeTeacherPhoneTwoActivity;
import com.bralevo.guard.android.teacher.activity.ChangeTeacherSexActivity;
import com.bralevo.guard.android.teacher.activity.ChangeWorkItemActivity;
import com.bralevo.guard.android.teacher.activity.EducationActivity;
import com.bralevo.guard.android.teacher.activity.EducationAddHonorActivity;
import com.bralevo.guard.android.teacher.activity.EducationExperienceActivity;
import com.bralevo.guard.android.teacher.activity.EducationExperienceAddActivity;
import com.bralevo.guard.android.teacher.activity.EducationExperienceChooseActivity;
import com.bralevo.guard.android.teacher.activity.EducationHonorActivity;
import com.bralevo.guard.android.teacher.activity.EducationZiliActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.MyAgentActivity;
import com.bralevo.guard.android.teacher.activity.MyClassActivity;
import com.bralevo.guard.android.teacher.activity.SysSettingActivity;
import com.bralevo.guard.android.teacher.activity.TeacherInfoActivity;
import com.bralevo.guard.android.teacher.activity.UserFeedbackActivity;
import com.bralevo.guard.android.teacher.activity.WeituoActivity;
import com.bralevo.guard.android.teacher.ui.TimePicker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.http.impl.client.DefaultHttpClient;
import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stub.server.Store;

/**
 * Login, waiting, clicking, typing, screen lookup, toasts, PHONE and the stub server all come from
 * AppTest; the tests here only chain them.
 */
public class ProfileTest extends AppTest {

	// --- helpers

	/** Logs in and opens the Me tab, once the home tab has picked the current school. */
	private HomeActivity meTab() {
		// The Me tab shows the agent name, which is only known once the home tab has picked a
		// school, so the tab is not opened before the agent ID is set.
		final HomeActivity home = login();
		waitFor(() -> !MyApplication.getInstance().getAgentID().isEmpty());
		click(home, R.id.tab_me);
		// A non-empty name field is the sign that the profile request has answered; tests read the
		// tab only after this.
		waitFor(() -> meText(home, R.id.name).length() > 0);
		return home;
	}

	/** The Me tab's view (other tabs may hold views with the same ids). */
	private static View me(HomeActivity home) {
		// The fragment container can hold several tab roots at once; the Me tab is the one
		// containing the feedback row, which the other tabs lack.
		ViewGroup tabs = (ViewGroup) home.findViewById(R.id.fragment_container);
		for (int i = 0; i < tabs.getChildCount(); i++) {
			if (tabs.getChildAt(i).findViewById(R.id.ll_feed) != null) {
				return tabs.getChildAt(i);
			}
		}
		// Reached when the Me fragment has not been added yet, so callers fail loudly instead of
		// reading another tab's views.
		throw new AssertionError("no Me tab");
	}

	private static String meText(HomeActivity home, int id) {
		return ((TextView) me(home).findViewById(id)).getText().toString();
	}

	/** From the Me tab, the avatar opens the teacher info screen, which loads the profile. */
	private static TeacherInfoActivity info(HomeActivity home) {
		me(home).findViewById(R.id.head).performClick();
		final TeacherInfoActivity info = next(home, TeacherInfoActivity.class);
		// The info screen fetches the profile itself, so its name field stays empty until that
		// answer arrives.
		waitFor(() -> text(info, R.id.name).length() > 0);
		return info;
	}

	/** Hands the finished child's result back to the screen that started it for a result. */
	private static void back(Activity parent, Activity child) {
		// A child that has not finished has no final result code, so handing it back early would
		// give the parent a wrong result.
		assertTrue(child.isFinishing());
		// The child's own starting intent lets the parent match the result to the request it made;
		// settle then lets the parent's result handling and any reload run.
		shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(),
				shadowOf(child).getResultIntent());
		settle();
	}

	/** The screen was covered by another, which has closed. */
	private static void resume(ActivityController<?> screen) {
		// Going through pause, stop, restart and resume triggers the screen's restart and resume
		// callbacks, which is where the list screens here refresh their rows.
		screen.pause().stop().restart().resume();
	}

	private static int rows(ListView list) {
		// Counts only data rows: with no adapter yet the answer is 0, and an adapter holding 3
		// items with one header and no footer gives 2.
		return list.getAdapter() == null ? 0
				: list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	private static void waitRows(final ListView list, final int n) {
		waitFor(() -> rows(list) == n);
	}

	/** In the year-month dialog just shown, turns the wheels to those rows and confirms. */
	private static String pickMonth(int yearRow, int monthRow) {
		// The dialog is taken before the wheels move because its confirm button is what writes the
		// choice back to the calling screen.
		Dialog dialog = ShadowDialog.getLatestDialog();
		// The wheels are static fields of TimePicker, so they belong to whichever picker dialog
		// was shown last; calling this with no new dialog would steer an old one.
		TimePicker.mWheelYear.setValue(yearRow);
		TimePicker.mWheelMonth.setValue(monthRow);
		String month = TimePicker.mWheelMonth.getSelectedText();
		// The month is padded to two digits, so a wheel reading "3" yields the year text, a dash
		// and "03"; callers compare this string with what the screen then shows.
		String picked = TimePicker.mWheelYear.getSelectedText() + "-" + (month.length() == 1 ? "0" + month : month);
		dialog.findViewById(R.id.title_bar_btn_search).performClick();
		return picked;
	}

	/** A row that opens ChangeWorkItemActivity: types the text there and takes it back. */
	private static void item(Activity screen, int row, String value) {
		// Unlike save, nothing waits here: back asserts the item screen is already finishing, so
		// its save must close it at once without a server call.
		click(screen, row);
		ChangeWorkItemActivity item = next(screen, ChangeWorkItemActivity.class);
		type(item, R.id.teacherName, value);
		click(item, R.id.save);
		back(screen, item);
	}

	private static void save(final Activity screen) {
		// The title bar button saves; the screen only finishes after the server answers, hence the
		// wait.
		click(screen, R.id.title_bar_btn_search);
		waitFor(() -> screen.isFinishing());
	}

	private Store.Teacher me() {
		// The logged-in teacher's record in the stub store, read fresh on every call so assertions
		// see the latest server-side values.
		return server.store().teacher("1001");
	}

	// --- jobs

	@Test
	public void meTabShowsProfileWithItsRows() {
		HomeActivity home = meTab();
		assertEquals("张老师", meText(home, R.id.name));
		assertEquals(PHONE, meText(home, R.id.phone));
		assertEquals(MyApplication.getInstance().getAgentName(), meText(home, R.id.agent_name));
		// Rows and screens are paired by index: clicking the row at index 2 must start the screen
		// at index 2.
		int[] rows = { R.id.ll_my_class, R.id.ll_weituo, R.id.ll_account_manage, R.id.ll_setting, R.id.ll_feed };
		Class<?>[] screens = { MyClassActivity.class, WeituoActivity.class, AccountManageActivity.class,
				SysSettingActivity.class, UserFeedbackActivity.class };
		for (int i = 0; i < rows.length; i++) {
			me(home).findViewById(rows[i]).performClick();
			// Each click is checked right away because getNextStartedActivity takes the oldest
			// started intent off the queue.
			assertEquals(screens[i].getName(),
					shadowOf(home).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void teacherInfoShowsDetailWithItsRows() {
		TeacherInfoActivity info = info(meTab());
		assertEquals("张老师", text(info, R.id.name));
		assertEquals("男", text(info, R.id.sex));
		assertEquals(PHONE, text(info, R.id.phone));
		click(info, R.id.ll_honor);
		// The honours screen gets the teacher's ID through the "teacherID" extra rather than
		// loading it itself.
		assertEquals("1001", next(info, EducationHonorActivity.class).getIntent().getStringExtra("teacherID"));
		click(info, R.id.ll_zili);
		EducationZiliActivity zili = next(info, EducationZiliActivity.class);
		// These values come from the seeded profile loaded by the info screen, not from the
		// credentials screen's own request.
		assertEquals("08", text(zili, R.id.tv_time));
		assertEquals("幼儿美术", text(zili, R.id.tv_techang));
		click(info, R.id.ll_phone);
		assertEquals(PHONE, text(next(info, ChangeTeacherPhoneActivity.class), R.id.et_phone));
		// These rows are only checked for which screen they start; their contents are covered by
		// later tests.
		int[] rows = { R.id.ll_login_phone, R.id.ll_agent, R.id.ll_education };
		Class<?>[] screens = { ChangeAgentPhoneActivity.class, MyAgentActivity.class, EducationActivity.class };
		for (int i = 0; i < rows.length; i++) {
			click(info, rows[i]);
			assertEquals(screens[i].getName(),
					shadowOf(info).getNextStartedActivity().getComponent().getClassName());
		}
	}

	@Test
	public void changeNameAndSex() {
		final HomeActivity home = meTab();
		TeacherInfoActivity info = info(home);
		click(info, R.id.ll_name);
		ChangeTeacherNameActivity name = next(info, ChangeTeacherNameActivity.class);
		assertEquals("张老师", text(name, R.id.teacherName));
		type(name, R.id.teacherName, "李老师");
		click(name, R.id.save);
		// The name is saved on the server before the screen closes, so the test waits before
		// handing the result back.
		waitFor(() -> name.isFinishing());
		back(info, name);
		assertEquals("李老师", text(info, R.id.name));

		click(info, R.id.ll_sex);
		ChangeTeacherSexActivity sex = next(info, ChangeTeacherSexActivity.class);
		assertTrue(((RadioButton) sex.findViewById(R.id.man)).isChecked());
		((RadioButton) sex.findViewById(R.id.woman)).setChecked(true);
		click(sex, R.id.save);
		waitFor(() -> sex.isFinishing());
		back(info, sex);
		// The screen shows the sex as text while the store keeps a code: choosing the second radio
		// button stores "2".
		assertEquals("女", text(info, R.id.sex));
		assertEquals("李老师", me().name);
		assertEquals("2", me().sex);

		info.finish();
		// Finishing the info screen and returning to home makes the Me tab refetch, which is how
		// the new name reaches it.
		back(home, info);
		waitFor(() -> meText(home, R.id.name).equals("李老师"));
	}

	@Test
	public void changePhoneInThreeSteps() {
		final HomeActivity home = meTab();
		TeacherInfoActivity info = info(home);
		click(info, R.id.ll_phone);
		ChangeTeacherPhoneActivity one = next(info, ChangeTeacherPhoneActivity.class);
		click(one, R.id.save);
		ChangeTeacherPhoneTwoActivity two = next(one, ChangeTeacherPhoneTwoActivity.class);
		// The first step sends a code to the current phone; the stub store records it, and the
		// test types that exact code into step two.
		waitFor(() -> server.store().smsCode(PHONE) != null);
		type(two, R.id.et_phone, server.store().smsCode(PHONE));
		click(two, R.id.save);
		ChangeTeacherPhoneThreeActivity three = next(two, ChangeTeacherPhoneThreeActivity.class);
		type(three, R.id.editText1, "13911112222");
		type(three, R.id.editText2, "13911112222");
		click(three, R.id.save);
		// Step three saves on the server and only then finishes, so the toast and the stored
		// number are checked after the wait.
		waitFor(() -> three.isFinishing());
		assertEquals("手机号修改成功", lastToast());
		assertEquals("13911112222", me().phone);

		info.finish();
		back(home, info);
		// As with the name, the Me tab only shows the new phone after the info screen closes and
		// home reloads.
		waitFor(() -> meText(home, R.id.phone).equals("13911112222"));
	}

	@Test
	public void changeAvatarWithCameraOrAlbum() throws Exception {
		final HomeActivity home = meTab();
		TeacherInfoActivity info = info(home);
		// The avatar key before any change; each upload is detected by the stored key changing
		// away from the previous one.
		final String seed = me().avatar;
		// The camera gives a small picture in "data".
		click(info, R.id.ll_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.change_head_paizhao).performClick();
		Intent camera = shadowOf(info).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// An 8 by 8 bitmap stands in as the camera's thumbnail, returned in the "data" extra the
		// screen reads.
		Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		shadowOf(info).receiveResult(camera, Activity.RESULT_OK, photo);
		waitFor(() -> !me().avatar.equals(seed));
		final String first = me().avatar;

		// The album gives the picture's address.
		click(info, R.id.ll_head);
		ShadowDialog.getLatestDialog().findViewById(R.id.change_head_xiangce).performClick();
		Intent album = shadowOf(info).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, album.getAction());
		// The album result carries only a file address, so a real image file is written to the
		// cache directory for the screen to read and upload.
		File picture = new File(info.getCacheDir(), "album.png");
		FileOutputStream out = new FileOutputStream(picture);
		out.write(Base64.decode("iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==", 0));
		out.close();
		shadowOf(info).receiveResult(album, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		waitFor(() -> !me().avatar.equals(first));
		final String url = "http://cdn.example/" + me().avatar;
		// The uploaded bytes for the new avatar key have the same length as the file written,
		// showing the screen sent the picked file's bytes rather than only the address.
		assertEquals(picture.length(), server.store().files.get(me().avatar).data.length);

		info.finish();
		back(home, info);
		final ImageView head = (ImageView) me(home).findViewById(R.id.head);
		// The Me tab's head loads asynchronously after home reloads; the wait ends only when it
		// shows the bitmap the image loader cached for the new avatar's address.
		waitFor(() -> head.getDrawable() instanceof BitmapDrawable
				&& shows(url, ((BitmapDrawable) head.getDrawable()).getBitmap()));
	}

	/** True when the picture is the one loaded from that address. */
	private static boolean shows(String url, Bitmap bitmap) {
		// Image loader memory cache keys start with the image address followed by an underscore
		// and a size part, so matching the prefix finds every cached size of that image.
		for (String key : ImageLoader.getInstance().getMemoryCache().keys()) {
			// Identity comparison proves the view holds the very bitmap loaded from that address,
			// not just any bitmap.
			if (key.startsWith(url + "_") && ImageLoader.getInstance().getMemoryCache().get(key) == bitmap) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void educationBackgroundAddEditDelete() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_education);
		ActivityController<EducationActivity> screen = open(info, EducationActivity.class);
		EducationActivity education = screen.get();
		SwipeMenuListView list = (SwipeMenuListView) education.findViewById(R.id.check_class_detail_lst);
		// Lets the first list load finish, so the row counts awaited below start from the empty
		// list.
		settle();
		for (int i = 1; i <= 2; i++) {
			click(education, R.id.iv_new_contact1);
			AddEducationActivity add = next(education, AddEducationActivity.class);
			type(add, R.id.et_school, "师范大学" + i);
			type(add, R.id.et_major, "学前教育");
			click(add, R.id.tv_xueli);
			EducationExperienceChooseActivity choose = next(add, EducationExperienceChooseActivity.class);
			ListView degrees = (ListView) choose.findViewById(R.id.lv_xueli);
			// Choosing position 2 in the degree list shows "本科" on the add screen and is stored as
			// education code "3", as checked after the loop.
			degrees.performItemClick(null, 2, 2);
			back(add, choose);
			assertEquals("本科", text(add, R.id.tv_xueli));
			click(add, R.id.tv_beginTime);
			// Only the begin month is compared: the end month is picked from a different wheel row
			// so the two differ.
			String begin = pickMonth(4, 0);
			click(add, R.id.tv_endTime);
			pickMonth(1, 0);
			assertEquals(begin, text(add, R.id.tv_beginTime));
			save(add);
			// The education list reloads only when the screen comes back to the foreground, so the
			// lifecycle is replayed before waiting for i rows.
			resume(screen);
			waitRows(list, i);
		}
		assertEquals("3", server.store().backgrounds.get(0).education);

		// The newest row is first.
		list.performItemClick(null, 1, 1);
		AddEducationActivity edit = next(education, AddEducationActivity.class);
		assertEquals("师范大学2", text(edit, R.id.et_school));
		type(edit, R.id.et_major, "美术教育");
		save(edit);
		// The edit is checked only in the store; the list is not reloaded here.
		assertEquals("美术教育", server.store().backgrounds.get(1).major);

		// Swiping menu item 0 on list position 0 deletes the newer entry, leaving only the first
		// one in the store.
		list.performMenuItemClick(0, 0);
		waitRows(list, 1);
		assertEquals("师范大学1", server.store().backgrounds.get(0).school);
		assertEquals(1, server.store().backgrounds.size());
	}

	@Test
	public void workExperienceAddEditDelete() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_zili);
		EducationZiliActivity zili = next(info, EducationZiliActivity.class);
		click(zili, R.id.ll_workExp);
		ActivityController<EducationExperienceActivity> screen = open(zili, EducationExperienceActivity.class);
		EducationExperienceActivity experience = screen.get();
		SwipeMenuListView list = (SwipeMenuListView) experience.findViewById(R.id.education_experience);
		settle();
		for (int i = 1; i <= 2; i++) {
			click(experience, R.id.iv_new_contact1);
			EducationExperienceAddActivity add = next(experience, EducationExperienceAddActivity.class);
			click(add, R.id.ll_beginTime);
			pickMonth(5, 0);
			click(add, R.id.ll_endTime);
			pickMonth(2, 0);
			// Each text field of a work entry is filled through its own item screen, which hands
			// the typed text back to this add screen.
			item(add, R.id.ll_school, "第" + i + "幼儿园");
			item(add, R.id.ll_zhineng, "班主任");
			item(add, R.id.ll_class, "大一班");
			item(add, R.id.ll_introduce, "带班三年");
			save(add);
			resume(screen);
			waitRows(list, i);
		}
		Store.Experience first = server.store().experiences.get(0);
		// The add screen's duty and class rows are stored in the position and clazz fields of the
		// experience.
		assertEquals("班主任", first.position);
		assertEquals("大一班", first.clazz);

		list.performItemClick(null, 1, 1);
		final EducationExperienceAddActivity edit = next(experience, EducationExperienceAddActivity.class);
		// The edit screen fetches the entry's details after opening, so the school text is awaited
		// before it is changed.
		waitFor(() -> text(edit, R.id.tv_school).equals("第2幼儿园"));
		item(edit, R.id.ll_school, "实验幼儿园");
		save(edit);
		assertEquals("实验幼儿园", server.store().experiences.get(1).school);

		// Here the menu on list position 1 deletes the older entry, leaving the edited one as the
		// only record.
		list.performMenuItemClick(1, 0);
		waitRows(list, 1);
		assertEquals("实验幼儿园", server.store().experiences.get(0).school);
		assertEquals(1, server.store().experiences.size());
	}

	@Test
	public void honoursAddEditDelete() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_honor);
		ActivityController<EducationHonorActivity> screen = open(info, EducationHonorActivity.class);
		EducationHonorActivity honor = screen.get();
		SwipeMenuListView list = (SwipeMenuListView) honor.findViewById(R.id.check_class_detail_lst);
		settle();
		// Both honours are given the same wheel row, so the time from the last pass also matches
		// the first stored honour.
		String time = null;
		for (int i = 1; i <= 2; i++) {
			click(honor, R.id.iv_new_contact1);
			EducationAddHonorActivity add = next(honor, EducationAddHonorActivity.class);
			click(add, R.id.ll_beginTime);
			time = pickMonth(2, 0);
			item(add, R.id.ll_introduce, "优秀教师" + i);
			save(add);
			resume(screen);
			waitRows(list, i);
		}
		assertEquals(time, server.store().honors.get(0).time);

		list.performItemClick(null, 1, 1);
		EducationAddHonorActivity edit = next(honor, EducationAddHonorActivity.class);
		assertEquals("优秀教师2", text(edit, R.id.tv_introduce));
		// The edited name is saved to the same record, which stays at index 1 in the store.
		item(edit, R.id.ll_introduce, "市级优秀教师");
		save(edit);
		assertEquals("市级优秀教师", server.store().honors.get(1).name);

		list.performMenuItemClick(0, 0);
		waitRows(list, 1);
		assertEquals("优秀教师1", server.store().honors.get(0).name);
		assertEquals(1, server.store().honors.size());
	}

	@Test
	public void teachingYearsAndSpecialty() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_zili);
		final EducationZiliActivity zili = next(info, EducationZiliActivity.class);
		click(zili, R.id.ll_time);
		final ChangeWorkItemActivity years = next(zili, ChangeWorkItemActivity.class);
		type(years, R.id.teacherName, "10");
		click(years, R.id.save);
		// Unlike item, this save goes through the server before the screen finishes, so the test
		// waits for finishing.
		waitFor(() -> years.isFinishing());
		back(zili, years);
		assertEquals("10", text(zili, R.id.tv_time));
		click(zili, R.id.ll_techang);
		final ChangeWorkItemActivity specialty = next(zili, ChangeWorkItemActivity.class);
		type(specialty, R.id.teacherName, "音乐");
		click(specialty, R.id.save);
		waitFor(() -> specialty.isFinishing());
		back(zili, specialty);
		assertEquals("音乐", text(zili, R.id.tv_techang));
		// Both the teaching years and the specialty are sent to the server as soon as each item
		// screen saves, with no separate save on this screen.
		assertEquals("10", me().teachingYear);
		assertEquals("音乐", me().teachingCharacter);

		// Back on the info screen, the credentials are reloaded for the next visit.
		zili.finish();
		back(info, zili);
		click(info, R.id.ll_zili);
		// A newly opened credentials screen shows the saved years, which proves the value came
		// back from the info screen's reload and not from the closed screen.
		assertEquals("10", text(next(info, EducationZiliActivity.class), R.id.tv_time));
	}

	@Test
	public void tappingTheTextOfARowOpensItsPicker() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_zili);
		EducationZiliActivity zili = next(info, EducationZiliActivity.class);
		click(zili, R.id.ll_workExp);
		EducationExperienceActivity experience = next(zili, EducationExperienceActivity.class);
		click(experience, R.id.iv_new_contact1);
		EducationExperienceAddActivity add = next(experience, EducationExperienceAddActivity.class);
		// The text views, not only their enclosing rows, open the pickers; nothing is saved here,
		// only what each field shows is checked.
		click(add, R.id.tv_beginTime);
		assertEquals(pickMonth(5, 0), text(add, R.id.tv_beginTime));
		click(add, R.id.tv_endTime);
		assertEquals(pickMonth(2, 0), text(add, R.id.tv_endTime));
		item(add, R.id.tv_school, "第一幼儿园");
		item(add, R.id.tv_class, "大一班");
		item(add, R.id.tv_introduce, "带班三年");
		assertEquals("第一幼儿园 大一班 带班三年", text(add, R.id.tv_school) + " " + text(add, R.id.tv_class) + " "
				+ text(add, R.id.tv_introduce));

		click(info, R.id.ll_honor);
		EducationHonorActivity honor = next(info, EducationHonorActivity.class);
		click(honor, R.id.iv_new_contact1);
		EducationAddHonorActivity award = next(honor, EducationAddHonorActivity.class);
		click(award, R.id.tv_beginTime);
		assertEquals(pickMonth(2, 0), text(award, R.id.tv_beginTime));
		item(award, R.id.tv_introduce, "优秀教师");
		assertEquals("优秀教师", text(award, R.id.tv_introduce));
	}

	@Test
	public void expiredSessionLeavesNoLoadingDialogNorUnsavedChange() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_zili);
		EducationZiliActivity zili = next(info, EducationZiliActivity.class);
		click(zili, R.id.ll_techang);
		ChangeWorkItemActivity specialty = next(zili, ChangeWorkItemActivity.class);
		type(specialty, R.id.teacherName, "音乐");
		// the server forgets the session
		((DefaultHttpClient) MyApplication.getInstance().asyncHttpClient.getHttpClient()).getCookieStore().clear();
		click(specialty, R.id.save);
		next(specialty, LoginActivity.class);
		// The app sends the user to login but keeps the item screen open, so the typed change is
		// not treated as saved.
		assertFalse(specialty.isFinishing());

		click(info, R.id.ll_honor);
		next(next(info, EducationHonorActivity.class), LoginActivity.class);
		// The loading dialog each list screen shows while fetching must be dismissed once the
		// request fails into login.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		click(info, R.id.ll_education);
		next(next(info, EducationActivity.class), LoginActivity.class);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	// --- rules

	@Test
	public void phoneChangeNeedsCurrentPhoneRightCodeAndSameNewPhone() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_phone);
		ChangeTeacherPhoneActivity one = next(info, ChangeTeacherPhoneActivity.class);
		// A number other than the current phone: step one must refuse it and start no next screen.
		type(one, R.id.et_phone, "13900000009");
		click(one, R.id.save);
		settle();
		assertNull(shadowOf(one).getNextStartedActivity());

		type(one, R.id.et_phone, PHONE);
		click(one, R.id.save);
		ChangeTeacherPhoneTwoActivity two = next(one, ChangeTeacherPhoneTwoActivity.class);
		waitFor(() -> server.store().smsCode(PHONE) != null);
		// Appending a digit makes the code surely wrong, so the server refuses it and step two
		// stays put.
		type(two, R.id.et_phone, server.store().smsCode(PHONE) + "1");
		click(two, R.id.save);
		waitFor(() -> "验证码错误".equals(lastToast()));
		assertNull(shadowOf(two).getNextStartedActivity());

		type(two, R.id.et_phone, server.store().smsCode(PHONE));
		click(two, R.id.save);
		ChangeTeacherPhoneThreeActivity three = next(two, ChangeTeacherPhoneThreeActivity.class);
		type(three, R.id.editText1, "13911112222");
		// The two new numbers differ by their last digit, so step three refuses them before
		// contacting the server and the stored phone stays unchanged.
		type(three, R.id.editText2, "13911112223");
		click(three, R.id.save);
		assertEquals("两次电话输入不一致，请重新输入", lastToast());
		settle();
		assertFalse(three.isFinishing());
		assertEquals(PHONE, me().phone);
	}

	@Test
	public void emptyOrEmojiEntriesAreRefused() {
		TeacherInfoActivity info = info(meTab());
		click(info, R.id.ll_name);
		ChangeTeacherNameActivity name = next(info, ChangeTeacherNameActivity.class);
		type(name, R.id.teacherName, "");
		click(name, R.id.save);
		assertEquals("老师名字不能为空，请重新输入", lastToast());
		assertFalse(name.isFinishing());

		click(info, R.id.ll_education);
		EducationActivity education = next(info, EducationActivity.class);
		click(education, R.id.iv_new_contact1);
		AddEducationActivity add = next(education, AddEducationActivity.class);
		// Saving the empty add form is refused before any field is checked for content.
		click(add, R.id.title_bar_btn_search);
		assertEquals("资料填写不全，请检查", lastToast());
		// Every field is filled correctly except the school, which holds an emoji, so the school
		// name is the only reason to refuse.
		type(add, R.id.et_school, "大学😀");
		type(add, R.id.et_major, "学前教育");
		click(add, R.id.tv_xueli);
		EducationExperienceChooseActivity choose = next(add, EducationExperienceChooseActivity.class);
		((ListView) choose.findViewById(R.id.lv_xueli)).performItemClick(null, 0, 0);
		back(add, choose);
		click(add, R.id.tv_beginTime);
		pickMonth(2, 0);
		click(add, R.id.tv_endTime);
		pickMonth(1, 0);
		click(add, R.id.title_bar_btn_search);
		assertEquals("请填写正确的学校名称", lastToast());

		click(info, R.id.ll_honor);
		EducationHonorActivity honor = next(info, EducationHonorActivity.class);
		click(honor, R.id.iv_new_contact1);
		EducationAddHonorActivity award = next(honor, EducationAddHonorActivity.class);
		click(award, R.id.title_bar_btn_search);
		assertEquals("请选择时间", lastToast());
		click(award, R.id.ll_introduce);
		ChangeWorkItemActivity item = next(award, ChangeWorkItemActivity.class);
		click(item, R.id.save);
		assertEquals("输入不能为空，请重新输入", lastToast());
		// The item screen accepts the emoji and closes; the refusal only comes when the honour
		// screen itself saves.
		type(item, R.id.teacherName, "三好😀");
		click(item, R.id.save);
		back(award, item);
		click(award, R.id.ll_beginTime);
		pickMonth(2, 0);
		click(award, R.id.title_bar_btn_search);
		assertEquals("奖项中不能包含表情符", lastToast());
		settle();
		assertFalse(add.isFinishing() || award.isFinishing());
		// Neither add screen closed and the store holds no education or honour, so every refused
		// save left the server untouched.
		assertTrue(server.store().backgrounds.isEmpty() && server.store().honors.isEmpty());
	}
}
