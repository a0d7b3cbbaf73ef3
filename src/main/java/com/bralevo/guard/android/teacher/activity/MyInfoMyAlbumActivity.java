package com.bralevo.guard.android.teacher.activity;

import com.bralevo.guard.android.teacher.ui.UIFragmentActivity;

/**
 * Composes a share post: its text, the chosen pictures and the address of the location fix.
 */
public class MyInfoMyAlbumActivity extends UIFragmentActivity {
	/** The address of the last location fix; MyApplication fills it. */
	public static String address;
}
