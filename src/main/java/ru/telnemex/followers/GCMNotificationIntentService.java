/*
 * Handles incoming push intents. It reads the text under GCMConstants.MSG_KEY, shows it as a
 * notification only when its language marker matches the device locale, and then completes the
 * wakeful intent.
 */
package ru.telnemex.followers;

import android.app.IntentService;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import ru.telnemex.followers.parts.utils.Utils;

public class GCMNotificationIntentService extends IntentService {
	
	public static final int notifyID = 9001;
	NotificationCompat.Builder builder;
	
	public GCMNotificationIntentService() {
		super("GcmIntentService");
	}
	
	@Override
	protected void onHandleIntent(Intent intent) {
		Bundle extras = intent.getExtras();	 
       GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
      
       String messageType = gcm.getMessageType(intent);
       
       if (!extras.isEmpty()) {  // has effect of unparcelling Bundle
               // A missing message becomes "error" and is dropped, and so is a message whose text
               // is exactly "error".
               String MSG = extras.getString(GCMConstants.MSG_KEY, "error");
               if(!(MSG.equals("error"))){
	               Configuration conf = getResources().getConfiguration();
	               // A Russian locale shows only messages prefixed "[ru]", with the 4-character
	               // prefix stripped; other locales show only unprefixed messages. A prefixed
	               // message on a non-Russian device, or an unprefixed one on a Russian device,
	               // produces nothing.
	               if (conf.locale.getLanguage().equals("ru") && MSG.startsWith("[ru]")) 
	               {
	            	   Utils.sendNotification(getApplicationContext(), MSG.substring(4), "Followers");
	               }
	               if (!conf.locale.getLanguage().equals("ru") && !MSG.startsWith("[ru]")) 
	               {
	            	   Utils.sendNotification(getApplicationContext(), MSG, "Followers");
	               }
	           }
           if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
           	
           }
           if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
          	
           }
           if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
           	
           }
           
       }
       // Runs whether or not a notification was shown.
       GcmBroadcastReceiver.completeWakefulIntent(intent);
	}
}
