/*
 * Wall-post attachment that Wall serializes to JSON with Gson.
 */
package it.renvimex;

class FBStream
{
	public String description;
	public String name;
	public String href;
	public FBMedia[] media;
}
