/*
 * Stand-in for the AdMob SDK's AdView: a plain box of the banner's size where the ad would show.
 * No ad service is asked; loadAd and destroy do nothing more.
 */
package com.google.ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

public class AdView extends View {

	public AdView(Activity activity, AdSize size, String adUnitId) {
		super(activity);
		float density = activity.getResources().getDisplayMetrics().density;
		setLayoutParams(new ViewGroup.LayoutParams(Math.round(size.width * density),
				Math.round(size.height * density)));
		setBackgroundColor(0xFFD0D0D0);
	}

	public void loadAd(AdRequest request) {
	}

	public void destroy() {
	}
}
