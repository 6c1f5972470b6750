/*
 * Shows a screen of share targets for a text passed in the launching intent's "text" extra, which
 * is kept in sharedText and used by most targets. onCreate adds a button only for each target
 * whose boolean extra is true, and gives each button a fixed resource id. onClick dispatches on
 * that id to open a browser, copy to the clipboard, post or check in through FBManager, FSManager
 * or TwitterManager, send mail or SMS, or save a contact card. The back button and the back key
 * both set StatusManager's status before starting the next activity and finishing this one.
 * onTouch swaps button backgrounds on press and release.
 */
package it.renvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Serves as the click and touch listener for every share button and for the back button, so both
 * callbacks tell them apart only by view id.
 */
public class ShareActivity extends Activity implements OnClickListener, OnTouchListener{
	/**
	 * Holds the "text" extra from onCreate. It is read later by the click handlers, including the
	 * Twitter dialog callback.
	 */
	private String sharedText;
	
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		
		sharedText = getIntent().getStringExtra("text");
		
		setContentView(R.layout.shareview);

		// The check runs after setContentView. If the app status is anything other than SHARE, the
		// whole process exits instead of showing the screen.
		if(StatusManager.get() != StatusManager.AppStatus.SHARE){
			
			System.exit(0);

		}
		
		// The list order is the on-screen order of the buttons. Each entry pairs the intent extra
		// name that enables it with its label, icon and the id that onClick switches on.
		ArrayList<ShareButtonInfo> barr = new ArrayList<ShareButtonInfo>();
		barr.add(new ShareButtonInfo("sharebrowser","Browser",R.drawable.ico_safari,R.id.btn_sharebrowser));
		barr.add(new ShareButtonInfo("shareclipboard","Clipboard",R.drawable.ico_clipboard,R.id.btn_shareclipboard));
		barr.add(new ShareButtonInfo("sharefbplaces","Facebook Places",R.drawable.ico_places,R.id.btn_sharefbplaces));
		barr.add(new ShareButtonInfo("sharefbwall","Facebook Wall",R.drawable.ico_fb,R.id.btn_sharefbwall));
		barr.add(new ShareButtonInfo("sharefsquare","Foursquare",R.drawable.ico_4square,R.id.btn_sharefsquare));
		barr.add(new ShareButtonInfo("sharemail","Email",R.drawable.ico_mail,R.id.btn_sharemail));
		barr.add(new ShareButtonInfo("sharesave","Salva",R.drawable.ico_contatti,R.id.btn_sharesave));
		barr.add(new ShareButtonInfo("sharesms","SMS",R.drawable.ico_sms,R.id.btn_sharesms));
		barr.add(new ShareButtonInfo("sharetwitter","Twitter",R.drawable.ico_twit,R.id.btn_sharetwitter));
		
		LinearLayout root = (LinearLayout)findViewById(R.id.share_root);
		
		// buttons are laid out two per row
		int cnt=0;
		View layoutview = null;
		LinearLayout layout = null;
		for (ShareButtonInfo info:barr){
			// A target whose extra is absent counts as disabled, because the default is false.
			if(getIntent().getBooleanExtra(info.getName(), false)){
				// When layoutview is null, the || short-circuits, so cnt is not incremented for
				// the first button. With five enabled targets, cnt runs 0, then 1 (same row), then
				// 2 (new row, reset to 0), then 1, then 2 (new row). The result is rows of 2, 2
				// and 1.
				if(layoutview==null || ++cnt==2){
					cnt=0;
					layoutview = LayoutInflater.from(this).inflate(R.layout.sharelayout_view,null);
					layout = (LinearLayout)layoutview.findViewById(R.id.share_layout);
					root.addView(layoutview);
				}
				
				View buttonView = LayoutInflater.from(this).inflate(R.layout.sharebutton_view,null);
				ImageButton shareButton = (ImageButton)buttonView.findViewById(R.id.btn_sharesingle);
				TextView label = (TextView)buttonView.findViewById(R.id.txt_sharesingle);
				label.setTypeface(FontsManager.get().getRegular());
				label.setText(info.getTextName());
				shareButton.setImageResource(info.getImageId());
				shareButton.setOnClickListener(this);
				shareButton.setOnTouchListener(this);
				// The inflated button is renamed to the target's id, which is what lets onClick's
				// switch recognise it. Every button shares the same layout id, so without this
				// they would be indistinguishable.
				shareButton.setId(info.getId());
				layout.addView(buttonView);
			}
		}
		
