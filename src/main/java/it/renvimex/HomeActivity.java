/*
 * Serves as the splash and home screen. It initializes the app-wide managers and exits the process
 * unless StatusManager reports SPLASH. It plays the fill animation whenever it gains focus. A tap
 * on start, bookmarks or preferences, or a shake of the device, plays the empty animation. Only
 * after that animation does it set the next status, start the target activity and finish itself.
 */
package it.renvimex;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.google.zxing.client.android.camera.CameraManager;

public class HomeActivity extends Activity implements View.OnClickListener,View.OnTouchListener,SensorEventListener {

	private ImageView animationImage;
	private Button btnStart;
	private Button btnBookmarks;
	private Button btnPref;
    private SensorManager sensorMgr;
    /**
     * Expressed in multiples of gravity; onCreate squares it and scales it by g squared. With 2
     * this gives 2*2*9.80665*9.80665 ≈ 384.7, the squared acceleration of 2 g.
     */
    private double threshold = 2;
    /**
     * Set by the first shake so one shake navigates only once; onResume clears it.
     */
    private boolean isShakered;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Initialized before the status check and layout because this and later activities read
        // them through get().
        FontsManager.init(getApplication());
        CameraManager.init(getApplication());
        FBManager.init(getApplication());
        FSManager.init(getApplication());
        TwitterManager.init(getApplication());
        BookmarksManager.init(getApplication());
        
        if (StatusManager.get()!=StatusManager.AppStatus.SPLASH) {
        	// Kill the process when not reached through the expected state
        	System.exit(0);
        }
        
        setContentView(R.layout.splash);
		animationImage = (ImageView)findViewById(R.id.splashview);
		
		btnStart = (Button)findViewById(R.id.btnStart);
		btnStart.setOnTouchListener(this);
		btnStart.setOnClickListener(this);
		
		btnBookmarks = (Button)findViewById(R.id.btnBookmarks);
		btnBookmarks.setOnClickListener(this);
		
		btnPref = (Button)findViewById(R.id.btnPref);
		btnPref.setTypeface(FontsManager.get().getBold());
		btnPref.setOnTouchListener(this);
		btnPref.setOnClickListener(this);

		sensorMgr = (SensorManager)getSystemService(SENSOR_SERVICE);
	    sensorMgr.registerListener(this,sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
	    threshold *= threshold;
	    threshold *= SensorManager.GRAVITY_EARTH;
	    threshold *= SensorManager.GRAVITY_EARTH;
    }
 
    public void startAnimation(boolean isFillAnimation,final Runnable done) {
    	animationImage.setBackgroundResource( isFillAnimation ? R.anim.splashanimfill : R.anim.splashanimempty );
    	final AnimationDrawable anim = (AnimationDrawable)animationImage.getBackground();
    	anim.start();
	    if (done!=null) {
	    	// Waits 70 ms per frame; a 10-frame animation gives 700 ms. done is then posted to the
	    	// UI thread because it starts an activity and finishes this one.
	    	final long duration = anim.getNumberOfFrames()*70;
		    Runnable mTask = new Runnable() {
				public void run() {
					try {
						Thread.sleep(duration);
						HomeActivity.this.runOnUiThread(done);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				};
			};
			Thread th = new Thread(mTask);
			th.start();
	    }
    }
    
    public void onWindowFocusChanged (boolean flag) {
    	super.onWindowFocusChanged(flag);
    	// Replays the fill animation on every focus gain, with no follow-up action.
    	if (flag) startAnimation(true,null);
    }
    
    @Override
    public void onResume()
    {
    	super.onResume();
	    isShakered = false;
	    sensorMgr.registerListener(this,sensorMgr.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),SensorManager.SENSOR_DELAY_UI);
    }
    
    @Override
    public void onPause()
    {
    	super.onPause();
	    sensorMgr.unregisterListener(this);
    }
    
    /**
     * Also called by the shake detector with btnStart. The status is set inside done, just before
     * startActivity, so the target's own status check finds the value it expects.
     */
    public void onClick(View v) {
 	   Intent newIntent = null;
 	   StatusManager.AppStatus stat = null;
 	   if (v.getId() == R.id.btnStart) {
 		   newIntent = new Intent(this, CaptureActivity.class);
 		   stat = StatusManager.AppStatus.CAPTURE;
 	   } else if (v.getId() == R.id.btnBookmarks) {
 		   newIntent = new Intent(this, BookmarksActivity.class);
 		   stat = StatusManager.AppStatus.BOOKMARKS;
 	   } else if (v.getId() == R.id.btnPref) {
 		   newIntent = new Intent(this, PreferencesActivity.class);
 		   stat = StatusManager.AppStatus.PREFERENCES;
 	   }
 	   if (newIntent!=null) {
 		   final Intent in = newIntent;
 		   final StatusManager.AppStatus st = stat;
 		   final Runnable done = new Runnable() {
	        	   public void run() {
	        		   StatusManager.set(st);
	         		   startActivity(in);
	         		   finish();
	        	   };
 		   };
 		   startAnimation(false,done);
 	   }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    super.onKeyDown(keyCode, event);
	    boolean handled = false;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	    		// Marks the status KILLED before the process is ended.
	    		StatusManager.set(StatusManager.AppStatus.KILLED);
        	    finish();
        	    System.exit(0);
	    		handled = true;
	    }
	    return handled;
    }
    
	public boolean onTouch(View v, MotionEvent event) {
	    if (event.getAction()==MotionEvent.ACTION_DOWN) {
	    	v.setBackgroundResource( (v.getId()==R.id.btnPref) ? R.drawable.bg_button_tap : R.drawable.button_scan_on );
	    } else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
	    	v.setBackgroundResource( (v.getId()==R.id.btnPref) ? R.drawable.bg_button_on : R.drawable.button_scan_off );
	    }
	    // Returning false lets the click listener still fire after the background swap.
	    return false;
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	public void onSensorChanged(SensorEvent se) {
	    // The sum of squared axis readings is compared with the squared threshold, which avoids a
	    // square root. At rest it is about 96, well below 384.7.
	    double netForce = (se.values[0]*se.values[0]);
	    netForce += (se.values[1]*se.values[1]);
	    netForce += (se.values[2]*se.values[2]);
	    if ((threshold < netForce) && !isShakered) {
	         onClick(btnStart);
	         isShakered = true;
	    }
	 }
	
}
