/*
 * Hosts the game in an Android activity that keeps the screen on, reads the accelerometer and lets
 * static methods read tilt and rotation or lock and unlock the screen orientation. onCreate stores
 * the instance and caches the sensor manager, window manager, display and configuration that every
 * static helper reads, so those helpers only work after it has run. Each accelerometer event is
 * remapped from device axes to screen axes for the current display rotation and written into
 * shared static fields. onPause stops the sensor and raises the pause flag, and onResume starts
 * the sensor again.
 */
package com.quabedor.Sudoku.google;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

import org.haxe.lime.GameActivity;

public class MainActivity extends GameActivity implements SensorEventListener
{
   public static GameActivity Instance;
   /**
    * Set to true by onPause; in this file only setOnPauseSave can clear it again.
    */
   public static boolean OnPauseSave = false;
   public static String LogTitle = "MainActivity - ";
   /**
    * Screen-aligned accelerometer components from the latest event; they stay 0 until the first
    * event arrives.
    */
   public static float AcceloX;
   public static float AcceloY;
   public static float AcceloZ;
   public static float mSensorX;
   public static float mSensorY;
   /**
    * Set to true on every accelerometer event and never cleared here, so a caller that wants to
    * see new readings resets it with setSensor(false).
    */
   public static boolean SensorChanged = false;
   /**
    * Null until the first accelerometer event, so ShowThem throws if it is called before one.
    */
   public static float AcceloCoords[];
   public static WindowManager mWindowManager;
   public static Display mDisplay;
   /**
    * Captured once in onCreate and used to tell the device's natural orientation from its current
    * one.
    */
   public static Configuration config;
   public static SensorManager sm;

  
    // Get / Set whether the activity has been paused
    public static boolean getOnPauseSave()
       {
          return OnPauseSave;
       }
     public static void setOnPauseSave( boolean State)
        {
           OnPauseSave = State;
        }
     public static float getAcceloX()
        {
           return AcceloX;
        }
      public static float getAcceloY()
         {
            return AcceloY;
         }
      public static float getAcceloZ()
        {
           return AcceloZ;
        }
      public static float getRot()
        {
           // Returns the Surface rotation constant (0 to 3) widened to float, for example
           // ROTATION_90 gives 1.0.
           return mDisplay.getRotation();
        }
      public static void setSensor( boolean State)
        {
               SensorChanged = State;
        }
      public static boolean getSensor()
        {
           return SensorChanged;
        }
      public static int getDeviceDefaultOrientation()

