package it.renvimex;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.MalformedURLException;

/**
 * Background fetch of one Graph object by id, sharing results through FBCache, and reporting to
 * the handler: what 1 carries is a Bundle of page fields, otherwise the code in err (0 generic, 2
 * bad URL or another Graph error, 3 OAuth error).
 */
class FBAsync extends Thread
{
	
	private Handler h;
	private String id;
	
	FBAsync(String id, Handler h)
	{
		this.h = h;
		this.id = id;
	}
	
	public void run()
	{
		int err = 0;
		String r;
		
        // Another thread may be fetching the same id; block until its entry stops waiting so the
        // cached response can be reused.
        if (FBCache.exists(id)) { FBCache.wait(id); }
        
        // A missing entry comes back as an empty placeholder, so length 0 means nothing is cached
        // yet.
        if (FBCache.get(id).response.length() == 0)
		{
			// Marks the id as in flight so later threads wait instead of issuing a duplicate
			// request.
			FBCache.bind(id);
			
			r = "";
			
			try
			{
				// Returning here leaves the waiting entry in place, so later waiters for this id
				// keep sleeping.
				if (FBManager.get() == null) { return; }
				r = FBManager.get().getFacebook().request(id);
			}
			catch (MalformedURLException e) { err = 2; }
			catch (IOException e) { }
			if (r.length() > 0)
			{
				Gson g = new Gson();
				FBResult fbr = g.fromJson(r, FBResult.class);
				if (fbr != null)
				{
					if (fbr.error != null)
					{
						if (fbr.error.type == null) { fbr.error.type = ""; }
						// An error clears the response so no Bundle is sent: the handler gets code 3
						// for an OAuth error, 2 (server error) for any other.
						r = "";
						err = (fbr.error.type.compareTo("OAuthException") == 0) ? 3 : 2;
						// Error replies are never cached; the next request for this id fetches
						// again.
						FBCache.delete(id);
					}
					else
					{
						FBCache.put(id, r);
					}
				}				
			}
			else
			{
				FBCache.delete(id);
			}
		}
		else
		{
			r = FBCache.get(id).response;
		}
        	
		// Only reports when a progress dialog is registered; without one the result is cached but
		// never delivered.
		if (StaticProgress.get() != null)
		{
			if (StaticProgress.get().isShowing()) { StaticProgress.get().dismiss(); }		
			
			Gson g = new Gson();
			// If r is empty Gson yields null, which routes to the error message below.
			FBPage fbp = g.fromJson(r, FBPage.class);
			Bundle d = new Bundle();
			if (fbp != null)
			{
				// Missing text fields become "[???]" so receivers can read every key without null
				// checks.
				if (fbp.name != null) { d.putString("name", fbp.name); } else { d.putString("name", "[???]"); }
				if (fbp.likes != null) { d.putString("likes", fbp.likes); } else { d.putString("likes", "[???]"); }
				if (fbp.checkins != null) { d.putString("checkins", fbp.checkins); } else { d.putString("checkins", "[???]"); }
				if (fbp.description != null) { d.putString("description", fbp.description); } else { d.putString("description", "[???]"); }
				if (fbp.company_overview != null) { d.putString("overview", fbp.company_overview); } else { d.putString("overview", "[???]"); }
				if (fbp.category != null) { d.putString("category", fbp.category); } else { d.putString("category", "[???]"); }
				if (fbp.picture != null) { d.putString("picture", fbp.picture); } else { d.putString("picture", ""); }
				// maps_enabled is only set when a location exists; receivers must treat its
				// absence as false.
				if (fbp.location != null)
				{
					d.putDouble("maps_latitude", fbp.location.latitude);
					d.putDouble("maps_longitude", fbp.location.longitude);
					d.putBoolean("maps_enabled", true);
				}
				
				Message msg = Message.obtain(h, 1);
				msg.setData(d);
				msg.sendToTarget();				
			}
			else
			{
				Message msg = Message.obtain(h, err);
				msg.sendToTarget();
			}
		}
    	
	}
}
