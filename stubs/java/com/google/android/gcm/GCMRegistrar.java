// Stand-in for the old GCM client library (com.google.android.gcm; the push service cannot be had):
// the registration of this install, kept in the app's preferences. Registering makes an id on this
// install and hands it to the app's GCMIntentService as the push service would.
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import java.util.UUID;

public final class GCMRegistrar {
    static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
    static final String EXTRA_REGISTRATION_ID = "registration_id";

    /**
     * Every device this stand-in runs on can receive its messages.
     */
    public static void checkDevice(Context context) {
    }

    /**
     * Throws IllegalStateException when the manifest declares no GCMIntentService in the app's
     * package, the service that registration answers.
     */
    public static void checkManifest(Context context) {
        // Only the service is checked; the library also checks the manifest's permissions and
        // broadcast receiver.
        try {
            context.getPackageManager().getServiceInfo(service(context), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException("No service " + service(context).getClassName() + " in the manifest");
        }
    }

    /**
     * The kept registration id, or "" before registration.
     */
    public static String getRegistrationId(Context context) {
        return preferences(context).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        String regId = UUID.randomUUID().toString();
        preferences(context).edit().putString("regId", regId).putBoolean("onServer", false).apply();
        context.startService(new Intent(ACTION_REGISTRATION).setComponent(service(context)).putExtra(EXTRA_REGISTRATION_ID, regId));
    }

    public static boolean isRegisteredOnServer(Context context) {
        return preferences(context).getBoolean("onServer", false);
    }

    public static void setRegisteredOnServer(Context context, boolean flag) {
        preferences(context).edit().putBoolean("onServer", flag).apply();
    }

    private static ComponentName service(Context context) {
        return new ComponentName(context, context.getPackageName() + ".GCMIntentService");
    }

    private static SharedPreferences preferences(Context context) {
        return context.getSharedPreferences(GCMRegistrar.class.getName(), Context.MODE_PRIVATE);
    }
}