		Button back = (Button)findViewById(R.id.back);
		back.setOnClickListener(this);
		back.setOnTouchListener(this);				
	}

	public void onClick(View v) {
		switch (v.getId()){
			case R.id.btn_sharebrowser:
				Intent intent = new Intent(Intent.ACTION_VIEW);
				// The shared text itself is used as the URI to view.
				intent.setData(Uri.parse(sharedText));
				startActivity(intent);
				break;
			case R.id.btn_shareclipboard:
                // This uses the android.text ClipboardManager, whose setText stores plain text. A
                // dialog then confirms the copy.
                ClipboardManager clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);    
                clipboard.setText(sharedText);
                AlertDialog alert = new AlertDialog.Builder(this).create();
                alert.setMessage("Dati copiati");
                alert.setTitle("Clipboard");
                alert.setButton("Ok", new android.content.DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    	dialog.dismiss();
                    }
              });
             alert.show();
				break;
			case R.id.btn_sharefbplaces:
				// The coordinates and the Facebook place id come from extras, not from sharedText.
				// They are captured as final locals so the Checkin callback can read them after
				// onClick returns.
				final String lat = getIntent().getStringExtra("fplace_lat");
				final String lon = getIntent().getStringExtra("fplace_lon");
				final String z = getIntent().getStringExtra("fplace_z");
				final String idfb = getIntent().getStringExtra("fplace_fb");

				AlertDialog fbDialog = new AlertDialog.Builder(this).create();
				LayoutInflater fbInflater = LayoutInflater.from(this);
				
	            final View fbView = fbInflater.inflate(R.layout.sharedialog, null);
	            fbDialog.setIcon(R.drawable.ico_alert_facebook);
	            fbDialog.setTitle("Facebook");
	            fbDialog.setMessage("Effettua un checkin");
	            fbDialog.setView(fbView);
	            final Activity activity = this;
	            fbDialog.setButton("Checkin", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                	EditText msg = (EditText)fbView.findViewById(R.id.share_text);
	                	// The message typed in the dialog's share_text field is read only when
	                	// Checkin is pressed.
	                	FBManager.get().Checkin(msg.getText().toString(), lat, lon, z, idfb, activity,false);
	                  dialog.dismiss();
	                }
	            });
	                
	            fbDialog.setButton2("Annulla", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                  dialog.dismiss();
	                }
	          });
	            fbDialog.show();
				break;
			case R.id.btn_sharefbwall:
				// Facebook Wall posts sharedText directly, with no dialog.
				FBManager.get().Wall(sharedText,this,false);
				break;
			case R.id.btn_sharefsquare:
				final String idfs = getIntent().getStringExtra("fplace_fs");
				final String lat2 = getIntent().getStringExtra("fplace_lat");
				final String lon2 = getIntent().getStringExtra("fplace_lon");
				final String z2 = getIntent().getStringExtra("fplace_z");
				
				AlertDialog fsDialog = new AlertDialog.Builder(this).create();
				LayoutInflater fsInflater = LayoutInflater.from(this);
				
	            final View fsView = fsInflater.inflate(R.layout.sharedialog, null);
	            fsDialog.setIcon(R.drawable.ico_alert_4square);
	            fsDialog.setTitle("Foursquare");
	            fsDialog.setMessage("Effettua un checkin");
	            fsDialog.setView(fsView);
	            final Activity activity2 = this;
	            fsDialog.setButton("Checkin", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                    
	                	EditText msg = (EditText)fsView.findViewById(R.id.share_text);
	                	// Foursquare receives latitude and longitude joined as one "lat,lon"
	                	// string, for example "45.1,9.2". The fplace_z extra is passed as a double
	                	// through Double.parseDouble.
	                	FSManager.get().checkin(activity2, idfs, msg.getText().toString(),lat2+","+lon2, Double.parseDouble(z2));
	                  dialog.dismiss();
	                }
	            });
	                
	            fsDialog.setButton2("Annulla", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                  dialog.dismiss();
	                }
	          });
	            fsDialog.show();
				break;
	
			case R.id.btn_sharemail:
                Intent i = new Intent(Intent.ACTION_SEND);
                // EXTRA_EMAIL gets an empty recipient array, so the mail app opens with no
                // addressee. The chooser lets the user pick which app sends.
                i.setType("plain/text");
                i.putExtra(android.content.Intent.EXTRA_TEXT, sharedText);
                i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
                i.putExtra(android.content.Intent.EXTRA_SUBJECT, "Share tramite Fullreader per android");
                startActivity(Intent.createChooser(i, "Send mail..."));
				break;
				
			case R.id.btn_sharesave:
				AddressBookManager abm = new AddressBookManager(this);
				VCard vp = new VCard();
				MeCARD mp = new MeCARD();
				// Both parsers always run on sharedText. If both accept it, the vCard result wins.
				// If neither accepts it, the case breaks before anything reaches
				// AddressBookManager.
				boolean isvcard = vp.parse(sharedText);
				boolean ismecard = mp.parse(sharedText);
				ArrayList<CardLine> vlines=null;
				
				if(isvcard){
					vlines = vp.getVCard().getLines();
				}
				else if(ismecard){
					vlines = mp.getVCard().getLines();
				} else break;
				
				// The card lines are processed first and then saved, in that order.
				abm.process(vlines);
				abm.save();
				break;
				
			case R.id.btn_sharesms:
				  Intent sendIntent = new Intent(Intent.ACTION_SEND);
				  // The text goes in the "sms_body" extra. The intent is a plain ACTION_SEND with
				  // no chooser.
				  sendIntent.putExtra("sms_body", sharedText); 
				  sendIntent.setType("text/plain");
				  startActivity(sendIntent);
				break;
			case R.id.btn_sharetwitter:
				AlertDialog twDialog = new AlertDialog.Builder(this).create();
				LayoutInflater twInflater = LayoutInflater.from(this);
				
	            final View twView = twInflater.inflate(R.layout.sharedialog, null);
	            twDialog.setIcon(R.drawable.ico_alert_twitter);
	            twDialog.setTitle("Twitter");
	            twDialog.setMessage("Scrivi un messaggio");
	            twDialog.setView(twView);
	            final Activity activity3 = this;
	            twDialog.setButton("Pubblica", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                	// The final post is the typed message, then " - ", then the shared text.
	                	// For example, "Look" with text T becomes "Look - T". The dialog is
	                	// dismissed before publishing.
	                	EditText msg = (EditText)twView.findViewById(R.id.share_text);
	                  dialog.dismiss();
	                  TwitterManager.get().publish(msg.getText().toString()+" - "+sharedText, activity3);
	                }
	            });
	                
	            twDialog.setButton2("Annulla", new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int whichButton) {
	                  dialog.dismiss();
	                }
	          });
	            twDialog.show();
				break;

			case R.id.back:
				// The status is set to SPLASH before HomeActivity starts, with the "completed"
				// extra set to true. finish() then removes this screen from the back stack.
				Intent _intent = new Intent(this,HomeActivity.class);
				_intent.putExtra("completed", true);
				StatusManager.set(StatusManager.AppStatus.SPLASH);
				startActivity(_intent);
				finish();
				break;
			default:
				break;
		}			
	}
	
	/**
	 * Every activity result is forwarded to the Facebook object's authorizeCallback, whatever its
	 * request code. This includes results that did not come from a Facebook login.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		FBManager.get().getFacebook().authorizeCallback(requestCode, resultCode, data);
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The superclass handles the key first, but its return value is discarded. Only this
		// method's own result reaches the system.
		super.onKeyDown(keyCode, event);
		boolean r=false;
		
		switch (keyCode){
			case KeyEvent.KEYCODE_BACK :
				// The back key returns to ShowActivity with the same text extra and status SHOW,
				// without saving it to the history again. Any other key returns false after the
				// default handling.
				Intent intent = new Intent(this,ShowActivity.class);
				intent.putExtra("text", getIntent().getStringExtra("text"));
				intent.putExtra("nosave", true);
				StatusManager.set(StatusManager.AppStatus.SHOW);
				startActivity(intent);
				finish();
				r = true;
				break;
			default:
				break;
		}		

		return r;
		
	}

	/**
	 * The back button uses the generic tap and normal backgrounds, while share buttons use the
	 * share variants. A CANCEL restores the normal background, like an UP.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		if(event.getAction()==MotionEvent.ACTION_DOWN){
			v.setBackgroundResource(v.getId()==R.id.back ? R.drawable.bg_button_tap : R.drawable.bg_button_share_tap);		
		}

		if(event.getAction()==MotionEvent.ACTION_UP || event.getAction()==MotionEvent.ACTION_CANCEL){
			v.setBackgroundResource(v.getId()==R.id.back ? R.drawable.bg_button_on : R.drawable.bg_button_share);		
		}
		
		// Returning false leaves the event unconsumed, so the click listener still receives the
		// tap after the background changes.
		return false;
	}
	
}
