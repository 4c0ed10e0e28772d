/*
 * Builds and posts a status-bar notification that opens BrotherhoodActivity when tapped, choosing
 * a construction path by SDK level. It is also a broadcast receiver that posts one from a
 * "when|title|text" intent extra. ScheduleNotification posts at once, and its seconds value only
 * sets the displayed timestamp after conversion to milliseconds.
 */
package com.dorrovo.brotherhood;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
public class TimeNotification extends BroadcastReceiver {

    public static void ScheduleNotification(Context context, int ID, long when, CharSequence tickerText, CharSequence contentTitle, CharSequence contentText, String userInfo)
    {
        // Obtain notification service
        String ns = Context.NOTIFICATION_SERVICE;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(ns);
        int icon = R.drawable.icon;
        Intent notificationIntent = new Intent(context, BrotherhoodActivity.class);
        // Request code 0 and flags 0 give every notification the same PendingIntent to the
        // activity.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent, 0);
        Notification notification;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
        {
            Notification.Builder builder = new Notification.Builder(context);
            // The time is converted from seconds to milliseconds, so a value of 60 becomes 60000.
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(1000*when)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText);
            // From 26 a notification is shown only in a channel.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            {
                // Creating a channel whose id already exists adds no second channel, so repeating
                // this on every call is harmless.
                mNotificationManager.createNotificationChannel(new NotificationChannel("TimeNotification", context.getString(R.string.app_name), NotificationManager.IMPORTANCE_DEFAULT));
                builder.setChannelId("TimeNotification");
            }
            notification = builder.build(); // for 16 or later
        }
        else
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            Notification.Builder builder = new Notification.Builder(context);
            builder.setContentIntent(contentIntent)
                    .setSmallIcon(icon)
                    .setTicker(tickerText)
                    .setWhen(1000*when)
                    .setAutoCancel(true)
                    .setContentTitle(contentTitle)
                    .setContentText(contentText);
            notification = builder.getNotification(); // for 11 to 15
        }
        else
        {
            notification = new Notification(icon, tickerText, 1000*when);
            notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent); // before 11
        }
        // Posting again under an ID already in use replaces that notification.
        mNotificationManager.notify(ID, notification);
    }
	
	@Override
	public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        String ret = bundle.getString("notification");
        int id = bundle.getInt("id");

        // Scheduled payload: "when|title|text"
        String[] value = ret.split("\\|");
        
		// Payloads with fewer than three fields are ignored, and fields past the third are
		// dropped. For example, "60|Hi|Body" gives a time of 60, "Hi" as both ticker and title,
		// and "Body" as the text.
		if(value.length >= 3)
		{
			// A non-numeric first field makes Long.valueOf throw NumberFormatException.
			long when = Long.valueOf(value[0]);
			ScheduleNotification(context, id, when, value[1], value[1], value[2], null);
		}
	}
}
