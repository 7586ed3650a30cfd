/*
 * Builds the live wallpaper's settings screen in code instead of from XML. onCreatePreferences
 * puts a premium entry and a group of preset buttons at the top, then creates one control per
 * field of Settings by reflection: boolean fields become checkboxes, the rest become 0–100
 * sliders, each keyed by the field name and grouped by the field's name prefix. These keys are the
 * names Settings.loadSettings reads back from the default SharedPreferences, which is also where
 * the preset buttons write through changeSetting. Nested screens open through
 * onPreferenceStartScreen as new instances of this fragment.
 */
package com.fenvatix.blackhole3d.utils;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceDialogFragmentCompat;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;
import androidx.preference.PreferenceScreen;
import androidx.preference.SeekBarPreference;

import com.fenvatix.blackhole3d.MainActivity;

public class CustomPreferenceFragment extends AppPreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener, PreferenceFragmentCompat.OnPreferenceStartScreenCallback {
public static final String FRAGMENT_TAG = "my_preference_fragment";

private Context ct;
public CustomPreferenceFragment(Context ct){
    super();
    this.ct = ct;
}
/**
 * The framework recreates fragments through a public no-argument constructor, so this one must
 * stay; ct is left null on this path.
 */
public CustomPreferenceFragment(){
    super();
}
@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

@Override
public void onDisplayPreferenceDialog(Preference preference) {
    super.onDisplayPreferenceDialog(preference);
}

    /**
     * Opens a nested PreferenceScreen by stacking a fresh instance of this fragment over the
     * activity's content view. The screen's key is passed as ARG_PREFERENCE_ROOT and is also used
     * as the fragment tag and back-stack name, so Back pops exactly this screen. Returning true
     * tells the preference library the navigation is handled.
     */
    @Override
public boolean onPreferenceStartScreen(PreferenceFragmentCompat caller, PreferenceScreen pref) {
    FragmentManager fragmentManager = caller.getActivity().getSupportFragmentManager();
    FragmentTransaction transaction = fragmentManager.beginTransaction();
    PreferenceFragmentCompat newPreference = new CustomPreferenceFragment(getContext());

    Bundle bundle = new Bundle();
    bundle.putString(PreferenceFragmentCompat.ARG_PREFERENCE_ROOT, pref.getKey());

    newPreference.setArguments(bundle);

    // add rather than replace leaves the calling fragment in place underneath the new one.
    transaction.add(android.R.id.content, newPreference, pref.getKey());
    transaction.addToBackStack(pref.getKey());

    transaction.commit();
    return true;
}

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        PreferenceScreen screen = getPreferenceManager().createPreferenceScreen(getContext());

