/*
 * Passes each sensor reading, with the stored context, to the static Main.a, then unregisters
 * itself from the sensor manager so it stops receiving further events.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import cn.shuzilm.core.Main;

public class SensorCollector implements SensorEventListener {
    final Main sdk;
    private final Context context;
    private final SensorManager sensorManager;

    public SensorCollector(Main sdk, Context context, SensorManager sensorManager) {
        this.sdk = sdk;
        this.context = context;
        this.sensorManager = sensorManager;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        try {
            Main.a(context, event);
        } catch (UnsatisfiedLinkError e) {
            e.printStackTrace();
        }
        sensorManager.unregisterListener(this);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }
}
