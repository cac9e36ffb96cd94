package com.valravia.student.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.text.TextUtils;

import java.nio.charset.Charset;
import java.util.UUID;

/**
 * A stable id of this device. It is derived from ANDROID_ID when the device has a usable one,
 * otherwise random, and is kept in preferences so it stays the same across starts.
 */
public class DeviceUuidFactory {

    private static final String PREFS_FILE = "device_uuid";
    private static final String PREFS_UUID = "uuid";

    private static UUID uuid;

    public DeviceUuidFactory(Context context) {
        synchronized (DeviceUuidFactory.class) {
            if (uuid == null) {
                SharedPreferences prefs = context.getSharedPreferences(PREFS_FILE, Context.MODE_PRIVATE);
                String stored = prefs.getString(PREFS_UUID, null);
                if (stored != null) {
                    uuid = UUID.fromString(stored);
                } else {
                    String androidId = Settings.Secure.getString(context.getContentResolver(),
                            Settings.Secure.ANDROID_ID);
                    if (!TextUtils.isEmpty(androidId)) {
                        uuid = UUID.nameUUIDFromBytes(androidId.getBytes(Charset.forName("UTF-8")));
                    } else {
                        uuid = UUID.randomUUID();
                    }
                    prefs.edit().putString(PREFS_UUID, uuid.toString()).commit();
                }
            }
        }
    }

    public UUID getDeviceUuid() {
        return uuid;
    }
}
