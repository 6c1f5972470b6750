/*
 * Keeps one Foursquare API client for the app, plus an access token stored in private preferences;
 * the logged flag tracks whether a token is stored. A checkin runs the network call on a worker
 * thread and posts an outcome code to a Handler, which dismisses the progress dialog and shows an
 * alert. On a first 401, authorize opens the login dialog, and authenticate exchanges the returned
 * code and saves the token. The same checkin is then retried with signed set, so a second 401
 * shows a denial instead of looping. login uses the same dialog and exchange but refreshes
 * PreferencesActivity. init must run before get.
 */
package it.renvimex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import fi.foyt.foursquare.api.FoursquareApi;
import fi.foyt.foursquare.api.FoursquareApiException;
import fi.foyt.foursquare.api.Result;
import fi.foyt.foursquare.api.ResultMeta;
import fi.foyt.foursquare.api.entities.Checkin;

public class FSManager {

	static public final String CLIENT_ID = "YOUR_FOURSQUARE_CLIENT_ID";
	static public final String CLIENT_SECRET = "YOUR_FOURSQUARE_CLIENT_SECRET";
	static public final String CALLBACK_URL = "http://www.app-callback.example/oauth";
		
	public interface FSAuthListener  {
		
		public void onSuccess();
		public void onFail(String reason);
		
    }
	
	private FoursquareApi fs;
	private SharedPreferences sp;
	/**
	 * Set from the stored token in the constructor, and afterwards changed only by save and clear;
	 * a failed API call does not reset it.
	 */
	private boolean logged;

	private static FSManager instance = null;
	
	/**
	 * Only the first call builds the instance, so later contexts are ignored; get returns null
	 * until this has run.
	 */
	public static void init(Context ctx) {
		if (instance==null) {
			instance = new FSManager(ctx);
		}
	}
	
	public static FSManager get() {
		return instance;
	}
    
	private FSManager(Context ctx) {
		sp = ctx.getSharedPreferences("fullreader_fs",Context.MODE_PRIVATE);
		fs = new FoursquareApi(CLIENT_ID, CLIENT_SECRET, CALLBACK_URL);
		// An absent key yields the empty default, so only a non-empty stored token counts as
		// logged in and is loaded into the client.
		if (sp.getString("access_token", "").length()>0) {
			logged = true;
			fs.setoAuthToken(sp.getString("access_token", ""));
		} else {
			logged = false;
		}
	}
	
	public boolean isLogged() {
		return logged;
	}
	
	public void clear() {
		SharedPreferences.Editor ed;
		ed = sp.edit();
		// Putting null removes the key, so the next construction reads the empty default and
		// starts logged out.
		ed.putString("access_token", null);
		ed.commit();
		logged = false;
		fs.setoAuthToken("");
	}

	public void save() {
		SharedPreferences.Editor ed;
		ed = sp.edit();
		// Stores whatever token the client holds at this moment, so it belongs after a successful
		// authenticateCode, as in authenticate.
		ed.putString("access_token", fs.getOAuthToken());
		ed.commit();
		logged = true;
	}

	public void checkin(Context ctx,String id,String text,String latlng,Double altitude) {
		checkin(ctx,id,text,latlng,altitude,false);
	}

