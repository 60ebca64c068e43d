package com.norrinix.common;

public class Device {
    /** Reads android.os.SystemProperties (hidden API) by reflection; def when it is empty or unreadable. */
    public static String getSystemProperty(String key, String def) {
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            return (String) c.getMethod("get", String.class, String.class).invoke(null, key, def);
        } catch (Throwable e) {
            return def;
        }
    }
}
