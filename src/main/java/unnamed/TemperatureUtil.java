package unnamed;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import com.hi.security.application.SecurityApplication;

import java.io.BufferedReader;
import java.io.FileReader;

/**
 * The device temperature in whole degrees Celsius: the battery's, else the first thermal zone's.
 */
public class TemperatureUtil {

    public static int getTemperature() {
        Intent battery = SecurityApplication.getAppContext().registerReceiver(null,
                new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // The battery reports tenths of a degree
        int tenths = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
        if (tenths > 0) {
            return tenths / 10;
        }
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/sys/class/thermal/thermal_zone0/temp"));
            try {
                // millidegrees
                return Integer.parseInt(reader.readLine().trim()) / 1000;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