	/**
	 * signed is true only for the retry after authorization, which lets a second 401 end in an
	 * alert rather than another login dialog.
	 */
	private void checkin(final Context ctx,final String id,final String text,final String latlng,final Double altitude,final boolean signed) {
		
		final ProgressDialog pdl = new ProgressDialog(ctx);
		pdl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdl.setMessage("Caricamento in corso...");
        pdl.setIcon(R.drawable.ico_alert_4square);
        pdl.setCancelable(false);
        pdl.setIndeterminate(true);
        pdl.show();
		
        // Built on the calling thread, so the alerts run there. Codes: 0 means success, 1 a
        // generic error, 2 an error whose detail is in obj, and 3 unauthorized.
        final Handler h = new Handler() {
	    	  public void handleMessage(Message msg) 
	    	  {
	    		  pdl.dismiss();
	    		  switch(msg.what) {
	    		  	case 0: MyAlert.Show("Checkin effettuato!", "Foursquare", R.drawable.ico_alert_4square, ctx);
	    		  		break;
	    		  	case 1: MyAlert.Show("Si e' verificato un errore.", "Foursquare", R.drawable.ico_alert_4square, ctx);
	    		  		break;
	    		  	case 2: MyAlert.Show("Si e' verificato un errore: "+msg.obj, "Foursquare", R.drawable.ico_alert_4square, ctx);
	    		  		break;
	    		  	case 3:
	    		  		if (!signed) {
	    		  			authorize(ctx,id,text,latlng,altitude);
	    		  		} else {
	    		  			MyAlert.Show("Accesso negato", "Foursquare", R.drawable.ico_alert_4square, ctx);	
	    		  		}
	    		  		break;
	    		  }
	    		  removeMessages(0);
	    		  removeMessages(1);
	    		  removeMessages(2);
	    		  removeMessages(3);
	    	  }
	    }; 
		
		Thread thr = new Thread() {
			public void run() {
				Result<Checkin> result;
				try {
					result = fs.checkinsAdd(id, null, text, "public", latlng, null, altitude, null);
				} catch (FoursquareApiException e) {
					h.obtainMessage(1).sendToTarget();
					return;
				}
				ResultMeta rm = result.getMeta();
				Checkin t = result.getResult();
				// A 200 counts as success only when the checkin has a non-empty id; otherwise,
				// like any code other than 400 and 401, it is reported as a generic error.
				if (rm.getCode()==200) {
					if ( (t==null || t.getId()==null) || t.getId().length()<=0 ) {
						h.obtainMessage(1).sendToTarget();
					} else {
						h.obtainMessage(0).sendToTarget();
					}
				} else if (rm.getCode()==400) {
					h.obtainMessage(2,rm.getErrorDetail()).sendToTarget();
				} else if (rm.getCode()==401) {
					h.obtainMessage(3).sendToTarget();
				} else {
					h.obtainMessage(1).sendToTarget();
				}
			}
		};
		thr.start();
	}
	
	/**
	 * Exchanges the authorization code for a token. It is a blocking network call, so it runs on a
	 * worker thread that hands its outcome back to a Handler: on the UI thread the token is then
	 * saved and done runs, or an alert shows.
	 */
	private void authenticate(final Context ctx, final String code, final Runnable done) {
		final Handler h = new Handler() {
			public void handleMessage(Message msg) {
				if (msg.what == 1) {
					MyAlert.Show("Autenticazione fallita", "Foursquare", R.drawable.ico_alert_4square, ctx);
					return;
				}
				save();
				done.run();
			}
		};
		new Thread() {
			public void run() {
				try {
					fs.authenticateCode(code);
				} catch (FoursquareApiException e) {
					h.obtainMessage(1).sendToTarget();
					return;
				}
				h.obtainMessage(0).sendToTarget();
			}
		}.start();
	}
	
	/**
	 * Once the dialog yields a code, authenticate saves the token and then repeats the same
	 * checkin with signed true.
	 */
	private void authorize(final Context ctx,final String id,final String text,final String latlng,final Double altitude) {
		
    	FSDialog.FSDialogListener listener = new FSDialog.FSDialogListener() {
	    		public void onComplete(String code) {
	    			authenticate(ctx, code, new Runnable() {
	    				public void run() {
	    					checkin(ctx,id,text,latlng,altitude,true);
	    				}
	    			});
	    		}
	    		public void onError(String error) {
	    			MyAlert.Show("Autenticazione fallita", "Foursquare", R.drawable.ico_alert_4square, ctx);
	    		}
    	};
	    FSDialog d = new FSDialog(ctx,fs.getAuthenticationUrl(),"Foursquare",listener);
	    d.show();
	}
	
	/**
	 * Same dialog and exchange as authorize, but on success it calls update so the activity's
	 * button labels reflect the new login state.
	 */
	public void login(final PreferencesActivity ctx) {

    	FSDialog.FSDialogListener listener = new FSDialog.FSDialogListener() {
	    		public void onComplete(String code) {
	    			authenticate(ctx, code, new Runnable() {
	    				public void run() {
	    					ctx.update();
	    				}
	    			});
	    		}
	    		public void onError(String error) {
	    			MyAlert.Show("Autenticazione fallita", "Foursquare", R.drawable.ico_alert_4square, ctx);
	    		}
    	};
	    FSDialog d = new FSDialog(ctx,fs.getAuthenticationUrl(),"Foursquare",listener);
	    d.show();
	}
	
}
