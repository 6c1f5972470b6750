/*
 * Keeps one process-wide manager that posts status updates through twitter4j, using an OAuth
 * access token saved in private shared preferences. Building the manager restores any saved token
 * and marks it logged in; init must run before get returns anything but null. publish sends the
 * update on a worker thread and reports back through a Handler. A failed first attempt starts the
 * PIN authorization flow, which saves the new token and retries once with authed set, so a second
 * failure only shows an alert. login runs the same flow and then calls back into the preferences
 * activity. requestToken and accessToken are written by worker threads and by dialog listeners.
 */
package it.renvimex;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

public class TwitterManager {
	/**
	 * Stays null until init runs, so get returns null before then.
	 */
	private static TwitterManager instance = null;
	private SharedPreferences sp;
	private Context context;
	private Twitter twitter;
	private RequestToken requestToken;
	private AccessToken accessToken;
	private boolean logged;
	
	/**
	 * Only the first call creates the instance; later calls keep the existing instance and its
	 * context.
	 */
	public static void init(Context ctx) {
		if (instance == null)
			instance = new TwitterManager(ctx);
	}

	/**
	 * Rebuilds the instance, rereading the stored token, but only after init has created one.
	 */
	public static void reinit(Context ctx) {
		if (instance != null)
			instance = new TwitterManager(ctx);
	}

	public static TwitterManager get() {
		return instance;
	}

	private TwitterManager(Context ctx) {
		this.context = ctx;
		sp = ctx.getSharedPreferences("fullreader_tw", Context.MODE_PRIVATE);
		twitter = new TwitterFactory().getInstance();
		twitter.setOAuthConsumer("YOUR_CONSUMER_KEY","YOUR_CONSUMER_SECRET");
		// With an empty default, a missing key counts as logged out; the secret is read with the
		// same default.
		if (sp.getString("access_token", "").length() > 0) {
			accessToken = new AccessToken(sp.getString("access_token", ""), sp.getString("access_secret", ""));
			twitter.setOAuthAccessToken(accessToken);
			logged = true;
		} else
			logged = false;
	}

	public boolean isLogged() {
		return logged;
	}

	/**
	 * accessToken must already be set; the flag is raised before the synchronous commit.
	 */
	private void save() {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("access_token", accessToken.getToken());
		ed.putString("access_secret", accessToken.getTokenSecret());
		logged = true;
		ed.commit();
	}

	/**
	 * In SharedPreferences, putting null is the same as removing the key, so a later construction
	 * reads the empty default and starts logged out.
	 */
	public void clear() {
		SharedPreferences.Editor ed = sp.edit();
		ed.putString("access_token", null);
		ed.putString("access_secret", null);
		ed.commit();
		logged = false;
	}

	public void publish(final String text, final Context ctx) {
		publish(text, ctx, false);
	}
	
