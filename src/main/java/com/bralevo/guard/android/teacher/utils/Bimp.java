/*
 * Keeps the photos chosen for the share post being composed in one static, mutable list that every
 * screen reads and changes directly.
 */
package com.bralevo.guard.android.teacher.utils;

import com.bralevo.guard.android.teacher.model.ImageItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos chosen for the share post being composed (at most 9).
 */
public class Bimp {
	public static List<ImageItem> tempSelectBitmap = new ArrayList<ImageItem>();
}
