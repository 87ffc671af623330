/*
 * Main screen fragment that shows the user's avatar, name, media count, follow and follower totals
 * and two buttons for new and lost followers, and that downloads fresh data on request. update()
 * starts an AsyncProcess whose asyncTask call loads user info and both lists into db, while
 * progressAsyncTask turns each reported increment into a percentage for the status label.
 * postAsyncTask routes the result to onUpdateSuccess or to an error dialog plus onUpdateError.
 * updateCounters reads row counts from db, and onUpdateSuccess stores the totals taken before the
 * download as preference baselines, so each "+N new" label shows the change made by the latest
 * successful update.
 */
package ru.telnemex.followers.fragment;

import android.app.Activity;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import ru.telnemex.followers.API;
import ru.telnemex.followers.DBFollowHelper;
import ru.telnemex.followers.FoolowerApplication;
import ru.telnemex.followers.R;
import ru.telnemex.followers.dialogues.DialogMessage;
import ru.telnemex.followers.parts.BasicScreen;
import ru.telnemex.followers.parts.CompositeButton;
import ru.telnemex.followers.parts.ListName;
import ru.telnemex.followers.parts.Mode;
import ru.telnemex.followers.parts.utils.AsyncProcess;
import ru.telnemex.followers.parts.utils.PreferenceAdapter;
import ru.telnemex.followers.parts.utils.Utils;

/**
 * Основное окно
 */
public class ScreenMain extends BasicScreen {

	// Кнопки
	private CompositeButton cbFollowersPlus, cbFollowersMinus;
	private Button btnUpdate;

	// Компоненты
	private TextView tvFollowersTotal, tvMediaTotal, tvFollowTotal, tvUsername;
	private ImageView ivAvatar;
	private View vExt1, vExt2;

	/**
	 * Request code given to AsyncProcess and matched in asyncTask, progressAsyncTask and
	 * postAsyncTask; other codes fall through those switches.
	 */
	private final static int REQUEST_UPDATE = 1000;

	/**
	 * Sentinel for onUpdateProgress that is checked before clamping, so it shows the user-data
	 * message instead of being turned into 0%.
	 */
	public final static int PROGRESS_GET_USER_DATA = -10; 	

	/**
	 * Row counts for each mode and change type, set by updateCounters and written to preferences
	 * in onUpdateSuccess as the baselines for the next comparison.
	 */
	private int total_follows_plus, total_follows_minus, total_followers_plus, total_followers_minus;
	/**
	 * Counts minus their stored baselines; onUpdateSuccess tests them for all zero to choose its
	 * status text.
	 */
	private int follows_plus, follows_minus, followers_plus, followers_minus;

	/**
	 * List to open on the next onResume after an interstitial was shown; null when nothing is
	 * pending.
	 */
	private ListName flag_show_list = null;

	// -------------------------------------------------------
	//
	// Загрузка формы
	//
	// -------------------------------------------------------
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The base class is given the layout id and returns the inflated root that the lookups
		// below search.
		View root = super.onCreateView(R.layout.screen_main, inflater, container, savedInstanceState);

		// ---------------------------------------
		// Компоненты
		// ---------------------------------------
		tvFollowersTotal = (TextView) root.findViewById(R.id.tvFollowersTotal);
		tvFollowTotal = (TextView) root.findViewById(R.id.tvFollowTotal);
		tvMediaTotal = (TextView) root.findViewById(R.id.tvMediaTotal);
		cbFollowersPlus = (CompositeButton) root.findViewById(R.id.cbFollowersPlus);
		cbFollowersMinus = (CompositeButton) root.findViewById(R.id.cbFollowersMinus);

		vExt1 = root.findViewById(R.id.vExt1);
		vExt2 = root.findViewById(R.id.vExt2);

		ivAvatar = (ImageView) root.findViewById(R.id.ivAvatar);
		tvUsername = (TextView) root.findViewById(R.id.tvUsername);

