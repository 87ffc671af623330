/*
 * Shows five paid analytics categories and, once access is bought, opens their lists and refreshes
 * their data in a background task. Every tap first checks a stored access flag; without it, the
 * tap starts an in-app purchase of Constants.SKU, and a successful purchase sets the flag so later
 * taps open lists. onFirstRun picks random friends from the database and calls update, which
 * checks the network and starts an AsyncProcess whose callbacks lead to asyncTask,
 * progressAsyncTask and postAsyncTask. The friend ids chosen in onFirstRun are shared by the
 * distance loop and the two location-based counters.
 */
package ru.telnemex.followers.fragment;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.telnemex.followers.API;
import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.FoolowerApplication;
import ru.telnemex.followers.R;
import ru.telnemex.followers.billing.Constants;
import ru.telnemex.followers.dialogues.DialogMessage;
import ru.telnemex.followers.parts.BasicScreen;
import ru.telnemex.followers.parts.CompositeButtonExt;
import ru.telnemex.followers.parts.ListName;
import ru.telnemex.followers.parts.utils.AsyncProcess;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.parts.utils.Utils;
import ru.telnemex.followers.util.IabHelper;
import ru.telnemex.followers.util.IabResult;
import ru.telnemex.followers.util.Purchase;

public class ScreenExt2 extends BasicScreen {
    
    /**
     * Identifies the update task in the AsyncProcess callbacks; the other request codes fall
     * through each switch.
     */
    private static final int REQUEST_UPDATE = 1000;
    
    /**
     * A progress value that onUpdateProgress shows as the user-data step instead of a percentage.
     */
    public static final int PROGRESS_GET_USER_DATA = -10;
    
    /**
     * Filled by onFirstRun with the ids of random friends and null before that; friends_name is
     * filled at the same indexes.
     */
    private String[] friends = null;
    private String[] friends_name = null;
    /**
     * Last known position from the network provider, read in onCreateView and passed to
     * API.getDistance for each friend.
     */
    private Location user_location;
    private LocationListener locationListener;
    
    private DBFollowHelper db;
    
    private CompositeButtonExt cbTopLikers;
    private CompositeButtonExt cbTopCommenters;
    private CompositeButtonExt cbSecretAdmirers;
    private CompositeButtonExt cbPublishAfar;
    private CompositeButtonExt cbPublishProximity;
    private Button btnUpdate;
    
    private int total_top_likers;
    private int total_top_commenters;
    private int total_secret_admirers;
    private int total_publish_afar;
    private int total_publish_proximity;
    
