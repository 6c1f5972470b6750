/*
 * Pairs the key field and value field of one card line, both fixed when it is built.
 */
package it.renvimex;

public class CardLine
{
	private CardField key;
	private CardField value;
	
	public CardLine(CardField k, CardField v)
	{
		key = k;
		value = v;
	}
	
	public CardField getKey()
	{
		return key;
	}
	
	public CardField getValue()
	{
		return value;
	}
}
