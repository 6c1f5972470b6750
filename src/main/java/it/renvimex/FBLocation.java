/*
 * Place location Gson fills from page JSON; FBAsync reads its latitude and longitude.
 */
package it.renvimex;

class FBLocation
{
	public String street;
	public String zip;
	public String city;
	public String country;
	public double latitude;
	public double longitude;
}
