package it.renvimex;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import java.util.ArrayList;

public class BookmarksManager
{
	/**
	 * Null until init(); get() before init() returns null.
	 */
	private static BookmarksManager instance; //un'unica istanza della classe
	
	private Context context;
	private SQLiteDatabase db; //dove inserire i nuovi bookmark
	
	public static void init(Context context) //inizializza il db
	{
		if (instance == null)
		{
			instance = new BookmarksManager(context);
		}
	}
	
	public static BookmarksManager get() //ritorna l'istanza del db
	{
		return instance;
	}
	
	private BookmarksManager(Context context) //passa il context di riferimento e inizializza il db
	{
		this.context = context;
		
		OpenHelper openHelper = new OpenHelper(this.context);
		// If the database can't be opened, db stays null and every later call on it fails.
		try {
			db = openHelper.getWritableDatabase();
		}
		catch (Exception e) {
			Log.i("DB", e.toString());
		}
	}
	
	public void add(Bookmark b) //metodo per aggiungere un bookmark
	{
		ContentValues cv = new ContentValues(); //nuova struttura di elementi
		
		cv.put("date", b.getDate()); //inserisce la data
		cv.put("name", b.getName()); //il nome
		cv.put("text", b.getText()); //il testo
		cv.put("image", b.getBitmap()); //e l'immagine associata
		
		if (db.insert("bookmarks", "", cv) == -1) //prova ad aggiungere il nuovo cv
		{
			Log.i("DB", "error"); //e in caso di errore lo segnala
		}
	}
	
	public ArrayList<Bookmark> read() //le letture multiple per poter avere l'arraylist
	{
		ArrayList<Bookmark> ret = new ArrayList<Bookmark>(); //che mi recupera tutti i bookmark
			//dall'istanza del db precedentemente creata col costruttore
		Cursor c = db.rawQuery("SELECT * FROM bookmarks", new String[] {});
		
		// Columns are read by index, so they must follow the CREATE TABLE order: id, date, name,
		// text, image.
		while (c.moveToNext()) //per tutti gli elementi che possono essere visualizzati (moveToNext=sposta in avanti)
		{
			int id = c.getInt(0); //ne recupera l'id 
			String date = c.getString(1); //la data
			String name = c.getString(2);
			String text = c.getString(3);
			byte[] bm = c.getBlob(4); //ed eventuale bitmap
			
			Bookmark b = new Bookmark(name, text, date, bm, id);
			
			ret.add(b);
		}
		c.close();
		return ret; //ritorna l'arraylist
	}
	
	public boolean empty() //controlla se il database dei bookmark e' vuoto
	{
		boolean result = false; //booleana per il ritorno	
		Cursor c = db.rawQuery("SELECT * FROM bookmarks", new String[] {});
		if(c.getCount()==0){ //se i bookmark presenti sono zero allora ok
			c.close();
			result = true;
		}
		else
		{
			c.close();			
		}
		return result;
	}
	
	public void clear() //rimuove tutti i bookmark
	{
		db.execSQL("DELETE FROM bookmarks");
	}
	
	public void remove(int id) //rimuove un singolo bookmark
	{
		// The id is an int, so it is concatenated straight into the SQL.
		db.execSQL("DELETE FROM bookmarks WHERE id=" + id);
	}
	
	private static class OpenHelper
	extends SQLiteOpenHelper //gestisce l'apertura e la chiusura del database dei bookmark
	{
		OpenHelper(Context c)
		{
			// Raising the version runs onUpgrade, which drops all saved bookmarks.
			super(c, "fullreader", null, 2); //definisce un database, la versione e i valori principali
		}
		
		public void onCreate(SQLiteDatabase db) //se non esiste un db bookmark lo crea
		{
			db.execSQL("CREATE TABLE bookmarks (id INTEGER PRIMARY KEY AUTOINCREMENT, date VARCHAR(255), name VARCHAR(255), text TEXT, image BLOB)" );
		}
	
		public void onUpgrade(SQLiteDatabase db, int oldv, int newv) //se e' stato modificato lo aggiorna
		{
			db.execSQL("DROP TABLE IF EXISTS bookmarks");
			onCreate(db);
		}
	}
}
