/*
 * Wraps a single Files.move with REPLACE_EXISTING, so a file already under the target name is
 * overwritten. execute logs a failure and returns false instead of throwing.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

// Moves one file into a folder under a given name (copying across file systems if need be)
public class MoveFile {
    private final File source;
    private final File destination;

    public MoveFile(File source, File destinationDir, String name) {
        this.source = source;
        // The target is the folder plus the name; the constructor neither checks nor creates the
        // folder.
        this.destination = new File(destinationDir, name);
    }

    public boolean execute() {
        try {
            Files.move(source.toPath(), destination.toPath(), StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (IOException e) {
            Log.e("MoveFile", "Failed to move " + source.getAbsolutePath(), e);
            return false;
        }
    }
}
