// Stand-in for the ad, billing and sign-in SDK: it shows no ads and signs nobody in; each call
// only logs a line under the tag "OpMain".
package com.bill.op;

import android.app.Activity;
import android.util.Log;

public class OpMain {
	static final String TAG = "OpMain";
	private final Activity activity;

	public OpMain(Activity activity, boolean useAds, boolean useBilling, boolean useSignIn, String key, String skus) {
		this.activity = activity;
		Log.d(TAG, "OpMain " + skus);
	}

	public Activity getMainActivity() { return activity; }
	public boolean onBackPressed() { Log.d(TAG, "onBackPressed"); return false; }
	public void setBannerPos(int x, int y) { Log.d(TAG, "setBannerPos " + x + "," + y); }
	public void initInterstitialCall() { Log.d(TAG, "initInterstitialCall"); }
	public void googleConnet() { Log.d(TAG, "googleConnet"); }
	public void onStart() { Log.d(TAG, "onStart"); }
	public void onResume() { Log.d(TAG, "onResume"); }
	public void onPause() { Log.d(TAG, "onPause"); }
	public void onStop() { Log.d(TAG, "onStop"); }
	public void onDestroy() { Log.d(TAG, "onDestroy"); }
	public void finish() { Log.d(TAG, "finish"); }
}
