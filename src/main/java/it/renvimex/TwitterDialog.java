/*
 * Shows a Twitter authorization page in a dialog, with a title bar above a WebView and a size in
 * dp that depends on portrait or landscape. onCreate builds the root layout, then the title and
 * the WebView, then clears cookies. The WebViewClient shows a progress dialog while a page loads,
 * reports load errors to the listener, and after each page runs JavaScript that hands the page
 * markup to the HTMLOUT bridge. HTMLCallback looks for a numeric code in the markup and, on a
 * match, closes the dialog and passes the digits to onComplete.
 */
package it.renvimex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Dialog showing a Twitter authorization page in a WebView,
 * returning the numeric code found in the loaded page.
 */

public class TwitterDialog extends Dialog {
	public String HTML;
    private String url;
    private TwitterDialogListener listnr;
    private ProgressDialog pdl;
    private WebView wview;
    private TextView tview;
    private String txttitle;
    private LinearLayout lroot;

    /**
     * Width and height in dp, converted to pixels in onCreate; portrait is used only when the
     * display width is strictly less than its height.
     */
    static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    static final float[] DIMENSIONS_PORTRAIT = {280, 420};
    static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, 
            ViewGroup.LayoutParams.FILL_PARENT);
    static final int MARGIN = 4;
    static final int PADDING = 2;

    public TwitterDialog(Context context, String url, String txttitle, TwitterDialogListener listener) {
        super(context);
        this.url = url;
        this.listnr = listener;
        this.txttitle = txttitle;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        pdl = new ProgressDialog(getContext());
        // The progress dialog has no title bar; it is shown when each page starts and dismissed
        // when the page finishes or fails.
        pdl.requestWindowFeature(Window.FEATURE_NO_TITLE);
        pdl.setMessage("Caricamento in corso...");
        lroot = new LinearLayout(getContext());
        lroot.setOrientation(LinearLayout.VERTICAL);
        // title() and view() add to lroot, so it must exist first; title() requests
        // FEATURE_NO_TITLE, which Android accepts only before content is added, so both run before
        // addContentView.
        title();
        view();
        Display display = getWindow().getWindowManager().getDefaultDisplay(); 
        final float scale = getContext().getResources().getDisplayMetrics().density;
        float[] fs = (display.getWidth() < display.getHeight())?DIMENSIONS_PORTRAIT:DIMENSIONS_LANDSCAPE;
        // Example: 280 by 420 dp at density 1.5 gives 420.5 and 630.5, which the casts make 420 by
        // 630 pixels; the +0.5f rounds to the nearest pixel.
        addContentView(lroot, new FrameLayout.LayoutParams((int) (fs[0] * scale + 0.5f),
                                    (int) (fs[1] * scale + 0.5f)));
        CookieSyncManager.createInstance(getContext());
        CookieManager cookieManager = CookieManager.getInstance();
    	// Every creation of the dialog removes all stored WebView cookies, so the page gets none
    	// left from earlier sessions.
    	cookieManager.removeAllCookie();
    }

    private void title() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        tview = new TextView(getContext());
        tview.setText(txttitle);
        tview.setTextColor(Color.WHITE);
        tview.setTypeface(Typeface.DEFAULT_BOLD);
        tview.setBackgroundColor(0xFF0CBADF);
        tview.setPadding(MARGIN + PADDING, MARGIN, MARGIN, MARGIN);
        lroot.addView(tview);
    }

    private void view() {
    	wview = new WebView(getContext());
    	wview.setVerticalScrollBarEnabled(false);
    	wview.setHorizontalScrollBarEnabled(false);
    	wview.setWebViewClient(new TwitterWebViewClient());
    	wview.getSettings().setJavaScriptEnabled(true);
    	// JavaScript must be on for the HTMLOUT call that onPageFinished injects to run.
    	wview.addJavascriptInterface(new HTMLOutInterface(this), "HTMLOUT");
    	wview.loadUrl(url);
    	wview.setLayoutParams(FILL);
    	lroot.addView(wview);
    }
    
    public interface TwitterDialogListener {
    	void onComplete(String s);
        void onError(String s);
    }
    
    private class TwitterWebViewClient extends WebViewClient {
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            TwitterDialog.this.dismiss();
            pdl.dismiss();
            // The dialog and the progress dialog both close before the listener hears the error
            // description.
            listnr.onError(description);
        }
        
        // The page, and the Java bridge with it, stays on the authorization page's host: a link
        // to another host is not followed.
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String link) {
            // Here url is the dialog's starting address, not a parameter; returning true stops the
            // WebView from loading the link.
            return !Uri.parse(url).getHost().equals(Uri.parse(link).getHost());
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            pdl.show();
        }
        
        @Override
        public void onPageFinished(WebView view, String url) {
        	super.onPageFinished(view, url);
        	String title = wview.getTitle();
        	// Loads a javascript: URL that passes the inner markup of the whole html element to
        	// HTMLOUT.showHTML.
        	wview.loadUrl("javascript:window.HTMLOUT.showHTML(document.getElementsByTagName('html')[0].innerHTML);");
        	if (title != null && title.length() > 0) tview.setText(title);
        	pdl.dismiss();
        }
    }
    
    /**
     * Line breaks are removed first so the pattern sees a single line, and the first
     * <code>digits</code> found wins; for example "<code>\n4821</code>" yields 4821. With no match
     * the dialog stays open and the listener is not called.
     */
    public void HTMLCallback(String s) {
    	s = s.replace("\n","");
    	s = s.replace("\r","");
    	Pattern p = Pattern.compile("(<code>)([0-9]+)(</code>)");
	  	Matcher m = p.matcher(s);
	  	if (m.find() && m.groupCount() == 3) {
	  		dismiss();
	  		listnr.onComplete(m.group(2));
	  	}
    }
}
