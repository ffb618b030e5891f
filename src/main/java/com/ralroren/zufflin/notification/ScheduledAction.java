/*
 * Runs when an alarm set by ZufflinNotification fires. It drops that alarm's entry from the live
 * ZufflinNotification, if there is one, and posts a status-bar notification built from the
 * intent's title, message and ID extras.
 */
package com.ralroren.zufflin.notification;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

public class ScheduledAction extends IntentService
{
	public ScheduledAction() 
	{
		super("Zufflin notification ScheduledAction");
	}

	@Override
	protected void onHandleIntent(Intent intent) 
	{	
		if(ZufflinNotification.singleton!=null) ZufflinNotification.singleton.removeNotificationByName(intent.getStringExtra("title"));
		
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
			    						      .setSmallIcon(ZufflinNotification.notificationIcon)
			    						      .setContentTitle(intent.getStringExtra("title"))
			    						      .setContentText(intent.getStringExtra("message"))
			    						      .setWhen(System.currentTimeMillis());
		NotificationManager mNotificationManager =  (NotificationManager) getSystemService(Service.NOTIFICATION_SERVICE);
		// A missing ID falls back to 1, and reusing an ID replaces an earlier notification that
		// has the same ID.
		mNotificationManager.notify(intent.getIntExtra("ID", 1), mBuilder.getNotification());
	}
}
