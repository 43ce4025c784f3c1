/*
 * Runs MainActivity under Robolectric and checks the static state it exposes: sensor values,
 * display rotation, requested orientation and the pause flag. Each test launches the activity
 * through the manifest's launcher intent, registering a shadow accelerometer first when readings
 * are needed. The tests then change qualifiers, display rotation or sensor events and read the
 * results back through MainActivity's static members and the "Sudoku" log. Static flags are
 * cleared before each check, so a pass proves the step under test set them.
 */
package com.quabedor.Sudoku.google;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
    private final Context context = RuntimeEnvironment.getApplication();
    private final SensorManager sensorManager = context.getSystemService(SensorManager.class);
    /**
     * A new shadow sensor for each test instance; it only reaches the SensorManager through
     * launchWithAccelerometer.
     */
    private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);

    // Starts MainActivity as the launcher starts it: through the intent that the manifest registers.
    private ActivityController<MainActivity> launch()
    {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(intent, 0);
        // Fails the test if the manifest's launcher entry resolves to another class.
        assertEquals(MainActivity.class.getName(), info.activityInfo.name);
        intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        // setup() runs the whole start-up through resume, so the sensor listener is already
        // registered on return.
        return Robolectric.buildActivity(MainActivity.class, intent).setup();
    }

    private ActivityController<MainActivity> launchWithAccelerometer()
    {
        // Must come before launch: the activity registers its listener while resuming, and a
        // sensor added later would not be picked up.
        shadowOf(sensorManager).addSensor(accelerometer);
        return launch();
    }

    // The configuration's orientation is set first: the qualifier moves the rotation too.
    private static void turn(String orientation, int rotation)
    {
        RuntimeEnvironment.setQualifiers("+" + orientation);
        shadowOf(MainActivity.mDisplay).setRotation(rotation);
    }

    private void sendReading(float x, float y, float z)
    {
        // The timestamp is fixed because the tests only read the values.
        shadowOf(sensorManager).sendSensorEventToListeners(SensorEventBuilder
                .newBuilder(accelerometer, new float[] {x, y, z}).setTimestamp(1).build());
    }

    private static List<String> logs()
    {
        // Keeps only the message text, so tests can match whole log strings.
        return ShadowLog.getLogsForTag("Sudoku").stream().map(log -> log.msg).collect(Collectors.toList());
    }

    @Test
    public void launchesAsLauncherActivity()
    {
        ActivityController<MainActivity> controller = launchWithAccelerometer();
        MainActivity activity = controller.get();

        assertSame(activity, MainActivity.Instance);
        assertNotEquals(0, activity.getWindow().getAttributes().flags
                & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(shadowOf(sensorManager).hasListener(activity, accelerometer));
        controller.pause();
        // Pausing must unregister the listener for every sensor, not just the accelerometer.
        assertFalse(shadowOf(sensorManager).hasListener(activity));
        controller.resume();
        assertTrue(shadowOf(sensorManager).hasListener(activity, accelerometer));
        controller.pause().stop();
        assertTrue(logs().contains("MainActivity - ON Stop"));
    }

    @Test
    public void noAccelerometerMeansNoListener()
    {
        MainActivity activity = launch().get();
        assertFalse(shadowOf(sensorManager).hasListener(activity));
    }

    @Test
    public void readingsAreRemappedToTheDisplayRotation()
    {
        launchWithAccelerometer();
        float[][] expected = {{2, -5, 9.8f}, {-5, -2, 9.8f}, {-2, 5, 9.8f}, {5, 2, 9.8f}};
        // For the reading (2, 5, 9.8), rotation 0 keeps (x, y), 1 gives (-y, -x), 2 gives (-x, y)
        // and 3 gives (y, x). z is never changed.
        for (int rotation = Surface.ROTATION_0; rotation <= Surface.ROTATION_270; rotation++) {
            shadowOf(MainActivity.mDisplay).setRotation(rotation);
            // Cleared first, so the check below proves this reading set the flag again.
            MainActivity.setSensor(false);
            sendReading(2, 5, 9.8f);
            assertTrue(MainActivity.getSensor());
            // A delta of 0 demands exact values, which hold because the remap only swaps and
            // negates.
            assertArrayEquals("rotation " + rotation, expected[rotation], new float[] {
                    MainActivity.getAcceloX(), MainActivity.getAcceloY(), MainActivity.getAcceloZ()}, 0);
        }
        MainActivity.setSensor(false);
        assertFalse(MainActivity.getSensor());
    }

    @Test
    public void rotationAndNaturalOrientation()
    {
        launch();
        turn("port", Surface.ROTATION_180);
        // getRot returns the raw rotation constant as a float: ROTATION_180 is 2.
        assertEquals(2f, MainActivity.getRot(), 0);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, MainActivity.getDeviceDefaultOrientation());
        turn("port", Surface.ROTATION_90);
        // A portrait configuration at a quarter turn means the device's natural orientation is
        // landscape.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, MainActivity.getDeviceDefaultOrientation());
    }

    @Test
    public void autoOrientationLocksToTheCurrentRotation()
    {
        MainActivity activity = launch().get();
        // {rotation, orientation requested and returned on a natural portrait, then landscape device}
        int[][] cases = {{0, 1, 0}, {1, 0, 9}, {2, 9, 8}, {3, 8, 1}};
        for (int[] c : cases) {
            for (int natural = 0; natural < 2; natural++) {
                // On a natural-portrait device even rotations show portrait, and on a
                // natural-landscape device they show landscape. For example, rotation 1 on a
                // portrait device gives "land" and expects 0.
                turn((c[0] % 2 == 0) == (natural == 0) ? "port" : "land", c[0]);
                // Reset each time, so the next check proves the call itself set the request.
                activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                String name = (natural == 0 ? "portrait" : "landscape") + " device, rotation " + c[0];
                assertEquals(name, c[1 + natural], MainActivity.setAutoOrientationEnabled(true));
                assertEquals(name, c[1 + natural], activity.getRequestedOrientation());
            }
        }
        // Disabling auto orientation requests USER, whatever the rotation.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, MainActivity.setAutoOrientationEnabled(false));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_USER, activity.getRequestedOrientation());
    }

    @Test
    public void orientationLockRequestsTheValue()
    {
        MainActivity activity = launch().get();
        MainActivity.setOrientationLocked(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE, activity.getRequestedOrientation());
    }

    @Test
    public void pausingSetsTheFlagUntilReset()
    {
        ActivityController<MainActivity> controller = launch();
        // Cleared first, so the assertion shows that pausing set the flag.
        MainActivity.setOnPauseSave(false);
        controller.pause();
        assertTrue(MainActivity.getOnPauseSave());
        // The flag stays set after the pause until the setter clears it.
        MainActivity.setOnPauseSave(false);
        assertFalse(MainActivity.getOnPauseSave());
    }

    @Test
    public void showThemLogsTheLastReading()
    {
        launchWithAccelerometer();
        // Landscape at rotation 90 means a natural-portrait device, so the log is expected to hold
        // orientation 1, and the reading is remapped to (-5, -2).
        turn("land", Surface.ROTATION_90);
        sendReading(2, 5, 9.8f);
        MainActivity.ShowThem();
        // Passing the full log list as the message shows what was logged when an entry is missing.
        assertTrue(logs().toString(), logs().containsAll(List.of("MainActivity - getRotation : 1",
                "MainActivity - AcceloX : -5.0", "MainActivity - AcceloY : -2.0",
                "MainActivity - AcceloZ : 9.8", "Get Default Orient : 1")));
    }
}
