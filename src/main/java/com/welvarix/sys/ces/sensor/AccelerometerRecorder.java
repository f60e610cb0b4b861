/*
 * Samples the device accelerometer on demand and keeps a short text history of readings.
 * formatReading registers this listener, waits until onSensorChanged sets readyFlag, formats the
 * three axis values and then unregisters. recordReading appends each result to history, and
 * getRecentReadings joins the newest entries. register and unregister keep a count, so overlapping
 * callers share one listener registration.
 */
package com.welvarix.sys.ces.sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public final class AccelerometerRecorder implements SensorEventListener {
    public static AccelerometerRecorder instance = null;
    public int registrationCount = 0;
    public SensorManager sensorManager = null;
    public int readyFlag = 0;
    public float[] latestValues = new float[3];
    public List<String> history = new ArrayList<>();

    public AccelerometerRecorder(Context context) {
        // The application context is used because the shared instance outlives any caller; if it
        // is null, sensorManager stays null, and register and unregister then return at once.
        Context ctx = context.getApplicationContext();
        if (ctx == null) {
            return;
        }
        try {
            this.sensorManager = (SensorManager) ctx.getSystemService(Context.SENSOR_SERVICE);
        } catch (Throwable ignore) {
        }
    }

    /**
     * Only the context from the first call is used; later contexts are ignored once the instance
     * exists.
     */
    public static AccelerometerRecorder getInstance(Context context) {
        if (instance == null) {
            synchronized (AccelerometerRecorder.class) {
                if (instance == null) {
                    instance = new AccelerometerRecorder(context);
                }
            }
        }
        return instance;
    }

    public String formatReading() {
        String str = null;
        try {
            register();
            // Waits up to about a second for a sensor event to arrive.
            synchronized (this) {
                // onSensorChanged never calls notify, so each wait simply times out and the loop
                // re-checks readyFlag every 100 ms.
                for (int i = 0; i < 10; i++) {
                    if (readyFlag != 0) {
                        break;
                    }
                    this.wait(100);
                }
            }
        } catch (Throwable ignore) {
        }
        try {
            // Locale.US fixes the decimal separator as a dot, so commas only ever separate the
            // axes; for example 0.12, 9.81 and 0.34 become "0.1,9.8,0.3", and with no event at all
            // the result is "0.0,0.0,0.0".
            DecimalFormat decimalFormat = new DecimalFormat("0.0", DecimalFormatSymbols.getInstance(Locale.US));
            str = (decimalFormat.format(this.latestValues[0])) + ","
                    + (decimalFormat.format(this.latestValues[1])) + ","
                    + (decimalFormat.format(this.latestValues[2]));
        } catch (Throwable e) {
        }
        // unregister is also called after a failed register, because its count check turns that
        // case into a no-op.
        unregister();
        // Clearing the flag makes the next call wait for a fresh event instead of reusing this
        // one.
        readyFlag = 0;
        return str;
    }

    public void recordReading() {
        String readings = formatReading();
        if (readings == null) {
            return;
        }
        // under the lock getRecentReadings reads with
        synchronized (this) {
            this.history.add(readings);
            try {
                int size = this.history.size();
                // Trimming starts only once there are 21 entries and keeps the newest 10, so the
                // history size stays between 10 and 20 after the first trim.
                if (size > 20) {
                    List<String> subList = new ArrayList<>(this.history.subList(size - 10, size));
                    this.history.clear();
                    this.history = subList;
                }
            } catch (Throwable igonre) {
            }
        }
    }

    public synchronized String getRecentReadings() {
        int size = this.history.size();
        if (size <= 0) {
            return "";
        }
        if (size == 1) {
            return this.history.get(0);
        }
        // Joins at most the newest 10 entries with "|" and then cuts off the trailing separator;
        // for example three entries a, b and c give "a|b|c".
        String result = "";
        try {
            int fromIndex = size - 10;
            List<String> subList = this.history.subList(fromIndex > 0 ? fromIndex : 0, size);
            for (int i = 0; i < subList.size(); i++) {
                result += (subList.get(i) + "|");
            }
            result = result.substring(0, result.length() - 1);
        } catch (Throwable igonre) {}
        return result;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        this.latestValues = event.values;
        readyFlag = 1;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public final synchronized void register() {
        if (this.sensorManager == null) return;
        try {
            if (this.registrationCount == 0) {
                Sensor accelerometer = this.sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
                // If registration fails the count is not raised, so the next call tries again.
                if (!this.sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL))
                    return;
            }
            registrationCount++;
        } catch (Exception e) {
        }
    }

    public final synchronized void unregister() {
        // nothing to release after a registration that failed
        if (sensorManager == null || registrationCount <= 0) return;
        try {
            // The listener is released only when the last caller unregisters.
            registrationCount--;
            if (registrationCount == 0) {
                sensorManager.unregisterListener(this);
            }
        } catch (Exception e) {
        }
    }
}
