/*
 * Robolectric tests of what Stop does with the temporary upload folder named by
 * path_airlab_upload_tmp. setUp finds the outermost folder on that path that doesn't exist yet, so
 * the cleanup deletes only what the test made. The first test fills the folder and checks that
 * non-empty files, even from a subfolder, land flat in the app folder while empty ones stay.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import static org.junit.Assert.*;

import android.os.Environment;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.Comparator;
import java.util.stream.Stream;

@RunWith(RobolectricTestRunner.class)
public class MoveFileTest {
    private File upload;
    private File created;   // the outermost folder of the upload path that the test makes

    @Before
    public void setUp() {
        ShadowEnvironment.addExternalDir("emulated");
        upload = new File(RuntimeEnvironment.getApplication().getString(R.string.path_airlab_upload_tmp));
        created = upload;
        // Climbs until the parent exists. If only the storage root exists and the path is
        // root/a/b, created becomes root/a; if the upload folder already exists, created stays
        // that folder.
        while (!created.getParentFile().exists())
            created = created.getParentFile();
    }

    @After
    public void removeUploadFolder() throws Exception {
        if (created.exists())
            try (Stream<java.nio.file.Path> paths = Files.walk(created.toPath())) {
                // Reverse order lists children before their folders, since File.delete removes a
                // folder only when it is empty.
                paths.sorted(Comparator.reverseOrder()).map(java.nio.file.Path::toFile).forEach(File::delete);
            }
    }

    @Test
    public void stopMovesNonEmptyUploadFilesIntoAppFolder() throws Exception {
        assertTrue(new File(upload, "sub").mkdirs());
        Files.write(new File(upload, "a.txt").toPath(), "alpha".getBytes());
        Files.write(new File(upload, "sub/b.txt").toPath(), "beta".getBytes());
        assertTrue(new File(upload, "empty.txt").createNewFile());

        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // The checks follow the click directly, so the moves must finish within the click handler.
        activity.findViewById(R.id.button2).performClick();

        File appFolder = new File(Environment.getExternalStorageDirectory(), "AirlabUPLOAD");
        assertEquals("alpha", new String(Files.readAllBytes(new File(appFolder, "a.txt").toPath())));
        // b.txt arrives at the top of the app folder, so the subfolder is flattened.
        assertEquals("beta", new String(Files.readAllBytes(new File(appFolder, "b.txt").toPath())));
        assertFalse(new File(upload, "a.txt").exists());
        assertFalse(new File(upload, "sub/b.txt").exists());
        // The zero-length file stays where it was and isn't moved.
        assertTrue(new File(upload, "empty.txt").exists());
        assertFalse(new File(appFolder, "empty.txt").exists());
        assertTrue(activity.findViewById(R.id.button).isEnabled());
        assertFalse(activity.findViewById(R.id.button2).isEnabled());
    }

    @Test
    public void stopWithoutUploadFolderMovesNothing() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        activity.writeToTaskLog("a line\n");
        activity.findViewById(R.id.button2).performClick();
        // The first entry is the line written to the task log, without its newline.
        assertEquals("a line", ShadowLog.getLogsForTag("LogFileContent").get(0).msg);
        // With no upload folder, the log's folder must hold only the log file.
        assertArrayEquals(new File[]{activity.fileTaskLog}, activity.fileTaskLog.getParentFile().listFiles());
    }
}
