/*
 * Main game activity that hosts the native cocos2d-x view, drives the OpMain helper and schedules
 * the hourly lives reminder. onCreate builds OpMain with the billing key and product ids, then
 * starts a repeating alarm aimed at LifeRegressionReceiver. The lifecycle callbacks, back press
 * and finish forward to opMain. opMain is static so that the static onEvent can reach an activity
 * for analytics, which means onCreate must have run before any of these calls.
 */
package com.valravio.petboom;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.WindowManager;

import com.bill.op.OpMain;
import com.bill.op.util.GooglePlayBillingUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class PetBoom extends Cocos2dxActivity{
	static final String TAG = "PetBoom";
	
	public static OpMain opMain;
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The billing helper sees the result first. Only unhandled results reach the superclass,
        // and for those, any result other than cancelled also triggers opMain.googleConnet.
        if (!GooglePlayBillingUtil.getInstance().onActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
            if(resultCode != RESULT_CANCELED){
            	opMain.googleConnet();
            }
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
	// Hide status bar
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,WindowManager.LayoutParams.FLAG_FULLSCREEN);
        
        String base64EncodedPublicKey = "YOUR_GOOGLE_PLAY_LICENSE_KEY";
        // Product ids are passed to OpMain as one comma-separated string.
        String sku = "com.mix.pet.coins1,com.mix.pet.coins2,com.mix.pet.coins3,com.mix.pet.coins4,com.mix.pet.coins5";
        opMain = new OpMain(this, true, true, false, base64EncodedPublicKey, sku);
        opMain.setBannerPos(12, 13);
        opMain.initInterstitialCall();
        
        AlarmManager am = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
		Intent intent = new Intent(this, LifeRegressionReceiver.class);
		// The name is stored both directly and through a bundle under the same key. The receiver
		// reads it back with getExtras.
		intent.putExtra("avtivityName", this.getClass().getName());
		Bundle b = new Bundle();
		b.putString("avtivityName", this.getClass().getName());
		intent.putExtras(b);
		// An equal intent with request code 0 yields a matching PendingIntent, so each onCreate
		// replaces the earlier alarm rather than adding another.
		PendingIntent pi = PendingIntent.getBroadcast(this, 0, intent, 0);
		// The alarm first fires one hour from now, then repeats hourly, waking the device if
		// needed.
		long firstTime = Calendar.getInstance().getTimeInMillis() + AlarmManager.INTERVAL_HOUR;
		long intervalTime = AlarmManager.INTERVAL_HOUR;
		am.setRepeating(AlarmManager.RTC_WAKEUP, firstTime, intervalTime, pi);
    }
    @Override
    protected void onResume() {
    	super.onResume();
    	opMain.onResume();
    }
    @Override
    protected void onStart() {
    	super.onStart();
    	opMain.onStart();
    }
    @Override
    protected void onPause() {
    	super.onPause();
    	opMain.onPause();
    }
    
    protected void onStop() {
    	super.onStop();
    	System.out.println("onStop...");
    	opMain.onStop();
    }
    
    protected void onDestroy() {
    	super.onDestroy();
    	System.out.println("onDestroy...");
    	opMain.onDestroy();
    }

    @Override
    public void finish(){
    	// opMain is told before the activity itself finishes.
    	opMain.finish();
		super.finish();
    	System.out.println("finish...");
    }
    
    @Override
    public void onBackPressed(){
    	// opMain gets the back press first, and the activity's default behaviour runs only when it
    	// returns false.
    	if(!opMain.onBackPressed()){
    		super.onBackPressed();
    	}
    }
	@Override
 	  public Cocos2dxGLSurfaceView onCreateView() {
 	 	  Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
 	 	  	// PetBoom should create stencil buffer
 	 	  	glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);
 		return glSurfaceView;
 	}
	
	static {
        // Loads the native "game" library when the class loads, before any activity code runs.
        System.loadLibrary("game");
    }

	/**
	 * Sends the event with a map holding key mapped to the value as text plus a fixed "__ct__"
	 * entry of "1".
	 */
	public static void onEvent(String eventID, String key, int value){
        Map<String, String> map_value = new HashMap<String, String>();
        map_value.put(key, ""+value);
        map_value.put("__ct__", String.valueOf(1));
        MobclickAgent.onEvent(opMain.getMainActivity(), eventID, map_value);
     }
}
