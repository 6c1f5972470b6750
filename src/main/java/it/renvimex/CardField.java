/*
 * Holds one split card field: name is the first part, and args keeps every part, name included, so
 * haveArg and toString see the name too.
 */
package it.renvimex;

import java.util.ArrayList;

public class CardField
{
	private String name;
	private ArrayList<String> args;
	
	CardField(String[] f)
	{
		args = new ArrayList<String>();
		name = f[0];
		
		for (int i = 0; i < f.length; i++)
		{
			args.add(f[i]);
		}
	}
	
	public String getName()
	{
		return name;
	}
	
	public ArrayList<String> getArgs()
	{
		return args;
	}
	
	/**
	 * Matches case-insensitively on a whole arg, on any comma-separated piece of it, or on a piece
	 * equal to "TYPE=" plus arg; for example, "type=WORK,voice" matches "work".
	 */
	public boolean haveArg(String arg)
	{
		boolean ret = false;
		
		for (String s : args)
		{
			boolean select = false;
			
			if (s.compareToIgnoreCase(arg) == 0)
			{
				select = true;
			}
			else
			{
				for (String t : s.split(","))
				{
					if (t.compareToIgnoreCase(arg) == 0)
					{
						select = true;
						break;
					}
						
					if (t.compareToIgnoreCase("TYPE=" + arg) == 0)
					{
						select = true;
						break;
					}
				}
			}
			
			if (select)
			{
				ret = true;
				break;
			}
		}
		
		return ret;
	}
	
	public String toString() {
		return toString(" ");
	}
	
	public String toString(String delim)
	{
		String out = "";
		
		for (String a : args)
		{
			out += a + delim;
		}
		
		// f[0] must exist, so args is never empty and out always ends with one trailing delim to
		// cut: ["Rossi", "Mario"] with ", " gives "Rossi, Mario".
		return out.substring(0, out.length() - delim.length());
	}
}
