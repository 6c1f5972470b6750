package it.renvimex;

import java.util.ArrayList;

/**
 * Process-wide cache of Graph responses keyed by request string; at most one entry per request.
 */
class FBCache
{
	private static ArrayList<FBCacheData> cache = new ArrayList<FBCacheData>();

	static synchronized void bind(String request)
	{
		for (int i=0; i<cache.size(); i++)
		{
			// Decrementing i keeps the index on the element that shifted into the removed slot.
			if (cache.get(i).request.equals(request)) { cache.remove(i--); }
		}
		cache.add(new FBCacheData(request,"",true));		
	}
	
	/**
	 * Not synchronized: polls every 100 ms until the entry is cleared, replaced or removed, and
	 * returns at once if none is waiting. Each poll looks the entry up by request through the
	 * synchronized exists() and get(), as other threads remove entries meanwhile.
	 */
	static void wait(String request)
	{
		while (exists(request) && get(request).waiting)
		{
			try { Thread.sleep(100); } catch (InterruptedException e) { }
		}
	}
	
	static synchronized boolean exists(String request)
	{
		for (int i=0; i<cache.size(); i++)
		{
			if (cache.get(i).request.equals(request)) { return true; }
		}
		return false;
	}
	
	static synchronized void put(String request, String response)
	{
		for (int i=0; i<cache.size(); i++)
		{
			if (cache.get(i).request.equals(request)) { cache.remove(i--); }
		}
		cache.add(new FBCacheData(request, response, false));
	}
	
	static synchronized void delete(String request)
	{
		for (int i=0; i<cache.size(); i++)
		{
			if (cache.get(i).request.equals(request)) { cache.remove(i--); }
		}
	}
	
	static synchronized FBCacheData get(String request)
	{
		for (int i=0; i<cache.size(); i++)
		{
			if (cache.get(i).request.equals(request)) { return cache.get(i); }
		}
		// Returns a fresh placeholder, never null, so callers can read response directly.
		return new FBCacheData("", "", true);
	}
	
	static synchronized void clear()
	{
		cache.clear();
	}
	
}
