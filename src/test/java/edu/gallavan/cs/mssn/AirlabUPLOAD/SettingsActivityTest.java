/*
 * Robolectric tests that the settings menu item opens SettingsActivity with every option key, and
 * that stored option values reach the header Start writes to the task log. Only the listed option
 * keys go into the header; other entries in the same preferences stay out.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class SettingsActivityTest {
    @Before
    public void addStorage() {
        ShadowEnvironment.addExternalDir("emulated");
    }

    @Test
    public void menuOpensSettingsWithAnEntryForEachOption() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        shadowOf(activity).clickMenuItem(R.id.settings);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SettingsActivity.class.getName(), started.getComponent().getClassName());

        // The started intent is passed on, so the activity is built exactly as the menu launched
        // it.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started).setup().get();
        // findPreference returns null for a key missing from the screen, and the assertion then
        // fails with that key's name.
        for (String key : new String[]{"option_taskapp_name", "option_taskapp_version", "option_application",
                "option_application_name", "option_taskround_name", "option_env_season", "option_env_weather",
                "option_drone_mode", "option_drone_target_area", "option_flight_route", "option_drone_height",
                "option_drone_angle", "option_drone_location", "option_location_min_interval"})
            assertNotNull(key, settings.findPreference(key));
    }

    @Test
    public void savedListedOptionsGoIntoNextSessionHeader() throws Exception {
        // These values are written to the default preferences before launch so Start's header sees
        // them, and option_not_listed checks that unknown keys stay out.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("option_drone_mode", "manual")
                .putString("option_env_weather", "sunny")
                .putString("option_not_listed", "hidden").commit();
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.findViewById(R.id.button).performClick();

        String log = new String(Files.readAllBytes(activity.fileTaskLog.toPath()));
        // Each option appears as the key, a colon, a space, the value and a newline.
        assertTrue(log, log.contains("option_drone_mode: manual\n"));
        assertTrue(log, log.contains("option_env_weather: sunny\n"));
        assertFalse(log, log.contains("hidden"));
    }
}
