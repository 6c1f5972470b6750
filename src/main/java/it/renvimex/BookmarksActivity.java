package it.renvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class BookmarksActivity
extends Activity
implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener
{	
	
	//schermata bookmarks realizzata in bookmarksview
	
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);
		// This screen only runs when the app status says BOOKMARKS; otherwise the process exits.
		if (StatusManager.get() != StatusManager.AppStatus.BOOKMARKS) //se non siamo nella schermata bookmark
			System.exit(0);
		
		setContentView(R.layout.bookmarksview);
		
		update(); //mostra i bookmarks presenti facendo 
		             //la lista
		
		Button backBtn = (Button)findViewById(R.id.back); //gestisce il ritorno alla home
		backBtn.setOnClickListener(this);
		backBtn.setOnTouchListener(this);
	}
	
	/**
	 * Rebuilds the list from the database each time; removeAllViews() keeps rows from doubling
	 * after a delete.
	 */
	private void update() //visualizzazione dei bookmarks
	{
		LinearLayout root = (LinearLayout)findViewById(R.id.bookmarks_root);
		root.removeAllViews();
		
		ArrayList<Bookmark> bms = BookmarksManager.get().read();//legge da db
		
		for (Bookmark b : bms)//per ogni elemento nell'arraylist legge 
							//e visualizza nella schermata assegnando 
							//controlli
		{
			View view = LayoutInflater.from(this).inflate(R.layout.bookmarkpart, null);
			
			LinearLayout item = (LinearLayout)view.findViewById(R.id.bookmarkz);
			TextView date = (TextView)view.findViewById(R.id.bookmark_date);
			TextView text = (TextView)view.findViewById(R.id.bookmark_text);
			ImageView img = (ImageView)view.findViewById(R.id.bookmark_image);
			
			date.setText(b.getDate());
			text.setText(b.getName());
			
			item.setOnClickListener(this);
			item.setOnLongClickListener(this);
			// Tags carry the text and id, so the click handlers need no lookup by position.
			item.setTag(R.id.bookmark_text, b.getText());
			item.setTag(R.id.bookmark_id, b.getId());
						
			// A bookmark with no stored image gives a null blob; the NullPointerException is
			// swallowed and the row shows no picture.
			try //cerca di associare eventualmente l'immagine dal db 
			{
				img.setImageBitmap(Bitmap.createScaledBitmap(BitmapFactory.decodeByteArray(b.getBitmap(), 0, b.getBitmap().length), 48, 48, false));
			}
			catch (NullPointerException e)
			{
			}
			
			root.addView(view);
		}
	}
		
	public void onClick(View view) //gestisce il click sui bottoni. Valido per tutti gli item!
	{
		if (view.getId() == R.id.back) //se si tratta del tasto "torna" per tornare alla home page
		{
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("completed", true);
			// The status must be set before starting the next activity, because that activity
			// exits on onCreate if the status does not match.
			StatusManager.set(StatusManager.AppStatus.SPLASH); //cambia schermata prima di lanciare homeactivity
			startActivity(intent);
			finish();
		}
		
		if (view.getId() == R.id.bookmarkz) //se e' un bookmark open showactivity col testo
		{//ripassa il parametro passato in add
			Intent intent = new Intent(this, ShowActivity.class);
			intent.putExtra("text", (String)view.getTag(R.id.bookmark_text));
			// nosave tells ShowActivity the text came from a saved bookmark.
			intent.putExtra("nosave", true);
			StatusManager.set(StatusManager.AppStatus.SHOW); //cambia schermata prima di lanciare showactivity
			startActivity(intent);
			finish();
		}
	}
	
	public boolean onLongClick(View view) //gestisce il long click (dialog in overlay)
	{
		if (view.getId() == R.id.bookmarkz)
		{
			AlertDialog adb = new AlertDialog.Builder(this).create(); //crea un nuovo oggetto alertdialog
			adb.setIcon(R.drawable.ico_alert); //con la relativa icona
			adb.setTitle("Bookmark"); //e la scritta di titolo
			adb.setMessage("Vuoi cancellare questo bookmark?"); //e la domanda
			
			final BookmarksActivity activity = this; //inizializza costante activity
			
			adb.setButton("Si", new DialogInterface.OnClickListener() //azione per il si
			{
				public void onClick(DialogInterface dialog, int whichButton) //cancella il bookmark
				{
					dialog.dismiss();
					// The view is captured from onLongClick; its id tag picks the row to delete.
					BookmarksManager.get().remove((Integer)view.getTag(R.id.bookmark_id)); //rimuove da db il bookmark relativo
					activity.update(); //e aggiorna la vista
				}
			});
			
			adb.setButton2("No", new DialogInterface.OnClickListener() //azione per il no
			{
				public void onClick(DialogInterface dialog, int whichButton)
				{
					dialog.dismiss(); //nasconde la finestra di conferma
				}
			});
			
			adb.show(); //infine mostra il dialog
			return true;
		}
		return false;
	}
	
	public boolean onKeyDown(int keyCode, KeyEvent event) //gestisce l'evento tasto pressionato
	{
		// Only the back key is handled here; other keys return false after the default handling.
		super.onKeyDown(keyCode, event);
			
		if (keyCode == KeyEvent.KEYCODE_BACK) //se e' il tasto indietro dell'android
		{
			Intent intent = new Intent(this, HomeActivity.class);
			intent.putExtra("completed", true); //passa il flag
			StatusManager.set(StatusManager.AppStatus.SPLASH); //cambia schermata
			startActivity(intent); //lancia homeactivity
			finish();
			return true;
		}
		
		return false;
	}
	
	public boolean onTouch(View v, MotionEvent event) //gestisce l'evento tocco sullo schermo
	{
		if (event.getAction() == MotionEvent.ACTION_DOWN) //se viene premuto
		{
			v.setBackgroundResource(R.drawable.bg_button_tap); //cambia il suo sfondo a indicare che e' premuto
		}
		if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) //se viene rilasciato, o il tocco annullato
		{
			v.setBackgroundResource(R.drawable.bg_button_on); //rimuove l'evidenziamento
		}
		
		// Returning false lets the click still reach onClick.
		return false;
	}
}
