/*
 * Collects device facts as strings for statistics. The CPU model and total memory come from /proc
 * files, the kernel version from a shell command, and the baseband from
 * android.os.SystemProperties through reflection. For the failures they catch, these getters
 * return a fallback instead of throwing. Battery level is asynchronous: registerBatteryLevel
 * attaches a one-shot BatteryLevelReceiver that reports through BatteryLevelCallback.
 */
package com.lorrazo.jsbusstat;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.text.format.Formatter;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

public final class StatDeviceInfo {
    public static String cpuModel() {
        try {
            FileReader fr = new FileReader("/proc/cpuinfo");
            try {
                // Only the first line is read, and the text after its first colon and whitespace
                // is kept, so "Processor\t: ARMv7 rev 1" gives "ARMv7 rev 1". A line with no such
                // colon, or an empty file, ends in the catch blocks and returns "".
                return new BufferedReader(fr).readLine().split(":\\s+", 2)[1];
            } finally {
                fr.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return "";
        } catch (IOException e2) {
            e2.printStackTrace();
            return "";
        } catch (Exception e3) {
            e3.printStackTrace();
            return "";
        }
    }

    public static void registerBatteryLevel(Context context, BatteryLevelCallback callback) {
        BatteryLevelReceiver receiver = new BatteryLevelReceiver(callback);
        try {
            // If registration throws, the error is swallowed and the callback never fires.
            context.registerReceiver(receiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        } catch (Exception e) {
        }
    }

    public static String basebandVersion() {
        String ret = "";
        try {
            // If any reflective step fails, the method returns "". If the property is unset, get
            // returns the supplied default "no message".
            Class cl = Class.forName("android.os.SystemProperties");
            Object instance = cl.newInstance();
            ret = (String) cl.getMethod("get", String.class, String.class).invoke(instance, "gsm.version.baseband", "no message");
            return ret;
        } catch (Exception ignored) {
            return ret;
        }
    }

    public static String kernelVersion() {
        String p;
        String strVersion = "";
        Process process = null;
        try {
            // If exec fails, process stays null and the method returns "".
            process = Runtime.getRuntime().exec("cat /proc/version");
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (process == null) {
            return strVersion;
        }
        InputStream instream = process.getInputStream();
        InputStreamReader ir = new InputStreamReader(instream);
        BufferedReader broadReader = new BufferedReader(ir, 8192);
        String str = "";
        try {
            while (true) {
                p = broadReader.readLine();
                if (p == null) {
                    break;
                }
                str += p;
            }
            broadReader.close();
        } catch (IOException e2) {
            e2.printStackTrace();
        }
        process.destroy();
        try {
            // The output lines are joined, and the token after the first "version " is taken, so
            // "Linux version 3.4.0 (x)" gives "3.4.0". If "version " is absent, indexOf's -1 makes
            // the cut start at offset 7. If no space follows, substring throws and "" is returned.
            if (str.length() > 0) {
                int beginIndex = str.indexOf("version ");
                p = str.substring("version ".length() + beginIndex);
                strVersion = p.substring(0, p.indexOf(" "));
            }
            return strVersion;
        } catch (IndexOutOfBoundsException e3) {
            e3.printStackTrace();
            return strVersion;
        }
    }

    public static String totalMemory(Context context) {
        String result = null;
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"), 8192);
            // The first meminfo line, for example "MemTotal: 2048000 kB", splits on whitespace
            // into a kilobyte count such as "2048000".
            result = reader.readLine().split("\\s+")[1];
            reader.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The count is multiplied by 1024 to get bytes for Formatter. If reading failed, result
        // stays null and 0 bytes are formatted.
        return Formatter.formatFileSize(context, result != null ? (long) (Float.parseFloat(result) * 1024.0f) : 0);
    }

    public interface BatteryLevelCallback {
        void onBatteryLevel(int level);
    }
}
