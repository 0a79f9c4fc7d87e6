/*
 * Foreground service that reads the hold preferences once in onCreate and acts on them. It
 * acquires a wake lock of the chosen kind and/or locks WiFi through WiFiManager, then posts a
 * notification naming what is held. The static RUNNING flag, set in onCreate and cleared in
 * onDestroy, is how the activity tells whether the service is up. onDestroy releases whatever was
 * acquired and removes the notification. Preference changes made while the service runs take
 * effect only after a restart.
 */
package ru.jalreno.android.screenwifiholder.control;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.preference.PreferenceManager;
import android.util.Log;

import ru.jalreno.android.screenwifiholder.entity.Notification;
import ru.jalreno.android.screenwifiholder.entity.WiFiManager;

@SuppressWarnings("deprecation")
public class ScreenWiFiHolderService extends Service {
	
	/**
	 * Stays null when screen holding is off; otherwise it is held for the life of the service.
	 */
	private PowerManager.WakeLock mWakeLock;                 

	private WiFiManager wifiManager;	

	private Notification notification;
	
	/**
	 * A static flag shared with the activity; it lives only in process memory and starts as false
	 * whenever the process starts.
	 */
	public static boolean RUNNING = false;
	
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients cannot bind, so the service is only started and stopped.
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("Screen & WiFi Holder", "Creating and starting service");
        
        super.onCreate();
        
        RUNNING = true;

        PowerManager pm = (PowerManager)this.getSystemService(Context.POWER_SERVICE);            

        boolean isScreenLock = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ScreenOnOff", true);
        int ScreenBright = PreferenceManager.getDefaultSharedPreferences(this).getInt("ScreenBright", 0);
        // Builds the notification text. For example, with partial mode and WiFi both on, it
        // becomes "Hold screen: partial mode; Hold WiFi".
        String msg = "";	        
        
        if (isScreenLock) {
	        if (mWakeLock == null){
	        	
	        	// Any value other than 1 to 3, including the default 0, falls to a partial wake
	        	// lock.
	        	switch (ScreenBright) {
	            case 1:
	            	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "Screen & WiFi Holder");
	            	msg += "Hold screen: dim mode";
	            	break;
	            case 2:
	            	mWakeLock = pm.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "Screen & WiFi Holder");
	            	msg += "Hold screen: bright mode";
	            	break;
	            case 3:
	            	mWakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "Screen & WiFi Holder");
	            	msg += "Hold screen: full mode";
	            	break;
				default:
	            	mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "Screen & WiFi Holder");
	            	msg += "Hold screen: partial mode";
		        }
	        	
	            mWakeLock.acquire();
	        }        
        }
        
        boolean isWiFiLock = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("WiFiOnOff", true);
        if (isWiFiLock) {
        	if (wifiManager == null) wifiManager = new WiFiManager(this);
        	wifiManager.LockWiFi();
        	// The "; " separator is added only when the screen part was already written.
        	if (!msg.equals(""))
        		msg += "; Hold WiFi";
        	else
        		msg += "Hold WiFi";
        }
                
        // The notification must exist before Notify, which does nothing while the field is null.
        if (notification == null) notification = new Notification(this);
        
        Notify(msg);
        
	    // Moves the service to the foreground under the same notification ID that Notify just
	    // posted.
	    startForeground(notification.GetNotificationID(), notification.GetNotification());

    }

    @Override
    public void onDestroy() {
        Log.d("Screen & WiFi Holder", "Destroying service");

        RUNNING = false;
        
        if (mWakeLock != null){
            // Releasing is done only if the lock is held, because releasing a reference-counted
            // wake lock that is not held throws.
            if (mWakeLock.isHeld())
                mWakeLock.release();
        }

        if (wifiManager != null)
        	wifiManager.UnlockWiFi();
            
        // Passing false keeps the notification on screen, so ClearNotification below is what
        // removes it.
        stopForeground(false);
        
        if (notification != null)
        	notification.ClearNotification();

        super.onDestroy();
    }

    public void Notify(String ticker) {
    	if (notification != null)
    		notification.ShowNotification(ScreenWiFiHolderActivity.class, ticker, "Screen & WiFi Holder", ticker);
    }
    
    public void Notify(String ticker, String summary, String body) {
    	if (notification != null)
    		notification.ShowNotification(ScreenWiFiHolderActivity.class, ticker, summary, body);
    }
    
}
