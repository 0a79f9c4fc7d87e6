/*
 * Settings screen that saves the user's hold choices to the default shared preferences and starts
 * or stops the holder service. At creation each checkbox is set from its preference key, and each
 * click writes the new value back at once with commit. The four brightness boxes act as a radio
 * group that shares one integer key. The service reads these keys in its onCreate, so a click
 * while the static RUNNING flag is set shows a toast asking for a restart. The start/stop button
 * picks its action from RUNNING and then shows an interstitial ad if one has loaded.
 */
package ru.jalreno.android.screenwifiholder.control;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import ru.jalreno.android.extensions.ExButton;
import ru.jalreno.android.extensions.ExCheckBox;
import ru.jalreno.android.extensions.Utilities;
import ru.jalreno.android.screenwifiholder.R;

public class ScreenWiFiHolderActivity extends Activity {

	private InterstitialAd interstitial;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // requestWindowFeature has to be called before setContentView, or Android throws, so this
        // order must stay.
        requestWindowFeature(Window.FEATURE_NO_TITLE); 
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
        setContentView(R.layout.main); 
        
        // mTypeMain styles the titles and the start/stop button, and mTypeSub styles the
        // checkboxes and descriptions; both files must exist under assets/fonts.
        Typeface mTypeMain = Typeface.createFromAsset(getAssets(), "fonts/Exotica.ttf");
		Typeface mTypeSub = Typeface.createFromAsset(getAssets(), "fonts/Capture_it.ttf");
        
