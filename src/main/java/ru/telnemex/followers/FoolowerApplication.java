/*
 * Application subclass that starts ACRA crash reporting when the app process starts and builds one
 * shared Google Analytics tracker the first time it is requested.
 */
package ru.telnemex.followers;

import android.app.Application;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;
import org.acra.sender.HttpSender;

@ReportsCrashes(formKey = "", httpMethod = HttpSender.Method.POST, mode = ReportingInteractionMode.TOAST, resToastText = R.string.error_caught, formUri = "http://crashreports.example/errors/do.error.report/followers")
public class FoolowerApplication extends Application {
	
	@Override
	public void onCreate() {
		 ACRA.init(this);
		super.onCreate();
	}
    
	/**
	 * Synchronized, so concurrent first calls create only one tracker; every later call returns
	 * the cached tracker.
	 */
	public synchronized Tracker getDefaultTracker() {
        if (mTracker == null) {
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
            mTracker = analytics.newTracker(R.xml.global_tracker);
        }
        
        return mTracker;
    }
    
    private Tracker mTracker;
}
