/*
 * Stand-in for Google Analytics (Google Play services), which no open registry serves. Trackers
 * keep and log their hits; nothing is sent to a server.
 */
package com.google.android.gms.analytics;

import android.content.Context;
import android.content.res.XmlResourceParser;

import org.xmlpull.v1.XmlPullParser;

public class GoogleAnalytics {
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    /**
     * A new instance on each call, unlike the library's single shared instance.
     */
    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics(context.getApplicationContext());
    }

    /**
     * Takes the tracking id from the tracker's XML config, a string named ga_trackingId.
     */
    public Tracker newTracker(int config_res_id) {
        String tracking_id = null;
        XmlResourceParser parser = context.getResources().getXml(config_res_id);
        try {
            while (parser.next() != XmlPullParser.END_DOCUMENT) {
                if (parser.getEventType() == XmlPullParser.START_TAG
                        && "ga_trackingId".equals(parser.getAttributeValue(null, "name"))) {
                    tracking_id = parser.nextText();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            parser.close();
        }
        return new Tracker(tracking_id);
    }
}
