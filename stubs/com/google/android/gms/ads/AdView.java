/*
 * Stand-in for the AdMob banner view (Google Mobile Ads SDK), which no reachable registry serves.
 * A plain, empty view that a layout can hold; it loads, shows and tracks no ad.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class AdView extends View {

	public AdView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void loadAd(AdRequest adRequest) {
	}

	public void pause() {
	}

	public void resume() {
	}

	public void destroy() {
	}
}
