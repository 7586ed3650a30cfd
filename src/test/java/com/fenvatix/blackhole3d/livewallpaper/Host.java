package com.fenvatix.blackhole3d.livewallpaper;

import android.service.wallpaper.WallpaperService;

import com.fenvatix.blackhole3d.BlackHole3D;

import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Field;

/**
 * The wallpaper host's part, which Robolectric leaves out: Android attaches each engine to its
 * connection (which says whether it is a preview) before calling onCreate with its surface holder.
 */
public final class Host {

    public static WallpaperService.Engine createEngine(boolean preview) {
        LiveWallpaperService service = Robolectric.setupService(LiveWallpaperService.class);
        WallpaperService.Engine engine = service.onCreateEngine();
        try {
            Field unsafeField = Class.forName("sun.misc.Unsafe").getDeclaredField("theUnsafe");
            unsafeField.setAccessible(true);
            Object unsafe = unsafeField.get(null);
            Object connection = unsafe.getClass().getMethod("allocateInstance", Class.class).invoke(unsafe,
                    Class.forName("android.service.wallpaper.WallpaperService$IWallpaperEngineWrapper"));
            ReflectionHelpers.setField(connection, "mIsPreview", preview);
            ReflectionHelpers.setField(engine, "mIWallpaperEngine", connection);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        engine.onCreate(engine.getSurfaceHolder());
        return engine;
    }

    public static LiveWallpaperRenderer renderer(WallpaperService.Engine engine) {
        return ReflectionHelpers.getField(engine, "renderer");
    }

    public static BlackHole3D system(WallpaperService.Engine engine) {
        return ReflectionHelpers.getField(renderer(engine), "system");
    }

    /** The GL thread's part: the surface changes, then the four loading frames run. */
    public static BlackHole3D load(WallpaperService.Engine engine, int width, int height) {
        renderer(engine).onSurfaceChanged(null, width, height);
        for (int frame = 0; frame < 4; frame++) {
            renderer(engine).onDrawFrame(null);
        }
        return system(engine);
    }
}
