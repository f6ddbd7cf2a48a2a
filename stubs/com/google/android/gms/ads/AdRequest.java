/*
 * Stand-in for the AdMob ad request (Google Mobile Ads SDK), which no reachable registry serves.
 * It carries nothing; AdView (the stand-in) asks no server.
 */
package com.google.android.gms.ads;

public class AdRequest {

	private AdRequest() {
	}

	public static class Builder {
		public AdRequest build() {
			return new AdRequest();
		}
	}
}
