/*
 * One media item of a wall-post attachment, serialized by Gson.
 */
package it.renvimex;

class FBMedia
{
	public String href;
	public String src;
	public String type;
}
