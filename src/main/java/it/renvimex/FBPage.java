/*
 * Page fields Gson reads from a Graph object; missing fields stay null.
 */
package it.renvimex;

class FBPage
{
	public String name;
	public String company_overview;
	public String category;
	public String likes;
	public String checkins;
	public String description;
	public String picture;
	public FBLocation location;
}
