/*
 * Holds stateless helpers that other classes call directly. The one thing carried between calls is
 * the view tag that setImageFromWeb uses to match a finished download with its view. Network work
 * runs on the AsyncTask thread pool, and its result is applied on the main thread.
 */
package ru.telnemex.followers.parts.utils;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.v4.app.NotificationCompat;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.InputStream;
import java.net.URL;

import ru.telnemex.followers.GCMNotificationIntentService;
import ru.telnemex.followers.R;
import ru.telnemex.followers.activity.ActivityMain;
import ru.telnemex.followers.dialogues.DialogResult;
import ru.telnemex.followers.dialogues.OnDialogListener;

public class Utils {

    /**
     * Null and "" both count as empty; a string of spaces does not.
     */
    public static boolean isEmptyString(String string) {
        return string == null || string.isEmpty();
    }

    public static void executeOnDialogListener(OnDialogListener listener, int request_code, DialogResult result) {
        // A null listener is skipped, so callers need not check for one.
        if (listener != null) {
            listener.onDialogResult(request_code, result);
        }
    }

    /**
     * Shows res_default at once, then the picture at url once it is loaded. The view is tagged with
     * name, so a view recycled for another name by then keeps what it shows.
     */
    public static void setImageFromWeb(final ImageView view, final String url, final String name, int res_default) {
        // The default picture and the tag are set before the empty-url return. A recycled view
        // therefore never keeps an earlier picture, and a download still pending for its old name
        // no longer matches.
        view.setImageResource(res_default);
        view.setTag(name);
        if (isEmptyString(url)) {
            return;
        }
        new AsyncTask<Void, Void, Bitmap>() {
            @Override
            protected Bitmap doInBackground(Void... params) {
                try {
                    InputStream in = new URL(url).openStream();
                    try {
                        // decodeStream gives null for data it cannot decode, which leaves the
                        // default picture in place.
                        return BitmapFactory.decodeStream(in);
                    } finally {
                        in.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    return null;
                }
            }

            @Override
            protected void onPostExecute(Bitmap bitmap) {
                // The tag is compared when the download finishes, so a bitmap is dropped if the
                // view was re-tagged while it loaded. A null name never matches.
                if (bitmap != null && name != null && name.equals(view.getTag())) {
                    view.setImageBitmap(bitmap);
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public static boolean isConnection(Context context, boolean show_message) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo is null when no network is active, and that counts as offline.
        NetworkInfo info = cm.getActiveNetworkInfo();
        boolean connected = info != null && info.isConnected();
        if (!connected && show_message) {
            Toast.makeText(context, R.string.connection_fail, Toast.LENGTH_LONG).show();
        }
        return connected;
    }

    public static void sendNotification(Context context, String message, String title) {
        Intent intent = new Intent(context, ActivityMain.class);
        // Request code 0 with the same target means every call shares one PendingIntent.
        PendingIntent content = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setContentIntent(content)
                .setAutoCancel(true);
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification uses the same id, so a new one replaces the one still shown instead
        // of adding another. Auto-cancel removes it once tapped.
        manager.notify(GCMNotificationIntentService.notifyID, builder.getNotification());
    }
}
