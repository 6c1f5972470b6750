/*
 * Shows a web page in a dialog headed by a title bar and watches its navigation. A redirect to
 * FSManager's callback URL closes the dialog and passes the value after '=' to the listener, while
 * a load error closes it and passes the error text. A progress dialog covers each page load, and
 * the header switches to the loaded page's title.
 */
package it.renvimex;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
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

public class FSDialog extends Dialog {

	static final float[] DIMENSIONS_LANDSCAPE = { 460, 260 };
	static final float[] DIMENSIONS_PORTRAIT = { 280, 420 };
	static final FrameLayout.LayoutParams FILL = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
	static final int MARGIN = 4;
	static final int PADDING = 2;
	private String txttitle;
	private String url;
	private FSDialogListener listnr;
	private LinearLayout lroot;
	private WebView wview;
	private TextView tview;
	private ProgressDialog pdl;

	public FSDialog(Context context, String url, String txttitle, FSDialogListener listener) {
		super(context);
		this.url = url;
		this.listnr = listener;
		this.txttitle = txttitle;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// pdl must exist before view() starts loading, since the WebView client shows and
		// dismisses it on every page.
		pdl = new ProgressDialog(getContext());
		pdl.requestWindowFeature(Window.FEATURE_NO_TITLE);
		pdl.setMessage("Caricamento in corso...");
		lroot = new LinearLayout(getContext());
		lroot.setOrientation(LinearLayout.VERTICAL);
		// title() requests the no-title window feature, which Android accepts only before content
		// is added, so it must precede addContentView.
		title();
		view();
		Display display = getWindow().getWindowManager().getDefaultDisplay();
		float scale = getContext().getResources().getDisplayMetrics().density;
		float[] fs;
		// A display narrower than tall uses portrait sizes; a square one counts as landscape.
		if (display.getWidth() < display.getHeight()) {
			fs = DIMENSIONS_PORTRAIT;
		} else {
			fs = DIMENSIONS_LANDSCAPE;
		}
		// Converts dp to pixels with rounding: at density 1.5, portrait 280 by 420 becomes 420 by
		// 630 (280*1.5+0.5 = 420.5, truncated).
		addContentView(lroot, new FrameLayout.LayoutParams((int) (fs[0] * scale + 0.5f),
				(int) (fs[1] * scale + 0.5f)));
		// Clears all WebView cookies on every creation, so no earlier session carries into the
		// page.
		CookieSyncManager.createInstance(getContext());
		CookieManager cookieManager = CookieManager.getInstance();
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
		wview.setWebViewClient(new FSWebViewClient());
		wview.getSettings().setJavaScriptEnabled(true);
		wview.loadUrl(url);
		wview.setLayoutParams(FILL);
		lroot.addView(wview);
	}

	private class FSWebViewClient extends WebViewClient {
		// Intercepts the redirect to FSManager's callback URL and hands over the value after '='
		private boolean checkURL(String url) {
			if (url.startsWith(FSManager.CALLBACK_URL)) {
				// urls[1] is the text between the first and second '=': a URL ending ?code=abc
				// gives abc.
				String[] urls = url.split("=");
				dismiss();
				pdl.dismiss();
				listnr.onComplete(urls[1]);
				return true;
			}
			return false;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Returning true keeps the WebView from loading the callback URL; other URLs load
			// normally.
			return checkURL(url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			// Any reported load error closes both dialogs and hands the description to the
			// listener.
			dismiss();
			pdl.dismiss();
			listnr.onError(description);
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
			if ((title != null) && (title.length() > 0)) { tview.setText(title); }
			pdl.dismiss();
		}
	}
	
	public interface FSDialogListener {
		void onComplete(String code);
		void onError(String error);
	}

}
