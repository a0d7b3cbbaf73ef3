package com.bralevo.guard.android.teacher.fragment;

import android.support.v4.app.Fragment;

/**
 * The first page of the old message screen (Main02MessageFragment).
 */
public class MessageTab01Fragment extends Fragment {
}
