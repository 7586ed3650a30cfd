/*
 * Renders an animated black hole over a Milky Way backdrop with jPCT, as a chain of offscreen
 * passes on one FrameBuffer. The constructor sets jPCT's global Config, loads an inside-out
 * background sphere, optionally attaches an audio Visualizer, and queues four load steps. Each
 * onDrawFrame runs one queued step and draws a progress bar. Once the queue is empty, it renders
 * the backdrop into renderTexture, bends it through the black hole shader into blackHoleTexture,
 * and blits that to the screen. Every texture name ends in rendererID, so destroyRelease removes
 * only this instance's textures; restartRelease clears them and queues the load steps again.
 */
package com.fenvatix.blackhole3d;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.audiofx.Visualizer;

import com.fenvatix.blackhole3d.utils.CustomOnDataCaptureListener;
import com.fenvatix.blackhole3d.utils.FPSCounter;
import com.fenvatix.blackhole3d.utils.Settings;
import com.fenvatix.blackhole3d.utils.TextureLoader;
import com.fenvatix.blackhole3d.utils.TouchHandler;
import com.threed.jpct.Camera;
import com.threed.jpct.Config;
import com.threed.jpct.FrameBuffer;
import com.threed.jpct.GLSLShader;
import com.threed.jpct.Loader;
import com.threed.jpct.NPOTTexture;
import com.threed.jpct.Object3D;
import com.threed.jpct.RGBColor;
import com.threed.jpct.Texture;
import com.threed.jpct.TextureManager;
import com.threed.jpct.World;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.Locale;

import javax.microedition.khronos.opengles.GL10;

public class BlackHole3D {

    /**
     * Pending load steps. onDrawFrame removes index 0 once per frame, so the order of insertion in
     * load() is the order of execution, and an empty list means loading is finished.
     */
    private final ArrayList<Runnable> loadList;
    private final World world;
    private final Camera camera;
    public final TouchHandler touchHandler;
    private final Settings settings;
    private final Context context;
    /**
     * The construction time in milliseconds is appended to each texture name. This keeps this
     * instance's entries apart in the process-wide TextureManager and lets destroyRelease find
     * them by suffix.
     */
    private final long rendererID;

    /**
     * This 2x2 white texture is the blit source when a shader draws the whole picture itself, and
     * the solid fill for the loading bar and the FPS bar.
     */
    private final Texture dummyTexture;
    private final Object3D background;
    private final String textureName;
    private final String renderTextureName;
    private final String blackHoleTextureName;
    public final int statusBarPixels;

    /**
     * This field can be null: destroyRelease(true) clears it, and onSurfaceChanged builds a new
     * one.
     */
    public FrameBuffer frameBuffer;
    private NPOTTexture renderTexture;
    private NPOTTexture blackHoleTexture;

    private GLSLShader blackHoleShader;
    private GLSLShader milkyWayShader;
    private GLSLShader rendererShader;

    /**
     * Its scalar multiplies the touch scale in the third component of the black hole shader's
     * "data" uniform.
     */
    private final CustomOnDataCaptureListener visualizerListener;
    private final FPSCounter fpsCounter;
    private final Visualizer visualizer;

    /**
     * Passed to settings.loadSettings on every reload, so the paid-feature flag also holds for
     * reloaded settings.
     */
    private final boolean premium;