		btnUpdate = (Button) root.findViewById(R.id.btnUpdate);

		// ---------------------------------------
		// Подключаем обработчики
		// ---------------------------------------
		cbFollowersPlus.setOnClickListener(this);
		cbFollowersMinus.setOnClickListener(this);
		vExt1.setOnClickListener(this);
		vExt2.setOnClickListener(this);
		btnUpdate.setOnClickListener(this);

		return root;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);

		// ---------------------------------------
		// Статистика
		// ---------------------------------------
		Tracker tracker = ((FoolowerApplication) getActivity().getApplication()).getDefaultTracker();
		
		// Reports the screen under the class's simple name, so renaming the class changes the
		// reported name.
		tracker.setScreenName(getClass().getSimpleName());
		tracker.send(new HitBuilders.ScreenViewBuilder().build());

		// ---------------------------------------
		// Обновление экранной информации
		// ---------------------------------------
		Utils.setImageFromWeb(ivAvatar, user.getPicture(), user.getUsername(), R.drawable.avatar);
		tvUsername.setText(user.getUsername());

		cbFollowersPlus.setTitle(R.string.followers_plus);
		cbFollowersMinus.setTitle(R.string.followers_minus);

		// ---------------------------------------
		// Состояние
		// ---------------------------------------
		setProgressState(flag_state_text, flag_state_visible, flag_state_visible_progress);

		updateCounters();
	}

	@Override
	public void onResume() {
		super.onResume();
		// A pending list is consumed here and cleared so it opens once; on that resume the
		// counters are not refreshed.
		if (flag_show_list != null) {
			getActivityMain().showList(flag_show_list);
			flag_show_list = null;
		} else {
			updateCounters();
		}
	}

	// -------------------------------------------------------
	//
	// Обработчики компонентов
	//
	// -------------------------------------------------------
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btnUpdate:
				update();
				break;

			case R.id.vExt1:
				getActivityMain().setScreenExt1();
				break;

			case R.id.vExt2:
				getActivityMain().setScreenExt2();
				break;

			case R.id.cbFollowersPlus:
				// When an interstitial is ready, it is shown and the list is deferred to onResume
				// through flag_show_list; otherwise the list opens at once.
				if (getActivityMain().interstitial.isLoaded()) {
					getActivityMain().interstitial.show();
					flag_show_list = ListName.FOLLOWERS_PLUS;
				}
				else {
					getActivityMain().showList(ListName.FOLLOWERS_PLUS);
				}
				break;

			case R.id.cbFollowersMinus:
				if (getActivityMain().interstitial.isLoaded()) {
					getActivityMain().interstitial.show();
					flag_show_list = ListName.FOLLOWERS_MINUS;
				}
				else {
					getActivityMain().showList(ListName.FOLLOWERS_MINUS);
				}
				break;
		}
	}

	// -------------------------------------------------------
	//
	// Обновление экранной информации
	//
	// -------------------------------------------------------
	private void updateCounters() {

		Activity activity = getActivity();
		Cursor cursor;

		// ---------------------------------------
		// Собираем статистику
		// ---------------------------------------
		cursor = db.getCursor(DBFollowHelper.GetMode.NEW, Mode.FOLLOWS);
		total_follows_plus = cursor.getCount();
		cursor.close();

		cursor = db.getCursor(DBFollowHelper.GetMode.LOST, Mode.FOLLOWS);
		total_follows_minus = cursor.getCount();
		cursor.close();

		cursor = db.getCursor(DBFollowHelper.GetMode.NEW, Mode.FOLLOWERS);
		total_followers_plus = cursor.getCount();
		cursor.close();

		cursor = db.getCursor(DBFollowHelper.GetMode.LOST, Mode.FOLLOWERS);
		total_followers_minus = cursor.getCount();
		cursor.close();

		cursor = db.getCursor(DBFollowHelper.GetMode.ALL, Mode.FOLLOWS);
		// The ALL count includes lost rows, so they are subtracted: 120 rows with 5 lost gives
		// 115.
		int follows_total = cursor.getCount() - total_follows_minus;
		cursor.close();

		cursor = db.getCursor(DBFollowHelper.GetMode.ALL, Mode.FOLLOWERS);
		int followers_total = cursor.getCount() - total_followers_minus;
		cursor.close();

		// ---------------------------------------
		// Разница
		// ---------------------------------------
		int prev_follows_plus = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_TOTAL_FOLLOWS_PREV_NEW, 0);
		int prev_follows_minus = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_TOTAL_FOLLOWS_PREV_LOST, 0);
		int prev_followers_plus = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_TOTAL_FOLLOWERS_PREV_NEW, 0);
		int prev_followers_minus = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_TOTAL_FOLLOWERS_PREV_LOST, 0);

		// Example: baseline 10 and 13 new follower rows now give followers_plus 3, shown as "+3".
		follows_plus = total_follows_plus - prev_follows_plus;
		follows_minus = total_follows_minus - prev_follows_minus;
		followers_plus = total_followers_plus - prev_followers_plus;
		followers_minus = total_followers_minus - prev_followers_minus;
		
		// ---------------------------------------
		// Лейбы для CompositeButton
		// ---------------------------------------
		String new_ = getResources().getString(R.string.new_);
		String total = getResources().getString(R.string.total);

		cbFollowersPlus.setValue("+" + followers_plus + " " + new_);
		cbFollowersPlus.setValueTotal(total_followers_plus + " " + total);

		// The minus sign is added as text, so a value that is already negative would show as "--".
		cbFollowersMinus.setValue("-" + followers_minus + " " + new_);
		cbFollowersMinus.setValueTotal(total_followers_minus + " " + total);
		
		// ---------------------------------------
		// Лейбы для TextView
		// ---------------------------------------
		String text_media_total = getResources().getString(R.string.media);
		String text_follows_total = getResources().getString(R.string.follow);
		String text_followers_total = getResources().getString(R.string.followers);

		// ---------------------------------------
		// Аккаунт
		// ---------------------------------------
		int media_total = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_MEDIA, 0);		

		// ---------------------------------------
		// Заполняем текстовые поля
		// ---------------------------------------
		tvMediaTotal.setText(media_total + "\n" + text_media_total);
		tvFollowTotal.setText(follows_total + "\n" + text_follows_total);
		tvFollowersTotal.setText(followers_total + "\n" + text_followers_total);
	}

	// -------------------------------------------------------
	//
	// Начало загрузки/обновления данных
	//
	// -------------------------------------------------------
	@Override
	public void onUpdateStart() {
		// Blocks repeated taps while a download is running. onUpdateSuccess and onUpdateError make
		// the button clickable again.
		btnUpdate.setClickable(false);
		setProgressState(R.string.update_get_user_data, View.VISIBLE, true);
	}

	// -------------------------------------------------------
	//
	// Изменение процента загрузки данных
	//
	// -------------------------------------------------------
	@Override
	public void onUpdateProgress(int progress) {
		if (isScreenDestroyed()) return;
		if (progress == PROGRESS_GET_USER_DATA) {
			setProgressState(R.string.update_get_user_data, flag_state_visible, flag_state_visible_progress);
		} else {
			// Rounding can give out-of-range values, for example when the total is zero; they are
			// clamped, so 130 shows as 100%.
			if (progress < 0) progress = 0;
			if (progress > 100) progress = 100;	
			// getString needs the fragment attached to an activity, so no text is set while it is
			// detached.
			if (isAdded()) setProgressState(getString(R.string.update_message) + " " + progress + "%", flag_state_visible, flag_state_visible_progress);
		}
	}

	// -------------------------------------------------------
	//
	// Загрузка данных успешно загружены
	//
	// -------------------------------------------------------
	@Override
	public void onUpdateSuccess() {
		if (isScreenDestroyed()) return;
		// ---------------------------------------
		// Обновим аватар, вдруг он изменился
		// ---------------------------------------
		Utils.setImageFromWeb(ivAvatar, user.getPicture(), user.getUsername(), R.drawable.avatar);

		// ---------------------------------------
		// Запомним значение
		// ---------------------------------------
		PreferenceAdapter.setInt(getActivity(), PreferenceAdapter.FLAG_TOTAL_FOLLOWS_PREV_NEW, total_follows_plus);
		// These are the totals from the last updateCounters, run before the download, so the
		// updateCounters below compares the new data with the pre-download counts.
		PreferenceAdapter.setInt(getActivity(), PreferenceAdapter.FLAG_TOTAL_FOLLOWS_PREV_LOST, total_follows_minus);
		PreferenceAdapter.setInt(getActivity(), PreferenceAdapter.FLAG_TOTAL_FOLLOWERS_PREV_NEW, total_followers_plus);
		PreferenceAdapter.setInt(getActivity(), PreferenceAdapter.FLAG_TOTAL_FOLLOWERS_PREV_LOST, total_followers_minus);

		// When the screen is not active, the counters and difference fields keep their old values
		// until the next onResume.
		if (this.isScreenActive()) updateCounters();

		// ---------------------------------------
		// Обновление экранной информации
		// ---------------------------------------
		btnUpdate.setClickable(true);

		// Turns the progress indicator off first; the branch below then either shows the no-change
		// message or hides the label.
		setProgressState(flag_state_text, flag_state_visible, false);

		if (follows_plus == 0 && follows_minus == 0 && followers_plus == 0 && followers_minus == 0) {
			setProgressState(R.string.changed_null, flag_state_visible, flag_state_visible_progress);
		} else {
			setProgressState(flag_state_text, View.INVISIBLE, flag_state_visible_progress);
		}
	}

	// -------------------------------------------------------
	//
	// Ошибка во время загрузки данных
	//
	// -------------------------------------------------------
	@Override
	public void onUpdateError() {
		if (isScreenDestroyed()) return;
		// Re-enables the update button and shows the error text, keeping the current visibility
		// flags.
		btnUpdate.setClickable(true);
		setProgressState(R.string.error, flag_state_visible, flag_state_visible_progress);
	}

	// -------------------------------------------------------
	//
	// Процесс загрузки данных
	//
	// -------------------------------------------------------
	@Override
	public int asyncTask(int request_code) {
		switch (request_code) {
			case REQUEST_UPDATE: // Обновление данных
				Activity activity = getActivity();

				// The counter is reset here as well as in preAsyncTask, so percentages start from
				// zero for this run.
				current_download = 0;

				// ---------------------------------------
				// Начало загрузки подписаных пользователей
				// ---------------------------------------
				db.startUpdate(Mode.FOLLOWS);
				// ---------------------------------------
				// Начало загрузки подписчиков
				// ---------------------------------------
				db.startUpdate(Mode.FOLLOWERS);

				// ---------------------------------------
				// Загружаем информацию о пользователе
				// ---------------------------------------
				API.loadUserInfo(activity, user);
				// Publishes a zero increment, which adds nothing to current_download but gives the
				// label an initial 0% reading.
				async_process.publishProgressProcess(0);

				// ---------------------------------------
				// Подсчитываем кол-во пользователей
				// ---------------------------------------
				int follows_cnt = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_FOLLOWS, 0);
				int followers_cnt = PreferenceAdapter.getInt(activity, PreferenceAdapter.FLAG_FOLLOWERS, 0);

				total_download = follows_cnt + followers_cnt;

				// ---------------------------------------
				// Сохраняем список подписок
				// ---------------------------------------
				int result_follows = API.loadFollowData(activity, user, Mode.FOLLOWS, db, async_process);

				// ---------------------------------------
				// Сохраняем список подписчиков
				// ---------------------------------------
				int result_followers= API.loadFollowData(activity, user, Mode.FOLLOWERS, db, async_process);

				// ---------------------------------------
				// Завршаем загрузку
				// ---------------------------------------
				if (result_follows == API.RESULT_SUCCESS && result_followers == API.RESULT_SUCCESS) {
					db.stopUpdate(true);
					return API.RESULT_SUCCESS;
				} else {
					db.stopUpdate(false);
					// A RESULT_LIMIT from either list takes precedence, so postAsyncTask shows the
					// error_limit message instead of the generic failure text.
					if (result_follows == API.RESULT_LIMIT || result_followers == API.RESULT_LIMIT) {
						return API.RESULT_LIMIT;
					}
					return 0;
				} 
		}
		// Reached for any request code other than REQUEST_UPDATE.
		return 0;
	}

	@Override
	public void preAsyncTask(int request_code) {
		// Resets the shared counter before the task starts, so a repeated update does not add to
		// the previous run's count.
		current_download = 0;
	}

	@Override
	public void progressAsyncTask(int request_code, int progress) {
		switch (request_code) {
			case REQUEST_UPDATE:
				// The progress argument is an increment, not a position: with total_download 200,
				// two steps of 50 give 25% and then 50%.
				current_download = current_download + progress;
				// The multiplication by 100f makes this float division, so a zero total gives
				// Infinity or NaN instead of an exception; Math.round maps these to
				// Integer.MAX_VALUE or 0, and onUpdateProgress clamps the result.
				float percent_f = (100f * current_download) / total_download;
				int percent_i = Math.round(percent_f);
				onUpdateProgress(percent_i);
				break;	
		}
	}

	@Override
	public void postAsyncTask(int request_code, int result_code) {
		switch (request_code) {
			case REQUEST_UPDATE:
				// On success, onUpdateSuccess does its own destroyed check. Failures are ignored
				// once the screen is destroyed, because the dialog and resources need a live
				// activity.
				if (result_code == API.RESULT_SUCCESS) {
					onUpdateSuccess();
				} else if (!isScreenDestroyed()) {
					String message = getResources().getString(R.string.data_load_fail);
					// A limit result replaces the generic failure message. After the dialog,
					// onUpdateError re-enables the button.
					if (result_code == API.RESULT_LIMIT) message = getResources().getString(R.string.error_limit); 
					DialogMessage dg = new DialogMessage(message, 0);
					dg.usePositiveButton(true).show(getActivity().getSupportFragmentManager());
					onUpdateError();
				}
				break;
		}
	}

	@Override
	public void onFirstRun() {
		// The first run triggers a full update immediately, taking the same connection check and
		// progress path as a button press.
		update();
	}

	// -------------------------------------------------------
	//
	// Загрузка новых данных
	//
	// -------------------------------------------------------
	public void update() {

		// ---------------------------------------
		// Если нет соединения -- на выход
		// ---------------------------------------
		if (!Utils.isConnection(getActivity(), false)) {
			String message = getResources().getString(R.string.connection_fail);
			DialogMessage dg = new DialogMessage(message, 0);
			dg.usePositiveButton(true).show(getActivity().getSupportFragmentManager());
			this.onUpdateError();
			return;
		}

		// Runs before the task is created, so the button is already disabled when background work
		// begins.
		onUpdateStart();

		// A new AsyncProcess is created each time, because an AsyncTask instance can only be
		// executed once.
		async_process = new AsyncProcess(this, REQUEST_UPDATE);
		// Before Honeycomb, execute() already ran tasks in parallel. From Honeycomb on, execute()
		// is serial, so the thread pool executor is named explicitly to keep the update from
		// waiting behind other tasks.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
			async_process.execute();					
		} else {
			async_process.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		}
	}
}