		//Screen holder
		final ExCheckBox chkScreenOnOff = (ExCheckBox)findViewById(R.id.chkScreenOnOff);
		chkScreenOnOff.setTypeface(mTypeSub);
		// The default of true matches the service's default, so before the first click the box
		// shows what the service will actually do.
		chkScreenOnOff.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("ScreenOnOff", true));
		chkScreenOnOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The toast is only a notice: the preference below is still saved, and the running
				// service picks it up only when it is created again.
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
	    		edit.putBoolean("ScreenOnOff", chkScreenOnOff.isChecked());
	    		edit.commit();
			}
		});
		
		// Brightness level: 0 partial, 1 dim, 2 bright and 3 full, which is the same mapping the
		// service uses. Both sides default to 0. If some other value is stored, all four boxes
		// stay unchecked here, while the service falls back to partial.
		int ScreenBright = PreferenceManager.getDefaultSharedPreferences(this).getInt("ScreenBright", 0);
		final ExCheckBox chkScreenPartial = (ExCheckBox)findViewById(R.id.chkScreenPartial);
		final ExCheckBox chkScreenDim = (ExCheckBox)findViewById(R.id.chkScreenDim);
		final ExCheckBox chkScreenBright = (ExCheckBox)findViewById(R.id.chkScreenBright);
		final ExCheckBox chkScreenFull = (ExCheckBox)findViewById(R.id.chkScreenFull);
		
		chkScreenPartial.setChecked(ScreenBright == 0);
		chkScreenPartial.setTypeface(mTypeSub);
		chkScreenPartial.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				// By this point the click has already toggled the box. If it is now unchecked, the
				// user clicked the option that was already selected, so the box is re-checked to
				// keep exactly one selected and nothing is saved. Otherwise the other three boxes
				// are cleared and 0 is stored.
				if (!chkScreenPartial.isChecked()) {
					chkScreenPartial.setChecked(true);
				}
				else {
					chkScreenDim.setChecked(false);
					chkScreenBright.setChecked(false);
					chkScreenFull.setChecked(false);
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
					edit.putInt("ScreenBright", 0);
					edit.commit();
				}
			}
		});

		chkScreenDim.setChecked(ScreenBright == 1);
		chkScreenDim.setTypeface(mTypeSub);
		chkScreenDim.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				// Same radio-group rule as the partial box, storing level 1.
				if (!chkScreenDim.isChecked()) {
					chkScreenDim.setChecked(true);
				}
				else {
					chkScreenPartial.setChecked(false);
					chkScreenBright.setChecked(false);
					chkScreenFull.setChecked(false);
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
					edit.putInt("ScreenBright", 1);
					edit.commit();
				}
			}
		});

		chkScreenBright.setChecked(ScreenBright == 2);
		chkScreenBright.setTypeface(mTypeSub);
		chkScreenBright.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				// Same radio-group rule, storing level 2.
				if (!chkScreenBright.isChecked()) {
					chkScreenBright.setChecked(true);
				}
				else {
					chkScreenPartial.setChecked(false);
					chkScreenDim.setChecked(false);
					chkScreenFull.setChecked(false);
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
					edit.putInt("ScreenBright", 2);
					edit.commit();
				}
			}
		});

		chkScreenFull.setChecked(ScreenBright == 3);
		chkScreenFull.setTypeface(mTypeSub);
		chkScreenFull.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				// Same radio-group rule, storing level 3.
				if (!chkScreenFull.isChecked()) {
					chkScreenFull.setChecked(true);
				}
				else {
					chkScreenPartial.setChecked(false);
					chkScreenDim.setChecked(false);
					chkScreenBright.setChecked(false);
					SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
					edit.putInt("ScreenBright", 3);
					edit.commit();
				}
			}
		});
		
        //WiFi holder
		final ExCheckBox chkWiFiOnOff = (ExCheckBox)findViewById(R.id.chkWiFiOnOff);
		// Same default-true rule as the screen switch, matching the service's default for
		// "WiFiOnOff".
		chkWiFiOnOff.setChecked(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("WiFiOnOff", true));
		chkWiFiOnOff.setTypeface(mTypeSub);
		chkWiFiOnOff.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (ScreenWiFiHolderService.RUNNING) {
					Toast.makeText(getApplicationContext(), "All changes will take effect only after restarting the service!", Toast.LENGTH_LONG).show();
				}
				SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(ScreenWiFiHolderActivity.this).edit();
	    		edit.putBoolean("WiFiOnOff", chkWiFiOnOff.isChecked());
	    		edit.commit();
			}
		});
		
		//Start/Stop Service
        final ExButton btnStartStopService = (ExButton)findViewById(R.id.btnStartStopService);
        // The button's checked state is taken from RUNNING once, here at creation.
        if (ScreenWiFiHolderService.RUNNING) {
        	btnStartStopService.setChecked(true);
        }
        btnStartStopService.setTypeface(mTypeMain);
        btnStartStopService.setTextSize(24.0f);
        btnStartStopService.setOnClickListener(new OnClickListener() {
           
			@Override
			public void onClick(View v) {
				// At least one holder must be enabled. Otherwise the button is reset to the service's
				// state and neither start nor stop is called.
				if (!chkWiFiOnOff.isChecked() && !chkScreenOnOff.isChecked()) {
					Toast.makeText(getApplicationContext(), "Nothing is chosen! Choose 'Hold screen' and/or 'Hold WiFi'.", Toast.LENGTH_LONG).show();
					// Resetting the button to RUNNING undoes the visual toggle the click just
					// made.
					btnStartStopService.setChecked(ScreenWiFiHolderService.RUNNING);
					return;
				}
				
				// The action follows the static RUNNING flag, which the service sets in onCreate
				// and clears in onDestroy, not the button's own checked state.
				if (!ScreenWiFiHolderService.RUNNING)
					Utilities.StartService(ScreenWiFiHolderActivity.this, ScreenWiFiHolderService.class);
				else 
					Utilities.StopService(ScreenWiFiHolderActivity.this, ScreenWiFiHolderService.class);
				
				// This runs after every start or stop, but an ad appears only if the interstitial
				// requested in InitAds has finished loading.
				displayInterstitial();
			}
		});
        
        TextView title = (TextView)findViewById(R.id.title);
        title.setTypeface(mTypeMain);

        TextView titleScreen = (TextView)findViewById(R.id.titleScreen);
        titleScreen.setTypeface(mTypeMain);
        
        TextView titleService = (TextView)findViewById(R.id.titleService);
        titleService.setTypeface(mTypeMain);

        TextView titleWiFi = (TextView)findViewById(R.id.titleWiFi);
        titleWiFi.setTypeface(mTypeMain);

        TextView descriptionScreen = (TextView)findViewById(R.id.descriptionScreen);
        descriptionScreen.setTypeface(mTypeSub);

        TextView descriptionService = (TextView)findViewById(R.id.descriptionService);
        descriptionService.setTypeface(mTypeSub);

        TextView descriptionWiFi = (TextView)findViewById(R.id.discriptionWiFi);
        descriptionWiFi.setTypeface(mTypeSub);
        

        // InitAds must run before any button click, because displayInterstitial dereferences the
        // interstitial field it creates.
        InitAds();
        
    }

    public void InitAds() {
    	
    	// One AdRequest is built below and used for both the banner view and this interstitial.
    	interstitial = new InterstitialAd(this);
    	interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
    	
        AdView adView = (AdView)this.findViewById(R.id.adView);
        
        AdRequest adRequest = new AdRequest.Builder().build();

        adView.loadAd(adRequest);
        interstitial.loadAd(adRequest);
    }
    
    public void displayInterstitial() {
      // An ad that has not loaded yet is skipped, not queued for a later click.
      if (interstitial.isLoaded()) {
        interstitial.show();
      }
    }
    
    @Override
    protected void onPause() {
    	super.onPause();
        // Applies the same slide transition used in onCreate when the screen is left.
        overridePendingTransition(android.R.anim.slide_in_left, android.R.anim.slide_out_right);
    }
    
}