    public BlackHole3D(Context context, boolean enablePaidFeatures, FrameBuffer frameBuffer, boolean premiumLicense, int statusBarPixels) {
        // jPCT engine configuration
        Config.farPlane = 9E09F;
        // Config fields are static, so these values apply to every jPCT World in the process, not
        // only to this renderer.
        Config.nearPlane = 0.0F;
        Config.glIgnoreNearPlane = true;
        Config.maxTextureLayers = 8;
        Config.skipDefaultShaders = true;
        Config.unloadImmediately = true;
        Config.useFloatsForCollisions = true;

        this.frameBuffer = frameBuffer;
        this.premium = enablePaidFeatures || premiumLicense;
        this.context = context;
        this.settings = new Settings(context, enablePaidFeatures);
        this.touchHandler = new TouchHandler(context, settings);
        this.statusBarPixels = statusBarPixels;
        this.rendererID = System.currentTimeMillis();

        this.dummyTexture = new Texture(2, 2, RGBColor.WHITE);
        // The sphere is scaled up and its culling is inverted, so its faces are drawn when seen
        // from inside, where the camera looks out at the backdrop.
        this.background = Loader.loadSerializedObject(context.getResources().openRawResource(R.raw.model_low_polygon_sphere));
        background.scale(9f);
        background.invertCulling(true);

        this.textureName = "milkyway";
        this.renderTextureName = "rendertexture";
        this.blackHoleTextureName = "blackholeTexture";

        this.world = new World();
        this.camera = world.getCamera();

        this.loadList = new ArrayList<Runnable>();

        // Add the background sphere
        world.addObject(background);

        // Init FPS counter
        this.fpsCounter = new FPSCounter();

        // Init Visualizer
        this.visualizerListener = new CustomOnDataCaptureListener(settings.visualizer_frequency, settings);
        // Session 0 attaches the Visualizer to the global output mix. If construction throws, the
        // field stays null, and every later use checks for null first.
        if (settings.visualizer_enabled) {
            Visualizer visualizer = null;
            try {
                visualizer = new Visualizer(0);
            } catch (UnsupportedOperationException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
            }
            this.visualizer = visualizer;
            if (this.visualizer != null) {
                try {
                    this.visualizer.setEnabled(false); // Enabled later in onSurfaceChanged
                    this.visualizer.setScalingMode(Visualizer.SCALING_MODE_NORMALIZED);
                    // High quality takes the largest capture size the device reports, otherwise
                    // the smallest.
                    this.visualizer.setCaptureSize(settings.visualizer_high_quality ? Visualizer.getCaptureSizeRange()[1] : Visualizer.getCaptureSizeRange()[0]);
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                }
                // getMaxCaptureRate is in millihertz and the setting is a percentage: for example,
                // a maximum of 20000 and a setting of 50 give 10000 (10 Hz). Multiplying before
                // dividing keeps integer precision. Only FFT data is requested, not waveform data.
                this.visualizer.setDataCaptureListener(visualizerListener, Visualizer.getMaxCaptureRate() * settings.visualizer_sample_rate / 100, false, true);
            }
        } else {
            this.visualizer = null;
        }

        // Load all the tasks!
        load();
    }

    // Load or reload renderer
    public void load() {
        // Clearing drops any steps not yet run. Settings must come first because it compiles the
        // shaders the other steps use. The loading bar assumes exactly four entries.
        loadList.clear();
        loadList.add(loadSettingsTask);
        loadList.add(createTexturesTask);
        loadList.add(loadMilkyWayTask);
        loadList.add(setupBackgroundTask);
    }

    // Loading steps, run one per frame
    public final Runnable setupBackgroundTask = new Runnable() {
        @Override
        public void run() {
            // This name must match the key loadMilkyWayTask looks up, or the sphere would get no
            // texture.
            background.setTexture(textureName + rendererID);
            background.setShader(milkyWayShader);

            background.build();

            // Set the camera's field of view
            camera.setFOV(0.5F + settings.renderer_field_of_view / 100F);

            // Render the scene once
            world.renderScene(frameBuffer);
            world.draw(frameBuffer);
            frameBuffer.display();

            // Init the FPS counter
            if (settings.renderer_debug) {
                // The counter is started only in debug mode, which matches onDrawFrame reading it
                // only in debug mode.
                fpsCounter.init();
            }
        }
    };

    // Load the Milky Way texture
    public final Runnable loadMilkyWayTask = new Runnable() {
        @Override
        public void run() {
            // Quality 70 gives 70 * 15 / 100 = 10, and 1 << 10 is a 1024 px texture. The clamp
            // keeps the exponent in 1..15, so sizes stay between 2 and 32768.
            int amount = settings.milky_way_quality * 15 / 100;
            int exponent = Math.min(15, Math.max(1, amount));
            // On a reload with an existing texture, the bitmap is loaded again only when the
            // target size differs. A change to linear filtering alone therefore leaves the old
            // texture in place.
            if (TextureManager.getInstance().containsTexture(textureName + rendererID)) {
                // The larger side is compared, because the new size 1 << exponent applies to the
                // larger side.
                int origSize = Math.max(TextureManager.getInstance().getTexture(textureName + rendererID).getWidth(), TextureManager.getInstance().getTexture(textureName + rendererID).getHeight());
                int newSize = 1 << exponent;
                if (origSize != newSize) {
                    Bitmap texture = TextureLoader.loadBitmap(context, R.drawable.milkyway, newSize);
                    TextureLoader.loadTexture(texture, settings.milky_way_linear_filtering, frameBuffer, textureName, rendererID);
                }
            } else {
                Bitmap texture = TextureLoader.loadBitmap(context, R.drawable.milkyway, 1 << exponent);
                TextureLoader.loadTexture(texture, settings.milky_way_linear_filtering, frameBuffer, textureName, rendererID);
            }
        }
    };

