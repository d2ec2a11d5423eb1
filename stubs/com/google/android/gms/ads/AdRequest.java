/*
 * Stand-in for the Google Mobile Ads SDK, which no registry here serves. A request carries
 * nothing: there is no ad server to send it to.
 */
package com.google.android.gms.ads;

public class AdRequest {
	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
