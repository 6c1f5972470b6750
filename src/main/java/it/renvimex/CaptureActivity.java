package it.renvimex;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

import java.io.IOException;

public class CaptureActivity extends Activity implements SurfaceHolder.Callback {
	
		private boolean run; //lo stato del processing
		private ViewfinderView vfw = null; //indica gli elementi della schermata preview
		private SurfaceView surfaceView; //con la classe surfaceView si modifica la superficie
		private PreviewHandler handler; //scrive nell'handler il processo preview della fotocamera
	
		public void onCreate(Bundle savedInstanceState)
		{
			super.onCreate(savedInstanceState);
			
			if (StatusManager.get() != StatusManager.AppStatus.CAPTURE) //se non siamo nella schermata di cattura
				System.exit(0);
			
			// Reset so the first surfaceCreated() opens the camera.
			run = false;
			
			FBCache.clear(); //svuota la cache
			setContentView(R.layout.main); //con questo carica la schermata principale
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //mantiene lo schermo acceso
			
			vfw = (ViewfinderView) findViewById(R.id.viewfinder_view);
			surfaceView = (SurfaceView) findViewById(R.id.surfaceView1);
		}

	public Handler getHandler() //funzione per ritornare l'handler della preview
	{
		return handler;
	}
	
	//metodi surfaceholder, importante distinguere tra creazione e cambiamento della surface
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) 
	{
		
	}

	public void surfaceCreated(SurfaceHolder holder) //metodo per controllare il processo surface
	{
		// Opens the camera only on first creation; onResume() reopens it while the surface still
		// exists.
		if(!run)//indica che la surface e' stata creata per la prima volta
		{ //viene avviata quindi la fotocamera
			run=true;
			initCamera();
		}
	}
	@Override
	public void onPause() //gestisce la stop dell'activity in onPause/onResume
	{
		super.onPause();
        // Releases the camera on every pause so it can be reopened on resume.
        haltCamera();
	}
	@Override
	public void onResume() //metodo risveglio dell'activity, deve far ripartire
	{						  //il processo preview della fotocamera per lo scanning
		super.onResume();
		if(run){ //se la surface e' gia' stata creata
            initCamera(); //inizializza la fotocamera
		}
		else{
			surfaceView.getHolder().addCallback(this); //aggiunge lo stato della surface
			surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS); //imposta il tipo surface della fotocamera
			}
		}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume() waits for surfaceCreated() instead of opening the camera
		// on a surface that is gone.
		run=false;
	}
	
	public void showResults(Result result, byte[] imgbuff) //riceve dall'handler preview il risultato dello scanning
	{
		// The camera is closed before leaving so ShowActivity starts with it released.
		haltCamera();

		Intent intent = new Intent(this, ShowActivity.class); //avvia lo showactivity
		intent.putExtra("text", result.getText());
		intent.putExtra("image", imgbuff);
		StatusManager.set(StatusManager.AppStatus.SHOW);
		startActivity(intent);
		finish();
	}
	
	private void haltCamera() //metodo per interrompere la ricezione
	{
		if (handler != null) //se l'handler e' settato interrompe qualsiasi scrittura nell'handler
		{
			handler.quit();
			handler = null;
		}
        	CameraManager.get().closeDriver(); //chiude la fotocamera
	}
	
	private void initCamera() //funzione per inizializzare la fotocamera
	{
		try
		{
			CameraManager.get().openDriver(surfaceView.getHolder()); //apre la fotocamera dalla surface
			// A handler left over from an earlier open is kept rather than replaced.
			if (handler == null)
			{
				handler = new PreviewHandler(this);
			}
		}
		catch (IOException e)
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("Fullreader");
			builder.setMessage("Impossibile iniziallizare la fotocamera");
			builder.setIcon(R.drawable.ico_alert);
			builder.setCancelable(false);
			builder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id)
				{
					StatusManager.set(StatusManager.AppStatus.KILLED);
					// A camera failure ends the whole process after the user confirms.
					System.exit(0);
				}
			});
			builder.show();
		}
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		//metodo per gestire gli eventi di pressione tasto
		super.onKeyDown(keyCode, event);
		boolean aux = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) //se il tasto premuto e' quello per tornare indietro
		{
			haltCamera();
			Intent intent = new Intent(this, HomeActivity.class); //lancia l'activity home
			intent.putExtra("completed", true); 
			startActivity(intent);
			StatusManager.set(StatusManager.AppStatus.SPLASH);
			finish();
			aux = true;
		}
		return aux;
	}

	  public ViewfinderView getViewfinderView()//ritorna la vista preview
	  {
	    return vfw;
	  }

	  public void drawViewfinder() //disegna la vista preview
	  {
	    vfw.drawViewfinder();
	  }
}
