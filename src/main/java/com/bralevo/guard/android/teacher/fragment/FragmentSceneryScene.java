package com.bralevo.guard.android.teacher.fragment;

import android.support.v4.app.Fragment;

/**
 * The scene page of FragmentScenery.
 */
public class FragmentSceneryScene extends Fragment {
}
