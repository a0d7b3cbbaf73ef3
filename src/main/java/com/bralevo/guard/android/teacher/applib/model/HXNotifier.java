package com.bralevo.guard.android.teacher.applib.model;

import android.net.Uri;

/**
 * Chat notifications, with the sound chosen in the settings.
 */
public class HXNotifier {
	public Uri myUrl;
}
