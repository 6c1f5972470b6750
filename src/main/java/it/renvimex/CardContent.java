/*
 * Collects card lines in the order they are put; getLines returns the same list that put appends
 * to.
 */
package it.renvimex;

import java.util.ArrayList;

public class CardContent
{
	private ArrayList<CardLine> lines;
	
	CardContent()
	{
		lines = new ArrayList<CardLine>();
	}
	
	public void put(String keys, String values, String separator)
	{
		String[] key_fields = keys.split(separator);
		String[] value_fields = values.split(separator);
		
		// A string made only of separators splits to an empty array, so that line is dropped.
		if (key_fields.length > 0 && value_fields.length > 0)
		{
			lines.add(new CardLine(new CardField(key_fields), new CardField(value_fields)));
		}
	}
	
	public ArrayList<CardLine> getLines()
	{
		return lines;
	}
}
