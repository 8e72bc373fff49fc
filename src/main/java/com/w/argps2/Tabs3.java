/*
 * Main tabbed screen that hosts three tabs, shows an interstitial ad after a start-up prompt and
 * greets the user by voice. onCreate switches system auto-rotate on if it was off, locks
 * landscape, starts loading the ad, builds the tabs and starts a TextToSpeech engine. The engine
 * later calls onInit, which picks a speech language from the localized about-us label. Depending
 * on that choice it speaks a greeting, plays a recorded clip through SoundPoolPlayerTab3 or stays
 * silent. The prompt's button shows the ad only while the stored showedBAD flag is not true.
 */
package com.w.argps2;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TabHost;
import android.widget.TabHost.TabSpec;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import java.util.Locale;

public class Tabs3 extends TabActivity implements TextToSpeech.OnInitListener,
		MediaPlayer.OnCompletionListener {
	private static final String TAG = "TextToSpeechDemo";
	/**
	 * This starts false in every new instance and only the dialog button sets it, so the prompt in
	 * onCreate appears on each creation.
	 */
	private boolean checked_flag = false;
	private TextToSpeech mTts;
	private static final int DIALOG1 = 1;
	private AlertDialog.Builder alb_SimpleDialog;
	/**
	 * onInit sets this to US, CHINA, CHINA_S, JAPAN or JAPAN_S. The _S values mean the wanted
	 * locale was unavailable and Locale.US was set instead; CHINA_S also marks that language setup
	 * threw.
	 */
	private String mTts_lan_str = " ";
	private String localStr = "US";
	private SoundPoolPlayerTab3 sound;
	private int currentBeat = 0;
	private SharedPreferences SPS;
	private SharedPreferences.Editor SPSEditor;
	private InterstitialAd mBAD;
	/**
	 * This is true only when this activity turned auto-rotate on itself, so onDestroy puts the
	 * setting back to off only in that case.
	 */
	private boolean rollBackScreen = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Setup the window
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		if (android.provider.Settings.System.getInt(
				getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, 0) == 0){
			Settings.System.putInt(getContentResolver(),
					Settings.System.ACCELEROMETER_ROTATION, 1);
				rollBackScreen = true;
			}
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Remove title bar
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Setup the screen
		setContentView(R.layout.main);
		// The showedBAD flag lives in the private preSet preferences, so it survives restarts; the
		// editor is kept for the writes in showBAD.
		SPS = getSharedPreferences("preSet", MODE_PRIVATE);
		SPSEditor = SPS.edit();
		mBAD = new InterstitialAd(this);
		mBAD.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
		mBAD.setAdListener(new ToastAdListener(this) {
			@Override
			public void onAdLoaded() {
				super.onAdLoaded();
			}
			@Override
			public void onAdFailedToLoad(int errorCode) {
				super.onAdFailedToLoad(errorCode);
			}
		});
		// The load starts here, well before the dialog button is pressed, because showBAD only
		// shows an ad that isLoaded reports ready.
		loadBAD(null);
		Resources res = getResources();
		sound = new SoundPoolPlayerTab3(this);
		// This is so we can manipulate the tabs.
		TabHost tabHost = getTabHost();
		Intent intent = new Intent().setClass(this, myloc.class);
		intent = new Intent().setClass(this, VoiceRecognition.class);
		// This gets the tab graphic and the tab description
		TabSpec spec = tabHost.newTabSpec("Target")
				.setIndicator("", res.getDrawable(R.drawable.ic_prg_logo5))
				.setContent(intent);
		// Add the tab to the tabhost so it appears in the display
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, helpDoc.class);
		spec = tabHost
				.newTabSpec("Map")
				.setIndicator(getString(R.string.help_tab_str),
						res.getDrawable(R.drawable.ic_tab_help_sel))
				.setContent(intent);
		tabHost.addTab(spec);
		intent = new Intent().setClass(this, aboutDoc.class);
		spec = tabHost
				.newTabSpec("AR")
				.setIndicator(getString(R.string.about_us_tab_str),
						res.getDrawable(R.drawable.ic_tab_about_sel))
				.setContent(intent);
		tabHost.addTab(spec);
		tabHost.setCurrentTab(0);
		// The TTS engine has to be started somewhere so we start it here.
		mTts = new TextToSpeech(this, this);
		if(!checked_flag)
		  showDialog(DIALOG1);
	
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		switch (id) {
		case DIALOG1:
			dialog = BuildDialog1(this);
			break;
		default:
			dialog = null;
		}
		return dialog;
	}

	/**
	 * setCancelable(false) leaves the positive button as the only way to dismiss the prompt, and
	 * that button is what may trigger the ad.
	 */
	private Dialog BuildDialog1(Context context) {
		alb_SimpleDialog = new AlertDialog.Builder(context);
		alb_SimpleDialog.setCancelable(false);
		alb_SimpleDialog.setIcon(R.drawable.ic_argps);
		alb_SimpleDialog.setMessage(getString(R.string.tab3_user_prompt_str));
		alb_SimpleDialog.setPositiveButton(getString(R.string.tab3_continue_str),
				new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					checked_flag = true;
					// This asks for the ad only while the stored flag is false. Once showBAD has
					// stored true, later launches skip it.
					if(!SPS.getBoolean("showedBAD", false))
					   showBAD(null);
				}
				});
		return alb_SimpleDialog.create();
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Checks the orientation of the screen
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
		} else if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
		}
	}
	
	public void loadBAD(View view) {
	    AdRequest adRequest = new AdRequest.Builder()
	    .build();
	    mBAD.loadAd(adRequest);
	}
	
	/**
	 * This stores true only when an ad was actually shown. If the ad had not finished loading it
	 * stores false, so the prompt on the next launch tries again.
	 */
	public void showBAD(View view) {
		if (mBAD.isLoaded()) {
			mBAD.show();
			SPSEditor.putBoolean("showedBAD", true);
			SPSEditor.commit();
		}
		else {
			SPSEditor.putBoolean("showedBAD", false);
			SPSEditor.commit();
		}
	}
	
	@Override
	public void onDestroy() {
		if (mTts != null) {
			mTts.stop();
			mTts.shutdown();
		}
		// The pool is released here, so playingThreadOne must not be called after destruction.
		sound.release();
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		if(rollBackScreen)
		  android.provider.Settings.System.putInt(getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0);
		super.onDestroy();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
	}

	@Override
	public void onInit(int status) {
			// Example: if the about-us label equals About Us, the engine is set to Locale.US,
			// mTts_lan_str becomes US and the English greeting is spoken. If the label matches the
			// CHINA branch but isLanguageAvailable reports neither LANG_AVAILABLE nor
			// LANG_COUNTRY_AVAILABLE, Locale.US is set, the value becomes CHINA_S and the recorded
			// zh_wellcom clip plays instead.
			if (status == TextToSpeech.SUCCESS) {
				int result = 0;
				try {				
					if (getString(R.string.about_us_tab_str).equals("About Us")) {
						result = mTts.setLanguage(Locale.US);
						mTts_lan_str = "US";
					} else if (getString(R.string.about_us_tab_str).equals("關於我們") ||
							   getString(R.string.about_us_tab_str).equals("关于我们")) {
						result = mTts.isLanguageAvailable(Locale.CHINA);
						if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							result = mTts.setLanguage(Locale.CHINA);
							mTts_lan_str = "CHINA";
						} else {
							result = mTts.setLanguage(Locale.US);
							mTts_lan_str = "CHINA_S";
						}
					} else if (getString(R.string.about_us_tab_str).equals("お問い合わせ")) {
						result = mTts.isLanguageAvailable(Locale.JAPAN);
						if (result == TextToSpeech.LANG_AVAILABLE || result == TextToSpeech.LANG_COUNTRY_AVAILABLE) {
							result = mTts.setLanguage(Locale.JAPAN);
							mTts_lan_str = "JAPAN";
						} else {
							result = mTts.setLanguage(Locale.US);
							mTts_lan_str = "JAPAN_S";
						}
					} else {
						result = mTts.setLanguage(Locale.US);
						mTts_lan_str = "US";
					}
		
					// In the fallback cases result comes from setLanguage(Locale.US), so an
					// unusable US voice suppresses even the recorded clip.
					if (result == TextToSpeech.LANG_MISSING_DATA
							|| result == TextToSpeech.LANG_NOT_SUPPORTED) {
						// Language data is missing or the language is not
						// supported.
						Log.e(TAG, "Language is not available.");
					} else {
						// The TTS engine has been successfully initialized.
						// Greet the user.
						if (mTts_lan_str.equals("US")) { 
							sayHello("Welcome to use augmentic reality gps system");
						} else if (mTts_lan_str.equals("CHINA")) { 
							sayHello("歡迎使用 汽車實景導航系統 ");
						} else if (mTts_lan_str.equals("JAPAN")) { 
						} else if (mTts_lan_str.equals("CHINA_S")) {
							playingThreadOne(R.raw.zh_wellcom);
						}
					}
				} catch (Exception e) {
					// Any exception while choosing the language falls back to the recorded clip
					// without checking result.
					mTts_lan_str = "CHINA_S";
					playingThreadOne(R.raw.zh_wellcom);
				}
			} else {
				// Initialization failed.
				Log.e(TAG, "Could not initialize TextToSpeech.");
			}
	}
	
	/**
	 * Each call starts a fresh thread whose only work is the SoundPool play. rawWavID must be one
	 * of the two keys that SoundPoolPlayerTab3 registers.
	 */
	public void playingThreadOne(final int rawWavID)
	{
	    Thread thread = new Thread() { 
	            @Override 
	            public void run() {
	            	sound.playShortResource(rawWavID);
	              }           
	      };
	    thread.start();
	}
	
	public void beat() { 
		currentBeat++;
		if (currentBeat % 4 == 0) {
		} 
	}
	
	/**
	 * QUEUE_FLUSH drops anything the engine still has queued and speaks this text right away.
	 */
	private void sayHello(String speechText) { 
		mTts.speak(speechText, TextToSpeech.QUEUE_FLUSH, null);
	}

	private void sayHelloNet(String speechText) { 
		try {
			// MediaPlayer.create returns null when the clip cannot be prepared. The exception that
			// start then throws is caught and ignored, as is any other.
			final MediaPlayer player = MediaPlayer.create(this,R.raw.zh_wellcom);
			player.start();
		} catch (Exception e) {
		}
	}
	
}
