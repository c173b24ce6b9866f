/*
 * An Android activity that records a task log on external storage during Start/Stop sessions. Each
 * activity creation makes a new timestamped text file in a folder named after the app. Start
 * appends a session header with preference values, then binds LocationService so
 * MyLocationListener can append location lines to that same file. Stop removes location updates,
 * unbinds, moves non-empty files from a temp directory into the app folder and dumps the log to
 * Logcat. Every writer reopens fileTaskLog in append mode, so all of them depend on onCreate
 * having set it first.
 */
package edu.gallavan.cs.mssn.AirlabUPLOAD;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class MainActivity extends AppCompatActivity {
    /**
     * Request code passed to requestPermissions; onRequestPermissionsResult reacts only to this
     * code.
     */
    private static final int MULTIPLE_PERMISSION_REQUEST = 19;

    /**
     * Pool sizes derive from the core count: with 4 cores the core size is 5 and the maximum is 9.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    private static final int CORE_POOL_SIZE = CPU_COUNT + 1;
    private static final int MAXIMUM_POOL_SIZE = CPU_COUNT * 2 + 1;
    // file to write Task's logs (status, image name)
    File fileTaskLog;

    //
    private LocationService locationService;            // variable for location monitoring service
    /**
     * Rebuilt on each startLocationService call; it stays non-null after unbinding, so
     * serviceisBound decides whether unbindService may be called.
     */
    private ServiceConnection serviceConnection;        // made after the service connection is established
    /**
     * Holds bindService's return value; stopLocationService clears it after unbinding so a second
     * stop does not unbind again.
     */
    private boolean serviceisBound = false;
    /**
     * Minimum time between location updates in milliseconds, as requestLocationUpdates takes it,
     * read from preferences on each start.
     */
    private int iLocationMinInterval;
    /**
     * One listener is registered with both providers, so a single removeUpdates call detaches it
     * from both.
     */
    private MyLocationListener listener;
    private Button startButton;
    private Button stopButton;
    /**
     * With a LinkedBlockingQueue of capacity 100000, threads beyond the core size start only once
     * that queue is full; when queue and maximum threads are both exhausted, CallerRunsPolicy runs
     * the task on the submitting thread, and idle extra threads end after 30 seconds.
     */
    public ThreadPoolExecutor THREAD_POOL_EXECUTOR =
            new ThreadPoolExecutor(CORE_POOL_SIZE, MAXIMUM_POOL_SIZE, 30,
                    TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(100000),
                    new ThreadPoolExecutor.CallerRunsPolicy());

    /**
     * Counts session headers written by initializeLogFile.
     */
    int taskIndex = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        startButton = findViewById(R.id.button);
        stopButton = findViewById(R.id.button2);

        Log.v("MAXIMUM_POOL_SIZE", Integer.toString(MAXIMUM_POOL_SIZE));

        // Permission requests are asynchronous, so the log file below is created before the user
        // answers; on a fresh install storage access may not yet be granted here.
        askForPermissions();

        // create task log file
        File path = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));
        // Same folder that moveFilesFromTmpToExternal and addCapturedImagesToLog use as their
        // destination.
        if (!path.exists())
            path.mkdirs();
        // 14-digit timestamp in the device's default time zone, unlike the GMT times written
        // inside the file.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String currentDateandTime = sdf.format(new Date());

        // Name is "<app_name>_<14 digits>.txt", so every activity creation starts a separate log
        // file.
        fileTaskLog = new File(path, getString(R.string.app_name) + "_" + currentDateandTime + ".txt");
        try {
            Log.i("AIRLAB", "create successful");
            // An IOException here is only printed; later appends then try to open the file again
            // and log their own errors.
            fileTaskLog.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The buttons start and stop a session through these lambdas; the button pair is toggled
        // so only one action is enabled at a time.
        startButton.setOnClickListener(view -> startFakeLogGeneration());
        stopButton.setOnClickListener(view -> stopFakeLogGeneration());
    }

    // load options_menu.xml
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        Log.i(getString(R.string.app_name), "MainActivity onDestroy().");

        // Before teardown the whole log is echoed line by line to Logcat under the TaskLogContent
        // tag.
        Log.i("AIRLAB", "Log file path: " + fileTaskLog.getAbsolutePath());

        // Read and print log file contents
        try (BufferedReader reader = new BufferedReader(new FileReader(fileTaskLog))) {
            String line;
            while ((line = reader.readLine()) != null) {
                Log.i("TaskLogContent", line); // Log each line of the file
            }
        } catch (IOException e) {
            Log.e("AIRLAB", "Error reading log file: " + e.getMessage());
        }
        // stopLocationService then removes updates and unbinds if a session is still running, so
        // no location lines are written after destruction.
        super.onDestroy();

        // stop background location service
        stopLocationService();
    }

    /**
     * Both branches request the same runtime permissions; on Android 11 and above it also opens
     * the all-files access settings screen, since storage permissions alone no longer grant broad
     * external storage access there.
     */
    private void askForPermissions() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // For Android 11 and above
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.INTERNET,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.CHANGE_WIFI_STATE,
                            android.Manifest.permission.READ_PHONE_STATE},
                    MULTIPLE_PERMISSION_REQUEST);

            // The settings screen is shown only while the app is not yet an external storage
            // manager, so it stops appearing once the user grants it.
            if (!Environment.isExternalStorageManager()) {
                Intent intent = new Intent(Settings.ACTION_MANAGE_APP_ALL_FILES_ACCESS_PERMISSION);
                intent.setData(Uri.parse("package:" + getPackageName()));
                startActivity(intent);
            }

        } else {
            // For Android 10 and below
            ActivityCompat.requestPermissions(MainActivity.this,
                    new String[]{android.Manifest.permission.READ_EXTERNAL_STORAGE,
                            android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            android.Manifest.permission.INTERNET,
                            android.Manifest.permission.ACCESS_FINE_LOCATION,
                            android.Manifest.permission.ACCESS_COARSE_LOCATION,
                            android.Manifest.permission.CHANGE_WIFI_STATE,
                            android.Manifest.permission.READ_PHONE_STATE},
                    MULTIPLE_PERMISSION_REQUEST);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case MULTIPLE_PERMISSION_REQUEST:
                // A single denied entry shows the denial message; an empty result array counts as
                // granted because hasAllPermissionsGranted finds nothing denied.
                if (hasAllPermissionsGranted(grantResults)) {
                    // proceed
                    TextView myTextView = findViewById(R.id.textviewMain);
                    // Scrolling is enabled only in the granted branch; addMessage scrolls the view
                    // itself either way.
                    myTextView.setMovementMethod(new ScrollingMovementMethod());
                    addMessage(myTextView, "App Permission Granted.\n");
                } else {
                    TextView myTextView = findViewById(R.id.textviewMain);
                    addMessage(myTextView, "\nPermission Denied.\nPlease go to settings to grant permission for this App and restart.\n");
                }
        }
    }

    /**
     * Returns false at the first PERMISSION_DENIED entry and true otherwise, including for an
     * empty array.
     */
    private boolean hasAllPermissionsGranted(@NonNull int[] grantResults) {
        for (int grantResult : grantResults) {
            if (grantResult == PackageManager.PERMISSION_DENIED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Session start: write the header first so location lines from the new binding follow it, then
     * disable Start so a second header and binding cannot be made while running.
     */
    private void startFakeLogGeneration() {
        Log.i("MainActivity", "Started  log generation");

        // Append a session header to the task log
        initializeLogFile();
        startLocationService();

        startButton.setEnabled(false);
        stopButton.setEnabled(true);
    }
    private void initializeLogFile() {
        // Seconds since the epoch by integer division, e.g. 1,234,567 ms becomes 1,234.
        long unixTime = System.currentTimeMillis() / 1000;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        // The readable header time is formatted in GMT, matching the GMT timestamps of location
        // lines.
        sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
        String currentDateandTime = sdf.format(new Date());
        taskIndex++;

        // Append mode keeps earlier sessions in the same file; each session adds its own header.
        try (FileOutputStream fos = new FileOutputStream(fileTaskLog, true);
             OutputStreamWriter myOutWriter = new OutputStreamWriter(fos)) {

            // Write header comments
            myOutWriter.append("Time: ").append(String.valueOf(unixTime))
                    .append(" (").append(currentDateandTime).append(")\n");

            // Optional additional metadata
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
            // All stored preferences are read and then filtered, so keys absent from preferences
            // are simply not written.
            Map<String, ?> allEntries = sharedPreferences.getAll();

            // List of keys you want to pick up from SharedPreferences
            List<String> relevantKeys = Arrays.asList(
                    "option_taskapp_name",
                    "option_taskapp_version",
                    "option_application",
                    "option_application_name",
                    "option_taskround_name",
                    "option_env_season",
                    "option_env_weather",
                    "option_drone_mode",
                    "option_drone_target_area",
                    "option_flight_route",
                    "option_drone_height",
                    "option_drone_angle",
                    "option_drone_location"
            );

            // Write relevant preferences
            for (Map.Entry<String, ?> entry : allEntries.entrySet()) {
                // Lines come out in the iteration order of the map from getAll, not in the order
                // of relevantKeys.
                if (relevantKeys.contains(entry.getKey())) {
                    myOutWriter.append(entry.getKey())
                            .append(": ")
                            .append(String.valueOf(entry.getValue()))
                            .append("\n");
                }
            }

            // Separator ends the header; location records for this session are appended after it.
            myOutWriter.append("--------------------------------\n");
            Log.i("MainActivity", "Log file initialized at: " + fileTaskLog.getAbsolutePath());

        } catch (IOException e) {
            // A write failure only logs a warning; the session still starts and location lines are
            // still attempted.
            Log.w("MainActivity", "init log error");
        }
    }

    /**
     * Stop order matters: updates are removed and the service unbound before files are moved, so
     * no new location line is appended while the log is being dumped.
     */
    private void stopFakeLogGeneration() {
        Log.i("MainActivity", "Stopped fake log generation");

        startButton.setEnabled(true);
        stopButton.setEnabled(false);
        stopLocationService();

        moveFilesFromTmpToExternal();
        // Read and log the contents of the log file
        if (fileTaskLog != null && fileTaskLog.exists()) {
            Log.i("MainActivity", "Log File Name: " + fileTaskLog.getName());
            Log.i("MainActivity", "Log File Location: " + fileTaskLog.getAbsolutePath());

            try (BufferedReader reader = new BufferedReader(new FileReader(fileTaskLog))) {
                Log.i("MainActivity", "Log File Content:");
                String line;
                while ((line = reader.readLine()) != null) {
                    Log.i("LogFileContent", line);
                }
            } catch (IOException e) {
                Log.e("MainActivity", "Error reading log file", e);
            }
        } else {
            Log.w("MainActivity", "Log file does not exist or is not initialized");
        }

    }

    /**
     * Source path comes from a string resource; the destination is the same app folder that holds
     * the task log.
     */
    private void moveFilesFromTmpToExternal(){
        // Define source and destination directories
        File sourceDir = new File(getString(R.string.path_airlab_upload_tmp));
        File destinationDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

        Log.i("image", "sourceDir: " + sourceDir.getAbsolutePath());

        // Check if source directory exists
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            // Ensure destination directory exists
            if (!destinationDir.exists()) {
                boolean created = destinationDir.mkdirs();
                if (!created) {
                    Log.e("MainActivity", "Failed to create destination directory: " + destinationDir.getAbsolutePath());
                    // If the destination cannot be created, nothing is moved and the temp files
                    // stay where they are.
                    return;
                }
            }
            moveInto(sourceDir, destinationDir);
        } else {
            Log.w("MainActivity", "Source directory does not exist: " + sourceDir.getAbsolutePath());
        }
    }

    // Recursively move all non-empty files under dir into dest
    void moveInto(File dir, File dest){
        if(!dir.exists())
            return;
        // listFiles returns null for an unreadable directory; the loop condition then runs zero
        // times.
        File [] files = dir.listFiles();

        for(int i=0;files!=null && i<files.length;i++){
            File current = files[i];
            if(files[i].isDirectory())
                moveInto(current, dest);
            else{
                // Zero-length files are logged and left in place rather than moved.
                if(current.length() == 0) {
                    Log.i("MILab", "Find and ignore an empty file: " + current.getAbsolutePath());
                    continue;
                }
                Log.i("MILab", "Find " + current.getAbsolutePath() + ", move into " + dest.getAbsolutePath());
                // MoveFile.execute reports success as a boolean; the target path below is rebuilt
                // only for the log message.
                MoveFile myMoveFile = new MoveFile(current, dest, current.getName());
                if (myMoveFile.execute()) {
                    File newFile = new File(dest, current.getName());
                    Log.i("MILab: MoveTaskLogs", "Move a new log file to: " + newFile.getAbsolutePath() + " successfully");
                } else
                    Log.i("MILab: MoveTaskLogs", "Failed to move a new file.");
            }
        }
    }

    /**
     * Appends one line, adding the newline itself; try-with-resources closes writer and stream
     * even when append fails.
     */
    private void writeFakeLogData(String data) {
        try (FileOutputStream fos = new FileOutputStream(fileTaskLog, true);
             OutputStreamWriter writer = new OutputStreamWriter(fos)) {
            writer.append(data).append("\n");
        } catch (IOException e) {
            Log.e("MainActivity", "Error writing to log file", e);
        }
    }

    // TextView object to show real-time application activities
    private void addMessage(TextView mTextView, String msg){
        // Text is appended first, then the view is scrolled so its last line stays visible.
        mTextView.append(msg);
        // Before the first layout pass getLayout is null; the text is still added but no scrolling
        // is done.
        if (mTextView.getLayout() == null) { //in case that mTextView is not ready
            return;
        }
        // Distance from the top of the line after the last one to the view height, e.g. content
        // ending at 900 px in a 600 px view scrolls to 300; shorter content scrolls back to 0.
        final int scrollAmount = mTextView.getLayout().getLineTop(mTextView.getLineCount()) - mTextView.getHeight();
        if (scrollAmount > 0)
            mTextView.scrollTo(0, scrollAmount);
        else
            mTextView.scrollTo(0, 0);
    }


    /**
     * Sends a broadcast with action "<tag>.MainService.InsertCustomMsg" carrying the text in the
     * CustomMsg extra; it reaches any receiver registered for that action.
     */
    void request_to_insert_custom_msg(String strMessage) {
        Intent intent = new Intent();
        intent.setAction(getString(R.string.tag) + ".MainService.InsertCustomMsg");
        intent.putExtra("CustomMsg", strMessage);
        getApplicationContext().sendBroadcast(intent);
    }


    /*
     * (Re)start the background location monitoring service
     */
    void startLocationService () {
        //call background location service (bind)
        Log.d("LocationService", "Starting location service");

        // check the location permission requested at startup
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                && checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            //don't start listeners if no permission
            Log.d("LocationService", "Permissions not granted, returning");
            // Returns only when both fine and coarse location are denied; below API 23 the check
            // is skipped because permissions are granted at install.
            return;
        }

        //read minimum update interval from preferences
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(this);
        // The preference is stored as a string; a non-numeric value makes Integer.valueOf throw
        // NumberFormatException.
        iLocationMinInterval = Integer.valueOf(sharedPref.getString("option_location_min_interval", getString(R.string.default_option_location_min_interval)));

        // Binding is asynchronous: listener and locationService are set only when
        // onServiceConnected runs, so they stay null until then.
        serviceConnection = new ServiceConnection(){
            @Override
            public void onServiceConnected(ComponentName className,
                                           IBinder binder) {
                listener = new MyLocationListener();
                locationService = ((LocationService.LocalBinder) binder).getService();
                // minimum time interval between updates; minimum distance 0 meters
                locationService.locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, iLocationMinInterval, 0, listener);
                // GPS needs precise location; approximate alone gets the network provider only
                if (ActivityCompat.checkSelfPermission(MainActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    locationService.locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, iLocationMinInterval, 0, listener);
            }
            @Override
            public void onServiceDisconnected(ComponentName className) {
            }
        };
        // BIND_AUTO_CREATE creates the service if it is not running; the return value records
        // whether the bind request was accepted.
        serviceisBound = bindService(new Intent(this, LocationService.class),
                serviceConnection,
                Context.BIND_AUTO_CREATE);
        TextView myTextView = findViewById(R.id.textviewMain);
        addMessage(myTextView, "Bind background location Service.\n");
    }

    /**
     * Called both from Stop and from onDestroy; if the service never connected, locationService is
     * null and only the unbind step applies.
     */
    void stopLocationService() {
        // stop collecting location info
        if (locationService != null && locationService.locationManager != null)
            locationService.locationManager.removeUpdates(listener);

        //close location service
        if(serviceConnection != null && serviceisBound){
            unbindService(serviceConnection);
            serviceisBound = false;
            TextView myTextView = findViewById(R.id.textviewMain);
            addMessage(myTextView, "Unbind background location service.\n");
        }
    }

    /**
     * Appends data as given with no added newline, so callers supply their own line endings; the
     * file is opened and closed for every record.
     */
    public void writeToTaskLog(String data) {
        try {
            FileOutputStream fOut = new FileOutputStream(fileTaskLog,true);
            OutputStreamWriter myOutWriter = new OutputStreamWriter(fOut);
            myOutWriter.append(data);
            // Closing the writer flushes and closes fOut too; the following flush and close on the
            // closed FileOutputStream have no effect.
            myOutWriter.close();
            fOut.flush();
            fOut.close();
        } catch (IOException e) {
            Log.e("Exception", "File write failed: " + e.toString());
        }
    }

    // Add captured images to the log file
    private void addCapturedImagesToLog() {
        // Define source and destination directories
        File sourceDir = new File("/storage/emulated/0/Android/data/com.dji.simpleflydji/files/DJI/DJI_ScreenShot/");
        File destinationDir = new File(Environment.getExternalStorageDirectory(), getString(R.string.app_name));

        // debugging test
        File testDir = new File("/storage/emulated/0/Android/data/com.dji.simpleflydji/");

        // testDir is only used to log whether that directory exists, its read and write access and
        // its entries.
        if (!testDir.exists()) {
            Log.e("MainActivity", "Source directory does not exist: " + testDir.getAbsolutePath());
        } else {
            Log.i("MainActivity", "Source directory found: " + testDir.getAbsolutePath());

            // Test file or directory attributes
            Log.i("FileAttributes", "Readable: " + testDir.canRead());
            Log.i("FileAttributes", "Writable: " + testDir.canWrite());

            // Check and list subdirectories
            if (testDir.exists() && testDir.isDirectory()) {
                File[] subDirs = testDir.listFiles();
                if (subDirs != null) {
                    for (File subDir : subDirs) {
                        Log.i("DirectoryCheck", "Subdirectory: " + subDir.getAbsolutePath());
                    }
                } else {
                    Log.e("DirectoryCheck", "No subdirectories found in: " + testDir.getAbsolutePath());
                }
            } else {
                Log.e("DirectoryCheck", "Files directory does not exist.");
            }
        }

        // Check if source directory exists
        if (sourceDir.exists() && sourceDir.isDirectory()) {
            // Ensure destination directory exists
            if (!destinationDir.exists()) {
                destinationDir.mkdirs();
            }

            // List all .png files in the source directory
            File[] imageFiles = sourceDir.listFiles((dir, name) -> name.endsWith(".png"));

            Log.i("AIRLAB-upload","sourceDir: "+sourceDir.getAbsolutePath());
            Log.i("AIRLAB-upload","DestDir: "+destinationDir.getAbsolutePath());
            Log.i("AIRLAB-upload", "imagefiles: "+(imageFiles != null ? imageFiles.length : 0));

            if (imageFiles != null && imageFiles.length > 0) {
                for (File imageFile : imageFiles) {
                    try {
                        // Copy the image to the destination directory
                        File destinationFile = new File(destinationDir, imageFile.getName());
                        // Copy, not move: the source image stays, and an existing file with the
                        // same name in the destination is overwritten.
                        copyFile(imageFile, destinationFile);

                        // Log image details (name and location)
                        Log.i("MainActivity", "Copied image: " + imageFile.getName());
                        Log.i("MainActivity", "Image Location: " + destinationFile.getAbsolutePath());
                    } catch (IOException e) {
                        Log.e("MainActivity", "Error copying image file: " + imageFile.getName(), e);
                    }
                }
            } else {
                Log.i("MainActivity", "No .png files found in source directory");
            }
        } else {
            Log.w("MainActivity", "Source directory does not exist: " + sourceDir.getAbsolutePath());
        }
    }

    // Helper method to copy file
    private void copyFile(File source, File destination) throws IOException {
        try (FileInputStream in = new FileInputStream(source);
             FileOutputStream out = new FileOutputStream(destination)) {

            // Copies in 1 KB chunks until read returns -1 at end of file.
            byte[] buffer = new byte[1024];
            int length;
            while ((length = in.read(buffer)) > 0) {
                out.write(buffer, 0, length);
            }
        }
    }

    /**
     * Inner class so it can reach locationService and writeToTaskLog; it is only registered after
     * the service connects.
     */
    private class MyLocationListener implements LocationListener {
        @Override
        public void onLocationChanged(Location loc) {
            // A fix is written only when locationService.isBetterLocation accepts it against the
            // stored previous fix, which is then replaced by this one.
            if (locationService.isBetterLocation(loc, locationService.previousBestLocation)) {
                // Called when a new location is found
                locationService.previousBestLocation = loc;
                // Append the location data to Task's log file
                DateFormat sdf_now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
                // Record format is "<GMT time with
                // milliseconds>\t[gpsLoc]\tlongitude,latitude,speed,accuracy", and the [gpsLoc]
                // label is used for network fixes as well.
                sdf_now.setTimeZone(TimeZone.getTimeZone("gmt"));
                String currentDateandTime = sdf_now.format(new Date());
                // lon, lat, speed, accuracy
                writeToTaskLog(currentDateandTime+"\t[gpsLoc]\t"+
                        String.valueOf(loc.getLongitude()) +","+
                        String.valueOf(loc.getLatitude()) +","+
                        String.valueOf(loc.getSpeed()) +"," +
                        String.valueOf(loc.getAccuracy()) +"\n");
            }
        }

        /**
         * Shown for any provider, including the network provider, despite the text.
         */
        public void onProviderDisabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Disabled",
                    Toast.LENGTH_SHORT).show();
        }


        public void onProviderEnabled(String provider) {
            Toast.makeText(getApplicationContext(), "Gps Enabled",
                    Toast.LENGTH_SHORT).show();
        }


        /**
         * Empty, so status changes are ignored.
         */
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    //distinguish different options in menu through its id
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            // The settings item opens SettingsActivity; any other item goes to the default
            // handling.
            case R.id.settings:
                Intent intent = new Intent(this, SettingsActivity.class);
                startActivity(intent);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Unit for createFile's length argument; each step multiplies by 1024.
     */
    public enum FileUnit {KB, MB, GB}


    /**
     * Reads device_id.txt at the external storage root one line per entry; a missing file prints
     * the exception and returns an empty list, and a read error keeps the lines read so far.
     */
    public ArrayList<String> readFileData() {
        ArrayList<String> arrayList = new ArrayList<String>();
        File file = new File(Environment.getExternalStorageDirectory(), "device_id.txt");
        try (FileReader fileReader = new FileReader(file);
             BufferedReader bufferedReader = new BufferedReader(fileReader)) {
            String line;
            while((line = bufferedReader.readLine()) != null){
                arrayList.add(line);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return  arrayList;
    }

    /**
     * Removes every '[', ']' and double quote, then splits on commas, e.g. ["a","b"] gives a and
     * b; spaces after commas are kept and an empty string gives one empty element.
     */
    public String[] string2StringArray(String ts) {
        return ts.replace("[", "").replace("]", "").replace("\"", "").split(",");
    }

    /**
     * Only toggles the buttons; unlike the Start listener set in onCreate it writes no header and
     * binds no service.
     */
    public void buttonStartOnClick(View v) {
        //pressing start button
        Log.i(getString(R.string.app_name), "Start onClick()");
        startButton.setEnabled(false);
        stopButton.setEnabled(true);
    }

    /**
     * Only toggles the buttons; no unbinding or file moving happens here.
     */
    public void buttonStopOnClick(View v) {
        //pressing stop button
        Log.i(getString(R.string.app_name), "Stop onClick()");
        startButton.setEnabled(true);
        stopButton.setEnabled(false);
    }

    // fileUnit -> KB, MB, GB
    public boolean createFile(String targetFile, long fileLength, FileUnit fileUnit){
        boolean status;
        switch(fileUnit){
            case KB:
                fileLength = fileLength * 1024;
                break;
            case MB:
                fileLength = fileLength * 1024 * 1024;
                break;
            case GB:
                fileLength = fileLength * 1024 * 1024 * 1024;
                break;
            default:
                break;
        }
        FileOutputStream fos = null;
        try {
            File file = new File(targetFile);
            // createNewFile returns false for an existing file, but status is set to true after
            // writing anyway; FileOutputStream then truncates the existing file.
            status = file.createNewFile();
            long KBSIZE = 1024L;
            long MBSIZE1 = 1024L * 1024L;
            long MBSIZE10 = 10 * 1024L * 1024L;
            // write in chunks of up to 10 MB
            long bbSize = Math.max(fileLength, 1);
            if (fileLength > KBSIZE)
                bbSize = KBSIZE;
            if (fileLength > MBSIZE1)
                bbSize = MBSIZE1;
            if (fileLength > MBSIZE10)
                bbSize = MBSIZE10;
            // A zero length gives chunk 1, div 0 and rem 0, so an empty file is written.
            long div = fileLength / bbSize;
            long rem = fileLength % bbSize;
            fos = new FileOutputStream(file);
            FileChannel channel = fos.getChannel();
            for(int i=0;i<div;i++){
                // ByteBuffer.allocate returns zero-filled buffers, so the file consists entirely
                // of zero bytes.
                ByteBuffer bb = ByteBuffer.allocate((int) bbSize);
                channel.write(bb);
            }
            if(rem != 0){
                ByteBuffer bb = ByteBuffer.allocate((int) rem);
                channel.write(bb);
            }
            // The finally block closes fos again; a second close on FileOutputStream has no
            // effect.
            fos.close();
            status = true;
        } catch (IOException e) {
            // Any IOException, including one from createNewFile, makes the method return false.
            status = false;
            e.printStackTrace();
        } finally {
            if(fos != null){
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return status;
    }
}