	/**
	 * authed marks the retry after authorization, which limits each publish call to one
	 * authorization round.
	 */
	private void publish(final String text, final Context ctx, final boolean authed) {
		final ProgressDialog pdl = new ProgressDialog(ctx);
		pdl.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdl.setMessage("Caricamento in corso...");
		pdl.setIcon(R.drawable.ico_alert_twitter);
		pdl.setCancelable(false);
		pdl.setIndeterminate(true);
		pdl.show();

		// A Handler built with no looper binds to the calling thread's looper, so publish must be
		// called from a looper thread, normally the UI thread.
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				pdl.dismiss();
				switch (msg.what) {
					case 0:
						MyAlert.Show("Status aggiornato!", "Twitter", R.drawable.ico_alert_twitter, ctx);
						break;
					case 1:
						// On the first attempt any failure, including a network error, leads to
						// authorization rather than an alert.
						if(!authed)
							authorize(text, ctx);
						else
							MyAlert.Show("Impossibile aggiornare lo stato su twitter.", "Twitter", R.drawable.ico_alert_twitter, ctx);
						break;
				}
				// Drops any queued messages of either code on this handler once one has been
				// handled.
				removeMessages(0);
				removeMessages(1);
			}
		};

		(new Thread() {
			public void run() {
				try {
					twitter.updateStatus(text);
					h.obtainMessage(0).sendToTarget();
				} catch (Exception e) {
					h.obtainMessage(1).sendToTarget();
				}
			}
		}).start();
	}

	private void authorize(final String text, final Context ctx) {
		TwitterDialog.TwitterDialogListener listener = new TwitterDialog.TwitterDialogListener() {
			public void onError(String error) {
				MyAlert.Show("Autenticazione fallita", "Twitter", R.drawable.ico_alert_twitter, ctx);
			}

			public void onComplete(String code) {
				// A non-empty code is the PIN the user entered and is exchanged together with the
				// request token; an empty one uses the no-argument exchange instead.
				if(code.length() > 0) {
					try {
						accessToken = twitter.getOAuthAccessToken(requestToken, code);
					} catch (TwitterException e) {
						MyAlert.Show("Impossibile ottenere il token. Autenticazione fallita.", "Twitter", R.drawable.ico_alert_twitter, ctx);
						return;
					}
				} else {
					try {
						accessToken = twitter.getOAuthAccessToken();
					} catch (TwitterException e) {
						MyAlert.Show("Impossibile ottenere il token. Autenticazione fallita.", "Twitter", R.drawable.ico_alert_twitter, ctx);
						return;
					}					
				}
				// The token is stored before the retry, so it survives even if the retried update
				// fails.
				TwitterManager.this.save();
				TwitterManager.this.publish(text, ctx, true);
			}
		};

		// The rejected access token is dropped first: the client asks for no request token while
		// it holds one.
		twitter.setOAuthAccessToken(null);
		showDialog(ctx, listener);
	}
	
	public void login(final PreferencesActivity ctx) {
		TwitterDialog.TwitterDialogListener listener = new TwitterDialog.TwitterDialogListener() {
			public void onError(String error) {
				MyAlert.Show("Autenticazione fallita", "Twitter", R.drawable.ico_alert_twitter, ctx);
			}

			public void onComplete(String code) {
				if(code.length() > 0) {
					try {
						accessToken = twitter.getOAuthAccessToken(requestToken, code);
					} catch (TwitterException e) {
						MyAlert.Show("Impossibile ottenere il token. Autenticazione fallita.", "Twitter", R.drawable.ico_alert_twitter, ctx);
						return;
					}
				} else {
					try {
						accessToken = twitter.getOAuthAccessToken();
					} catch (TwitterException e) {
						MyAlert.Show("Impossibile ottenere il token. Autenticazione fallita.", "Twitter", R.drawable.ico_alert_twitter, ctx);
						return;
					}					
				}
				TwitterManager.this.save();
				// The activity is called back only after the token is saved and logged is true.
				ctx.update();
			}
		};

		showDialog(ctx, listener);
	}

	/**
	 * Asks for a PIN request token and shows the authorization dialog with listener. Asking is a
	 * blocking network call, so it runs on a worker thread that hands its outcome back to a Handler,
	 * which shows the dialog, or an alert, on the UI thread.
	 */
	private void showDialog(final Context ctx, final TwitterDialog.TwitterDialogListener listener) {
		final Handler h = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Code 1 comes from a failed request-token call, so requestToken cannot be used.
				if (msg.what == 1) {
					MyAlert.Show("Impossibile ottenere il token. Autenticazione fallita.", "Twitter", R.drawable.ico_alert_twitter, ctx);
					return;
				}
				// Runs on the thread that called showDialog, so the dialog is built there using
				// the request token the worker just stored.
				TwitterDialog d = new TwitterDialog(ctx, requestToken.getAuthenticationURL(), "Twitter", listener);
				d.show();
			}
		};
		(new Thread() {
			public void run() {
				try {
					// The "oob" callback picks the out-of-band PIN flow: the user copies a code
					// from the page instead of being redirected.
					requestToken = twitter.getOAuthRequestToken("oob");
				} catch (TwitterException e) {
					h.obtainMessage(1).sendToTarget();
					return;
				}
				h.obtainMessage(0).sendToTarget();
			}
		}).start();
	}


}
