/*
 * Holds a public static String-to-Long map that stays null until other code assigns it.
 */
package com.bralevo.guard.android.teacher.utils;

import android.app.Application;

import java.util.Map;

public class TimeUtils extends Application {
    public static  Map<String, Long> map;
}