        {
            // No click listener is set, so a tap falls through to the intent below and starts
            // MainActivity.
            Preference preference = new Preference(getContext());
            preference.setTitle("Buy premium");
            preference.setSummary("Press this button to unlock the full functionality of this Live wallpaper!");
            Intent intent = new Intent(getContext(), MainActivity.class);
            preference.setIntent(intent);
            screen.addPreference(preference);
        }
{
        PreferenceCategory category = new PreferenceCategory(getContext());
        category.setTitle("Load presets");
        screen.addPreference(category);
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("Blue accretion disk");
        preference.setSummary("Press here to set the accretion disk color to blue");
        // Each preset writes its values straight to SharedPreferences with changeSetting;
        // returning true marks the click as handled.
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("Blue preset applied", Toast.LENGTH_LONG);
                changeSetting("black_hole_hue_change", 51);
                changeSetting("black_hole_color_temperature", 33);
                return true;
            }
        });
        category.addPreference(preference);
    }
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("Red accretion disk");
        preference.setSummary("Press here to set the accretion disk color to red");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("Red preset applied", Toast.LENGTH_LONG);
                // These two values equal the defaults in Settings.loadDefaultSettings, so the red
                // preset restores the default disk colour.
                changeSetting("black_hole_hue_change", 96);
                changeSetting("black_hole_color_temperature", 13);
                return true;
            }
        });
        category.addPreference(preference);
    }
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("Low quality");
        preference.setSummary("Press here to set black hole to low quality");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("LQ preset applied", Toast.LENGTH_LONG);
                // Quality presets only touch black_hole_resolution: 25 here, then 45 (the Settings
                // default), 70 and 100, all inside the 0–100 slider range and below the byte limit
                // of 127 that Settings casts to.
                changeSetting("black_hole_resolution", 25);
                return true;
            }
        });
        category.addPreference(preference);
    }
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("Default quality");
        preference.setSummary("Press here to set black hole to default quality");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("DQ preset applied", Toast.LENGTH_LONG);
                changeSetting("black_hole_resolution", 45);
                return true;
            }
        });
        category.addPreference(preference);
    }
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("Medium quality");
        preference.setSummary("Press here to set black hole to medium quality");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("MQ preset applied", Toast.LENGTH_LONG);
                changeSetting("black_hole_resolution", 70);
                return true;
            }
        });
        category.addPreference(preference);
    }
    {
        Preference preference = new Preference(getContext());
        preference.setTitle("High quality");
        preference.setSummary("Press here to set black hole to high quality");
        preference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
            @Override
            public boolean onPreferenceClick(Preference preference) {
                toaster("HQ preset applied", Toast.LENGTH_LONG);
                changeSetting("black_hole_resolution", 100);
                return true;
            }
        });
        category.addPreference(preference);
    }
}
    // Passing true as the background flag skips the forced values in Settings.loadDefaultSettings,
    // so each control starts from its stored value, or from the default when nothing is stored.
    Settings temp_set = new Settings(getContext(), true);
    // fieldCount is the count of all declared fields of Settings. Each one must be a boolean or a
    // byte, because every non-boolean field is read with getByte.
    int fieldCount = temp_set.getClass().getDeclaredFields().length;
    String[] fields = new String[fieldCount];
    // A field gets a control only if its formatted name starts with one of these titles; a field
    // with any other prefix is not listed anywhere.
    String[] categories = {"Black hole", "Milky way", "Renderer", "Controls", "Visualizer"};
    for (int i = 0; i < fieldCount; i++) {
        fields[i] = temp_set.getClass().getDeclaredFields()[i].getName();
    }
    // Fields land in each category in the order getDeclaredFields returns them, which Java does
    // not specify.
    for (String category_name : categories) {
        // Create the category
        PreferenceCategory category = new PreferenceCategory(getContext());
        category.setTitle(category_name);
        screen.addPreference(category);
        for (String field : fields) {
            // replace _ with space
            String name = field.replace("_", " ");

            // capitalize the first letter
            String firstLetter = name.substring(0, 1).toUpperCase();
            name = firstLetter + name.substring(1);
            // Example: black_hole_resolution becomes "Black hole resolution", matches the "Black
            // hole" category, and after the category name and its trailing space are stripped and
            // the first letter is raised it is titled "Resolution".
            if (name.startsWith(category_name)) {
                try {
                    if (temp_set.getClass().getDeclaredField(field).getType() == boolean.class) {
                        CheckBoxPreference preference = new CheckBoxPreference(getContext());
                        name = name.replace(category_name + " ", "");
                        firstLetter = name.substring(0, 1).toUpperCase();
                        name = firstLetter + name.substring(1);
                        preference.setTitle(name);
                        // The field name becomes the preference key, which is what
                        // Settings.loadSettings looks up, so renaming a field also renames its
                        // stored key and leaves the old value behind.
                        preference.setKey(field);
                        try {
                            preference.setChecked(temp_set.getClass().getDeclaredField(field).getBoolean(temp_set));
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        category.addPreference(preference);
                    } else {
                        SeekBarPreference preference = new SeekBarPreference(getContext());
                        name = name.replace(category_name + " ", "");
                        firstLetter = name.substring(0, 1).toUpperCase();
                        name = firstLetter + name.substring(1);
                        preference.setTitle(name);
                        // 0–100 fits inside a byte; a stored value above 127 would wrap when
                        // Settings casts it back.
                        preference.setMin(0);
                        preference.setMax(100);
                        preference.setKey(field);
                        // Refreshes the summary when the user moves the slider; returning true
                        // lets the new value be stored. newValue arrives as an Integer and is
                        // parsed back from its string form.
                        preference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                            @Override
                            public boolean onPreferenceChange(Preference preference, Object newValue) {
                                preference.setSummary("Value: " + String.format("%d", Integer.valueOf(String.valueOf(newValue))));
                                return true;
                            }
                        });
                        try {
                            // setValue clamps to the 0–100 range and does not invoke the change
                            // listener above, hence the separate initial summary below.
                            preference.setValue(temp_set.getClass().getDeclaredField(field).getByte(temp_set));
                            try {
                                preference.setSummary("Value: " + String.format("%d", temp_set.getClass().getDeclaredField(field).getByte(temp_set)));
                            } catch (IllegalAccessException e) {
                                e.printStackTrace();
                            }
                        } catch (IllegalAccessException e) {
                            e.printStackTrace();
                        }
                        category.addPreference(preference);
                    }
                } catch (NoSuchFieldException e) {
                    // field names are taken from the class itself, so this is skipped silently
                }
            }
        }
    }
// Installs the freshly built tree as this fragment's screen.
setPreferenceScreen(screen);
}

public static class DialogPrefFragCompat extends PreferenceDialogFragmentCompat {

    /**
     * The key goes into the arguments under ARG_KEY, where the library looks up the preference the
     * dialog belongs to, and the arguments survive fragment recreation.
     */
    public static DialogPrefFragCompat newInstance(String key) {
        DialogPrefFragCompat returnFragment = new DialogPrefFragCompat();
        Bundle args = new Bundle(1);
        args.putString(ARG_KEY, key);
        returnFragment.setArguments(args);
        return returnFragment;
    }
    @Override
    public void onDialogClosed(boolean positiveResult) {
    }

}
/**
 * Shows a toast from any thread by posting to the activity's UI thread; the context is read on the
 * calling thread before posting.
 */
public void toaster(final String text, final int duration){

    final Context appContext = getContext();
    getActivity().runOnUiThread(new Runnable() {
        public void run(){
            Toast toast = Toast.makeText(appContext, text, duration);
            toast.show();
        }
    });
}

public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
}

    /**
     * The callback solicited by the Fragment Manager to get a reference to the fragment
     */
@Override
public Fragment getCallbackFragment() {
    return this;
    }

    public void changeSetting(String key, boolean value){
        // Both overloads write to the default SharedPreferences; apply updates the in-memory
        // values at once and writes to disk in the background without reporting a result.
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }
    public void changeSetting(String key, int value){
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = sp.edit();
        editor.putInt(key, value);
        editor.apply();
    }
}
