/*
 * Displays a scanned text in one of five ways, chosen by what the text parses as: a place with a
 * map and fetched details, a vCard or MeCard contact, a single web link loaded in a WebView, or
 * plain scrolling text. onCreate classifies the text, saves it to bookmarks unless told not to,
 * builds the matching layout, then wires the back and share buttons. StatusManager gates
 * navigation: the activity runs only under SHOW, sets SPLASH when going home and SHARE before
 * opening ShareActivity with share flags that depend on the type. For places, a UI-thread Handler
 * receives results and fills the views.
 */
package it.renvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import it.renvimex.StatusManager.AppStatus;

import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

/**
 * Shows various content's type, includes:
 *  plain text
 *  FBPlaces information
 *  Phone contact (both VCard and MeCard)
 *  and links to be opened in browser
 */

public class ShowActivity extends MapActivity implements View.OnClickListener, View.OnTouchListener {
	
	private AddressBookManager abm;
	private MeCARD mp;
	private VCard vp;
	private FPlaces fp;
	/**
	 * Set once in onCreate; onClick reads it again to pick which share flags go to ShareActivity.
	 */
	private QType type;
	/**
	 * Raw text from the intent; it is classified, shown or loaded, saved to bookmarks and
	 * forwarded when sharing.
	 */
	private String text;
	
	/**
	 * The checks in onCreate decide the kind, so a text that several parsers accept gets the first
	 * kind tested.
	 */
	private enum QType {
		VCARD,
		MECARD,
		TEXT,
		FPLACES,
		URL
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Exit unless the app has set the SHOW status
        AppStatus s = StatusManager.get();
        // This runs before any extra is read, so a launch without SHOW ends the process before any
        // layout is set.
        if (s != StatusManager.AppStatus.SHOW) System.exit(0);

        // Initialization        
        abm = new AddressBookManager(this);
        text = getIntent().getStringExtra("text");        
        vp = new VCard();
        mp = new MeCARD();
        fp = new FPlaces();
        // Both contact parsers run on every text, before the places check; the contact layout
        // later reads the matching one back through getVCard.
        boolean isvcard = vp.parse(text);
        boolean ismecard = mp.parse(text);
        String bname;
        // The order is places, then vCard, then MeCard, so a text that fp and vp both accept is
        // shown as a place.
        if (fp.parse(text)) {
            type = QType.FPLACES;
            bname = "Places";
        }
        else if (isvcard) {
        	type = QType.VCARD;
        	bname = "VCard";
        }
        else if (ismecard) {
        	type = QType.MECARD;
        	bname = "MeCARD";
        }
        else {
        	Pattern p = Pattern.compile("https?://([-\\w\\.]+)+(:\\d+)?(/([\\w/_\\.]*(\\?\\S+)?)?)?");
        	// Only a text that is one link opens in the browser view; a link among other words is text
        	if (p.matcher(text.trim()).lookingAt() && text.trim().split("\\s+").length == 1) {
        		type = QType.URL;
        		bname = "URL";
        	}
        	else {
        		type = QType.TEXT;
        		bname = "Testo";
        	}
        }        
        // Save information into history
        if (!getIntent().getBooleanExtra("nosave", false)) BookmarksManager.get().add(new Bookmark(bname, text, getIntent().getExtras().getByteArray("image")));
        
