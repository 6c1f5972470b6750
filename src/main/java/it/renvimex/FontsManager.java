/*
 * Loads four typefaces from the app's assets once and hands the same Typeface objects to every
 * caller. init must run before get, which returns null until then; HomeActivity.onCreate performs
 * it.
 */
package it.renvimex;

import android.content.Context;
import android.graphics.Typeface;

public class FontsManager {
	
	private static FontsManager instance = null;
	
	public static void init(Context ctx) {
		if (instance==null) {
			instance = new FontsManager(ctx);
		}
	}
	
	public static FontsManager get() {
		return instance;
	}
	
	private Typeface tfr;
	private Typeface tfb;
	/**
	 * Holds the bold italic face that getBoldIt returns.
	 */
	private Typeface tbi;
	private Typeface tfi;

	
	FontsManager(Context ctx) {
	    tfr = Typeface.createFromAsset(ctx.getAssets(), "MyriadPro-Regular.otf");
	    tfb = Typeface.createFromAsset(ctx.getAssets(), "MyriadPro-Bold.otf");
	    tbi = Typeface.createFromAsset(ctx.getAssets(), "MyriadPro-BoldIt.otf");
	    tfi = Typeface.createFromAsset(ctx.getAssets(), "MyriadPro-It.otf");
	}
	
	public Typeface getRegular() {
		return tfr;
	}

	public Typeface getBold() {
		return tfb;
	}

	public Typeface getBoldIt() {
		return tbi;
	}
	
	public Typeface getItalic() {
		return tfi;
	}
	
}
