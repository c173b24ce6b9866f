/*
 * Shows the preference screen defined in R.xml.preferences; the preference framework stores the
 * edits, not this class.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import android.os.Bundle;
import android.preference.PreferenceActivity;

// Edits the session options that MainActivity reads from the default SharedPreferences
public class SettingsActivity extends PreferenceActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.preferences);
    }
}
