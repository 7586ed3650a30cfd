/*
 * Checks under Robolectric the settings screen that SettingsActivity hosts. It covers the order
 * and titles of the top-level rows, a seek bar step that reaches both the stored preferences and a
 * freshly built Settings, a sub-screen stacked as a new fragment, the preset rows, and the premium
 * flag, which is written only when billing answers paid. Every test starts from the state that
 * open builds, and it reads the values back from the default shared preferences that the screen
 * writes to.
 */
package com.fenvatix.blackhole3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.SeekBar;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;
import androidx.recyclerview.widget.RecyclerView;

import com.fenvatix.blackhole3d.livewallpaper.Host;
import com.fenvatix.blackhole3d.utils.CustomPreferenceFragment;
import com.fenvatix.blackhole3d.utils.Settings;
import com.threed.jpct.GLSLShader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import billing.BillingService;

@RunWith(RobolectricTestRunner.class)
public class SettingsScreenTest {

    private SettingsActivity activity;
    private PreferenceFragmentCompat fragment;
    private PreferenceScreen screen;
    private SharedPreferences preferences;

    /**
     * Runs before each test and builds a fresh activity, so no test sees another test's fragment
     * or views.
     */
    @Before
    public void open() {
        activity = Robolectric.setupActivity(SettingsActivity.class);
        // The lookup depends on SettingsActivity having added the fragment under FRAGMENT_TAG
        // while it was created. With any other tag this returns null, and every test fails here.
        fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager().findFragmentByTag(CustomPreferenceFragment.FRAGMENT_TAG);
        screen = fragment.getPreferenceScreen();
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Test
    public void rowsShowTheSettingsAndASeekBarStoresItsValue() {
        String[] titles = {"Buy premium", "Load presets", "Black hole", "Milky way", "Renderer", "Controls", "Visualizer"};
        // Only the seven top-level rows are counted. Preferences nested inside groups are not part
        // of this count.
        assertEquals(titles.length, screen.getPreferenceCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], screen.getPreference(i).getTitle());
        }
        assertEquals("Three dimensional", fragment.findPreference("renderer_three_dimensional").getTitle());
        SeekBarPreference size = fragment.findPreference("black_hole_size_scale");
        assertEquals("Size scale", size.getTitle());
        // With nothing stored yet, the size row's summary reads 30, which is the starting point
        // for the step below.
        assertEquals("Value: 30", size.getSummary());

        // The d-pad moves the seek bar by one step, 5 of 100, as a user would.
        RecyclerView list = fragment.getListView();
        // A RecyclerView binds views only for rows it has laid out. The test therefore scrolls to
        // the row's adapter position and idles the main looper, so
        // findViewHolderForAdapterPosition returns a holder instead of null.
        int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter()).getPreferenceAdapterPosition("black_hole_size_scale");
        list.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        SeekBar bar = list.findViewHolderForAdapterPosition(position).itemView.findViewById(androidx.preference.R.id.seekbar);
        // One d-pad step moves the value from 30 to 35. The new value is then checked in the
        // summary, in the raw stored int and in a Settings object read from the preferences.
        bar.onKeyDown(KeyEvent.KEYCODE_DPAD_RIGHT, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_RIGHT));
        assertEquals("Value: 35", size.getSummary());
        assertEquals(35, preferences.getInt("black_hole_size_scale", 0));
        assertEquals(35, new Settings(activity, false).black_hole_size_scale);
    }

    @Test
    public void aSubScreenIsStackedOverTheScreen() {
        // A new empty screen keyed "sub" is opened. The fragment is expected to commit a
        // CustomPreferenceFragment tagged with that key and to push a back-stack entry of the same
        // name. The idle flushes that commit before the lookups.
        PreferenceScreen sub = fragment.getPreferenceManager().createPreferenceScreen(activity);
        sub.setKey("sub");
        fragment.onNavigateToScreen(sub);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("sub") instanceof CustomPreferenceFragment);
        assertEquals("sub", activity.getSupportFragmentManager().getBackStackEntryAt(0).getName());
    }

    @Test
    public void presetsStoreTheirValues() {
        // Row 1 is the presets group. Its first two children are colour presets and the next four
        // are quality presets. Each click overwrites the values of the previous one, so the hue
        // moves from 51 to 96 and the resolution steps through 25, 45, 70 and 100.
        PreferenceGroup presets = (PreferenceGroup) screen.getPreference(1);
        presets.getPreference(0).performClick();
        assertEquals("Blue preset applied", ShadowToast.getTextOfLatestToast());
        assertEquals(51, preferences.getInt("black_hole_hue_change", 0));
        assertEquals(33, preferences.getInt("black_hole_color_temperature", 0));
        presets.getPreference(1).performClick();
        assertEquals("Red preset applied", ShadowToast.getTextOfLatestToast());
        assertEquals(96, preferences.getInt("black_hole_hue_change", 0));
        assertEquals(13, preferences.getInt("black_hole_color_temperature", 0));
        String[] toasts = {"LQ", "DQ", "MQ", "HQ"};
        int[] resolutions = {25, 45, 70, 100};
        for (int i = 0; i < 4; i++) {
            presets.getPreference(2 + i).performClick();
            assertEquals(toasts[i] + " preset applied", ShadowToast.getTextOfLatestToast());
            assertEquals(resolutions[i], preferences.getInt("black_hole_resolution", 0));
        }
    }

    @Test
    public void buyPremiumStoresItOnlyWhenPaid() {
        // Row 0 starts MainActivity. The shadow only records the intent, so the test builds the
        // activity from that intent itself.
        screen.getPreference(0).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // While answerPaid keeps its false value, the purchase is refused. MainActivity shows the
        // not-completed toast and finishes without writing premium.
        assertTrue(Robolectric.buildActivity(MainActivity.class, intent).setup().get().isFinishing());
        assertFalse(preferences.getBoolean("premium", false));
        assertEquals("Purchase not completed, premium stays locked", ShadowToast.getTextOfLatestToast());

        // The static answerPaid is set only around the second launch and is reset in finally, so
        // it does not stay true after this test, even if the launch throws.
        ReflectionHelpers.setStaticField(BillingService.class, "answerPaid", true);
        try {
            Robolectric.buildActivity(MainActivity.class, intent).setup();
        } finally {
            ReflectionHelpers.setStaticField(BillingService.class, "answerPaid", false);
        }
        assertTrue(preferences.getBoolean("premium", false));
        // The next engine draws with premium settings: a stored Milky Way hue is no longer forced to 0.
        preferences.edit().putInt("milky_way_hue", 50).commit();
        // commit writes the hue before the engine reads preferences. After the four loading frames
        // at 100 x 200, a stored 50 appears as "_Hue 0.500000", that is 50 / 100 printed with six
        // decimals.
        GLSLShader milkyWay = ReflectionHelpers.getField(Host.load(Host.createEngine(false), 100, 200), "milkyWayShader");
        assertTrue(milkyWay.fragmentSource.startsWith("#define _Hue 0.500000"));
    }
}
