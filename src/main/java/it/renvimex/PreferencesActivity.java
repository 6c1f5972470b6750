/*
 * A settings screen offering login or logout for Facebook, Twitter and Foursquare, clearing all
 * bookmarks, and a return to the home screen. update posts a message to a Handler created on the
 * UI thread. The Handler relabels each login button from its manager's isLogged state and disables
 * the bookmarks button when there are none. Logouts and clearing ask for confirmation first, then
 * call update. Logins are delegated to the managers, which call update once they succeed. Both
 * back paths set the status to SPLASH before starting HomeActivity, whose onCreate exits
 * otherwise.
 */
package it.renvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

public class PreferencesActivity extends Activity implements View.OnClickListener,View.OnTouchListener {
	
	/**
	 * A scratch reference that is reassigned to whichever button is being set up or relabelled,
	 * not one fixed button.
	 */
	private Button b;
	private Handler h;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        if (StatusManager.get()!=StatusManager.AppStatus.PREFERENCES) {
        	// Kill the process when not reached through the expected state
        	System.exit(0);
        }
        
		setContentView(R.layout.preferencesview);
		
		// All five buttons get the bold face and both listeners; the Handler may take the
		// bookmarks listeners away again.
		int[] ids = { R.id.fblogin, R.id.twlogin, R.id.fslogin, R.id.bmarks, R.id.back };
		for (int id : ids) {
			b = (Button) findViewById(id);
			b.setTypeface(FontsManager.get().getBold());
			b.setOnClickListener(this);
			b.setOnTouchListener(this);
		}
		
		final PreferencesActivity activity = this;
		
		// Because it is created on the UI thread, update can be called from another thread, such
		// as FSManager's callback, and the view changes still run here.
		h = new Handler() {
	    	  @SuppressWarnings("deprecation")
			public void handleMessage(Message msg) 
	    	  {
	    		  b = (Button) findViewById(R.id.fblogin);
	    		  if (FBManager.get().isLogged()) {
	    			  b.setText("Logout");
	    		  } else {
		    		  b.setText("Login");
	    		  }
	    		  
	    		  b = (Button) findViewById(R.id.fslogin);
	    		  if (FSManager.get().isLogged()) {
	    			  b.setText("Logout");
	    		  } else {
		    		  b.setText("Login");
	    		  }

	    		  b = (Button) findViewById(R.id.twlogin);
	    		  if (TwitterManager.get().isLogged()) {
	    			  b.setText("Logout");
	    		  } else {
		    		  b.setText("Login");
	    		  }
	    		  
	    		  b = (Button) findViewById(R.id.bmarks);
	    		  // With no bookmarks the button loses its listeners and looks disabled, so the
	    		  // clear-all dialog cannot open with nothing to clear.
	    		  if (BookmarksManager.get().empty()) {
	    		  	b.setOnClickListener(null);
	    		  	b.setOnTouchListener(null);
	    		  	b.setBackgroundResource(R.drawable.bg_button_off);
	    		  } else {
	    		  	b.setOnClickListener(activity);
	    		  	b.setOnTouchListener(activity);
	    		  	b.setBackgroundResource(R.drawable.bg_button_on);
	    		  }
	    	  }
	    };
		
