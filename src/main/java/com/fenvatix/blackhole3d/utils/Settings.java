/*
 * Holds the wallpaper's settings as public fields and fills them from the default
 * SharedPreferences by reflection, using each field name as the key. loadSettings first writes the
 * built-in defaults, then overwrites each field with its stored value, falling back to the default
 * when the key is absent, and finally, when not in background mode, forces a fixed subset back to
 * fixed values. Booleans are stored as booleans; every other field is stored as an int and
 * narrowed to byte.
 */
package com.fenvatix.blackhole3d.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.lang.reflect.Field;

public class Settings {
    /**
     * Field names double as preference keys, and their prefix (black_hole, milky_way, renderer,
     * controls, visualizer) chooses the settings category the field appears under, so renaming a
     * field orphans its stored value.
     */
    public byte black_hole_resolution;
    public byte renderer_resolution;
    public byte renderer_field_of_view;
    public byte black_hole_color_temperature;
    public byte black_hole_hue_change;
    public byte black_hole_layers;
    public byte black_hole_movement_speed;
    public byte black_hole_gravitational_force;
    public byte black_hole_density;
    public byte black_hole_anti_aliasing;
    public byte black_hole_glow;
    public byte black_hole_size_scale;
    public byte black_hole_disk_render_accuracy;
    public byte black_hole_accretion_disk_speed;
    public byte milky_way_quality;
    public byte milky_way_brightness;
    public byte milky_way_contrast;
    public byte milky_way_saturation;
    public byte milky_way_hue;
    public byte milky_way_space_warping;
    public byte milky_way_offset;
    public byte renderer_alternative_filtering_mode;
    public byte visualizer_frequency;
    public byte visualizer_sample_rate;
    public byte visualizer_effect_strength;
    public byte visualizer_amplifier;
    public byte visualizer_damping_rate;
    public byte controls_touch_drag_sensitivity;
    public byte controls_touch_rotate_sensitivity;
    public byte controls_touch_pinch_sensitivity;
    public boolean black_hole_linear_filtering;
    public boolean milky_way_linear_filtering;
    public boolean black_hole_artificial_background;
    public boolean milky_way_adjusted_warping;
    public boolean renderer_linear_filtering;
    public boolean controls_free_rotation;
    public boolean controls_triple_touch_to_freeze;
    public boolean controls_touch_drag_inverted;
    public boolean renderer_allow_heavy_functions;
    public boolean renderer_three_dimensional;
    public boolean renderer_alternative_filtering;
    public boolean renderer_debug;
    public boolean renderer_debug_render;
    public boolean renderer_fast_functions_only;
    public boolean black_hole_artificial_background_mix;
    public boolean visualizer_enabled;
    public boolean visualizer_high_quality;
    public boolean visualizer_multi_sampling;

    public Settings(Context ct, boolean back){
        loadSettings(ct, back);
    }
    /**
     * Can be called again on an existing instance; each call restarts from the defaults, so
     * nothing from an earlier load carries over.
     */
    public void loadSettings(Context ct, boolean background){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(ct);
        // Defaults must come first, because each field's current value is the fallback handed to
        // getBoolean or getInt for keys never stored.
        loadDefaultSettings(true, background);

        for (Field field: getClass().getDeclaredFields()) {
            if(field.getType() == boolean.class){
                try {
                    field.setBoolean(this, sp.getBoolean(field.getName(), field.getBoolean(this)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            else{
                try {
                    // The stored int is narrowed to byte: 0–127 survive unchanged, but a stored
                    // 200 would become -56.
                    field.setByte(this, (byte) sp.getInt(field.getName(), field.getByte(this)));
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }
        // This pass runs after reading so that, outside background mode, its fixed values win over
        // anything stored.
        loadDefaultSettings(false, background);
    }
    /**
     * ff selects the pass: true assigns a default to every field, false applies only the
     * non-background overrides and does nothing when background is true.
     */
    private void loadDefaultSettings(boolean ff, boolean background){
        if(ff){

            visualizer_enabled = true;

            controls_touch_drag_sensitivity = 50;
            controls_touch_rotate_sensitivity = 50;
            controls_touch_pinch_sensitivity = 50;

            controls_free_rotation = true;
            controls_triple_touch_to_freeze = true;
            controls_touch_drag_inverted = false;

            renderer_allow_heavy_functions = true;
            renderer_linear_filtering = true;
            renderer_three_dimensional = false;
            renderer_alternative_filtering = false;
            renderer_debug = false;
            renderer_debug_render = false;
            renderer_fast_functions_only = true;

            black_hole_linear_filtering = true;
            black_hole_artificial_background = true;
            black_hole_artificial_background_mix = true;

            milky_way_linear_filtering = true;
            milky_way_adjusted_warping = true;

            visualizer_enabled = true;
            visualizer_high_quality = false;
            visualizer_multi_sampling = true;

            // bytes

            renderer_resolution = 100;
            renderer_field_of_view = 69;
            renderer_alternative_filtering_mode = 27;
            milky_way_quality = 75;

            // black_hole_resolution 45 and the hue/temperature pair 96/13 are the same values the
            // Default quality and Red presets in CustomPreferenceFragment write.
            black_hole_resolution = 45;
            black_hole_anti_aliasing = 1;
            black_hole_glow = 0;
            black_hole_density = 30;
            black_hole_color_temperature = 13;
            black_hole_hue_change = 96;
            black_hole_layers = 3;
            black_hole_movement_speed = 45;
            black_hole_gravitational_force = 27;
            black_hole_size_scale = 30;
            black_hole_disk_render_accuracy = 0;
            black_hole_accretion_disk_speed = 20;



            milky_way_brightness = 39;
            milky_way_contrast = 69;
            milky_way_saturation = 69;
            milky_way_hue = 0;
            milky_way_space_warping = 25;
            milky_way_offset = 90;

            visualizer_frequency = 0;
            visualizer_sample_rate = 84;
            visualizer_effect_strength = 50;
            visualizer_amplifier = 50;
            visualizer_damping_rate = 75;


        }
        else{
            // Outside background mode these fields ignore what was stored. milky_way_quality is
            // only capped, so a stored 100 becomes 75.
            if(!background) {
                milky_way_quality = (byte) Math.min(75, milky_way_quality);

                black_hole_anti_aliasing = 1;
                milky_way_hue = 0;
                milky_way_brightness = 39;
                milky_way_contrast = 69;
                milky_way_saturation = 69;
                visualizer_frequency = 0;

                milky_way_space_warping = 25;
                milky_way_offset = 90;

                renderer_field_of_view = 69;
                renderer_three_dimensional = false;
                renderer_alternative_filtering = false;
                renderer_alternative_filtering_mode = 27;

                controls_free_rotation = true;

                visualizer_high_quality = false;
                visualizer_sample_rate = 84;
                black_hole_glow = 0;
                black_hole_density = 30;

                visualizer_damping_rate = 75;
            }
        }
    }
}
