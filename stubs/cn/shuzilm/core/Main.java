package cn.shuzilm.core;

import android.content.Context;
import android.hardware.SensorEvent;

/** Stand-in for the Shuzilm device-id SDK: its service can't be reached here, so it takes in nothing and gives no id. */
public class Main {

    /**
     * Hands a sensor reading to the SDK; with no service to reach, the reading is dropped.
     */
    public static void a(Context context, SensorEvent event) {
    }
}