    // Run any settings-dependent or first time stuff
    public final Runnable loadSettingsTask = new Runnable() {
        // loadSettings runs before loadShader because the #define values read the settings.
        // updateShader runs last because it sets uniforms on the shader objects loadShader just
        // created, and it needs a non-null frameBuffer.
        @Override
        public void run() {
            // Load the latest settings changes
            settings.loadSettings(context, premium);

            // Reset shader strings
            loadShader();

            // Set shader thingies
            updateShader();
        }
    };


    /**
     * Both render textures are sized as a percentage of the screen: 1080x1920 at resolution 50
     * gives 540x960. Integer division truncates, so 1081 at 50 gives 540.
     */
    public final Runnable createTexturesTask = new Runnable() {
        @Override
        public void run() {
            // Setup RGBA textures for our shaders
            byte rendererResolution = settings.renderer_resolution;
            renderTexture = new NPOTTexture(frameBuffer.getWidth() * rendererResolution / 100,
                    frameBuffer.getHeight() * rendererResolution / 100, null);
            renderTexture.setFiltering(settings.renderer_linear_filtering);
            TextureManager.getInstance().addTexture(renderTextureName + rendererID, renderTexture);
            byte black_hole_resolution = settings.black_hole_resolution;
            blackHoleTexture = new NPOTTexture(frameBuffer.getWidth() * black_hole_resolution / 100,
                    frameBuffer.getHeight() * black_hole_resolution / 100, null);
            blackHoleTexture.setFiltering(settings.black_hole_linear_filtering);
            TextureManager.getInstance().addTexture(blackHoleTextureName + rendererID, blackHoleTexture);

            // Generate Milky Way texture and assign
            try {
                // If switching the target throws, the exception is dropped and the pass below
                // still runs, drawing to the current target.
                frameBuffer.setRenderTarget(renderTexture);
            } catch (RuntimeException ignored) {}
            frameBuffer.clear(RGBColor.BLACK);
            // The shader generates the image itself, so the dummy texture is only the blit source.
            // The shader is reset to null before the plain blit so that blit is not shaded too.
            frameBuffer.setBlittingShader(milkyWayShader);
            frameBuffer.blit(dummyTexture, 0, 0, 1f, 1f, 1f, 1f, false);
            frameBuffer.display();
            frameBuffer.setBlittingShader(null);
            frameBuffer.setRenderTarget(null);
            frameBuffer.blit(renderTexture, 0, 0, 1f, 1f, 1f, 1f, false);

            // Generate black hole texture and assign
            try {
                frameBuffer.setRenderTarget(blackHoleTexture);
            } catch (RuntimeException ignored) {}
            frameBuffer.clear(RGBColor.BLACK);
            frameBuffer.setBlittingShader(blackHoleShader);
            frameBuffer.blit(dummyTexture, 0, 0, 1f, 1f, 1f, 1f, false);
            frameBuffer.display();
            frameBuffer.setBlittingShader(null);
            frameBuffer.setRenderTarget(null);
            frameBuffer.blit(blackHoleTexture, 0, 0, 1f, 1f, 1f, 1f, false);

            // Run the renderer shader once
            frameBuffer.clear(RGBColor.BLACK);
            // The alternative filtering shader is also run once during loading, before any real
            // frame uses it.
            frameBuffer.setBlittingShader(rendererShader);
            frameBuffer.blit(dummyTexture, 0, 0, 1f, 1f, 1f, 1f, false);
            frameBuffer.display();
            frameBuffer.blit(renderTexture, 0, 0, 1f, 1f, 1f, 1f, false);
            frameBuffer.display();
            frameBuffer.setBlittingShader(null);
        }
    };


