package it.renvimex;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * One history entry: the type name, the text read, the date it was made, the frame image and its
 * database id.
 */
public class Bookmark
{
	private String name;
	private String text;
	private String date;
	private byte[] bitmap;
	private int id;
	
	Bookmark(String name, String text, byte[] bitmap) //nuovo bookmark, datato ora
	{
		// A new entry is dated now, as day/month/year and 24-hour time to the minute, with id 0,
		// unlike entries read from the database.
		this(name, text, new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()), bitmap, 0);
	}
	
	Bookmark(String name, String text, String date, byte[] bitmap, int id) //bookmark letto dal db
	{
		this.name = name;
		this.text = text;
		this.date = date;
		this.bitmap = bitmap;
		this.id = id;
	}
	
	public String getName()
	{
		return name;
	}
	
	public String getText()
	{
		return text;
	}
	
	public String getDate()
	{
		return date;
	}
	
	/**
	 * Returns the stored array itself, so changing its bytes changes this bookmark's image.
	 */
	public byte[] getBitmap()
	{
		return bitmap;
	}
	
	public int getId()
	{
		return id;
	}
}
