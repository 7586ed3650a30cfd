package com.fenvatix.blackhole3d;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.fenvatix.blackhole3d.utils.CustomPreferenceFragment;

/**
 * The wallpaper's settings activity: hosts the settings screen built by CustomPreferenceFragment.
 */
public class SettingsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A restored activity gets its fragment back from the fragment manager.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new CustomPreferenceFragment(this), CustomPreferenceFragment.FRAGMENT_TAG)
                    .commit();
        }
    }
}