    /**
     * Starting inherited progress state: no text, an invisible status area and no spinner.
     */
    public ScreenExt2() {
        super();
        flag_state_text = "";
        flag_state_visible = View.INVISIBLE;
        flag_state_visible_progress = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        //запускаем записывать экран
        Tracker tracker = ((FoolowerApplication) getActivity().getApplication()).getDefaultTracker();
        tracker.setScreenName(getClass().getSimpleName());
        tracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
    
    /**
     * Генерация View.
     * 
     * @param inflater
     *            - Генератор Views
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(R.layout.screen_ext2, inflater,
                container, savedInstanceState);
        
        cbTopLikers = (CompositeButtonExt) root.findViewById(R.id.cbTopLikers);
        cbTopCommenters = (CompositeButtonExt) root.findViewById(R.id.cbTopCommenters);
        cbSecretAdmirers = (CompositeButtonExt) root.findViewById(R.id.cbSecretAdmirers);
        cbPublishAfar = (CompositeButtonExt) root.findViewById(R.id.cbPublishAfar);
        cbPublishProximity = (CompositeButtonExt) root.findViewById(R.id.cbPublishProximity);
        btnUpdate = (Button) root.findViewById(R.id.btnUpdate);

        cbTopLikers.setOnClickListener(this);
        cbTopCommenters.setOnClickListener(this);
        cbSecretAdmirers.setOnClickListener(this);
        cbPublishAfar.setOnClickListener(this);
        cbPublishProximity.setOnClickListener(this);
        btnUpdate.setOnClickListener(this);
        
        //получим местоположение пользователя
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        
        user_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        // Define a listener that responds to location updates
        locationListener = new LocationListener() {
            // These callbacks are empty, so user_location changes only through the
            // getLastKnownLocation reads in this method.
            @Override
            public void onLocationChanged(Location location) {
                
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
                
            }

            @Override
            public void onProviderEnabled(String provider) {
                
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        
        // Register the listener with the Location Manager to receive location updates
        locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 
                0, 0, locationListener);
        
        user_location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        
        return root;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        db = getActivityMain().getDB();

        cbTopLikers.setTitle(R.string.top_likers);
        cbTopCommenters.setTitle(R.string.top_commenters);
        cbSecretAdmirers.setTitle(R.string.secret_admirers);
        cbPublishAfar.setTitle(R.string.publish_from_afar);
        cbPublishProximity.setTitle(R.string.publish_by_proximity);
        
        //Если реально хотим, чтобы запускался процесс обновления,
        //то он запускается в onFirstRun(). Иначе просто текст с
        //правильными статусами.
        setProgressState(flag_state_text, View.GONE, flag_state_visible_progress);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Counters are recomputed on every resume, so returning from a list or a purchase shows
        // current totals.
        updateCounters();
    }

    /**
     * Unregisters the location listener before the view is destroyed, so updates stop along with
     * the view.
     */
    @Override
    public void onDestroyView() {
        ((LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // The access flag decides every tap: while it is false, any clickable view, the update
        // button included, starts the purchase instead of its own action.
        if(!PreferenceAdapter.isBoolean(getActivity(), PreferenceAdapter.FLAG_EXT2_ACCESS, false)){
            //Если пока не куплено, то запускаем покупку
            getResources().getString(R.string.dialog_share);
            // On success the flag is stored and a toast confirms the payment, so the next tap
            // takes the else branch; a failure is only logged.
            IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
                public void onIabPurchaseFinished(IabResult result, Purchase purchase) 
                {
                    if (result.isFailure()) {
                        Log.d("ScreenExt2", "Error purchasing: " + result);   
                    }
                    else {
                        Toast.makeText(getActivityMain(), "Оплачено", Toast.LENGTH_LONG).show();
                        PreferenceAdapter.setBoolean(getActivity(), PreferenceAdapter.FLAG_EXT2_ACCESS, true);
                    }
                }
            };
            // Starts the purchase flow through the activity's IabHelper with the fixed request
            // code, passing the device serial as the payload argument.
            getActivityMain().getmHelper().launchPurchaseFlow(getActivityMain(), Constants.SKU,
                    Constants.BILLING_FLOW_RC, mPurchaseFinishedListener, Build.SERIAL);
        }else{
            switch (v.getId()) {
            case R.id.cbTopLikers:
                getActivityMain().showList(ListName.TOP_LIKERS);
                break;
            case R.id.cbTopCommenters:
                getActivityMain().showList(ListName.TOP_COMMENTS);
                break;
            case R.id.cbSecretAdmirers:
                getActivityMain().showList(ListName.SECRET_ADMIRERS);
                break;
            case R.id.cbPublishAfar:
                // The location-based lists receive the same friend ids that their counters used.
                getActivityMain().showList(ListName.PUBLISH_FROM_AFAR, friends);
                break;
            case R.id.cbPublishProximity:
                getActivityMain().showList(ListName.PUBLISH_BY_PROXIMITY, friends);
                break;
            case R.id.btnUpdate:
                update();
                break;
            }
        }
    }

    @Override
    public void onUpdateStart() {
        //нам необходимо сначала узнать данные пользователя и только потом обновлять
        setProgressState(R.string.update_get_user_data, View.VISIBLE, true);
    }

    @Override
    public void onUpdateProgress(int progress) {
        // Progress reports are ignored while the screen is not visible.
        if (isVisible()) {
            if (progress == PROGRESS_GET_USER_DATA) {
                setProgressState(R.string.update_get_user_data, View.VISIBLE,
                        flag_state_visible_progress);
            } else {
                //обновляем статус
                progress = progress < 0 ? 0 : progress;
                progress = progress > 100 ? 100 : progress;

                String text = getString(R.string.update_message);
                setProgressState(text + " " + progress + "%", View.VISIBLE,
                        true);
            }
        }
    }

    @Override
    public void onUpdateSuccess() {
        if (isVisible()) {
            //тут делаем сначала, если экран активен
            if (isScreenActive()) {
                //обновляем данные на экране
                updateCounters();
            }

            // потом в любом случае скрываем progressBar и помечаем как успех
            setProgressState(R.string.update_success, View.GONE, false);
        }
    }

    @Override
    public void onUpdateError() {
        if (isVisible()) {
            // Shows the error text with the inherited visibility and spinner flags.
            setProgressState(R.string.error, flag_state_visible, flag_state_visible_progress);
        }
    }

    @Override
    public int asyncTask(int request_code) {
        switch (request_code) {
        case REQUEST_UPDATE: {
            int result_code;
            Activity activity = getActivity();
            // async_process is the task started by update, and progress is published through it.
            AsyncProcess receiver = async_process;
            // Publishing 0 runs progressAsyncTask once, so the display starts at 0% before any
            // work is done.
            receiver.publishProgressProcess(0);

            //начинаем обновлять лайки
            db.startUpdateLikers();
            
            // The stored media count plus the number of friends forms the progress denominator.
            // For example, 20 friends and 30 media give a total_download of 50, and each friend
            // step of 1 adds 2%.
            int media_cnt = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_MEDIA, 0);
            
            current_download = 0;
            total_download = friends.length + media_cnt;
            
            // Receives the same receiver for its progress. Its result decides the return value
            // only after the distance loop, which runs whatever that result is.
            result_code = API.loadExt2Data(activity, user, db, receiver);
            
            //узнаем расстояние от пользователя до каждого друга
            for (int i = 0; i < friends.length; i++) {
                // Stops early once the screen is destroyed and returns success.
                if (isScreenDestroyed()) {
                    return API.RESULT_SUCCESS;
                }
                
                double distance = API.getDistance(user, user_location, friends[i]);
                
                // Stores each friend's distance from user_location, which the location-based
                // counters and lists read.
                db.setDistance(friends[i], distance);
                
                receiver.publishProgressProcess(1);
            }
            
            // RESULT_SUCCESS and RESULT_LIMIT are returned as they are, and any other result code
            // ends at return 0.
            if (result_code == API.RESULT_SUCCESS) {
                //Обновление является успешным.
                return API.RESULT_SUCCESS; // все успешно завершено
            } else {
                //кидаем сообщение, что достигнут лимит
                if (result_code == API.RESULT_LIMIT) {
                    return API.RESULT_LIMIT;
                }
            }
        }
        }

        return 0;
    }
    
    @Override
    public void preAsyncTask(int request_code) {
        // Resets the counter before each run so a repeated update starts again from 0%.
        current_download = 0;
    }
    
    @Override
    public void progressAsyncTask(int request_code, int progress) {
        switch (request_code) {
        case REQUEST_UPDATE: {
            current_download += progress;

            // Float math keeps the fraction before rounding: 7 of 50 gives 14.0, and 1 of 3 gives
            // 33.33, which rounds to 33.
            float p = 100f*current_download/total_download;
            int percent = Math.round(p);

            onUpdateProgress(percent);
            break;
        }
        }
    }
    
    @Override
    public void postAsyncTask(int request_code, int result_code) {
        switch (request_code) {
        case REQUEST_UPDATE: {
            // A failure shows a dialog only while the screen still exists, and the message
            // switches to the limit text for RESULT_LIMIT.
            if (result_code == API.RESULT_SUCCESS) {
                onUpdateSuccess();
            } else if (!isScreenDestroyed()) {
                String message = getResources().getString(R.string.data_load_fail);
                if (result_code == API.RESULT_LIMIT) {
                    message = getResources()
                            .getString(R.string.error_limit);
                }
                // Request code 0 and no listener, so this dialog only informs.
                new DialogMessage(message, 0).usePositiveButton(true)
                        .show(getActivity().getSupportFragmentManager());
                onUpdateError();
            }
            break;
        }
        }
    }
    
    @Override
    protected void onFirstRun() {
        //сначала выбираем случайных друзей
        Cursor cursor = db.getRandomFriends();
        // Both arrays are sized from the cursor count so friends and friends_name share indexes;
        // an empty result gives zero-length arrays.
        friends = new String[cursor.getCount()];
        friends_name = new String[cursor.getCount()];
        for (int i = 0; i < cursor.getCount(); i++) {
            cursor.moveToPosition(i);
            String friend_id = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_ID));
            String friend_name = cursor.getString(cursor.getColumnIndexOrThrow(DBFollowHelper.COLUMN_USERNAME));
            friends[i] = friend_id;
            friends_name[i] = friend_name;
        }
        cursor.close();
        //после чего сразу обновляем.
        update();
    }
    
    public void update() {
        // Without a connection nothing starts: a dialog explains the problem and the screen moves
        // to its error state.
        if (!Utils.isConnection(getActivity(), false)) {
            String message = getResources().getString(
                    R.string.connection_fail);
            new DialogMessage(message, 0).usePositiveButton(true)
                    .show(getActivity().getSupportFragmentManager());
            onUpdateError();
        } else {
            onUpdateStart();
            //запускаем асинхронную задачу
            async_process = new AsyncProcess(this, REQUEST_UPDATE);
            //запускаем процесс в параллельном потоке, если
            //это возможно. иначе последовательно
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                async_process.execute();
            } else {
                // THREAD_POOL_EXECUTOR lets this task run alongside other AsyncTasks instead of
                // waiting in the default serial queue.
                async_process.executeOnExecutor(
                        AsyncTask.THREAD_POOL_EXECUTOR);
            }
        }
    }

    private void updateCounters() {
        Cursor cursor = db.getCursorLikers();
        // A null cursor skips its category, which keeps its previous total.
        if (cursor != null) {
            total_top_likers = cursor.getCount();
            cursor.close();
        }

        cursor = db.getCursorCommenters();
        if (cursor != null) {
            total_top_commenters = cursor.getCount();
            cursor.close();
        }

        cursor = db.getCursorSecretAdmirers();
        if (cursor != null) {
            total_secret_admirers = cursor.getCount();
            cursor.close();
        }
        
        // The location counters depend on friends, which stays null until onFirstRun has run.
        cursor = db.getCursorPublishAfar(friends);
        if (cursor != null) {
            total_publish_afar = cursor.getCount();
            cursor.close();
        }
        
        cursor = db.getCursorPublishProximity(friends);
        if (cursor != null) {
            total_publish_proximity = cursor.getCount();
            cursor.close();
        }
        
        // Each label is the count, a space and the localized total word.
        String total = getResources().getString(R.string.total);

        cbTopLikers.setTotal(total_top_likers + " " + total);
        cbTopCommenters.setTotal(total_top_commenters + " " + total);
        cbSecretAdmirers.setTotal(total_secret_admirers + " " + total);
        cbPublishAfar.setTotal(total_publish_afar + " " + total);
        cbPublishProximity.setTotal(total_publish_proximity + " " + total);
    }
}
