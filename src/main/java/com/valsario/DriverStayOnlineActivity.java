package com.valsario;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import com.valsario.Classes.AppConstants;
import com.valsario.Classes.AppHelper;
import com.valsario.Common.CryptoUtils;
import com.valsario.Driverlive.R;
import com.valsario.GCM.MyGcmListenerService;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Prompt asking a driver whether to stay online. No answer within ten minutes, or a tap on cancel,
 * reports the driver offline to the server.
 */
public class DriverStayOnlineActivity extends AppCompatActivity {
	Activity activity;
	/**
	 * Static so StatusRequest and StatusResponseListener can read it. It is set in onCreate, so it
	 * must run before any request is built.
	 */
	static SharedPreferences preferences;
	SharedPreferences.Editor editor;
	ProgressDialog progressDialog;
	MediaPlayer mediaPlayer;
	String userId = "";
	Handler handler;
	Runnable runnable;

	@Override
	public void finish() {
		// From API 21 the task is removed along with the activity. The sound is stopped either
		// way.
		if (android.os.Build.VERSION.SDK_INT >= 21) {
			super.finishAndRemoveTask();
			if (mediaPlayer != null)
				mediaPlayer.stop();
		} else {
			super.finish();
			if (mediaPlayer != null)
				mediaPlayer.stop();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_onlinestay);
		userId = getIntent().getStringExtra("ID");
		getSupportActionBar();
		activity = this;
		setFinishOnTouchOutside(true);

		preferences = getSharedPreferences(AppConstants.prefsName, Context.MODE_PRIVATE);
		progressDialog = new ProgressDialog(this);

		// Plays as soon as the prompt opens. Every path that closes the prompt stops it.
		mediaPlayer = MediaPlayer.create(this, R.raw.driveroffline);
		mediaPlayer.start();

		CardView cardlayout = (CardView) findViewById(R.id.cardlayout);
		LinearLayout linearLayout = (LinearLayout) findViewById(R.id.linerlayout);
		ImageView digimg = (ImageView) findViewById(R.id.dig_img);
		TextView msgText = (TextView) findViewById(R.id.msg_text);
		TextView header = (TextView) findViewById(R.id.head_text);
		TextView title_text = (TextView) findViewById(R.id.title_text);
		TextView msg_text1 = (TextView) findViewById(R.id.msg_text1);
		Button okbtn = (Button) findViewById(R.id.ok_btn);
		Button cancel = (Button) findViewById(R.id.cancel_btn);

		digimg.getLayoutParams().height = 250;
		digimg.getLayoutParams().width = 250;
		msgText.setVisibility(View.GONE);
		header.setVisibility(View.GONE);
		title_text.setAllCaps(true);
		title_text.setTextSize(18);
		title_text.setTextColor(getResources().getColor(R.color.dark_gray));
		cancel.setVisibility(View.VISIBLE);
		title_text.setText(getResources().getString(R.string.driver_continue_online));
		okbtn.setText(getResources().getString(R.string.head_yes));
		digimg.setImageResource(R.drawable.app_icon);
		Typeface type = Typeface.createFromAsset(getAssets(), "font/helvetica.ttf");
		msgText.setTypeface(type);

		// Without an answer within ten minutes, the driver is reported offline
		try {
			// The first report fires after 10 * 60 * 1000 = 600000 ms. Each run posts itself again
			// for 60000 ms later, so reports repeat every minute until the callbacks are removed
			// in onDestroy or by the OK button.
			handler = new Handler();
			runnable = new Runnable() {
				@Override
				public void run() {
					sendStatusUpdate();
					handler.postDelayed(this, 60 * 1000);
				}
			};
			handler.postDelayed(runnable, 10 * 60 * 1000);
		} catch (Exception ignored) {
		}

		okbtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				if (mediaPlayer != null)
					mediaPlayer.stop();
				// The same alert can also be sounding from the push listener, so both players are
				// stopped.
				if (MyGcmListenerService.mediaPlayer != null)
					MyGcmListenerService.mediaPlayer.stop();
				try {
					Date currentTime = Calendar.getInstance().getTime();
					// Stores a 12-hour time such as "09:05 PM", using the device's default locale.
					SimpleDateFormat dateTimeFormat = new SimpleDateFormat("hh:mm a"); // for time
					String formatted_time = dateTimeFormat.format(currentTime);

					editor = preferences.edit();
					// Availability is stored encrypted. "1" here means online, and the 1004
					// response writes "0".
					editor.putString("availability", CryptoUtils.encrypt("1"));
					editor.putString("driveronlinetime", formatted_time);
					editor.commit();
					// Cancels the pending timer, so a driver who stays online is never reported
					// offline later.
					if (handler != null)
						handler.removeCallbacks(runnable);
					finish();
				} catch (Exception ignored) {
				}
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendStatusUpdate();
				if (mediaPlayer != null)
					mediaPlayer.stop();
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mediaPlayer != null) {
			mediaPlayer.stop();
			mediaPlayer.release();
			mediaPlayer = null;
		}
		if (handler != null)
			handler.removeCallbacks(runnable);
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mediaPlayer != null)
			mediaPlayer.stop();
	}

	/**
	 * Clears every stored preference, including the driver auth token, then opens the splash
	 * screen.
	 */
	public void logout() {
		SharedPreferences.Editor editor = preferences.edit();
		editor.clear();
		editor.commit();
		Intent intent = new Intent(activity, SplashScreenActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Both branches stop the sound and close the prompt, so any touch that reaches this method
		// dismisses it.
		if ((MotionEvent.ACTION_OUTSIDE == event.getAction()) || event.getAction() == MotionEvent.ACTION_DOWN || (MotionEvent.ACTION_MOVE == event.getAction()) || (MotionEvent.ACTION_UP == event.getAction())) {
			if (mediaPlayer != null)
				mediaPlayer.stop();
			finish();
			return true;
		} else {
			if (mediaPlayer != null)
				mediaPlayer.stop();
			finish();
			return super.onTouchEvent(event);
		}
	}


	/**
	 * Sends status "0" for this user with request code 1004. A reply under that code clears the
	 * stored availability and online time, then closes the prompt.
	 */
	public void sendStatusUpdate() {
		// Removes the pending timer first. A cancel tap therefore cannot be followed by a second
		// report from the timer.
		if (handler != null)
			handler.removeCallbacks(runnable);
		if (MyGcmListenerService.mediaPlayer != null)
			MyGcmListenerService.mediaPlayer.stop();


		if (NetworkUtils.isNetworkConnected(this)) {
			String url;
			if (AppConstants.pushToken.equals(""))
				AppConstants.pushToken = preferences.getString("GCMID", "");
			url = AppConstants.API_URL;
			String deviceId = AppHelper.readAndroidId(DriverStayOnlineActivity.this);
			HashMap<String, String> params = new HashMap<>();
			params.put("UserId", userId);
			params.put("Status", "0");
			params.put("DeviceId", deviceId);
			params.put("Language", "en");
			params.put("Platform", "2");
			params.put("PushToken", AppConstants.pushToken);
			// The whole parameter set is serialised and encrypted, then sent as a single "data"
			// field.
			String jsonObj = (new JSONObject(params)).toString();
			String data = CryptoUtils.encrypt(jsonObj);
			HashMap<String, String> postParams = new HashMap<>();
			postParams.put("data", data);
			sendRequest(postParams, 1004, url, true, getResources().getString(R.string.loading));
		} else {
			Toast.makeText(this, getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Always returns null. The dialog is shown before the connectivity check and is dismissed
	 * again when offline.
	 */
	private String sendRequest(final HashMap<String, String> params, final int reqCode, String url, final boolean showDialog, String message) {
		if (showDialog) {
			progressDialog.setMessage(message);
			progressDialog.setCancelable(false);
			if (!progressDialog.isShowing())
				showProgress();
		}
		if (NetworkUtils.isNetworkConnected(activity)) {
			StatusRequester requester =new StatusRequester(this, url, showDialog, reqCode, params);
			// An empty stored auth token is passed on as "".
			new TokenGenerationActivity(requester).executeTokenTask(DriverStayOnlineActivity.preferences.getString("authTokenDriver", ""));
		} else {
			if (showDialog)
				dismissProgress();
			Toast.makeText(activity, activity.getResources().getString(R.string.alert_interner), Toast.LENGTH_SHORT).show();
		}
		return null;
	}

	private void showProgress() {
		// show() can throw once the activity's window is gone. The failure is swallowed so the
		// request still goes ahead.
		try {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		} catch (Exception ignored) {
		}
	}

	final void dismissProgress() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception ignored) {
		}
	}
}
