/*
 * Runs on the decode thread's looper. Each decode message carries one camera frame as bytes, with
 * width in arg1 and height in arg2. The frame is turned into a luminance source, binarized and
 * read with one reused MultiFormatReader. On success the viewfinder shows state 2, the thread
 * pauses half a second, and the cropped greyscale frame is PNG-encoded under "image" and sent with
 * decode_ok to the activity's handler. On failure it shows state 0 and sends decode_failed. A quit
 * message stops the looper.
 */
package it.renvimex;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.client.android.PlanarYUVLuminanceSource;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.HybridBinarizer;

import java.io.ByteArrayOutputStream;
import java.util.Hashtable;

public class DecodeHandler extends Handler
{
	private CaptureActivity activity;
	private boolean running = true;
	private MultiFormatReader qread;
	
	DecodeHandler(CaptureActivity act, Hashtable<DecodeHintType, Object> hints)
	{
		activity = act;
		qread = new MultiFormatReader();
		qread.setHints(hints);
	}
	
	public void handleMessage(Message msg)
	{
		// Once quit sets running to false, any messages still queued are ignored.
		if (this.running)
		{
			switch (msg.what)
			{
				case R.id.decode:
					decode((byte[])msg.obj, msg.arg1, msg.arg2);
					break;
				case R.id.quit:
					this.running = false;
					Looper.myLooper().quit();
					break;
			}
		}
	}
	
	private void decode(byte[] data, int w, int h)
	{
		long start = System.currentTimeMillis();
		Result rawResult = null;
			
		PlanarYUVLuminanceSource source = CameraManager.get().buildLuminanceSource(data, w, h);
		BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
		
		try
		{
			// A ReaderException leaves rawResult null, which sends control to the failure branch
			// below.
			rawResult = qread.decodeWithState(bitmap);
		}
		catch (ReaderException re)
		{
		}
		finally
		{
			// Runs after every attempt, found or not, so the next frame starts from a cleared
			// reader.
			qread.reset();
		}
		
		Message message;
		
		if (rawResult != null)
		{
			this.activity.getViewfinderView().changeState(2);
			try {
				// The sleep blocks this decode thread, keeping state 2 on screen for 500 ms before
				// the result is sent.
				Thread.sleep(500);
			} catch (InterruptedException e) {}
			
			long end = System.currentTimeMillis();
			Log.d("DecodeHandler", "Found barcode in " + (end - start) + " ms");

			ByteArrayOutputStream os = new ByteArrayOutputStream();
			Bitmap b = source.renderCroppedGreyscaleBitmap();
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
			
			Bundle bundle = new Bundle();
			bundle.putByteArray("image", os.toByteArray());
			
			message = Message.obtain(this.activity.getHandler(), R.id.decode_ok, rawResult);
			message.setData(bundle);
		}
		else
		{
			this.activity.getViewfinderView().changeState(0);
			Log.d("DecodeHandler", "QRCode decode failed");
			message = Message.obtain(this.activity.getHandler(), R.id.decode_failed);
		}
		
		message.sendToTarget();
	}
}
