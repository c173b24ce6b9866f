/*
 * Robolectric tests of MainActivity's launch, its handling of the permission answer, and the
 * public methods other code calls. Each test first adds a shared storage volume, because launch
 * creates an empty task log named AirlabUPLOAD_ plus 14 digits in an AirlabUPLOAD folder there.
 * Results are read from views, from the shadow's record of started activities, broadcasts and
 * permission requests, and from files under external storage.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Before
    public void addStorage() {
        ShadowEnvironment.addExternalDir("emulated");   // a device's shared storage volume
    }

    @Test
    public void launchShowsViewsAsksPermissionsAndCreatesEmptyTaskLog() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting the all-files-access op to errored makes launch find that access missing, so it
        // should open the settings screen checked below.
        app.getSystemService(AppOpsManager.class).setMode(AppOpsManager.OPSTR_MANAGE_EXTERNAL_STORAGE,
                app.getApplicationInfo().uid, app.getPackageName(), AppOpsManager.MODE_ERRORED);
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertNotNull(activity.findViewById(R.id.button));
        assertNotNull(activity.findViewById(R.id.button2));
        assertNotNull(activity.findViewById(R.id.textviewMain));

        // The last permission request must include fine location; other permissions may be asked
        // along with it.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertTrue(Arrays.asList(request.requestedPermissions).contains(Manifest.permission.ACCESS_FINE_LOCATION));
        assertEquals(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION,
                shadowOf(activity).getNextStartedActivity().getAction());

        // The app folder must hold exactly one file: the empty log for this launch.
        File[] logs = new File(Environment.getExternalStorageDirectory(), "AirlabUPLOAD").listFiles();
        assertEquals(1, logs.length);
        assertTrue(logs[0].getName().matches("AirlabUPLOAD_\\d{14}\\.txt"));
        assertEquals(0, logs[0].length());
    }

    @Test
    public void permissionAnswerShowsGrantOrDenial() {
        String[] asked = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE};
        MainActivity granted = Robolectric.setupActivity(MainActivity.class);
        // Both cases use the same request code and permissions, so only the result array differs;
        // one denied entry among the grants switches to the denial text.
        granted.onRequestPermissionsResult(19, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        TextView message = granted.findViewById(R.id.textviewMain);
        // On grant the message view is also made scrollable, while on denial its text is replaced
        // and no movement method is set.
        assertEquals("App Permission Granted.\n", message.getText().toString());
        assertTrue(message.getMovementMethod() instanceof ScrollingMovementMethod);

        MainActivity denied = Robolectric.setupActivity(MainActivity.class);
        denied.onRequestPermissionsResult(19, asked,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        message = denied.findViewById(R.id.textviewMain);
        assertEquals("\nPermission Denied.\nPlease go to settings to grant permission for this App and restart.\n",
                message.getText().toString());
        assertNull(message.getMovementMethod());
    }

    @Test
    public void publicCalls() throws Exception {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        File ext = Environment.getExternalStorageDirectory();

        File zeros = new File(ext, "zeros.bin");
        // 3 KB means 3 × 1024 bytes, all zero, as the array comparison shows.
        assertTrue(activity.createFile(zeros.getPath(), 3, MainActivity.FileUnit.KB));
        assertArrayEquals(new byte[3 * 1024], Files.readAllBytes(zeros.toPath()));

        // With no device_id.txt in the storage root, the list is empty rather than null. Once the
        // file is written, each line becomes one entry without its newline.
        assertTrue(activity.readFileData().isEmpty());
        Files.write(new File(ext, "device_id.txt").toPath(), "drone-1\ndrone-2\n".getBytes());
        assertEquals(Arrays.asList("drone-1", "drone-2"), activity.readFileData());

        // The brackets and quotes are dropped but the space after each comma is kept: ["a", "b"]
        // gives "a" and " b".
        assertArrayEquals(new String[]{"a", " b"}, activity.string2StringArray("[\"a\", \"b\"]"));

        // The launch log was empty, so the file must hold exactly the text written, with no
        // newline added.
        activity.writeToTaskLog("x\ty");
        assertEquals("x\ty", new String(Files.readAllBytes(activity.fileTaskLog.toPath())));

        // The message goes out as a broadcast carrying the CustomMsg extra for receivers of that
        // action.
        activity.request_to_insert_custom_msg("hello");
        Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0);
        assertEquals("edu.gallavan.cs.mssn.AirlabUPLOAD.MainService.InsertCustomMsg", sent.getAction());
        assertEquals("hello", sent.getStringExtra("CustomMsg"));

        // The handlers are called directly with a null view, and each call swaps which button is
        // enabled.
        activity.buttonStartOnClick(null);
        assertFalse(activity.findViewById(R.id.button).isEnabled());
        assertTrue(activity.findViewById(R.id.button2).isEnabled());
        activity.buttonStopOnClick(null);
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        assertFalse(activity.findViewById(R.id.button2).isEnabled());
    }
}