    /**
     * A surface change only resizes an existing buffer. A new one is built only after a soft
     * release has set the field to null.
     */
    public void onSurfaceChanged(GL10 gl, int w, int h) {
        // Set the resolution
        if (frameBuffer != null)
            frameBuffer.resize(w, h);
        else
            frameBuffer = new FrameBuffer(w, h);
        // Runs after the resize so the touch amplifier reads the new dimensions.
        touchHandler.updateTouchAmplifier(frameBuffer);

        // Enable the visualizer once the surface is ready
        if (visualizer != null) {
            try {
                // Together the two sleeps block the calling thread for 200 ms on every surface
                // change while a visualizer exists.
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            try {
                visualizer.setEnabled(true);
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
            try {
                Thread.sleep(100);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    // Load up and compile our shaders
    public void loadShader() {
        // Black Hole shader
        String vertexSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_vertex_blit_blackhole));
        String fragmentSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_fragment_blit_blackhole));

        // The same #define block is prepended to both the vertex and the fragment source. Numbers
        // are formatted with "%f" in Locale.US, which gives six decimals and a dot, for example
        // "1.000000".
        StringBuilder shaderPP = new StringBuilder();
        // AA is the rounded tenth of the setting, with 1 as the minimum: 25 gives round(2.5) = 3,
        // and 0 gives 1.
        shaderPP.append("#define AA ")
                .append(String.format(Locale.US, "%f", Math.max(1f, Math.round(settings.black_hole_anti_aliasing / 10f))).replace(",", "."))
                .append("\n#define _Speed ")
                .append(String.format(Locale.US, "%f", settings.black_hole_accretion_disk_speed / 10f).replace(",", "."))
                .append("\n#define _Warp ")
                .append(String.format(Locale.US, "%f", 0.25f + settings.milky_way_space_warping / 66.666664f).replace(",", "."))
                .append("\n#define _Steps ")
                .append(String.format(Locale.US, "%f", (float) settings.black_hole_layers).replace(",", "."))
                .append("\n#define _Disks ")
                .append(settings.black_hole_disk_render_accuracy + 1)
                .append("\n#define _Size ")
                .append(String.format(Locale.US, "%f", 0.01f + settings.black_hole_size_scale / 100f).replace(",", "."))
                .append("\n#define _Offset ")
                .append(String.format(Locale.US, "%f", settings.milky_way_offset / 100f).replace(",", "."))
                .append("\n#define _Artificial ")
                .append(settings.black_hole_artificial_background ? 1 : 0)
                .append("\n#define _Mix ")
                .append(settings.black_hole_artificial_background_mix ? 1 : 0)
                .append("\n#define _Auto ")
                .append(String.format(Locale.US, "%f", -1f + settings.black_hole_movement_speed / 50f).replace(",", "."))
                .append("\n#define _Temperature ")
                .append(String.format(Locale.US, "%f", settings.black_hole_color_temperature * 200f).replace(",", "."))
                .append("\n#define _Hue ")
                .append(String.format(Locale.US, "%f", settings.black_hole_hue_change / 100f).replace(",", "."))
                .append("\n#define _Warping ")
                .append(settings.milky_way_adjusted_warping ? 1 : 0)
                .append("\n#define _Density ")
                .append(String.format(Locale.US, "%f", settings.black_hole_density / 100f).replace(",", "."))
                .append("\n#define _Glow ")
                .append(settings.black_hole_glow + 1)
                .append("\n#define _Heavy ")
                .append(settings.renderer_allow_heavy_functions ? 1 : 0)
                .append("\n#define _Debug ")
                .append(settings.renderer_debug_render ? 1 : 0)
                .append("\n#define _Fast ")
                .append(settings.renderer_fast_functions_only ? 1 : 0)
                .append("\n#define _Force ")
                .append(String.format(Locale.US, "%f", settings.black_hole_gravitational_force * 2.5f / 100f).replace(",", "."))
                .append("\n");
        String defines = shaderPP.toString();
        blackHoleShader = new GLSLShader(defines + vertexSource, defines + fragmentSource);

        // Milky Way shader
        shaderPP = new StringBuilder();
        // Unlike the black hole shader, these defines go only into the fragment source. Contrast
        // and brightness at 50 give 1.0, and saturation at 50 gives 0.
        shaderPP.append("#define _Hue ")
                .append(String.format(Locale.US, "%f", settings.milky_way_hue / 100f).replace(",", "."))
                .append("\n#define _Contrast ")
                .append(String.format(Locale.US, "%f", settings.milky_way_contrast / 50f).replace(",", "."))
                .append("\n#define _Brightness ")
                .append(String.format(Locale.US, "%f", settings.milky_way_brightness / 50f).replace(",", "."))
                .append("\n#define _Saturation ")
                .append(String.format(Locale.US, "%f", -1f + settings.milky_way_saturation / 50f).replace(",", "."))
                .append("\n");
        vertexSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_vertex_blit_milkyway));
        fragmentSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_fragment_blit_milkyway));
        milkyWayShader = new GLSLShader(vertexSource, shaderPP.toString() + fragmentSource);

        // Alternative filtering shader
        shaderPP = new StringBuilder();
        // The filtering mode goes in as a raw integer.
        shaderPP.append("#define _Mode ")
                .append(settings.renderer_alternative_filtering_mode)
                .append("\n");
        vertexSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_vertex_blit_renderer));
        fragmentSource = Loader.loadTextFile(context.getResources().openRawResource(R.raw.shader_fragment_blit_renderer));
        rendererShader = new GLSLShader(vertexSource, shaderPP.toString() + fragmentSource);
    }

    /**
     * Uniforms are recomputed from the current buffer size and touch state. They are called every
     * frame and after each shader rebuild, because new GLSLShader objects start without these
     * values.
     */
    public void updateShader() {
        // Update shader uniforms
        blackHoleShader.setUniform("resolution", new float[]{frameBuffer.getWidth(), frameBuffer.getHeight(),
                frameBuffer.getWidth() * touchHandler.offsetX, frameBuffer.getHeight() * touchHandler.offsetY});
        Calendar calendar = Calendar.getInstance();
        // The animation clock is the local wall-clock time split into hour, minute, second and
        // millisecond, so it follows the time of day, not the time since start.
        blackHoleShader.setUniform("time", new float[]{calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE), calendar.get(Calendar.SECOND), calendar.get(Calendar.MILLISECOND)});
        blackHoleShader.setUniform("data", new float[]{frameBuffer.getWidth() * touchHandler.offsetX2, frameBuffer.getHeight() * touchHandler.offsetY2, touchHandler.scale * visualizerListener.scalar, touchHandler.rotateZ});
        byte black_hole_resolution = settings.black_hole_resolution;
        // The last two values use the same integer truncation as createTexturesTask, so the shader
        // sees the black hole texture's exact size, for example 1080 * 75 / 100 = 810.
        rendererShader.setUniform("resolution", new float[]{frameBuffer.getWidth(), frameBuffer.getHeight(),
                frameBuffer.getWidth() * black_hole_resolution / 100, frameBuffer.getHeight() * black_hole_resolution / 100});
    }

    public void onDrawFrame(GL10 gl) {
        // Clear our FrameBuffer
        frameBuffer.clear(RGBColor.BLACK);

        // Run whatever is necessary to load before the user sees it
        if (loadList.size() != 0) {
            // Run the top task
            loadList.remove(0).run();

            // Wait for a bit
            try {
                Thread.sleep(150);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Display loading bar
            frameBuffer.blit(dummyTexture, 0, 0,0, frameBuffer.getHeight() * 9 / 10, 2, 2, frameBuffer.getWidth() * (4-loadList.size()) / 4, frameBuffer.getHeight() / 40, -1, true);
        } else {

            // Keep track of time
            float time = settings.renderer_debug ? fpsCounter.getTimeDifferenceOptimized((short) -1, true) : 0f;

            // Touch camera input
            this.camera.rotateX(touchHandler.touchY *= 0.9);
            this.camera.rotateY(touchHandler.touchX *= 0.9);
            this.camera.rotateZ(touchHandler.touchZ *= 0.9);

            // Change shader variable!
            updateShader();

            // Milky Way pass
            frameBuffer.setRenderTarget(renderTexture);
            frameBuffer.clear(RGBColor.BLACK);
            if (settings.renderer_three_dimensional) {
                world.renderScene(frameBuffer);
                world.draw(frameBuffer);
            } else {
                frameBuffer.setBlittingShader(milkyWayShader);
                Texture temp = TextureManager.getInstance().getTexture(textureName + rendererID);
                frameBuffer.blit(temp, 0, temp.getHeight(), 0, 0, temp.getWidth(),
                        -temp.getHeight(), frameBuffer.getWidth(), frameBuffer.getHeight(), -1, false);
            }
            frameBuffer.display();
            frameBuffer.setBlittingShader(null);

            // Black Hole pass
            frameBuffer.setRenderTarget(blackHoleTexture);
            frameBuffer.setBlittingShader(blackHoleShader);
            frameBuffer.blit(renderTexture, 0, renderTexture.getHeight(), 0, 0, renderTexture.getWidth(),
                    -renderTexture.getHeight(), frameBuffer.getWidth(), frameBuffer.getHeight(), -1, false);
            frameBuffer.display();
            frameBuffer.setBlittingShader(null);

            // Alternative Renderer Pass
            frameBuffer.setRenderTarget(null);
            if (settings.renderer_alternative_filtering) {
                frameBuffer.setBlittingShader(rendererShader);
            }
            frameBuffer.blit(blackHoleTexture, 0, blackHoleTexture.getHeight(), 0, 0, blackHoleTexture.getWidth(),
                    -blackHoleTexture.getHeight(), frameBuffer.getWidth(), frameBuffer.getHeight(), -1, false);
            if (settings.renderer_alternative_filtering) {
                frameBuffer.display();
                frameBuffer.setBlittingShader(null);
            }

            // FPS bar display
            if (settings.renderer_debug) {
                // The FPS bar has 60 segments, and segment i is drawn when the average exceeds i.
                // Its colour goes from red to green: i = 30 gives (128, 127, 0). Widths come from
                // differences of rounded boundaries, so the segments leave no gaps.
                for (int i=0; i<60; i++) {
                    if (fpsCounter.averageFps > i)
                        frameBuffer.blit(dummyTexture, 0, 0, frameBuffer.getWidth() * i / 60,
                                frameBuffer.getHeight() - frameBuffer.getHeight() / 120, 1, 1,
                                frameBuffer.getWidth() * (i+1) / 60 - frameBuffer.getWidth() * i / 60, frameBuffer.getHeight() / 120, 3, true,
                                new RGBColor(255 - (255 * i / 60), 255 * i / 60, 0));
                }
                System.out.println("Average FPS: " + fpsCounter.averageFps + "Current: " + (1.0 / time));
            }
        }

        frameBuffer.display();
    }

    /**
     * The names are copied into a new set before the loop because removeAndUnload changes the
     * manager's own name collection during the iteration.
     */
    public void destroyRelease(boolean softRelease) {
        // Remove every texture belonging to this renderer
        for (String name : new HashSet<>(TextureManager.getInstance().getNames()))
            if (name.endsWith(String.valueOf(rendererID)))
                if (TextureManager.getInstance().containsTexture(name)) {
                    try {
                        // A NullPointerException here is printed, and the loop goes on to the next
                        // name.
                        TextureManager.getInstance().removeAndUnload(name, frameBuffer);
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                }

        // A soft release also releases the visualizer, disposes the FrameBuffer and clears the
        // field. onSurfaceChanged then builds a new one, because it sees null.
        if (softRelease) {
            // Only a soft release frees the visualizer and the FrameBuffer. A hard release (false)
            // frees the textures alone.
            if (visualizer != null) {
                visualizer.release();
            }
            try {
                frameBuffer.freeMemory();
                frameBuffer.flush();
                frameBuffer.dispose();
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
            frameBuffer = null;
        }
    }


    /**
     * This only stops audio capture. onSurfaceChanged turns it back on.
     */
    public void pauseRelease() {
        if (visualizer != null) {
            visualizer.setEnabled(false);
        }
    }

    /**
     * All textures are removed, so loadMilkyWayTask takes its first-load branch and always reloads
     * the bitmap. The queued steps then rebuild everything behind the loading bar.
     */
    public void restartRelease() {
        destroyRelease(false);
        load();
    }
}
