/*
 * Robolectric tests of the app's start: the splash leading to login, a good login that opens home
 * and fills MyApplication's phone, teacher name and user name, and two refused logins. A wrong
 * password is judged by the server, and its message comes back in a toast. An empty password is
 * refused before any request is sent. In both refused cases, no next activity may have been
 * started.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;

import org.junit.Test;

public class StartTest extends AppTest {

	@Test
	public void splashLeadsToLogin() {
		LoginActivity login = startApp();
		assertNotNull(login.findViewById(R.id.login_phone));
	}

	@Test
	public void loginOpensHome() {
		HomeActivity home = login();
		assertNotNull(home.findViewById(R.id.fragment_container));
		assertEquals(PHONE, MyApplication.getInstance().getPhone());
		assertEquals("张老师", MyApplication.getInstance().getTeacherName());
		assertTrue(MyApplication.getInstance().getUserName().length() > 0);
	}

	@Test
	public void wrongPasswordShowsServerMessage() {
		final LoginActivity login = startApp();
		type(login, R.id.login_phone, PHONE);
		type(login, R.id.login_pwd, "wrong1");
		click(login, R.id.login_btn);
		// The server's answer arrives later, so the toast is waited for.
		waitFor(() -> lastToast() != null);
		assertEquals("密码错误", lastToast());
		// settle() runs what is still queued, so a late navigation would show in the next
		// assertion.
		settle();
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void emptyFieldIsRefused() {
		LoginActivity login = startApp();
		type(login, R.id.login_phone, PHONE);
		click(login, R.id.login_btn);
		// No waiting here: the check runs before any request, so the toast is already shown.
		assertEquals("请输入密码", lastToast());
		assertNull(shadowOf(login).getNextStartedActivity());
	}
}
