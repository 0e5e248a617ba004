package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

/**
 * One-shot alarms that broadcast an action of this app at a given wall-clock time.
 */
public class AlarmHelper {

    /**
     * Sets (or moves) the alarm of the action to triggerAtMillis; the broadcast stays inside this
     * package.
     */
    public static void schedule(Context context, String action, long triggerAtMillis) {
        Intent intent = new Intent(action);
        intent.setPackage(context.getPackageName());
        PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        alarm.set(AlarmManager.RTC_WAKEUP, triggerAtMillis, operation);
    }
}