		// Sets the labels once for the initial login and bookmark state.
		update();

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
	    super.onKeyDown(keyCode, event);
	    boolean handled = true;
	    if (keyCode == KeyEvent.KEYCODE_BACK) {
	         Intent i = new Intent(this, HomeActivity.class);
	         i.putExtra("completed", true);
			 // The status must be SPLASH before HomeActivity starts, or that activity ends the
			 // process.
			 StatusManager.set(StatusManager.AppStatus.SPLASH);
	         startActivity(i);
	         finish();
        } else {
        	handled = false;
        }
	    return handled;
    }
    
    public void onClick(View v) {
    	AlertDialog adb;
    	switch(v.getId()) {
    		case R.id.back:
				 Intent i = new Intent(this, HomeActivity.class);
		         i.putExtra("completed", true);
				 StatusManager.set(StatusManager.AppStatus.SPLASH);
		         startActivity(i);
		         finish();
		         break;
    		case R.id.fblogin: 
					if (FBManager.get().isLogged()) {
			  			  adb = new AlertDialog.Builder(this).create();
			  			  adb.setIcon(R.drawable.ico_alert_facebook);
						  adb.setTitle("Facebook");
						  adb.setMessage("Sei sicuro di voler effettuare il logout?");
						  final PreferencesActivity activity = this;
						  adb.setButton("Logout", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							               dialog.dismiss();
							               // If logout throws, an alert is shown, but update still
							               // runs so the label matches whatever state remains.
							               try {
							            	   FBManager.get().getFacebook().logout(activity);
							            	   FBManager.get().clear();
							               }catch (Exception e) {
							            	   MyAlert.Show("Impossibile effettuare il logout", "Fullreader", R.drawable.ico_alert_facebook, activity);
							               }
							               update();
							           }
						  });
						  adb.setButton2("Annulla", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						                  dialog.dismiss();
						              }
						  });
						  adb.show();
					} else {
					  FBManager.get().Login(this);
					}	        			  
					break;
    		case R.id.twlogin: 
					if (TwitterManager.get().isLogged()) {
			  			  adb = new AlertDialog.Builder(this).create();
			  			  adb.setIcon(R.drawable.ico_alert_twitter);
						  adb.setTitle("Twitter");
						  adb.setMessage("Sei sicuro di voler effettuare il logout?");
						  adb.setButton("Logout", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							               dialog.dismiss();
							               TwitterManager.get().clear();
							               TwitterManager.reinit(getApplication());
							               update();
							           }
						  });
						  adb.setButton2("Annulla", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						                  dialog.dismiss();
						              }
						  });
						  adb.show();
					} else {
						  TwitterManager.get().login(this);
					}	        			  
					break;
    		case R.id.fslogin: 
					if (FSManager.get().isLogged()) {
			  			  adb = new AlertDialog.Builder(this).create();
			  			  adb.setIcon(R.drawable.ico_alert_4square);
						  adb.setTitle("Foursquare");
						  adb.setMessage("Sei sicuro di voler effettuare il logout?");
						  adb.setButton("Logout", new DialogInterface.OnClickListener() {
							        public void onClick(DialogInterface dialog, int which) {
							               dialog.dismiss();
							               FSManager.get().clear();
							               update();
							           }
						  });
						  adb.setButton2("Annulla", new DialogInterface.OnClickListener() {
						          public void onClick(DialogInterface dialog, int which) {
						                  dialog.dismiss();
						              }
						  });
						  adb.show();
					} else {
						  FSManager.get().login(this);
					}	        			  
					break;
    		case R.id.bmarks: 
					adb = new AlertDialog.Builder(this).create();
					adb.setIcon(R.drawable.ico_alert);
					adb.setTitle("Bookmarks");
					adb.setMessage("Sei sicuro di voler cancellare tutti i bookmark?");
					adb.setButton("Si", new DialogInterface.OnClickListener() {
				        public void onClick(DialogInterface dialog, int which) {
				               dialog.dismiss();
					           BookmarksManager.get().clear();
				               update();
				           }
					});
					adb.setButton2("No", new DialogInterface.OnClickListener() {
				          public void onClick(DialogInterface dialog, int which) {
				                  dialog.dismiss();
				              }
					});
					adb.show();
				break;
    	}
    }
    
    /**
     * Only posts a message; the actual refresh happens in the Handler on the UI thread.
     */
    public void update() {
    	h.obtainMessage(0).sendToTarget();
    }
    
	public boolean onTouch(View v, MotionEvent event) {
	    if (event.getAction()==MotionEvent.ACTION_DOWN) {
	    	v.setBackgroundResource( R.drawable.bg_button_tap );
	    } else if (event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL) {
	    	v.setBackgroundResource( R.drawable.bg_button_on );
	    }
	    return false;
	}
    
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	// Forwards every activity result to the Facebook object so a login started from this
    	// activity can complete.
    	FBManager.get().getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
    
}
