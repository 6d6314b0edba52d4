/*
 * Wraps JPush setup behind one shared instance: initJPush resumes a stopped push service, applies
 * the notification style, then registers the given alias, while stopJPush resets the alias and
 * halts the service. Every call uses the context from BaseApplication.getInstance().
 */
package com.branetix.vrvedioyule.util;

import android.app.Notification;
import android.util.Log;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

import com.branetix.vrvedioyule.R;
import com.branetix.vrvedioyule.application.BaseApplication;

public class JpushManage 
{
	private static JpushManage instance;

	private JpushManage()
	{
	}
	
	public static JpushManage getJpushManage()
	{
		// Created on the first call; later calls return that same object.
		if(null == instance)
		{
			instance = new JpushManage();
		}
		return instance;
	}
	
	 public void initJPush(String Alias)
	 {
		 try 
		 {
             // Resume only when the SDK reports the service stopped, as after stopJPush; errors
             // here are ignored.
             if(JPushInterface.isPushStopped(BaseApplication.getInstance().getApplicationContext()))
             {
                 JPushInterface.resumePush(BaseApplication.getInstance().getApplicationContext());
             }
         } 
		 catch (Exception e) 
		 {}
		 try 
		 {
			 setJpushNotification();
		 } 
		 catch (Exception e) 
		 {}
		 // Runs even if either step above threw.
		 JPushInterface.setAliasAndTags(BaseApplication.getInstance().getApplicationContext(), Alias, null, null);
		 Log.i("JPush", "Alias=" + Alias);
	 }
	
		/**
	     * @see 设置极光推送状态栏图标
	     */
	    public void setJpushNotification()
	    {
	           BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(BaseApplication.getInstance().getApplicationContext());
	           builder.statusBarDrawable = R.drawable.ic_launcher;
	           // Tapping the notification dismisses it.
	           builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
	           builder.notificationDefaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
	    	
	           JPushInterface.setDefaultPushNotificationBuilder(builder); 
	           // Registered also under builder id 1, so pushes naming that builder look the same.
	           JPushInterface.setPushNotificationBuilder(1, builder);
	    }
	      
	      /**
	     * @see 停止极光推送
	     */
	    public void stopJPush()
	    {
	           try 
	           {
	        	    // The alias is reset before the service stops; any exception in either call is
	        	    // swallowed.
	        	    JPushInterface.setAliasAndTags(BaseApplication.getInstance().getApplicationContext(), "", null, null);
	               	JPushInterface.stopPush(BaseApplication.getInstance().getApplicationContext());
	    			Log.v("JPush", "onTerminate()停止极光推送");
	           } 
	           catch (Exception e) 
	           {
	           }
	    }
	    
	    
}
