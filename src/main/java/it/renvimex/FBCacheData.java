/*
 * Cache entry pairing a request id with its response and pending-fetch flag.
 */
package it.renvimex;

class FBCacheData
{
	String request;
	String response;
	boolean waiting;
	
	FBCacheData(String request, String response, boolean waiting)
	{
		this.request = request;
		this.response = response;
		this.waiting = waiting;
	}
	
}
