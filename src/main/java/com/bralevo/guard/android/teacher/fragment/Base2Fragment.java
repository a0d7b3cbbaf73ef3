package com.bralevo.guard.android.teacher.fragment;

import android.support.v4.app.Fragment;

/**
 * Base of the tab and history fragments.
 */
public class Base2Fragment extends Fragment {
}
