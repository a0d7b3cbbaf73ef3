/*
 * The base for the tests that drive the app. Before each test it resets the chat manager, cuts the
 * HTTP client to one thread and starts a fresh backend, then points the app's server property and
 * the HTTP proxy at it. After each test it waits for open requests, destroys every screen built
 * through start() and stops the backend. Tests move between screens with next(), which waits for
 * the started intent and builds that activity, and reach views through view(), which prefers the
 * visible copy of an id. waitFor and settle run the main looper while replies arrive on network
 * threads.
 */
package com.bralevo.guard.android.teacher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.bralevo.guard.android.teacher.activity.HomeActivity;
import com.bralevo.guard.android.teacher.activity.LoginActivity;
import com.bralevo.guard.android.teacher.activity.SplashActivity;
import com.bralevo.guard.android.teacher.utils.HttpUtil;
import com.bralevo.guard.android.teacher.utils.TimeUtils;
import com.easemob.chat.EMChatManager;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stub.server.BackendServer;

/**
 * Runs the app from its launcher against the backend stand-in, which each test starts afresh.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/**
	 * The account the backend holds at the start of each test; login() uses these, and the
	 * password tests count on PASSWORD being its current password.
	 */
	public static final String PHONE = "13800000001";
	public static final String PASSWORD = "abc123";
	protected BackendServer server;
	/**
	 * Static so the static next() can record each controller it builds; stopServer destroys them
	 * and clears the list for the next test.
	 */
	private static final List<ActivityController<?>> screens = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() {
		EMChatManager.getInstance().reset();
		// loopj runs every request in one shared HttpContext, where this httpclient keeps the
		// request's connection: two requests at once could read each other's. One at a time.
		MyApplication.getInstance().asyncHttpClient.setThreadPool(Executors.newFixedThreadPool(1));
		server = BackendServer.start(0);
		// Sends the app's requests to this test's backend; a fresh backend runs for every test.
		System.setProperty(HttpUtil.SERVER_PROPERTY, server.url());
		// Images load through HttpURLConnection, which goes through the stand-in as a proxy.
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", String.valueOf(server.port()));
	}

	@After
	public void stopServer() {
		// The app's last requests finish, the screens close (their countdown timers stop) and the
		// pictures stop within this test, so that nothing lands in the next one.
		waitFor(AppTest::requestsDone);
		// Newest first, so each screen is destroyed before the one that opened it.
		for (int i = screens.size() - 1; i >= 0; i--) {
			screens.get(i).destroy();
		}
		screens.clear();
		// The field is static, so whatever it held would otherwise carry over into the next test.
		TimeUtils.map = null;
		// ImageLoader is a singleton; destroying it ends this test's picture loads.
		ImageLoader.getInstance().destroy();
		// Runs the work that the destroys posted, before the server goes away.
		ShadowLooper.idleMainLooper();
		server.stop();
	}

	/** No request of the app is running or waiting. */
	public static boolean requestsDone() {
		// The cast holds because startServer installed a fixed pool, and
		// Executors.newFixedThreadPool returns a ThreadPoolExecutor.
		ThreadPoolExecutor requests = (ThreadPoolExecutor) MyApplication.getInstance().asyncHttpClient
				.getThreadPool();
		// Both counts matter: a queued request is waiting but not yet active.
		return requests.getActiveCount() == 0 && requests.getQueue().isEmpty();
	}

	/** Runs the main looper until the condition holds; network replies arrive on other threads. */
	public static void waitFor(Callable<Boolean> condition) {
		// Twenty seconds of wall time, because replies come from real threads, not looper time.
		long end = System.currentTimeMillis() + 20000;
		try {
			while (!condition.call()) {
				if (System.currentTimeMillis() > end) {
					fail("timed out waiting");
				}
				// Idling before each sleep runs the callbacks that network threads have posted,
				// which is what makes most conditions become true.
				ShadowLooper.idleMainLooper();
				Thread.sleep(10);
			}
		} catch (Exception e) {
			// fail() throws an AssertionError, which is not an Exception, so a timeout passes
			// through as it is; only errors from the condition or an interrupted sleep are
			// wrapped.
			throw new AssertionError(e);
		}
		ShadowLooper.idleMainLooper();
	}

	/** Lets pending replies arrive and be handled. */
	public static void settle() {
		// Thirty rounds of 20 ms give replies about 600 ms with no condition to wait for, for
		// checks that something did not happen.
		for (int i = 0; i < 30; i++) {
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		ShadowLooper.idleMainLooper();
	}

	/** Waits until the activity starts another screen of that class, and starts it. */
	public static <T extends Activity> T next(final Activity from, Class<T> cls) {
		// Building from the started intent hands its extras to the new screen, and start()
		// registers the controller for cleanup.
		return start(Robolectric.buildActivity(cls, started(from, cls)));
	}

	/** Like next(), for a screen whose controller the test keeps, to pause, resume or close it. */
	public static <T extends Activity> ActivityController<T> open(final Activity from, Class<T> cls) {
		// Unlike next(), the controller is not added to the screen list, so the caller has to
		// destroy it.
		return Robolectric.buildActivity(cls, started(from, cls)).setup();
	}

	/** Waits until the activity starts another screen, which must be of that class. */
	private static Intent started(final Activity from, Class<?> cls) {
		final Intent[] started = new Intent[1];
		// The assignment inside the lambda keeps the intent. getNextStartedActivity removes it
		// from the queue, so each started intent is consumed only once.
		waitFor(() -> (started[0] = shadowOf(from).getNextStartedActivity()) != null);
		// A screen of another class fails at once instead of leaving the test waiting.
		assertEquals(cls.getName(), started[0].getComponent().getClassName());
		return started[0];
	}

	private static <T extends Activity> T start(ActivityController<T> controller) {
		screens.add(controller);
		// setup() takes the activity through create, start, postCreate, resume and becoming
		// visible.
		return controller.setup().get();
	}

	/** Starts the app at its launcher and goes on to the login screen. */
	public static LoginActivity startApp() {
		SplashActivity splash = start(Robolectric.buildActivity(SplashActivity.class));
		// Idling three seconds of looper time lets the splash screen's delayed step start the
		// login screen.
		shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
		return next(splash, LoginActivity.class);
	}

	/** From the app's start, logs in and returns the main screen. */
	public static HomeActivity login(String phone, String password) {
		LoginActivity login = startApp();
		type(login, R.id.login_phone, phone);
		type(login, R.id.login_pwd, password);
		click(login, R.id.login_btn);
		final HomeActivity home = next(login, HomeActivity.class);
		// The Home tab picks the current school first (or says there is none).
		waitFor(() -> text(home, R.id.agent_name).length() > 0);
		return home;
	}

	public static HomeActivity login() {
		return login(PHONE, PASSWORD);
	}

	/** The shown view with that id: the hidden tabs hold views with the same ids. */
	public static View view(Activity activity, int id) {
		// The decor view is searched for a visible match first; findViewById is the fallback when
		// no visible view has the id.
		View found = shown(activity.getWindow().getDecorView(), id);
		return found != null ? found : activity.findViewById(id);
	}

	private static View shown(View view, int id) {
		// A hidden group hides everything inside it, so the search stops at it without looking at
		// its children.
		if (view.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (view.getId() == id) {
			return view;
		}
		if (view instanceof ViewGroup) {
			// Depth first in child order; the first visible match wins.
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	public static void type(Activity activity, int id, String text) {
		((EditText) view(activity, id)).setText(text);
	}

	public static void click(Activity activity, int id) {
		View view = view(activity, id);
		// A missing id fails here, rather than with a NullPointerException on the click.
		assertNotNull(view);
		view.performClick();
		// Runs whatever the click posted to the main looper before the next step.
		ShadowLooper.idleMainLooper();
	}

	public static String text(Activity activity, int id) {
		return ((TextView) view(activity, id)).getText().toString();
	}

	/** A GPS fix at the school arrives, as the device reports it. */
	public static void simulateFix() {
		// Used by the locale test, which expects these values back rounded to 30.28 and 120.13.
		locationManager().simulateLocation(fixAt(30.2754, 120.1307));
	}

	/** A GPS fix at that place, taken now. */
	public static Location fixAt(double latitude, double longitude) {
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(latitude);
		fix.setLongitude(longitude);
		// The location is stamped with the current time rather than left at zero.
		fix.setTime(System.currentTimeMillis());
		return fix;
	}

	public static ShadowLocationManager locationManager() {
		return shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE));
	}

	public static String lastToast() {
		// null when no toast has been shown since the last ShadowToast.reset(), which toastOf's
		// wait relies on.
		return ShadowToast.getTextOfLatestToast();
	}
}
