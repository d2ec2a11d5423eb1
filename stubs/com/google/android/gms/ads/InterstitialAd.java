/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. There is no ad server:
 * every load fails at once with error code 2 (network error), nothing is ever loaded and show()
 * shows nothing.
 */
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd {
	private static final int ERROR_CODE_NETWORK_ERROR = 2;
	private AdListener adListener;
	
	public InterstitialAd(Context context) {
	}
	
	public void setAdUnitId(String adUnitId) {
	}
	
	public void setAdListener(AdListener adListener) {
		this.adListener = adListener;
	}
	
	public void loadAd(AdRequest adRequest) {
		if (adListener != null) {
			adListener.onAdFailedToLoad(ERROR_CODE_NETWORK_ERROR);
		}
	}
	
	public boolean isLoaded() {
		return false;
	}
	
	public void show() {
	}
}
