/*
 * Checks that a recorder turns accelerometer events into one-decimal "x,y,z" text, keeps a bounded
 * history and ignores the phone's locale, all under Robolectric's shadow SensorManager. Each
 * recordReading or formatReading call needs one event, so a helper thread waits until the recorder
 * has registered as a listener and only then sends it. The static instance is cleared first so
 * that getInstance builds a recorder on this test's app.
 */
package com.welvarix.sys.ces.sensor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccelerometerRecorderTest {

    /** Sends one event as soon as the recorder listens, as the sensor would while formatReading waits. */
    private static void sendWhenListening(ShadowSensorManager shadow, AccelerometerRecorder recorder, SensorEvent event) {
        new Thread(() -> {
            while (!shadow.hasListener(recorder)) Thread.yield();
            shadow.sendSensorEventToListeners(event);
        }).start();
    }

    @Test
    public void readingHasOneDecimalAndHistoryKeepsTheNewestTen() {
        Context context = RuntimeEnvironment.getApplication();
        SensorManager sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadow = shadowOf(sensorManager);
        Sensor sensor = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadow.addSensor(sensor);
        AccelerometerRecorder.instance = null;
        AccelerometerRecorder recorder = AccelerometerRecorder.getInstance(context);

        // y runs from 0 to 20, so of the 21 readings only y = 11 to 20 stay: index 0 holds 11.0
        // and index 9 holds 20.0.
        for (int i = 0; i < 21; i++) {
            SensorEvent event = SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] {9.81f, i, -1.25f}).build();
            sendWhenListening(shadow, recorder, event);
            recorder.recordReading();
        }

        assertEquals(10, recorder.history.size());
        // The expected text has 9.81 becoming 9.8 and -1.25 becoming -1.2.
        assertEquals("9.8,11.0,-1.2", recorder.history.get(0));
        assertEquals("9.8,20.0,-1.2", recorder.history.get(9));
        assertEquals(String.join("|", recorder.history), recorder.getRecentReadings());

        // a phone whose language writes a decimal comma (Indonesian) still gets "x,y,z"
        Locale saved = Locale.getDefault();
        Locale.setDefault(new Locale("in", "ID"));
        try {
            sendWhenListening(shadow, recorder, SensorEventBuilder.newBuilder().setSensor(sensor)
                    .setValues(new float[] {9.8f, 0.3f, -1.2f}).build());
            assertEquals("9.8,0.3,-1.2", recorder.formatReading());
        } finally {
            Locale.setDefault(saved);
        }
    }
}
