/*
 * Robolectric tests of the Share tab against the test server: the feed's paging, refresh and
 * reload, a load that times out, the photo pager, the author's pages, posting from the album or
 * the camera, and deleting. Each test starts from shareTab(), which logs in, picks school 201 and
 * waits for its first ten posts. The helpers read rows by calling ShareAdapter.getView directly
 * rather than through what is on screen. Posts are checked on both sides: in server.store() and in
 * the feed once the app reloads it. Activities opened for a result are driven by hand, and their
 * results are handed back through receiveResult.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Instrumentation;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.location.Address;
import android.location.LocationManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.LocationClient;
import com.bralevo.guard.android.teacher.activity.AlbumActivity;
import com.bralevo.guard.android.teacher.activity.DialogChooseAgentActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.ImagePagerActivity;
import com.bralevo.guard.android.teacher.activity.MyInfoMyAlbumActivity;
import com.bralevo.guard.android.teacher.activity.TeacherDetailInfoActivity;
import com.bralevo.guard.android.teacher.activity.TeacherHomeActivity;
import com.bralevo.guard.android.teacher.adapter.ShareAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;

import me.maxwin.view.XListView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowGeocoder;
import org.robolectric.shadows.ShadowInstrumentation;

import stub.server.Store;

/**
 * Extends AppTest, which supplies login(), server and the waiting and input helpers used
 * throughout.
 */
public class ShareTest extends AppTest {

	/** Logs in, opens the Share tab and chooses the school 阳光教育-阳光幼儿园 (201) there. */
	private HomeActivity shareTab() {
		HomeActivity home = login();
		click(home, R.id.tab_share);
		// Waiting for requestsDone() as well as ten rows matters: the tab's own load can fill ten
		// rows while the school's load is still out, and its late answer would reset the feed in
		// the middle of a test.
		chooseSchool(home, "201");
		// Showing the tab and choosing the school both load the first page.
		waitFor(() -> requestsDone() && feed(home).getCount() == 10);
		return home;
	}

