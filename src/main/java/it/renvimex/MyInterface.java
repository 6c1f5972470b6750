package it.renvimex;

/**
 * Passes the HTML it receives on to the TwitterDialog it wraps.
 */
class MyInterface {
	
	private TwitterDialog tw;
	
	MyInterface(TwitterDialog t) {
		tw = t;
	}
 
    public void showHTML(String html) 
    {
    	tw.HTMLCallback(html);
    }
    
}
