/*
 * Gives the app one ID string that stays the same across calls and launches. getUID keeps it in a
 * static volatile UUID. It loads the ID from shared preferences when one is saved there, and
 * otherwise derives it from the device and saves it back.
 */
package com.zenteno.smckihnoapp.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

public class SMCKhinoAppUser {
    protected static volatile UUID uuid;
    public SMCKhinoAppUser(){

    }

    public String getUID(final Context context) {
        // Double-checked locking: the outer null test skips the lock once the ID exists. The inner
        // test, under the class lock, stops two threads from both building and saving an ID.
        if (SMCKhinoAppUser.uuid == null) {
            synchronized (SMCKhinoAppUser.class) {
                if (SMCKhinoAppUser.uuid == null) {
                    final SharedPreferences preferences = context.getSharedPreferences("NewSMCKihnoZenteno", Context.MODE_PRIVATE);
                    final String id = preferences.getString("UID", null);
                    if (id != null) {
                        SMCKhinoAppUser.uuid = UUID.fromString(id);
                    } else {
                        final String androidId = Settings.Secure.getString(context.getContentResolver(), "android_id");
                        try {
                            // 특정 기기에서 공통으로 반환되는 android_id 값이면 기기 ID를 대신 사용
                            if (!"9774d56d682e549c".equals(androidId)) {
                                // nameUUIDFromBytes is deterministic, so the same android_id
                                // always yields the same UUID. A null android_id throws here and
                                // falls to the catch that picks a random UUID.
                                SMCKhinoAppUser.uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf-8"));
                            } else {
                                final String deviceId = ((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
                                SMCKhinoAppUser.uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf-8")) : UUID.randomUUID();
                            }
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        } catch (Exception e) {
                            e.printStackTrace();
                            SMCKhinoAppUser.uuid = UUID.randomUUID();
                        }
                        preferences.edit().putString("UID", SMCKhinoAppUser.uuid.toString()).commit();
                    }
                }
            }
        }
        return SMCKhinoAppUser.uuid.toString();
    }
}
