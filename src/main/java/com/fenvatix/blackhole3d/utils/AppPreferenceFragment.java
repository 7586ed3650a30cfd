/*
 * Gives each preference screen built on this abstract base a white background as soon as its view
 * has been created.
 */
package com.fenvatix.blackhole3d.utils;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;

public abstract class AppPreferenceFragment extends PreferenceFragmentCompat {

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        view.setBackgroundColor(Color.WHITE);
    }

}
