/*
 * Error object that Gson reads from a Graph reply; type may be null.
 */
package it.renvimex;

class FBError 
{

	public String type;
	public String message;
	
}
