/*
 * Drives the account and settings screens from end to end. Each test starts at the launcher or
 * logs in through AppTest's helpers, clicks views and types into fields, then checks toasts, the
 * next screen started and what the test backend has stored. The helpers build on each other:
 * fromMe logs in, waits for the agent ID, then opens the Me tab and a row, and toastOf clears old
 * toasts before its click so the awaited text belongs to that click. enterSmsCode reads back the
 * code the backend keeps for a phone, so no code is ever hard-coded.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.bralevo.guard.android.teacher.activity.AboutActivity;
import com.bralevo.guard.android.teacher.activity.AccountManageActivity;
import com.bralevo.guard.android.teacher.activity.ChangeAgentPhoneActivity;
import com.bralevo.guard.android.teacher.activity.ChangeAgentPhoneFinishActivity;
import com.bralevo.guard.android.teacher.activity.ChangeAgentPhoneFinishWithPwdActivity;
import com.bralevo.guard.android.teacher.activity.ChangeAgentPhoneSafeCheckActivity;
import com.bralevo.guard.android.teacher.activity.ChooseMusicActivity;
import com.bralevo.guard.android.teacher.activity.ForgetPwdActivity;
import com.bralevo.guard.android.teacher.activity.FunctionActivity;
import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.ProvisionActivity;
import com.bralevo.guard.android.teacher.activity.Register2Activity;
import com.bralevo.guard.android.teacher.activity.RegisterActivity;
import com.bralevo.guard.android.teacher.activity.ResetPwdActivity;
import com.bralevo.guard.android.teacher.activity.ResetPwdWithPwdActivity;
import com.bralevo.guard.android.teacher.activity.SafeCheckActivity;
import com.bralevo.guard.android.teacher.activity.SplashActivity;
import com.bralevo.guard.android.teacher.activity.SysSettingActivity;
import com.bralevo.guard.android.teacher.activity.TeacherInfoActivity;
import com.bralevo.guard.android.teacher.activity.UserFeedbackActivity;
import com.bralevo.guard.android.teacher.activity.WarningSoundActivity;
import com.bralevo.guard.android.teacher.controller.HXSDKHelper;
import com.easemob.chat.EMChatManager;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

public class AccountTest extends AppTest {
	/**
	 * This number has no account when each test starts: the forgot-password test expects it to be
	 * reported unregistered, while the register and phone-change tests move an account onto it.
	 */
	private static final String NEW_PHONE = "13900000009";

	/** From the app's start: logs in, opens the Me tab and the screen that its row starts. */
	private static <T extends Activity> T fromMe(int row, Class<T> cls) {
		HomeActivity home = login();
		// The Home tab picks the current school first; its reply writes the "USER" preferences.
		waitFor(() -> !MyApplication.getInstance().getAgentID().isEmpty());
		// Both clicks go to the home screen; next() then waits for the intent the row's click
		// started and asserts that it targets cls before building that screen.
		click(home, R.id.tab_me);
		click(home, row);
		return next(home, cls);
	}

	/** The login-phone menu: Me tab → own profile (avatar) → its login-phone row. */
	private static ChangeAgentPhoneActivity changePhoneMenu() {
		TeacherInfoActivity info = fromMe(R.id.head, TeacherInfoActivity.class);
		click(info, R.id.ll_login_phone);
		return next(info, ChangeAgentPhoneActivity.class);
	}

	/** Clicks and waits for the toast that answers (a local check or the server's msg). */
	private static String toastOf(Activity activity, int id) {
		// Resetting first keeps a toast from an earlier step from ending the wait below; once any
		// toast appears, the latest one's text is returned.
		ShadowToast.reset();
		click(activity, id);
		waitFor(() -> lastToast() != null);
		return lastToast();
	}

	/** Asks the stand-in for an SMS code with the button and types the code sent. */
	private void enterSmsCode(Activity activity, int button, int field, String phone) {
		// The code-sent toast must come back before the code is read, because the backend's store
		// holds a code for the phone only after the request has been answered.
		assertEquals("验证码已发送", toastOf(activity, button));
		type(activity, field, server.store().smsCode(phone));
	}

	/** Types the same new password twice on the register2 layout and submits it. */
	private static void newPassword(Activity activity, String pwd) {
		// ResetPwdActivity uses the same register2 field and button ids, so the register and reset
		// flows both end here.
		type(activity, R.id.register2_edit_pwd1, pwd);
		type(activity, R.id.register2_edit_pwd2, pwd);
		click(activity, R.id.register2_btn_register);
	}

	/**
	 * Unlike login(), this returns as soon as HomeActivity starts and does not wait for the school
	 * name; reaching that screen is the proof that these credentials work.
	 */
	private static HomeActivity signIn(LoginActivity login, String phone, String pwd) {
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_pwd, pwd);
		click(login, R.id.login_btn);
		return next(login, HomeActivity.class);
	}

	@Test
	public void registerThenLogIn() {
		LoginActivity login = startApp();
		click(login, R.id.login_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_edit_mobile, NEW_PHONE);
		enterSmsCode(register, R.id.register_btn_code, R.id.register_edit_code, NEW_PHONE);
		// The terms open as their own screen; only its title is checked, and the steps go on with
		// the register screen, which stays open.
		click(register, R.id.register_provision);
		assertEquals("服务条款", text(next(register, ProvisionActivity.class), R.id.title_textView));
		((CheckBox) register.findViewById(R.id.register_agree_clause)).setChecked(true);
		click(register, R.id.register_enter);
		Register2Activity register2 = next(register, Register2Activity.class);
		newPassword(register2, "new456");
		// Logging in with the new number and password shows that the backend stored the account
		// that was just registered.
		signIn(next(register2, LoginActivity.class), NEW_PHONE, "new456");
	}

	/** The login screen's "forgot password" screen. */
	private static ForgetPwdActivity forgetScreen() {
		LoginActivity login = startApp();
		click(login, R.id.login_forget);
		return next(login, ForgetPwdActivity.class);
	}

	@Test
	public void forgottenPasswordIsResetBySms() {
		ForgetPwdActivity forget = forgetScreen();
		// PHONE already has an account, so the backend agrees to send a code for it.
		type(forget, R.id.forget_edit_mobile, PHONE);
		enterSmsCode(forget, R.id.forget_btn_code, R.id.forget_edit_code, PHONE);
		click(forget, R.id.forget_btn_next);
		ResetPwdActivity reset = next(forget, ResetPwdActivity.class);
		newPassword(reset, "xyz789");
		// Only the new password works after the reset, which proves the backend changed the stored
		// one.
		signIn(next(reset, LoginActivity.class), PHONE, "xyz789");
	}

	@Test
	public void changePasswordBySmsToOwnPhone() {
		AccountManageActivity account = fromMe(R.id.ll_account_manage, AccountManageActivity.class);
		click(account, R.id.ll_by_code);
		SafeCheckActivity check = next(account, SafeCheckActivity.class);
		// The check screen wants the account's own number, and the code is sent there before next
		// is allowed.
		type(check, R.id.ed_tel, PHONE);
		enterSmsCode(check, R.id.bt_getCode, R.id.ed_code, PHONE);
		click(check, R.id.register_btn_next);
		ResetPwdActivity reset = next(check, ResetPwdActivity.class);
		newPassword(reset, "sms2024");
		signIn(next(reset, LoginActivity.class), PHONE, "sms2024");
	}

	@Test
	public void changePasswordWithOldOne() {
		AccountManageActivity account = fromMe(R.id.ll_account_manage, AccountManageActivity.class);
		click(account, R.id.ll_by_pwd);
		ResetPwdWithPwdActivity reset = next(account, ResetPwdWithPwdActivity.class);
		type(reset, R.id.ed_pwd, PASSWORD);
		type(reset, R.id.ed_newpwd1, "pwd2024");
		type(reset, R.id.ed_newpwd2, "pwd2024");
		// A successful change answers with the success toast and then opens the login screen,
		// where the new password has to work.
		assertEquals("密码修改成功", toastOf(reset, R.id.resetPwd_next));
		signIn(next(reset, LoginActivity.class), PHONE, "pwd2024");
	}

	@Test
	public void changePhoneBySms() {
		ChangeAgentPhoneActivity menu = changePhoneMenu();
		click(menu, R.id.ll_by_code);
		ChangeAgentPhoneSafeCheckActivity check = next(menu, ChangeAgentPhoneSafeCheckActivity.class);
		type(check, R.id.ed_tel, PHONE);
		enterSmsCode(check, R.id.bt_getCode, R.id.ed_code, PHONE);
		click(check, R.id.register_btn_next);
		ChangeAgentPhoneFinishActivity finish = next(check, ChangeAgentPhoneFinishActivity.class);
		// The finish screen reuses the register2 layout, so its two "pwd" fields take the new
		// phone number, typed twice.
		type(finish, R.id.register2_edit_pwd1, NEW_PHONE);
		type(finish, R.id.register2_edit_pwd2, NEW_PHONE);
		click(finish, R.id.register2_btn_register);
		// The old password still works with the new number: only the phone changed.
		signIn(next(finish, LoginActivity.class), NEW_PHONE, PASSWORD);
		// The account moved rather than being copied: the store finds no teacher under the old
		// number.
		assertNull(server.store().teacherByPhone(PHONE));
	}

	@Test
	public void changePhoneWithPassword() {
		ChangeAgentPhoneActivity menu = changePhoneMenu();
		click(menu, R.id.ll_by_pwd);
		ChangeAgentPhoneFinishWithPwdActivity finish = next(menu, ChangeAgentPhoneFinishWithPwdActivity.class);
		type(finish, R.id.ed_pwd, "wrong1");
		type(finish, R.id.ed_newpwd1, NEW_PHONE);
		type(finish, R.id.ed_newpwd2, NEW_PHONE);
		// A wrong current password gets a toast and leaves the screen open, so the same activity
		// is corrected and sent again.
		assertEquals("密码错误", toastOf(finish, R.id.resetPwd_next));
		type(finish, R.id.ed_pwd, PASSWORD);
		// No toast is awaited this time; next() waits for the login screen, which the change opens
		// when it succeeds.
		click(finish, R.id.resetPwd_next);
		signIn(next(finish, LoginActivity.class), NEW_PHONE, PASSWORD);
	}

	/** Stands in for the media store: two notification sounds. */
	public static class Ringtones extends ContentProvider {
		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Holds the columns the music list reads. Only the internal audio URI gets rows; any
			// other URI gets an empty cursor with the same columns.
			MatrixCursor cursor = new MatrixCursor(new String[] { "_id", "title", "title2", "title_key" });
			if (uri.equals(MediaStore.Audio.Media.INTERNAL_CONTENT_URI)) {
				// _id 1 and 2 become the last segment of each sound's content URI; the test picks
				// the one with _id 2.
				cursor.addRow(new Object[] { 1, "叮咚", "叮咚", "a" });
				cursor.addRow(new Object[] { 2, "铃声", "铃声", "b" });
			}
			return cursor;
		}

		/**
		 * onCreate returning true lets the provider be used. Writes change nothing and report no
		 * rows, because the test only reads.
		 */
		@Override public boolean onCreate() { return true; }
		@Override public String getType(Uri uri) { return "audio/ogg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void settingsChooseWarningSound() {
		// Registering under MediaStore.AUTHORITY sends the app's media-store queries to Ringtones.
		Robolectric.setupContentProvider(Ringtones.class, MediaStore.AUTHORITY);
		// The content URI of the sound with _id 2, which picking that row has to hand to the
		// notifier.
		Uri second = Uri.withAppendedPath(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, "2");
		SysSettingActivity setting = fromMe(R.id.ll_setting, SysSettingActivity.class);
		// ShadowMediaPlayer needs media info for a data source before it can prepare it: 500 is
		// the duration in milliseconds and 0 the preparation delay, set for the second sound's
		// URI.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(setting, second),
				new ShadowMediaPlayer.MediaInfo(500, 0));
		click(setting, R.id.sound);
		WarningSoundActivity sound = next(setting, WarningSoundActivity.class);
		assertEquals("默认", text(sound, R.id.tv_music));
		click(sound, R.id.ll_choose_music);
		// Peeked, not taken, so next() can still consume the same intent; this copy is the request
		// answered later with receiveResult.
		Intent request = shadowOf(sound).peekNextStartedActivity();
		ChooseMusicActivity music = next(sound, ChooseMusicActivity.class);
		ListView list = (ListView) music.findViewById(R.id.ring_lv);
		// The provider's two sounds give three list rows, so the list holds one row more than the
		// cursor.
		assertEquals(3, list.getCount());
		// Position 2 is the sound with _id 2, which the myUrl assertion below confirms.
		list.performItemClick(list.getChildAt(2), 2, 2);
		assertEquals(second, HXSDKHelper.getInstance().getNotifier().myUrl);
		// Robolectric does not pass results between activities by itself, so ChooseMusic's result
		// intent is delivered to the sound screen as the answer to the peeked request.
		shadowOf(sound).receiveResult(request, Activity.RESULT_OK, shadowOf(music).getResultIntent());
		assertEquals("铃声", text(sound, R.id.tv_music));
		// the choice is kept for the next visit
		click(setting, R.id.sound);
		// A new WarningSoundActivity reads the name again, so this checks the stored choice rather
		// than the old screen's state.
		assertEquals("铃声", text(next(setting, WarningSoundActivity.class), R.id.tv_music));
	}

	private static void confirmPopup() {
		// The application's latest popup is the confirmation that the previous click opened. Both
		// clear-cache and quit confirm through the same clean button, and the popup must be gone
		// afterwards.
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(R.id.clean).performClick();
		assertFalse(popup.isShowing());
	}

	@Test
	public void settingsShowAndClearCache() throws Exception {
		// 2048 bytes are 2 KB by 2048 / 1024, so the label has to start with a non-zero digit and
		// end in KB.
		FileOutputStream out = new FileOutputStream(new File(RuntimeEnvironment.getApplication().getCacheDir(), "img.cache"));
		out.write(new byte[2048]);
		out.close();
		SysSettingActivity setting = fromMe(R.id.ll_setting, SysSettingActivity.class);
		assertTrue(text(setting, R.id.tv_huancun).matches("[1-9][0-9.]*KB"));
		click(setting, R.id.clean);
		confirmPopup();
		// After confirming, the label is computed again and shows zero with one decimal.
		assertEquals("0.0KB", text(setting, R.id.tv_huancun));
		// (pictures that are still loading may write to the cache afterwards)
		assertFalse(new File(setting.getCacheDir(), "img.cache").exists());
	}

	@Test
	public void settingsAboutPages() {
		SysSettingActivity setting = fromMe(R.id.ll_setting, SysSettingActivity.class);
		click(setting, R.id.about);
		AboutActivity about = next(setting, AboutActivity.class);
		click(about, R.id.ll_welcome);
		SplashActivity welcome = next(about, SplashActivity.class);
		// The welcome screen opened from About is idled past its 3 seconds; unlike at app start,
		// it must finish without starting any other screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());
		assertNull(shadowOf(welcome).getNextStartedActivity());
		click(about, R.id.ll_function);
		assertEquals("功能介绍", text(next(about, FunctionActivity.class), R.id.title_textView));
		// Sharing starts a chooser that wraps the real send intent in EXTRA_INTENT; the link text
		// and an attached file are checked inside it.
		click(about, R.id.share);
		Intent chooser = shadowOf(about).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("http://download.example/app.html"));
		// The stream extra must name a file that already exists, so the picture to share is
		// written before the chooser starts.
		assertTrue(new File(((Uri) send.getParcelableExtra(Intent.EXTRA_STREAM)).getPath()).isFile());
	}

	@Test
	public void settingsLogOut() {
		SysSettingActivity setting = fromMe(R.id.ll_setting, SysSettingActivity.class);
		// This entry was never written by the app, so its removal shows that quitting clears
		// UserInfo as a whole and not just known keys.
		setting.getSharedPreferences("UserInfo", 0).edit().putString("k", "v").commit();
		click(setting, R.id.quit);
		confirmPopup();
		next(setting, LoginActivity.class);
		// Quitting also signs out of the chat manager, besides clearing both preference files.
		assertNull(EMChatManager.getInstance().getCurrentUser());
		assertTrue(setting.getSharedPreferences("USER", 0).getAll().isEmpty());
		assertTrue(setting.getSharedPreferences("UserInfo", 0).getAll().isEmpty());
	}

	@Test
	public void feedbackIsSent() {
		UserFeedbackActivity feedback = fromMe(R.id.ll_feed, UserFeedbackActivity.class);
		// The second radio button is stored as type "2", as the last assertion checks.
		click(feedback, R.id.RadioButton2);
		type(feedback, R.id.content, "考勤页面加载慢");
		assertEquals("感谢您的反馈", toastOf(feedback, R.id.tijiao));
		assertTrue(feedback.isFinishing());
		assertEquals("考勤页面加载慢", server.store().advices.get(0).content);
		assertEquals("2", server.store().advices.get(0).type);
	}

	@Test
	public void feedbackRefusesMissingTypeAndEmptyText() {
		UserFeedbackActivity feedback = fromMe(R.id.ll_feed, UserFeedbackActivity.class);
		type(feedback, R.id.content, "建议");
		assertEquals("请选择反馈类型", toastOf(feedback, R.id.tijiao));
		// With a type chosen now, a single space is refused as empty text; the type check came
		// first in the step before.
		type(feedback, R.id.content, " ");
		click(feedback, R.id.RadioButton1);
		assertEquals("反馈信息不能为空", toastOf(feedback, R.id.tijiao));
		// settle() gives any request that was sent time to arrive, so an empty advice list means
		// none went out.
		settle();
		assertTrue(server.store().advices.isEmpty());
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void wrongSmsCodeIsRefused() {
		LoginActivity login = startApp();
		click(login, R.id.login_register);
		RegisterActivity register = next(login, RegisterActivity.class);
		type(register, R.id.register_edit_mobile, NEW_PHONE);
		enterSmsCode(register, R.id.register_btn_code, R.id.register_edit_code, NEW_PHONE);
		String sent = server.store().smsCode(NEW_PHONE);
		// Keeps the first five characters and puts a different digit in sixth place: a code ending
		// in 0 gets 1, any other gets 0, for example 123450 becomes 123451. The typed code
		// therefore never equals the code that was sent.
		type(register, R.id.register_edit_code, sent.substring(0, 5) + (sent.charAt(5) == '0' ? '1' : '0'));
		((CheckBox) register.findViewById(R.id.register_agree_clause)).setChecked(true);
		assertEquals("验证码错误", toastOf(register, R.id.register_enter));
		// A refused code leaves the register screen in place without starting any screen.
		assertNull(shadowOf(register).getNextStartedActivity());
	}

	@Test
	public void newPasswordRules() {
		AccountManageActivity account = fromMe(R.id.ll_account_manage, AccountManageActivity.class);
		click(account, R.id.ll_by_pwd);
		ResetPwdWithPwdActivity reset = next(account, ResetPwdWithPwdActivity.class);
		type(reset, R.id.ed_pwd, PASSWORD);
		type(reset, R.id.ed_newpwd1, "pwd2024");
		type(reset, R.id.ed_newpwd2, "pwd2025");
		// Both new passwords contain letters and digits but differ, so only the mismatch check can
		// refuse them.
		assertEquals("密码两次输入不一致，请重新输入", toastOf(reset, R.id.resetPwd_next));
		type(reset, R.id.ed_newpwd1, "abcdefg");
		// The fields still differ (abcdefg and pwd2025), yet the letters-and-digits toast shows,
		// so the first field's make-up is checked before the two fields are compared.
		assertEquals("密码必须是字母+数字组合", toastOf(reset, R.id.resetPwd_next));
		type(reset, R.id.ed_pwd, "wrong1");
		type(reset, R.id.ed_newpwd1, "pwd2025");
		// The new passwords now agree, so only the old password is left to refuse.
		assertEquals("原密码错误", toastOf(reset, R.id.resetPwd_next));
		// None of the three refusals changed the stored password.
		assertEquals(PASSWORD, server.store().teacherByPhone(PHONE).pwd);
		assertNull(shadowOf(reset).getNextStartedActivity());
	}

	@Test
	public void unknownOrMalformedPhoneGetsNoCode() {
		ForgetPwdActivity forget = forgetScreen();
		type(forget, R.id.forget_edit_mobile, "1380000");
		// Seven digits are refused as a malformed number.
		assertEquals("请输入正确的手机号码", toastOf(forget, R.id.forget_btn_code));
		type(forget, R.id.forget_edit_mobile, NEW_PHONE);
		// A well-formed number that has no account is refused as unregistered.
		assertEquals("手机号未注册", toastOf(forget, R.id.forget_btn_code));
		// The store holds no code for the number that was refused.
		assertNull(server.store().smsCode(NEW_PHONE));
		// refused: the code can be asked for again
		assertTrue(view(forget, R.id.forget_btn_code).isEnabled());
	}

	@Test
	public void codeCanBeAskedAgainAfterANetworkFailure() {
		ForgetPwdActivity forget = forgetScreen();
		// With the backend stopped, the code request fails with the server-busy toast, and the
		// button must become usable again.
		server.stop();
		type(forget, R.id.forget_edit_mobile, PHONE);
		assertEquals("服务器繁忙，请稍后再试", toastOf(forget, R.id.forget_btn_code));
		assertTrue(view(forget, R.id.forget_btn_code).isEnabled());
	}

	/** Asks for a code on the check screen that the row opens, then leaves it and comes back twice. */
	private static <T extends Activity> void countdownOutlastsTwoVisits(Activity from, int row, Class<T> cls) {
		click(from, row);
		// open() keeps the controller but does not add it to AppTest's screen list, so this helper
		// destroys every visit itself, including the last one.
		ActivityController<T> check = open(from, cls);
		type(check.get(), R.id.ed_tel, PHONE);
		assertEquals("验证码已发送", toastOf(check.get(), R.id.bt_getCode));
		for (int i = 0; i < 2; i++) {
			// Destroying ends this visit. A new instance still shows the button disabled, so the
			// countdown outlives the activity that started it.
			check.destroy();
			click(from, row);
			check = open(from, cls);
			// The message names visit 2 or 3, counting the first open as visit 1.
			assertFalse("still counting down on visit " + (i + 2), view(check.get(), R.id.bt_getCode).isEnabled());
		}
		check.destroy();
	}

	@Test
	public void codeCountdownOutlastsLeavingThePasswordCheck() {
		AccountManageActivity account = fromMe(R.id.ll_account_manage, AccountManageActivity.class);
		countdownOutlastsTwoVisits(account, R.id.ll_by_code, SafeCheckActivity.class);
	}

	@Test
	public void locationArrivesUnderACommaDecimalLocale() {
		Locale before = Locale.getDefault();
		// The German locale writes decimals with a comma; the GPS location must still reach
		// Latitude and Longitude as numbers.
		Locale.setDefault(Locale.GERMANY);
		try {
			login();
			simulateFix();
			waitFor(() -> MyApplication.getInstance().Latitude != null);
			// The location sent is 30.2754, 120.1307 and arrives as 30.28 and 120.13, rounded to
			// two decimals; 1e-9 only allows for double error.
			assertEquals(30.28, MyApplication.getInstance().Latitude, 1e-9);
			assertEquals(120.13, MyApplication.getInstance().Longitude, 1e-9);
		} finally {
			// The default locale belongs to the whole JVM, so it is restored even after a failure,
			// or later tests would inherit it.
			Locale.setDefault(before);
		}
	}
}
