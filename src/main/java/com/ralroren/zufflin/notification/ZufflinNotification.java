/*
 * Schedules one-shot alarms that later start ScheduledAction to post a notification, keyed by
 * title in currentNotifications so they can be looked up or cancelled. Each call takes a new
 * notificationID, used as both the PendingIntent request code and the notification ID. The
 * synchronized methods keep the map consistent with the scheduled alarms.
 */
package com.ralroren.zufflin.notification;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;

import com.ralroren.zufflin.R;
import com.ralroren.zufflin.ZufflinActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class ZufflinNotification
{	
	public static ZufflinNotification	singleton = null;
	/**
	 * Shared with ScheduledAction, which reads it when building each notification;
	 * setNotificationIcon changes it for later ones.
	 */
	static int						notificationIcon = R.drawable.cobra;
	
	/**
	 * A second notification with the same title replaces the map entry, so only the newest alarm
	 * for that title can be cancelled by name.
	 */
	HashMap<String, PendingIntent> 	currentNotifications = new HashMap<String, PendingIntent>();
	AlarmManager					mgr = (AlarmManager)ZufflinActivity.getActivity().getSystemService(Context.ALARM_SERVICE);
	int								notificationID = 0;
	
	public ZufflinNotification()
	{
		singleton = this;
	}
	
	public static void setNotificationIcon(int aIcon)
	{
		notificationIcon = aIcon;
	}
	
	public void destroy()
	{
		singleton = null;
	}
	
	public synchronized void createNotification(String aTitle, int aInSeconds, String aMessage, boolean aOverride)
	{
		if(aOverride) removeAllNotifications();
		
		// Converts seconds to milliseconds, so 60 becomes 60000.
		int iSubmitDeltaTime = aInSeconds * 1000;
		
		Intent intent = new Intent(ZufflinActivity.getActivity(), ScheduledAction.class);
		
		Bundle data = new Bundle(); 
		data.putString("title", aTitle); 
		data.putString("message", aMessage); 
		data.putInt("ID", notificationID); 
		intent.putExtras(data);
		
		// A distinct request code per call keeps each PendingIntent separate instead of updating
		// an earlier one.
		PendingIntent pi = PendingIntent.getService(ZufflinActivity.getActivity(), notificationID, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT); 
		// ELAPSED_REALTIME counts from boot and does not wake the device; a due alarm fires when
		// the device next wakes.
		mgr.set(AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + iSubmitDeltaTime, pi);
		
		currentNotifications.put(aTitle, pi);
		notificationID++;
	}
	
	public synchronized void removeNotificationByName(String aTitle)
	{
		if(mgr!=null)
		{
			PendingIntent pi = currentNotifications.remove(aTitle);
			if(pi!=null) mgr.cancel(pi);
		}
	}
	
	public synchronized boolean getNotificationByName(String aTitle)
	{
		return currentNotifications.containsKey(aTitle);
	}
	
	public synchronized void removeAllNotifications()
	{
		if(mgr!=null)
		{
			Iterator<Map.Entry<String, PendingIntent>> it = currentNotifications.entrySet().iterator();
		    while (it.hasNext())
		    {
		        Map.Entry<String, PendingIntent> pairs = it.next();
		        PendingIntent pi = pairs.getValue();
		        mgr.cancel(pi);
		        // Removing through the iterator avoids a ConcurrentModificationException while the
		        // map is being walked.
		        it.remove();
		    }
		}
	}
}