        // Layout setup
        switch (type) {
        	case URL: {
        		setContentView(R.layout.showbrowser);
                WebView wv = (WebView)findViewById(R.id.webview);
            	// A plain WebViewClient makes link taps load inside this WebView; JavaScript is on
            	// and file access is off.
            	wv.setWebViewClient(new WebViewClient());
            	wv.getSettings().setJavaScriptEnabled(true);
            	wv.getSettings().setAllowFileAccess(false);
            	wv.loadUrl(text);
            	break;
        	}
        	case TEXT: {
        		setContentView(R.layout.showtext);                
                ((TextView)findViewById(R.id.title)).setTypeface(FontsManager.get().getBold());
                TextView ttv = (TextView)findViewById(R.id.text);
                ttv.setTypeface(FontsManager.get().getRegular());
                // Lets a text longer than the view scroll inside the TextView.
                ttv.setMovementMethod(ScrollingMovementMethod.getInstance());
                ttv.setText(text);
                break;
        	}
        	case FPLACES: {
        		setContentView(R.layout.fplaceview);                
                final ImageView iv = (ImageView)findViewById(R.id.fplacepicture);
                
                // The dialog cannot be cancelled, so the user waits for a result message;
                // StaticProgress also holds it until onDestroy clears it.
                final ProgressDialog pdl = new ProgressDialog(this);
       		 	pdl.setTitle("");
       		 	pdl.setMessage("Contatto il server...");
       		 	pdl.setIndeterminate(true);
       		 	pdl.setCancelable(false);
       		 	pdl.show();
       		 	StaticProgress.set(pdl);
       		 	
       		 	final Activity activity = this;
       		 	// Created on the UI thread in onCreate, so handleMessage runs there. It is handed
       		 	// to FBAsync together with the IDFB value, and the picture thread below posts to
       		 	// it too. Codes: 0 and 2 are errors, 1 is place data, 3 is authorization, 4 is a
       		 	// downloaded picture.
       		 	Handler h = new Handler() {
        	        public void handleMessage(Message msg) {
        	        	switch (msg.what) {
							// Case 0 falls into case 2 through the empty statement, and msg.what
							// picks the message text; OK goes home with status SPLASH, just like
							// the back button.
							case 0:; case 2:
								// Unable to contact FB, going back to home.
								AlertDialog.Builder alt = new AlertDialog.Builder(activity);
								alt.setTitle("");
								if (msg.what == 0) alt.setMessage("Errore di connessione");
								if (msg.what == 2) alt.setMessage("Errore del server");						
								alt.setPositiveButton("Ok", new android.content.DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();
										Intent i = new Intent(activity, HomeActivity.class);
		        					    i.putExtra("completed", true);
		        					    StatusManager.set(AppStatus.SPLASH);
		        					    startActivity(i);
		        					    finish();
									}						
								});
								alt.show();
								break;
							// Each field comes from the message's data Bundle by key; the
							// blackscreen overlay is hidden once the fields are filled.
							case 1:
		        	        	// Output informations
		        	        	((TextView)activity.findViewById(R.id.fplacetitle)).setTypeface(FontsManager.get().getBold());
		        	        	((TextView)activity.findViewById(R.id.text1)).setTypeface(FontsManager.get().getBold());
		        	        	((TextView)activity.findViewById(R.id.text2)).setTypeface(FontsManager.get().getBold());
		        	        	((TextView)activity.findViewById(R.id.text3)).setTypeface(FontsManager.get().getBold());
		        	        	((TextView)activity.findViewById(R.id.text4)).setTypeface(FontsManager.get().getBold());
		        	        	((TextView)activity.findViewById(R.id.text5)).setTypeface(FontsManager.get().getBoldIt());
		        	        	
		        	        	TextView tmp;
		        	        	tmp = (TextView)activity.findViewById(R.id.fplacecategory);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("category"));
		        	        	tmp = (TextView)activity.findViewById(R.id.fplacecheckins);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("checkins"));
		        	        	tmp = (TextView)activity.findViewById(R.id.fplacedescription);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("description"));
		        	        	tmp = (TextView)activity.findViewById(R.id.fplacelikes);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("likes"));
		        	        	tmp = (TextView)activity.findViewById(R.id.fplaceoverview);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("overview"));
		        	        	tmp = (TextView)activity.findViewById(R.id.fplacetitle);
		        	        	tmp.setTypeface(FontsManager.get().getRegular());
		        	        	tmp.setText(msg.getData().getString("name"));
		        	        	ImageView blackscreen = (ImageView)activity.findViewById(R.id.blackscreen);
		        	        	blackscreen.setVisibility(View.GONE);
		        	        	
		        	        	// Parsing profile picture URL; the picture is fetched off the UI thread and
		        	        	// shown by case 4, while the map is set up at once
		        	        	final String imgurl = msg.getData().getString("picture");
		        	        	final Handler hp = this;
		        	        	// An empty picture value starts no thread, so the ImageView keeps
		        	        	// its layout content; a bad URL or a failed fetch also ends the
		        	        	// thread without posting.
		        	        	if (imgurl.length() > 0) {
		        	        		new Thread() {
		        	        			public void run() {
		        	        				InputStream is;
		        	        				try {
		        	        					is = (InputStream) new URL(imgurl).getContent();
		        	        				} catch (MalformedURLException e) {
		        	        					return;
		        	        				} catch (IOException e) {
		        	        					return;
		        	        				}
		        	        				// The result goes back as what 4 instead of touching
		        	        				// iv here, because views must be changed on the UI
		        	        				// thread; createFromStream may give null, which case 4
		        	        				// checks.
		        	        				hp.obtainMessage(4, Drawable.createFromStream(is, "picture")).sendToTarget();
		        	        				try { is.close(); } catch (IOException e) { }
		        	        			}
		        	        		}.start();
		        	        	}
		        	        		
		        	        		// When maps_enabled is false the map is hidden; otherwise one
		        	        		// marker is placed at the given coordinates and the map is
		        	        		// centred there at zoom 16.
		        	        		MapView mapView = (MapView)activity.findViewById(R.id.mapview);
		        	        		if (msg.getData().getBoolean("maps_enabled")) {
		        	        			mapView.setBuiltInZoomControls(true);
										List<Overlay> mapOverlays = mapView.getOverlays();
									    Drawable drawable = activity.getResources().getDrawable(R.drawable.marker);
									    MarkerOverlay itemizedoverlay = new MarkerOverlay(drawable);
									    // GeoPoint takes integer microdegrees: latitude 45.4642
									    // becomes 45464200.0, and intValue drops any fraction that
									    // is left.
									    Double lat = msg.getData().getDouble("maps_latitude") * 1E6;
									    Double lon = msg.getData().getDouble("maps_longitude") * 1E6;
									    GeoPoint point = new GeoPoint(lat.intValue(), lon.intValue());
									    OverlayItem overlayitem = new OverlayItem(point, "", "");
									    itemizedoverlay.addOverlay(overlayitem);
									    mapOverlays.add(itemizedoverlay);
									    mapView.getController().animateTo(point);
									    mapView.getController().setZoom(16);
		        	        		}
		        	        		else mapView.setVisibility(View.GONE);
		        	        	break;
							case 4:
		        	        		// The Drawable from the picture thread is cast to
		        	        		// BitmapDrawable, and the ImageView is sized to the bitmap's
		        	        		// pixels, so a 200x150 picture gets 200x150 layout params.
		        	        		Drawable d = (Drawable) msg.obj;
		        	        		if (d != null) {
		        	        			Bitmap b = ((BitmapDrawable)d).getBitmap();
		        	        			iv.setImageBitmap(b);
		        	        			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(b.getWidth(), b.getHeight()); 
		        	        			iv.setLayoutParams(params);
		        	        		}
		        	        		break;
							case 3:
								FBManager f = FBManager.get();
								// Authorization is built from the place's IDFB and this handler;
								// its result comes back through onActivityResult.
								f.Authorize(activity, new FBShow(fp.get("IDFB"), this));
								break;							
        	        	}
        	        }
        	    };
        	    // onCreate returns while the fetch runs, and the views are filled only through
        	    // messages to h.
        	    new FBAsync(fp.get("IDFB"), h).start();
        	    break;
        	}
        	case VCARD:;
        	case MECARD: {
        		setContentView(R.layout.showcontact);              
                // A VCARD type reads its lines from vp and a MECARD type reads them from mp.
                ArrayList<CardLine> vlines = (type == QType.VCARD)?vp.getVCard().getLines():mp.getVCard().getLines();
                // The lines go to abm before any of its getters below are read.
                abm.process(vlines);
                
                ((TextView)findViewById(R.id.contactitle)).setTypeface(FontsManager.get().getBold());
                LinearLayout root = (LinearLayout)findViewById(R.id.contact_root);
                
                ArrayList<ShowType> shows = abm.getShows();
                TextView fullname, name, address;
                fullname = (TextView)findViewById(R.id.contact_fullname); 
                name = (TextView)findViewById(R.id.contact_name);
                address = (TextView)findViewById(R.id.contact_address);
               
                // Full name
                fullname.setTypeface(FontsManager.get().getRegular());
                fullname.setText(abm.getFullName());
                
                // Name
                name.setTypeface(FontsManager.get().getRegular());
                name.setText(abm.getName());

                // Addresses
                address.setTypeface(FontsManager.get().getRegular());
                address.setText(abm.getAddress());
                
                // Phones and emails
                for (ShowType show : shows) {
                    // Each show gets its own contactpart row with no parent, appended to
                    // contact_root in the order getShows returns; a type matching none of the
                    // three keeps the row's layout icon.
                    View aid = LayoutInflater.from(this).inflate(R.layout.contactpart, null);
                    TextView txt = (TextView)aid.findViewById(R.id.contact_phone);
                    ImageView img = (ImageView)aid.findViewById(R.id.contact_phoneicon);
                    if (show.type == ShowType.Type.MOBILE) img.setImageResource(R.drawable.icona_contatti_mobile);
                    else if (show.type == ShowType.Type.PHONE) img.setImageResource(R.drawable.icona_contatti_phone);
                    else if (show.type == ShowType.Type.EMAIL) img.setImageResource(R.drawable.icona_contatti_mail);
                    txt.setTypeface(FontsManager.get().getRegular());
                    txt.setText(show.number);
                    root.addView(aid);
                }
                break;
        	}
        }       
        
        // Listeners
        Button b = (Button)findViewById(R.id.back);
        b.setTypeface(FontsManager.get().getBold());
    	// Back and share get this activity as both click and touch listener, whatever layout was
    	// chosen.
    	b.setOnClickListener(this);
    	b.setOnTouchListener(this);
    	Button b1 = (Button)findViewById(R.id.share);
    	b1.setTypeface(FontsManager.get().getBold());
    	b1.setOnClickListener(this);
    	b1.setOnTouchListener(this);
    }
    
    /**
     * Back does the same as the hardware back key. Share sets status SHARE before starting
     * ShareActivity and does not finish this activity.
     */
    public void onClick(View v) {
    	switch(v.getId()) {
    	case R.id.back:
    		Intent in = new Intent(this, HomeActivity.class);
		    in.putExtra("completed", true);
		    StatusManager.set(AppStatus.SPLASH);
		    startActivity(in);
		    finish();
			break;
    	case R.id.share:
    		Intent i = new Intent(this, ShareActivity.class);
    		i.putExtra("text", text);
    		// Contacts get only the save flag. Places pass their LAT, LON, Z, IDFB and IDFS values
    		// plus the places, Twitter and foursquare flags. URL has no break, so it gets the
    		// browser flag and then every TEXT flag as well.
    		switch(type) {
    			case VCARD:;
    			case MECARD:
    				i.putExtra("sharesave", true);
    				break;
    			case FPLACES:
    				i.putExtra("fplace_lat", fp.get("LAT"));
    				i.putExtra("fplace_lon", fp.get("LON"));
    				i.putExtra("fplace_z", fp.get("Z"));
    				i.putExtra("fplace_fb", fp.get("IDFB"));
    				i.putExtra("fplace_fs", fp.get("IDFS"));
    				i.putExtra("sharefbplaces", true);
    				i.putExtra("sharetwitter", true);
    				i.putExtra("sharefsquare", true);
    				break;
    			case URL:
    				i.putExtra("sharebrowser", true);
    			case TEXT:
    				i.putExtra("sharemail", true);
    				i.putExtra("sharesms", true);
    				i.putExtra("shareclipboard", true);
    				i.putExtra("sharefbwall", true);
    				i.putExtra("sharetwitter", true);
    				break;
    		}
    		StatusManager.set(AppStatus.SHARE);
    		startActivity(i);
    		break;
    	}    	
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {     
        // super runs first for every key; only BACK is consumed, sending the user home with status
        // SPLASH, and other keys return false.
        super.onKeyDown(keyCode, event);
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
	        Intent i = new Intent(this, HomeActivity.class);
	        i.putExtra("completed", true);
	        StatusManager.set(AppStatus.SPLASH);
	        startActivity(i);
	        finish();
	        ret = true;
        }
        return ret;
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
    	// Drops the static reference, so the progress dialog of this destroyed activity is no
    	// longer held.
    	StaticProgress.clear();
    }

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		// Swaps to the pressed background on ACTION_DOWN and restores it on UP or CANCEL;
		// returning false leaves the event unconsumed, so onClick still fires.
		if (e.getAction() == MotionEvent.ACTION_DOWN)
	        findViewById(v.getId()).setBackgroundResource(R.drawable.bg_button_tap);
	        else if (e.getAction() == MotionEvent.ACTION_UP || e.getAction() == MotionEvent.ACTION_CANCEL)
	                findViewById(v.getId()).setBackgroundResource(R.drawable.bg_button_on);
	    return false;
	}

	@Override
    protected boolean isRouteDisplayed() {
        // MapActivity requires this method; no route is drawn, only a marker.
        return false;
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    	super.onActivityResult(requestCode, resultCode, data);
    	FBManager f = FBManager.get();
    	// Every activity result goes to the Facebook SDK's authorizeCallback, which completes the
    	// login started by case 3 of the places handler.
    	f.getFacebook().authorizeCallback(requestCode, resultCode, data);
    }
}
