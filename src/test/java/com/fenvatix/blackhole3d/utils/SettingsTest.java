/*
 * Checks that Settings built with true reads glow, milky-way quality and hue, the 3D flag and
 * resolution from the default shared preferences, while one built with false gives 0, 75, 0 and
 * false whatever is stored.
 */
package com.fenvatix.blackhole3d.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    @Test
    public void premiumUsesStoredValuesAndFreeForcesItsOwn() {
        Context context = RuntimeEnvironment.getApplication();
        // commit writes synchronously, so both Settings instances built below see these values
        // when they are constructed.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putInt("black_hole_glow", 5).putInt("milky_way_quality", 100).putInt("milky_way_hue", 40)
                .putBoolean("renderer_three_dimensional", true).putInt("black_hole_resolution", 80).commit();
        Settings premium = new Settings(context, true);
        assertEquals(5, premium.black_hole_glow);
        assertEquals(100, premium.milky_way_quality);
        assertEquals(40, premium.milky_way_hue);
        assertTrue(premium.renderer_three_dimensional);
        assertEquals(80, premium.black_hole_resolution);

        Settings free = new Settings(context, false);
        assertEquals(0, free.black_hole_glow);
        assertEquals(75, free.milky_way_quality);
        assertEquals(0, free.milky_way_hue);
        assertFalse(free.renderer_three_dimensional);
        // Both instances expect 80, which is also the stored value, so this cannot tell whether
        // the free one reads resolution or fixes it at 80.
        assertEquals(80, free.black_hole_resolution);
    }
}
