/*
 * Shows a settings screen that lets the user switch the pumpkin between "cartoon" and "real"
 * modes, open the system live wallpaper chooser, and see an interstitial ad. The chosen mode is
 * kept as the "pumpkinMode" row through DatabaseHelper. It is read once in onCreate, defaulting to
 * cartoon, and written back on each toggle. SQLCipher's native libraries are loaded before the
 * helper first opens the database. The ad is requested at the end of onCreate and shown from its
 * listener as soon as it loads.
 */
package com.quanotra.mrpumpkin;

import android.app.Activity;
import android.app.WallpaperManager;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import net.sqlcipher.database.SQLiteDatabase;

public class MrPumpkinSetting extends Activity {
	/**
	 * Any value other than "cartoon", compared ignoring case, is treated as the realistic mode.
	 */
	private String pumpkinMode = "cartoon";
	/**
	 * Held across clicks so the id that addSetting copies back lets later toggles update the same
	 * row instead of inserting again.
	 */
	private Setting pumpkinModeSetting = null;
	private DatabaseHelper dbHelper = null;
	
	private InterstitialAd interstitial;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mrpumpkinsetting);	
		
		// Must run before any SQLCipher database is opened, here before the getSetting call below.
		SQLiteDatabase.loadLibs(this);
		
		dbHelper = new DatabaseHelper(getApplicationContext());
	    
		pumpkinModeSetting = dbHelper.getSetting("pumpkinMode");
		if (pumpkinModeSetting != null) {
			Log.d("WOW", "FOUND Cloud Mode:" + pumpkinModeSetting.getValue());
			pumpkinMode = pumpkinModeSetting.getValue();
		} else {
			Log.d("WOW", "NO Cloud Mode");
			// Not yet stored; the click handler inserts it while getID() is not above 0.
			pumpkinModeSetting = new Setting();
			pumpkinModeSetting.setName("pumpkinMode");
			pumpkinModeSetting.setValue(pumpkinMode);
		}
		
		
		Button buttonSelectMrPumpkin = (Button)findViewById(R.id.buttonSelectMrPumpkin);
		ImageButton buttonTurnToRealistic = (ImageButton)findViewById(R.id.buttonTurn);
		final ImageView imageMrPumpkin = (ImageView)findViewById(R.id.imageMrPumpkin);
		final TextView textMrPumpkinDesc = (TextView)findViewById(R.id.textMrPumpkinDesc);
		
		// Picks the starting image and text from the stored mode so the screen matches what was
		// saved.
		if (pumpkinMode.equalsIgnoreCase("cartoon")) {
			imageMrPumpkin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mrpumpkin_logo_512));
			textMrPumpkinDesc.setText(getString(R.string.mrpumpkin_description));
		} else {
			imageMrPumpkin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pumpkin_logo_512));
			textMrPumpkinDesc.setText(getString(R.string.mrpumpkin_description2));
		}
		
		buttonSelectMrPumpkin.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    		    // Tells the user which entry to pick, since the chooser lists every installed live
    		    // wallpaper.
    		    Toast.makeText(MrPumpkinSetting.this, "Select 'Mr Pumpkin'", Toast.LENGTH_SHORT).show();	
    		    // Open the live wallpaper chooser
		        callSetLiveWallpaper();
    		}
    	});
		
		buttonTurnToRealistic.setOnClickListener(new View.OnClickListener() {
    		@Override
            public void onClick(View v) {
    			
    			// Flips the mode, saves it, then swaps the picture and text. On first use, for
    			// example, the id is not above 0, so addSetting inserts and sets the id to say 1;
    			// the next tap then sees 1 and calls updateSetting.
    			if (pumpkinMode.equalsIgnoreCase("cartoon")) {
    				pumpkinModeSetting.setValue("real");
					pumpkinMode = "real";
					if (pumpkinModeSetting.getID() > 0) {
						dbHelper.updateSetting(pumpkinModeSetting);
					} else {
						dbHelper.addSetting(pumpkinModeSetting);
					}
					textMrPumpkinDesc.setText(getString(R.string.mrpumpkin_description2));
					imageMrPumpkin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.pumpkin_logo_512));
    			} else {
    				pumpkinModeSetting.setValue("cartoon");
					pumpkinMode = "cartoon";
					if (pumpkinModeSetting.getID() > 0) {
						dbHelper.updateSetting(pumpkinModeSetting);
					} else {
						dbHelper.addSetting(pumpkinModeSetting);
					}
					textMrPumpkinDesc.setText(getString(R.string.mrpumpkin_description));
    				imageMrPumpkin.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.drawable.mrpumpkin_logo_512));
    			}
    		}
    	});
		
		
		// Init ads 
		MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
		
		// Load interstitial ads
		loadInterstitialAd();
	}
	
	/**
	 * Replaces the interstitial field with a new ad object each time it is called; the listener
	 * shows the ad as soon as it loads, without waiting for user action.
	 */
	private void loadInterstitialAd() {
		interstitial = new InterstitialAd(this);
	    interstitial.setAdUnitId("ca-app-pub-0000000000000000/0000000000");

	    AdRequest adRequest = new AdRequest.Builder().build();

	    interstitial.setAdListener(new AdListener() {
	            @Override
	            public void onAdClosed() {
	                    // Code to be executed when the interstitial ad is closed.
	            	Log.d("DEBUG", "onAdClosed");
	            	super.onAdClosed();
	            }
	            
	            @Override
	            public void onAdFailedToLoad(int errorCode) {
	            	// Code to be executed when an ad request fails.
	            	Log.d("DEBUG", "failed to load ("+errorCode+")");
	            	// A failed request is only logged; nothing asks for another ad.
	            	super.onAdFailedToLoad(errorCode);
	            }
	            
	            @Override
	            public void onAdLeftApplication() {
	            	// Code to be executed when the user has left the app.
	            	Log.d("DEBUG", "onAdLeftApplication");
	            	super.onAdLeftApplication();
	            }


	            @Override
	            public void onAdOpened() {
	            	// Code to be executed when an ad opens an overlay that
	            	// covers the screen.
	            	Log.d("DEBUG", "onAdOpened");
	            	super.onAdOpened();
	            }

	            @Override
	            public void onAdLoaded() {
	            	Log.d("DEBUG", "Did Receive Ad");
	            	// Checked again before show so the ad is displayed only when it reports itself
	            	// loaded.
	            	if (interstitial.isLoaded()) {
	            		Log.d("DEBUG", "Admob Show");
	            		interstitial.show();
	            		Log.d("DEBUG", "Admob Show End");
	            	}
	            	
	            	super.onAdLoaded();
	            }
	     });

	    // The request runs in the background; its outcome arrives through the listener set above.
	    interstitial.loadAd(adRequest);
	}
	
	/**
	 * Starts the system live wallpaper list; startActivity throws ActivityNotFoundException when
	 * no app handles this action.
	 */
	public void callSetLiveWallpaper() {
		Intent intent = new Intent();
	    intent.setAction(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER);
	    startActivity(intent);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.mrpumpkinsetting, menu);
		// Returning true makes the inflated menu show.
		return true;
	}

}
