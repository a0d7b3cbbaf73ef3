/*
 * Runs the app once under Robolectric with native graphics and reports what ends up on screen.
 * launch picks the screen to show, lets pending work finish, prints the visible view tree through
 * the recursive dump, and then renders the decor view into a PNG named after the activity class.
 */
package com.bralevo.guard.android.teacher;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app from the command line (`mvn -q test -Dtest=LaunchApp`; surefire's default
 * includes don't match it): the backend stand-in, then SplashActivity, which goes on to the
 * login screen. With -Dphone=... -Dpwd=... it logs in and shows the main screen. It prints the
 * view tree of the last screen and writes a screenshot to target/screenshots/.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchApp extends AppTest {

	@Test
	public void launch() throws Exception {
		String phone = System.getProperty("phone");
		// Without the phone property it only starts the app; with it, the pwd property is passed
		// as the password and is null if not given.
		Activity shown = phone == null ? startApp() : login(phone, System.getProperty("pwd"));
		settle();
		View decor = shown.getWindow().getDecorView();
		dump(decor, "");
		// The size comes from the last layout pass, and createBitmap rejects a zero width or
		// height.
		Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File dir = new File("target/screenshots");
		dir.mkdirs();
		File png = new File(dir, shown.getClass().getSimpleName() + ".png");
		FileOutputStream out = new FileOutputStream(png);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		System.out.println("backend stand-in: " + server.url() + "; screenshot: " + png.getAbsolutePath());
	}

	private static void dump(View view, String indent) {
		// A view that is not VISIBLE is skipped together with its whole subtree, so INVISIBLE and
		// GONE views are left out of the printout.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getSimpleName() + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				dump(group.getChildAt(i), indent + "  ");
			}
		}
	}
}
