package it.renvimex;

/**
 * The page's JavaScript bridge, window.HTMLOUT: passes the HTML it receives on to the TwitterDialog
 * it wraps.
 */
class HTMLOutInterface {
	
	private TwitterDialog tw;
	
	HTMLOutInterface(TwitterDialog t) {
		tw = t;
	}
 
    /**
     * Called from the page's script. The HTML goes to the dialog unchanged.
     */
    public void showHTML(String html) 
    {
    	tw.HTMLCallback(html);
    }
    
}
