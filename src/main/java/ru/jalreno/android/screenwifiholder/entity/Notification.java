/*
 * Wraps the system NotificationManager to post and cancel one status-bar notification under a
 * fixed ID. ShowNotification builds the notification with the app icon and the current time. It
 * attaches a PendingIntent that opens the given activity class, keeps the notification in a field
 * and posts it. GetNotification returns the last one built, or null before any ShowNotification
 * call, and ClearNotification cancels by the fixed ID or by a given one.
 */
package ru.jalreno.android.screenwifiholder.entity;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import ru.jalreno.android.screenwifiholder.R;

public class Notification
{
    private Context context = null;
    private NotificationManager mNotificationManager;
    private android.app.Notification notification;
    /**
     * Both notify and the no-argument cancel use this ID, so each ShowNotification call replaces
     * the previous notification instead of adding another.
     */
    private static int SCREENWIFIHOLDER_NOTIFICATION_ID = 2772;

    public Notification(Context context)
    {
        mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        this.context = context;
    }

    public android.app.Notification GetNotification()
    {
        return notification;
    }

    public int GetNotificationID()
    {
        return SCREENWIFIHOLDER_NOTIFICATION_ID;
    }

    public void ClearNotification()
    {
        mNotificationManager.cancel(SCREENWIFIHOLDER_NOTIFICATION_ID);
    }

    public void ClearNotification(int notification_id)
    {
        mNotificationManager.cancel(notification_id);
    }

    public void ShowNotification(Class<?> activityClass, String tickerText, String contentTitle, String contentText)
    {
        int icon = R.drawable.icon;
        long when = System.currentTimeMillis();

        notification = new android.app.Notification(icon, tickerText, when);

        Intent notificationIntent = new Intent(context, activityClass);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        // Request code 0 and flags 0 give a plain PendingIntent that launches activityClass when
        // the notification is tapped.
        PendingIntent contentIntent = PendingIntent.getActivity(this.context, 0, notificationIntent, 0);

        notification.setLatestEventInfo(context, contentTitle, contentText, contentIntent);

        mNotificationManager.notify(SCREENWIFIHOLDER_NOTIFICATION_ID, notification);
    }
}
