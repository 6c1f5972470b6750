/*
 * Graph reply reduced to the new object id or an error.
 */
package it.renvimex;

class FBResult
{
	public String id;
	public FBError error;
}
