/*
 * Shared keys and settings for push messaging. MSG_KEY names the extra from which the intent
 * service reads the message text.
 */
package ru.telnemex.followers;

public interface GCMConstants {

	public static final String EMAIL_ID = "eMailId";

	public static final String GOOGLE_PROJ_ID = "YOUR_GCM_PROJECT_NUMBER";

	public static final String MSG_KEY = "m";

	public static final String REG_ID = "regId";

	public static final String APP_SERVER_URL = "http://push.example/gcm/gcm.php/?shareRegId=true";

	public static final String RESPONSE_SUCCESS = "success";

}
