/*
 * Prints, rather than asserts, what a fresh wallpaper engine and the settings screen produce, for
 * a person to read. The wallpaper test reports the blit count after each frame it drives by hand,
 * then the frame buffer size, the size of each registered texture and the define header of the
 * black-hole shader. The settings test writes out the preference tree as an indented outline.
 */
package com.fenvatix.blackhole3d.livewallpaper;

import android.service.wallpaper.WallpaperService;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceGroup;

import com.fenvatix.blackhole3d.BlackHole3D;
import com.fenvatix.blackhole3d.SettingsActivity;
import com.fenvatix.blackhole3d.utils.CustomPreferenceFragment;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/**
 * The start, in the wallpaper's host (Robolectric stands in for Android; nothing runs a GL
 * thread here, so this does that thread's part). Run with mvn -q test -Dtest=Start#wallpaper or
 * -Dtest=Start#settings.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

    @Test
    public void wallpaper() {
        WallpaperService.Engine engine = Host.createEngine(false);
        LiveWallpaperRenderer renderer = Host.renderer(engine);
        BlackHole3D system = Host.system(engine);

        // As in Host.load, the surface size is given before any frame is drawn. Here it is a 1080
        // x 1920 portrait.
        renderer.onSurfaceChanged(null, 1080, 1920);
        // By Host's account the first four frames are loading frames, so the last two print the
        // blits of drawn scenes.
        for (int frame = 1; frame <= 6; frame++) {
            renderer.onDrawFrame(null);
            System.out.println("frame " + frame + ": " + system.frameBuffer.draws.size() + " blits so far");
        }
        System.out.println("frame buffer: " + system.frameBuffer.getWidth() + " x " + system.frameBuffer.getHeight());
        // Every texture in the shared TextureManager is listed, including those of any other
        // renderer alive in the same run.
        for (String name : TextureManager.getInstance().getNames()) {
            System.out.println("texture " + name + ": " + TextureManager.getInstance().getTexture(name).getWidth()
                    + " x " + TextureManager.getInstance().getTexture(name).getHeight());
        }
        GLSLShader blackHole = ReflectionHelpers.getField(system, "blackHoleShader");
        // The text before the first "//" is kept, which is the define lines ahead of the shader's
        // first comment. If the source held no "//", indexOf would give -1 and substring would
        // throw.
        System.out.println("black hole shader defines:\n" + blackHole.fragmentSource.substring(0, blackHole.fragmentSource.indexOf("//")));
        // Destroying the engine releases this renderer's textures from the shared manager, as
        // WallpaperTest checks.
        engine.onDestroy();
    }

    @Test
    public void settings() {
        SettingsActivity activity = Robolectric.setupActivity(SettingsActivity.class);
        PreferenceFragmentCompat fragment = (PreferenceFragmentCompat) activity.getSupportFragmentManager()
                .findFragmentByTag(CustomPreferenceFragment.FRAGMENT_TAG);
        print(fragment.getPreferenceScreen(), "");
    }

    /**
     * Walks the tree depth first and adds four spaces of indent per nesting level. The summary is
     * appended in parentheses only when it is not null.
     */
    private static void print(PreferenceGroup group, String indent) {
        for (int i = 0; i < group.getPreferenceCount(); i++) {
            Preference preference = group.getPreference(i);
            System.out.println(indent + preference.getTitle() + (preference.getSummary() != null ? "  (" + preference.getSummary() + ")" : ""));
            if (preference instanceof PreferenceGroup) {
                print((PreferenceGroup) preference, indent + "    ");
            }
        }
    }
}