        {
            // The natural orientation is landscape when an unrotated or half-turned display is
            // landscape, or when a quarter-turned display is portrait. For example, a phone at
            // ROTATION_90 showing landscape gives portrait. Only LANDSCAPE or PORTRAIT is ever
            // returned.
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            if(((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) &&
                    config.orientation == Configuration.ORIENTATION_LANDSCAPE)
                || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) &&
                        config.orientation == Configuration.ORIENTATION_PORTRAIT)) {
                return Configuration.ORIENTATION_LANDSCAPE;
            }
            else return Configuration.ORIENTATION_PORTRAIT;
        }
        /**
         * Writes debug values to the log; it needs onCreate to have run and at least one sensor
         * event.
         */
        public static void ShowThem()
        {
            Log.d("Sudoku", LogTitle + "getRotation : "  + mDisplay.getRotation());
            Log.d("Sudoku", LogTitle + "getOrientation : " + mDisplay.getOrientation());
            Log.d("Sudoku", LogTitle + "AcceloX : " + AcceloCoords[0]);
            Log.d("Sudoku", LogTitle + "AcceloY : " + AcceloCoords[1]);
            Log.d("Sudoku", LogTitle + "AcceloZ : " + AcceloCoords[2]);

            Log.d("Sudoku", "ROTATION_0 : " + Surface.ROTATION_0);
            Log.d("Sudoku", "ROTATION_90 : " + Surface.ROTATION_90);
            Log.d("Sudoku", "ROTATION_180 : " + Surface.ROTATION_180);
            Log.d("Sudoku", "ROTATION_270 : " + Surface.ROTATION_270);
            Log.d("Sudoku", "Get Default Orient : " + getDeviceDefaultOrientation());

        }
      
        // Request the given screen orientation
    public static void setOrientationLocked( int Value )
    {
        Log.d("Sudoku", "LoadLocked, To : " + Value);
        // Value is an ActivityInfo screen orientation constant; Instance must already be set by
        // onCreate.
        Instance.setRequestedOrientation( Value );
    }

    // When enabled, lock to the current rotation, otherwise let the user orientation apply
    // Returns the orientation that was requested
    public static int setAutoOrientationEnabled(boolean enabled) {

        // Branches that lock to plain landscape do not reassign this, so this default is the value
        // they return.
        int sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
        //Lock it to the current rotation
        if(enabled)
        {
            int rotation = mWindowManager.getDefaultDisplay().getRotation();
            Log.d("Sudoku", "LockRotation, curr : " + rotation );
            // On a device whose natural orientation is portrait, rotation 0 maps to portrait, 90
            // to landscape, 180 to reverse portrait and 270 to reverse landscape.
            if( getDeviceDefaultOrientation() == Configuration.ORIENTATION_PORTRAIT || getDeviceDefaultOrientation() == Configuration.ORIENTATION_SQUARE  )
            {
                Log.d("Sudoku", "Default : 1/3");
                if(rotation == Surface.ROTATION_0)
                {
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    Log.d("Sudoku", "LockRotation, To Portrait : 1" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                }
                else if( rotation == Surface.ROTATION_180)
                {
                    Log.d("Sudoku", "LockRotation, To Rev Portrait : 9" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                else if( rotation == Surface.ROTATION_90)
                {
                    Log.d("Sudoku", "LockRotation, To Landscape : 0" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                }
                else if ( rotation == Surface.ROTATION_270)
                {
                    Log.d("Sudoku", "LockRotation, To Rev Landscape : 8" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                else
                {
                    // A rotation outside the four Surface values requests nothing and returns 1.
                    sensorOrientation = 1;
                }
            }
            else if (getDeviceDefaultOrientation() == Configuration.ORIENTATION_UNDEFINED || getDeviceDefaultOrientation() == Configuration.ORIENTATION_LANDSCAPE  )
            {
                if(rotation == Surface.ROTATION_0)
                {
                    Log.d("Sudoku", "LockRotation, To Landscape : 0" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE );
                }
                else if( rotation == Surface.ROTATION_180)
                {
                    Log.d("Sudoku", "LockRotation, To Rev Landscape : 8" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE );
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                }
                else if( rotation == Surface.ROTATION_270)
                {
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    Log.d("Sudoku", "LockRotation, To Portrait : 1" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_PORTRAIT );
                }
                else if ( rotation == Surface.ROTATION_90)
                {
                    Log.d("Sudoku", "LockRotation, To Rev Portrait : 9" );
                    Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT );
                    sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                }
                else
                {
                    sensorOrientation = 1;
                }
            }
            else
            {
                // Any other default orientation requests nothing and returns 1.
                sensorOrientation = 1;
            }
        }
        else
        {
            Log.d("Sudoku", "Unlock Rotation, set to : 2" );
            // USER hands rotation back to the system, following the user's rotation preference.
            Instance.setRequestedOrientation( ActivityInfo.SCREEN_ORIENTATION_USER );
            sensorOrientation = ActivityInfo.SCREEN_ORIENTATION_USER;
        }
        return sensorOrientation;
    }


    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The static orientation helpers call through Instance, so they throw until onCreate has
        // run.
        Instance = this;
        Log.d("Sudoku", LogTitle + "ON Create");
        // Keeps the display awake while this window is visible.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        sm =  (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The listener is registered only if the device has an accelerometer, and the first one
        // listed is used.
        if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            Sensor s = sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0);
            sm.registerListener(this, s, SensorManager.SENSOR_DELAY_NORMAL);
         }


        // These cached handles are what getRot, getDeviceDefaultOrientation and the
        // orientation-lock code read.
        mWindowManager =   (WindowManager)getSystemService(Context.WINDOW_SERVICE);
        mDisplay = mWindowManager.getDefaultDisplay();

        config = getResources().getConfiguration();
    }

    @Override
    protected void onPause()
    {
        Log.d("Sudoku", LogTitle + "ON Pause");
        // The flag is raised before the sensor stops, so a caller polling it sees the pause even
        // while the last readings are still stored.
        setOnPauseSave(true);
        // The accelerometer only runs while the activity is in front; onResume registers it again.
        sm.unregisterListener(this);
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Uses the same accelerometer check as onCreate, so a device without one never registers.
        if (sm.getSensorList(Sensor.TYPE_ACCELEROMETER).size() != 0) {
            sm.registerListener(this, sm.getSensorList(Sensor.TYPE_ACCELEROMETER).get(0), SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    protected void onStop()
    {
        Log.d("Sudoku", LogTitle + "ON Stop");
        super.onStop();
    }


    //This section is for the Accelerometer

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        int sensorType = event.sensor.getType();
        // Only accelerometer events update the stored values.
        if(sensorType == Sensor.TYPE_ACCELEROMETER)
        {
            setSensor(true);
            // The remapped array is kept for ShowThem, and its three components are also copied
            // into the single-value fields.
            AcceloCoords = adjustAccelOrientation(mDisplay.getRotation(), event.values);
            AcceloX = AcceloCoords[0];
            AcceloY = AcceloCoords[1];
            AcceloZ = AcceloCoords[2];
        }
    }

    /**
     * Each row holds the sign for x, the sign for y, the raw index for x and the raw index for y.
     * displayRotation must be 0 to 3, or the row lookup throws. eventValues needs at least three
     * entries. For example, at rotation 1 the raw values (2, 5, 9) become (-5, -2, 9), and at
     * rotation 0 they become (2, -5, 9).
     */
    static public float[] adjustAccelOrientation(int displayRotation, float[] eventValues) {
        // array indices
        final int _x     = 0;
        final int _y     = 1;
        final int _z     = 2;

        float[] adjustedValues = new float[3];
        final int[][] rotateMapping = {
                {+1, -1,  _x,  _y }, // 0: (x, -y)
                {-1, -1,  _y,  _x }, // 90: (-y, -x)
                {-1, +1,  _x,  _y }, // 180: (-x, y)
                {+1, +1,  _y,  _x }  // 270: (y, x)
        };

        int[] r = rotateMapping[displayRotation];
        adjustedValues[_x] =  r[0] * eventValues[r[2]];
        adjustedValues[_y] =  r[1] * eventValues[r[3]];
        // Z is perpendicular to the screen, so rotating the display does not change it.
        adjustedValues[_z] =  eventValues[_z];

        return adjustedValues;
    }
}
