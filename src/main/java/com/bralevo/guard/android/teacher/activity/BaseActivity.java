package com.bralevo.guard.android.teacher.activity;

import android.app.Activity;

/**
 * A plain Activity base.
 */
public class BaseActivity extends Activity {
}
