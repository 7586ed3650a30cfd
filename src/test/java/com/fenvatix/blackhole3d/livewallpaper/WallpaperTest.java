/*
 * Drives the live wallpaper through Host under Robolectric, standing in for the GL thread. It
 * checks loading, the three draw passes recorded in the FrameBuffer double's draws list, touch
 * gestures and home-screen offsets on TouchHandler, audio capture through ShadowVisualizer,
 * hiding, reloading and destroying, the ways the settings get opened, the debug FPS bar, the
 * three-dimensional mode and texture lifetimes. Preferences are committed before the engine is
 * created, or before the reload they are meant to affect. Textures are looked up by name plus the
 * renderer's rendererID, which keeps the textures of two renderers apart in the shared
 * TextureManager.
 */
package com.fenvatix.blackhole3d.livewallpaper;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.audiofx.Visualizer;
import android.preference.PreferenceManager;
import android.service.wallpaper.WallpaperService;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.fenvatix.blackhole3d.BlackHole3D;
import com.fenvatix.blackhole3d.SettingsActivity;
import com.fenvatix.blackhole3d.utils.CustomOnDataCaptureListener;
import com.fenvatix.blackhole3d.utils.FPSCounter;
import com.fenvatix.blackhole3d.utils.TouchHandler;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowVisualizer;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WallpaperTest {

    /**
     * The application's default shared preferences, the same store that the settings screen writes
     * to.
     */
    private static SharedPreferences preferences() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Gives null once a texture has been removed, which the destroy checks rely on.
     */
    private static Texture texture(String name, BlackHole3D system) {
        return TextureManager.getInstance().getTexture(name + ReflectionHelpers.getField(system, "rendererID"));
    }

    /**
     * Shared by every event built here; each event moves it 20 ms later, so events arrive in time
     * order.
     */
    private static long eventTime;

    /** A touch with one pointer per x, y pair; a pointer-down or -up is for the last pointer. */
    private static MotionEvent touch(int action, float... xy) {
        // For example, touch(ACTION_MOVE, 300, 100) is a single pointer with id 0 at (300, 100).
        return touchFrom(0, action, xy);
    }

    /** As touch, with the pointer ids counted from firstId. */
    private static MotionEvent touchFrom(int firstId, int action, float... xy) {
        // Each x, y pair makes one pointer, and a trailing odd value is ignored.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = firstId + i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
        }
        // The acting pointer's index is packed into the action bits. With three pairs, index 2 is
        // shifted by ACTION_POINTER_INDEX_SHIFT (8) and ORed in as 0x0200.
        if (action == MotionEvent.ACTION_POINTER_DOWN || action == MotionEvent.ACTION_POINTER_UP) {
            action |= (count - 1) << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        }
        eventTime += 20;
        // Down time, meta state, button state, device, edge flags, source and flags are all 0, and
        // the precision is 1 on both axes.
        return MotionEvent.obtain(0, eventTime, action, count, properties, coords, 0, 0, 1f, 1f, 0, 0, 0, 0);
    }

    @Test
    public void loadsThenDrawsTheThreePasses() {
        // At resolution 50, a 1000 x 2000 surface gives a 500 x 1000 black-hole texture, while the
        // render texture keeps the full 2000 height.
        preferences().edit().putInt("black_hole_resolution", 50).commit();
        WallpaperService.Engine engine = Host.createEngine(false);
        BlackHole3D system = Host.load(engine, 1000, 2000);
        FrameBuffer buffer = system.frameBuffer;
        // The progress bar is full after the fourth loading frame.
        FrameBuffer.Draw bar = buffer.draws.get(buffer.draws.size() - 1);
        // The bar is 1000 wide, the full width, and sits at y 1800 of the 2000-pixel height.
        assertEquals(1000, bar.destWidth);
        assertEquals(1800, bar.destY);
        Texture renderTexture = texture("rendertexture", system);
        Texture blackHoleTexture = texture("blackholeTexture", system);
        assertEquals(2000, renderTexture.getHeight());
        assertEquals(500, blackHoleTexture.getWidth());
        assertEquals(1000, blackHoleTexture.getHeight());

        // Clearing leaves only this frame's passes. First the Milky Way is drawn into the render
        // texture, then the black-hole shader renders it into the black-hole texture, and finally
        // that texture is blitted to the screen with no target and no shader.
        buffer.draws.clear();
        Host.renderer(engine).onDrawFrame(null);
        assertEquals(3, buffer.draws.size());
        FrameBuffer.Draw milkyWay = buffer.draws.get(0);
        assertSame(texture("milkyway", system), milkyWay.texture);
        assertSame(renderTexture, milkyWay.target);
        assertTrue(milkyWay.shader.fragmentSource.startsWith("#define _Hue"));
        FrameBuffer.Draw blackHole = buffer.draws.get(1);
        assertSame(renderTexture, blackHole.texture);
        assertSame(blackHoleTexture, blackHole.target);
        assertTrue(blackHole.shader.fragmentSource.startsWith("#define AA"));
        // resolution holds the screen size followed by the texture size. data[2] is 3 times the
        // visualizer scalar, as audioCaptureSizesTheHole shows, and here it is 3.
        assertArrayEquals(new float[]{1000, 2000, 500, 1000}, blackHole.shader.uniforms.get("resolution"), 0f);
        assertArrayEquals(new float[]{500, 1000, 3, 0}, blackHole.shader.uniforms.get("data"), 0f);
        FrameBuffer.Draw output = buffer.draws.get(2);
        assertSame(blackHoleTexture, output.texture);
        assertNull(output.target);
        assertNull(output.shader);
    }

    @Test
    public void touchPansMovesScalesTurnsAndFreezes() {
        // Free rotation is off, so the twist below is clamped.
        preferences().edit().putBoolean("premium", true).putBoolean("controls_free_rotation", false).commit();
        WallpaperService.Engine engine = Host.createEngine(false);
        TouchHandler handler = Host.load(engine, 1000, 2000).touchHandler;

        // A one-finger drag 200 px to the right pans, pushing touchX above 0 and offsetX above
        // 0.5.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 300, 100));
        assertTrue(handler.touchX > 0f);
        assertTrue(handler.offsetX > 0.5f);

        // Two fingers move the hole, which stays within the frame.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        // A jump of about 99,900 px would carry the hole far out of frame, but offsetX2 stops at
        // 1.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100000, 100, 100100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 100000, 100, 100100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 100000, 100));
        assertEquals(1f, handler.offsetX2, 0f);

        // A pinch scales up to 21; a twist turns up to π/4 without free rotation.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 1000));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 400, 1000, 600, 1000));
        // The span between the fingers goes 200, 400, 800, 1600, doubling the scale each time
        // until it clamps at 21. The last move keeps the 1600 span but turns the line from 0 to
        // π/2, and that twist clamps at π/4.
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 1000, 700, 1000));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 100, 1000, 900, 1000));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, -300, 1000, 1300, 1000));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 200, 500, 1800));
        assertEquals(21f, handler.scale, 0f);
        assertEquals(Math.PI / 4, handler.rotateZ, 1e-6);

        // A three-finger tap freezes everything until the next one.
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 500, 200, 500, 1800, 800, 800));
        // These values are captured once the third finger is down, so the frozen moves can be
        // compared against them.
        float offsetX = handler.offsetX;
        float offsetX2 = handler.offsetX2;
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 600, 400, 1400, 700, 800));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 400, 800, 400, 1000, 700, 800));
        assertEquals(offsetX2, handler.offsetX2, 0f);
        assertEquals(21f, handler.scale, 0f);
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 400, 800, 400, 1000, 700, 800));
        // After two lifts one finger remains, and its drag must also leave offsetX untouched while
        // frozen.
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_UP, 400, 800, 400, 1000));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 700, 800));
        assertEquals(offsetX, handler.offsetX, 0f);
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 700, 800));
        // A second three-finger tap lifts the freeze. Moving all three fingers 100 px left then
        // lowers offsetX2.
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100, 300, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 0, 100, 100, 100, 200, 100));
        assertTrue(handler.offsetX2 < offsetX2);

        // The first finger lifts; the one left down, id 1, is now at index 0 and drags on.
        engine.onTouchEvent(touch(MotionEvent.ACTION_UP, 0, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN, 100, 100, 200, 100));
        // The event is built with index 1 in its action bits, and setAction resets that to index
        // 0, so pointer id 0 is the one that lifts. The next move comes from id 1 alone at index
        // 0, and touchX must follow it.
        MotionEvent lift = touch(MotionEvent.ACTION_POINTER_UP, 100, 100, 200, 100);
        lift.setAction(MotionEvent.ACTION_POINTER_UP);
        engine.onTouchEvent(lift);
        float touchX = handler.touchX;
        engine.onTouchEvent(touchFrom(1, MotionEvent.ACTION_MOVE, 400, 100));
        assertTrue(handler.touchX > touchX);
    }

    @Test
    public void homeScreenScrollingPansUnlessHidden() {
        WallpaperService.Engine engine = Host.createEngine(false);
        TouchHandler handler = Host.load(engine, 1000, 2000).touchHandler;
        // With a step of 0.25, scrolling from 0 to 0.25 leaves offsetX at 0.75. Once the wallpaper
        // is hidden, a scroll to 0.5 changes nothing.
        engine.onOffsetsChanged(0f, 0f, 0.25f, 0f, 0, 0);
        engine.onOffsetsChanged(0.25f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.75f, handler.offsetX, 1e-6f);
        engine.onVisibilityChanged(false);
        engine.onOffsetsChanged(0.5f, 0f, 0.25f, 0f, 0, 0);
        assertEquals(0.75f, handler.offsetX, 1e-6f);
    }

    @Test
    public void audioCaptureSizesTheHole() {
        // Multi-sampling is off, every FFT byte is -64, and ten captures let one through. The
        // expected scalar is 1 + 0.5^(1 − 50/150) = 1 + 0.5^(2/3), about 1.63.
        preferences().edit().putBoolean("visualizer_multi_sampling", false).commit();
        WallpaperService.Engine engine = Host.createEngine(false);
        BlackHole3D system = Host.load(engine, 1000, 2000);
        ShadowVisualizer visualizer = Shadow.extract(ReflectionHelpers.getField(system, "visualizer"));
        visualizer.setSource(new ShadowVisualizer.VisualizerSource() {
            @Override
            public int getFft(byte[] fft) {
                Arrays.fill(fft, (byte) -64);
                return Visualizer.SUCCESS;
            }
        });
        // Until sound is heard, every tenth capture is taken.
        for (int i = 0; i < 10; i++) {
            visualizer.triggerDataCapture();
        }
        CustomOnDataCaptureListener listener = ReflectionHelpers.getField(system, "visualizerListener");
        assertEquals(1f + (float) Math.pow(0.5, 1 - 50 / 150.0), listener.scalar, 1e-5f);
        system.frameBuffer.draws.clear();
        Host.renderer(engine).onDrawFrame(null);
        // The next frame carries it into the shader's data[2] as 3 × 1.63, about 4.89.
        assertEquals(3f * listener.scalar, system.frameBuffer.draws.get(1).shader.uniforms.get("data")[2], 1e-5f);
    }

    @Test
    public void hiddenThenShownWithNewSettingsThenDestroyed() {
        WallpaperService.Engine engine = Host.createEngine(false);
        BlackHole3D system = Host.load(engine, 1000, 2000);
        Visualizer visualizer = ReflectionHelpers.getField(system, "visualizer");
        // Hiding the wallpaper disables capture, and a drag while hidden leaves touchX at 0.
        assertTrue(visualizer.getEnabled());
        engine.onVisibilityChanged(false);
        assertFalse(visualizer.getEnabled());
        engine.onTouchEvent(touch(MotionEvent.ACTION_DOWN, 100, 100));
        engine.onTouchEvent(touch(MotionEvent.ACTION_MOVE, 300, 300));
        assertEquals(0f, system.touchHandler.touchX, 0f);

        // The resolution is changed while the wallpaper is hidden. Showing it again reloads the
        // settings and drops the black-hole texture until four loading frames rebuild it at 20% of
        // 1000, which is 200.
        preferences().edit().putInt("black_hole_resolution", 20).commit();
        engine.onVisibilityChanged(true);
        assertNull(texture("blackholeTexture", system));
        for (int frame = 0; frame < 4; frame++) {
            Host.renderer(engine).onDrawFrame(null);
        }
        assertEquals(200, texture("blackholeTexture", system).getWidth());

        FrameBuffer buffer = system.frameBuffer;
        // The id is read before destroy. Afterwards no texture name may end with it, the frame
        // buffer must be disposed, and the released Visualizer throws.
        String id = String.valueOf((long) ReflectionHelpers.getField(system, "rendererID"));
        engine.onDestroy();
        for (String name : TextureManager.getInstance().getNames()) {
            assertFalse(name, name.endsWith(id));
        }
        assertTrue(buffer.disposed);
        // The capture session is released with the renderer.
        assertThrows(IllegalStateException.class, visualizer::getEnabled);
    }

    @Test
    public void longPressOfCentreOpensTheSettings() {
        LiveWallpaperRenderer renderer = Host.renderer(Host.createEngine(false));
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // A short centre press is consumed but opens nothing. Only an event flagged
        // FLAG_LONG_PRESS, here with a repeat count of 1, starts SettingsActivity.
        assertTrue(renderer.onKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER)));
        assertNull(application.getNextStartedActivity());
        assertTrue(renderer.onKeyEvent(new KeyEvent(0, 0, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_CENTER, 1, 0, 0, 0, KeyEvent.FLAG_LONG_PRESS)));
        assertEquals(SettingsActivity.class.getName(), application.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void previewOpensTheSettings() {
        ShadowApplication application = shadowOf(RuntimeEnvironment.getApplication());
        // An engine that is not a preview starts nothing. A preview engine starts the settings
        // with FLAG_ACTIVITY_NEW_TASK, which Android requires when an activity is started from
        // outside an activity.
        Host.createEngine(false);
        assertNull(application.getNextStartedActivity());
        Host.createEngine(true);
        Intent intent = application.getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void debugDrawsTheFpsBar() {
        // Debug mode is on at 1200 x 2400. After the three passes, draws 0 to 2, come the FPS
        // segments: one per frame of average FPS rounded up, at most 60. The first is 20 wide at y
        // 2380, which is 2400 − 20, and pure red. System.out is swapped to capture the printed
        // average and is restored in finally.
        preferences().edit().putBoolean("renderer_debug", true).commit();
        WallpaperService.Engine engine = Host.createEngine(false);
        BlackHole3D system = Host.load(engine, 1200, 2400);
        FPSCounter counter = ReflectionHelpers.getField(system, "fpsCounter");
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            system.frameBuffer.draws.clear();
            Host.renderer(engine).onDrawFrame(null);
        } finally {
            System.setOut(out);
        }
        List<FrameBuffer.Draw> segments = system.frameBuffer.draws.subList(3, system.frameBuffer.draws.size());
        assertEquals(Math.min(60, (int) Math.ceil(counter.averageFps)), segments.size());
        assertEquals(20, segments.get(0).destWidth);
        assertEquals(2380, segments.get(0).destY);
        assertEquals(255, segments.get(0).color.red);
        assertEquals(0, segments.get(0).color.green);
        assertTrue(printed.toString().contains("Average FPS: " + counter.averageFps));
    }

    @Test
    public void threeDimensionalModeRendersTheSphere() {
        // With premium and the three-dimensional mode on, the Milky Way pass draws a mesh object
        // using the system's shader and the same target.
        preferences().edit().putBoolean("premium", true).putBoolean("renderer_three_dimensional", true).commit();
        WallpaperService.Engine engine = Host.createEngine(false);
        BlackHole3D system = Host.load(engine, 1000, 2000);
        system.frameBuffer.draws.clear();
        Host.renderer(engine).onDrawFrame(null);
        FrameBuffer.Draw milkyWay = system.frameBuffer.draws.get(0);
        assertNotNull(milkyWay.object);
        assertSame(texture("milkyway", system), milkyWay.texture);
        assertSame(ReflectionHelpers.getField(system, "milkyWayShader"), milkyWay.shader);
        assertSame(texture("rendertexture", system), milkyWay.target);
    }

    @Test
    public void milkyWayIsDecodedAgainOnlyWhenItsSizeChanges() {
        // 40 * 15 / 100 = 6, so 64 px: the picture's own size.
        preferences().edit().putInt("milky_way_quality", 40).commit();
        // Reloading at an unchanged quality must keep the same Texture instance rather than
        // decoding again.
        BlackHole3D system = Host.load(Host.createEngine(false), 1000, 2000);
        Texture first = texture("milkyway", system);
        system.loadMilkyWayTask.run();
        assertSame(first, texture("milkyway", system));
        // At quality 30, 30 * 15 / 100 is 4 in integer division, giving 16 px. The settings task
        // has to run first so that the milky-way task sees the new quality.
        preferences().edit().putInt("milky_way_quality", 30).commit();
        system.loadSettingsTask.run();
        system.loadMilkyWayTask.run();
        assertEquals(16, texture("milkyway", system).getWidth());
    }

    @Test
    public void destroyingOneRendererKeepsTheOthersTextures() {
        // Two live renderers each register their own three textures, and destroying the first must
        // leave the other's names, which carry a different rendererID.
        WallpaperService.Engine first = Host.createEngine(false);
        Host.load(first, 1000, 2000);
        BlackHole3D other = Host.load(Host.createEngine(false), 1000, 2000);
        first.onDestroy();
        assertNotNull(texture("milkyway", other));
        assertNotNull(texture("rendertexture", other));
        assertNotNull(texture("blackholeTexture", other));
    }
}