	/** Chooses that school on the Share tab. */
	private static void chooseSchool(HomeActivity home, String id) {
		click(home, R.id.choose_agent);
		final DialogChooseAgentActivity choose = next(home, DialogChooseAgentActivity.class);
		final GridView grid = (GridView) choose.findViewById(R.id.agent_gv);
		waitFor(() -> grid.getAdapter() != null);
		// Every item is checked; when no item's schoolID matches, nothing is clicked. A missing
		// schoolID key throws NullPointerException.
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (((HashMap<?, ?>) grid.getAdapter().getItem(i)).get("schoolID").equals(id)) {
				grid.performItemClick(null, i, i);
			}
		}
		// Robolectric does not deliver the dialog's result by itself: this takes home's pending
		// for-result request and passes the dialog's result intent to home's onActivityResult with
		// RESULT_OK.
		shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivityForResult().intent,
				Activity.RESULT_OK, shadowOf(choose).getResultIntent());
	}

	/** The app comes back to the front. */
	private static void comeBack(HomeActivity home) {
		// Pause then resume, with no stop, is enough to run onResume again; the tests then expect
		// the feed back at its first page.
		Instrumentation instrumentation = ShadowInstrumentation.getInstrumentation();
		instrumentation.callActivityOnPause(home);
		instrumentation.callActivityOnResume(home);
	}

	private static ShareAdapter feed(Activity activity) {
		XListView lst = (XListView) activity.findViewById(R.id.share_lv);
		// XListView wraps its adapter in a HeaderViewListAdapter for its header and footer, so the
		// ShareAdapter is unwrapped here; this fails if the list has no adapter yet.
		return (ShareAdapter) ((HeaderViewListAdapter) lst.getAdapter()).getWrappedAdapter();
	}

	/** The feed's row at that position, as the list would show it. */
	private static ShareAdapter.ViewHolder row(Activity activity, int position) {
		XListView lst = (XListView) activity.findViewById(R.id.share_lv);
		// A null convertView makes the adapter inflate and bind a fresh row, so this reads what
		// the adapter would show now, on screen or not; the ViewHolder comes from the view's tag.
		return (ShareAdapter.ViewHolder) feed(activity).getView(position, null, lst).getTag();
	}

	private static String content(Activity activity, int position) {
		// Feed items are HashMaps; a missing content key throws NullPointerException here.
		return ((HashMap<?, ?>) feed(activity).getItem(position)).get("content").toString();
	}

	/** Opens the add button's menu and taps one of its buttons. */
	private static void addMenu(HomeActivity home, int button) {
		click(home, R.id.iv_new_contact2);
		// The menu is found as the application's latest popup; the assertion fails if the tap
		// opened none.
		PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(pop.isShowing());
		pop.getContentView().findViewById(button).performClick();
	}

	private static ActivityController<MyInfoMyAlbumActivity> compose(Intent intent) {
		// Fails if the app started something other than the composer; otherwise the composer is
		// built from that intent and setup() runs it to resumed.
		assertEquals(MyInfoMyAlbumActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(MyInfoMyAlbumActivity.class, intent).setup();
	}

	/** Sends the post; the upload closes the composer, which the system then destroys. */
	private static void send(ActivityController<MyInfoMyAlbumActivity> composer, String toast) {
		click(composer.get(), R.id.send);
		waitFor(() -> composer.get().isFinishing() && toast.equals(lastToast()));
		// Robolectric leaves a finished activity where it was, so the rest of its lifecycle is run
		// here to reach its teardown.
		composer.pause().stop().destroy();
	}

	private Store.Post newestPost() {
		// Takes the last post in the store's list, which relies on the server appending new posts
		// at the end.
		return server.store().posts.get(server.store().posts.size() - 1);
	}

	@Test
	public void feedShowsSchoolPostsAndLoadsMore() {
		HomeActivity home = shareTab();
		assertEquals("午餐吃得真香，光盘行动人人参与！", content(home, 0));
		ShareAdapter.ViewHolder first = row(home, 0);
		assertEquals("王老师", first.name.getText().toString());
		assertEquals("阳光幼儿园正门", first.address.getText().toString());
		XListView lst = (XListView) home.findViewById(R.id.share_lv);
		// Ten posts per page and fourteen in school 201: loading more adds the last four, and a
		// pull refresh drops back to the first ten.
		assertTrue(lst.performLoadMore());
		waitFor(() -> feed(home).getCount() == 14);
		assertEquals("积木搭建比赛，作品很有创意。", content(home, 13));
		assertTrue(lst.performPullRefresh());
		waitFor(() -> feed(home).getCount() == 10);
	}

	@Test
	public void feedStartsAgainOnReturnAndForAnotherSchool() {
		// Ten older posts: 阳光幼儿园's feed has three pages.
		for (int i = 0; i < 10; i++) {
			// Posts 30 to 39 days old, each with one image, follow the fourteen existing ones as
			// rows 14 to 23, so 24 posts make pages of 10, 10 and 4.
			Store.Post post = new Store.Post();
			post.id = String.valueOf(9100 + i);
			post.schoolId = "201";
			post.teacherId = "1002";
			post.content = "旧分享" + i;
			post.time = LocalDateTime.now().minusDays(30 + i);
			post.images.add("upload/share_9002_1.png");
			server.store().posts.add(post);
		}
		HomeActivity home = shareTab();
		XListView lst = (XListView) home.findViewById(R.id.share_lv);
		assertTrue(lst.performLoadMore());
		waitFor(() -> feed(home).getCount() == 20);
		// Back to the app: the first page again, and then the second.
		comeBack(home);
		waitFor(() -> feed(home).getCount() == 10);
		assertTrue(lst.performLoadMore());
		waitFor(() -> feed(home).getCount() == 20);
		// Row 19 is the sixth old post (14 + 5), the end of the second page fetched again after
		// the reset.
		assertEquals("旧分享5", content(home, 19));
		// Another school: its first page.
		chooseSchool(home, "202");
		// School 202 has two posts, so one short page replaces the twenty rows.
		waitFor(() -> feed(home).getCount() == 2);
	}

	@Test
	public void loadMoreThatFailsStopsAndAsksForThatPageAgain() {
		HomeActivity home = shareTab();
		XListView lst = (XListView) home.findViewById(R.id.share_lv);
		// The server does not answer in time.
		synchronized (server.store()) {
			// Holding the store's lock keeps the server from answering until the list gives up on
			// the load; the lock is released only after that.
			assertTrue(lst.performLoadMore());
			waitFor(() -> !lst.isLoadingMore());
		}
		// A second load-more that again adds four rows to reach 14 shows that the failed page was
		// asked for again, not skipped.
		assertTrue(lst.performLoadMore());
		waitFor(() -> feed(home).getCount() == 14);
	}

	@Test
	public void secondPhotoOpensInPager() {
		HomeActivity home = shareTab();
		assertEquals("户外活动时间，大家一起玩老鹰捉小鸡。", content(home, 1));
		// The second photo of row 1 is tapped; the pager opens on index 1, and its indicator
		// counts from one.
		row(home, 1).gridView.performItemClick(null, 1, 1);
		ImagePagerActivity pager = next(home, ImagePagerActivity.class);
		ArrayList<String> urls = pager.getIntent().getStringArrayListExtra("image_urls");
		assertEquals(Arrays.asList("http://files.example/upload/share_9002_1.png",
				"http://files.example/upload/share_9002_2.png"), urls);
		assertEquals(1, ((ViewPager) pager.findViewById(R.id.pager)).getCurrentItem());
		assertEquals("2/2", text(pager, R.id.indicator));
	}

	@Test
	public void authorPageLeadsToTheirDetail() {
		HomeActivity home = shareTab();
		// Tapping the author's avatar opens their page, whose feed holds only their posts.
		row(home, 0).head.performClick();
		TeacherHomeActivity page = next(home, TeacherHomeActivity.class);
		assertEquals("王老师", text(page, R.id.name));
		// 王老师's posts in school 201: 9003, 9007, 9011, 9014
		waitFor(() -> feed(page).getCount() == 4);
		assertEquals("家长开放日，感谢各位家长的参与。", content(page, 3));
		click(page, R.id.rl_detail);
		TeacherDetailInfoActivity detail = next(page, TeacherDetailInfoActivity.class);
		waitFor(() -> text(detail, R.id.tv_phone).equals("13800000003"));
		assertEquals("王老师", text(detail, R.id.tv_name));
		assertEquals("阳光教育-阳光幼儿园", text(detail, R.id.tv_school));
		click(detail, R.id.ll_fengxiang);
		assertTrue(detail.isFinishing());
	}

	@Test
	public void postWithTwoAlbumPictures() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		MatrixCursor media = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
		for (String name : new String[] { "a", "b", "c" }) {
			media.addRow(new Object[] { picture(context, name) });
		}
		// The provider is registered under the media store's authority before the album is built,
		// so the album's query of EXTERNAL_CONTENT_URI gets the three files written above.
		Robolectric.buildContentProvider(MediaProvider.class).create(MediaStore.AUTHORITY).get().pictures = media;
		HomeActivity home = shareTab();

		addMenu(home, R.id.item_popupwindows_Photo);
		Intent albumIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		// The album is built straight from the intent home started, so its result reaches home
		// only by hand, through receiveResult below.
		AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, albumIntent).setup().get();
		GridView grid = (GridView) album.findViewById(R.id.myGrid);
		assertEquals(3, grid.getAdapter().getCount());
		// Picking the first and third pictures; the button text then counts two picks.
		grid.performItemClick(null, 0, 0);
		grid.performItemClick(null, 2, 2);
		assertEquals("完成(2/9)", text(album, R.id.ok_button));
		click(album, R.id.ok_button);
		// The album starts the composer with a plain startActivity, not for a result.
		ActivityController<MyInfoMyAlbumActivity> composer = compose(shadowOf(album).getNextStartedActivity());
		type(composer.get(), R.id.et_content, "春游照片");
		send(composer, "发布成功");
		Store.Post post = newestPost();
		assertEquals("春游照片", post.content);
		// The poster is the logged-in teacher (1001), and the school is the one chosen in
		// shareTab.
		assertEquals("1001", post.teacherId);
		assertEquals("201", post.schoolId);
		assertEquals(2, post.images.size());

		// Returning RESULT_OK for the album request makes home load the feed again; the new post
		// then leads it with its two images.
		shadowOf(home).receiveResult(albumIntent, Activity.RESULT_OK, null);
		waitFor(() -> content(home, 0).equals("春游照片"));
		assertEquals(2, row(home, 0).gridView.getAdapter().getCount());
	}

	@Test
	public void postCameraPhotoWithAddressButNotEmpty() {
		Context context = RuntimeEnvironment.getApplication();
		// The last-known GPS fix and the geocoder's answer are set before the tab opens, since
		// LocationClient reads the last-known fix on start and asks this shared Geocoder for the
		// address. The Address has no address lines, so BDLocation builds 浙江省杭州市文三路 (admin area,
		// city, street), which holds both parts checked below.
		locationManager().setLastKnownLocation(LocationManager.GPS_PROVIDER, fixAt(30.27, 120.15));
		Address place = new Address(Locale.CHINA);
		place.setAdminArea("浙江省");
		place.setLocality("杭州市");
		place.setThoroughfare("文三路");
		((ShadowGeocoder) Shadow.extract(LocationClient.getGeocoder(context))).setFromLocation(Arrays.asList(place));
		HomeActivity home = shareTab();

		addMenu(home, R.id.item_popupwindows_camera);
		Intent camera = shadowOf(home).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		// The camera's answer carries the photo as the data extra, as a thumbnail capture returns
		// it.
		shadowOf(home).receiveResult(camera, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		// This time home itself opens the composer for a result.
		Intent composerIntent = shadowOf(home).getNextStartedActivityForResult().intent;
		ActivityController<MyInfoMyAlbumActivity> composer = compose(composerIntent);
		// LocationClient hands fixes over through a post to the main looper, so queued work has to
		// run before the composer can have its address.
		settle();
		// Sending with no text is refused on the spot: a toast, and the composer stays open.
		click(composer.get(), R.id.send);
		assertEquals("请输入分享内容", lastToast());
		assertTrue(!composer.get().isFinishing());

		type(composer.get(), R.id.et_content, "课间操");
		send(composer, "发布成功");
		Store.Post post = newestPost();
		assertEquals("课间操", post.content);
		assertEquals(1, post.images.size());
		assertTrue(post.address, post.address.contains("杭州市") && post.address.contains("文三路"));

		// The composer's request belongs to home here, so its RESULT_OK goes to home and sets off
		// the reload.
		shadowOf(home).receiveResult(composerIntent, Activity.RESULT_OK, null);
		waitFor(() -> content(home, 0).equals("课间操"));
		// A post with a single image shows it in the one-image view.
		assertEquals(View.VISIBLE, row(home, 0).iv_user_img_one.getVisibility());
	}

	@Test
	public void deleteOnlyOwnPost() {
		HomeActivity home = shareTab();
		// row 0 is 王老师's, row 2 (9001) is mine (张老师)
		assertEquals(View.GONE, row(home, 0).delete.getVisibility());
		assertEquals("今天的手工课，小朋友们做了漂亮的纸灯笼。", content(home, 2));
		TextView delete = row(home, 2).delete;
		assertEquals(View.VISIBLE, delete.getVisibility());
		delete.performClick();
		// Deleting asks for confirmation in a dialog; only its confirm button sends the request.
		ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
		waitFor(() -> "删除成功".equals(lastToast()));
		assertNull(server.store().post("9001"));
		waitFor(() -> !content(home, 2).equals("今天的手工课，小朋友们做了漂亮的纸灯笼。"));
		// The count is still 10 after the delete, so the first page was reloaded and the next post
		// moved up into it.
		assertEquals(10, feed(home).getCount());
	}

	/** The device's media store. */
	public static class MediaProvider extends ContentProvider {
		/**
		 * Set by the test after the provider is built; until then, queries get null.
		 */
		Cursor pictures;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Only the external images URI is answered; other URIs get null, and the writes below
			// change nothing.
			return uri.equals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI) ? pictures : null;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** A picture file on the device. */
	private static String picture(Context context, String name) throws Exception {
		// Writes a real 4×4 PNG into the cache directory, so the album lists paths of files that
		// exist.
		File file = new File(context.getCacheDir(), name + ".png");
		FileOutputStream out = new FileOutputStream(file);
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file.getAbsolutePath();
	}
}
