/*
 * Runs a looper thread whose DecodeHandler receives frames. A latch makes getHandler wait until
 * run has created that handler. The hints carry a callback that sets the viewfinder to state 1
 * whenever the reader reports a possible result point.
 */
package it.renvimex;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.google.zxing.DecodeHintType;
import com.google.zxing.ResultPoint;
import com.google.zxing.ResultPointCallback;

import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;

public class DecodeThread extends Thread
{
	private final CaptureActivity activity;
	private final Hashtable<DecodeHintType, Object> hints = new Hashtable<DecodeHintType, Object>(2);
	private Handler handler;
	private final CountDownLatch ok;
	
	DecodeThread(CaptureActivity activity)
	{
		this.activity = activity;
		this.ok = new CountDownLatch(1);
		
		final CaptureActivity act = this.activity;
		this.hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, new ResultPointCallback()
		{
			public void foundPossibleResultPoint(ResultPoint arg0)
			{
				act.getViewfinderView().changeState(1);
			}
		});
	}
	
	Handler getHandler()
	{
		try
		{
			// Blocks until run counts down; if interrupted, it returns the field as it stands,
			// possibly null.
			this.ok.await();
		}
		catch (InterruptedException e)
		{
		}

		return this.handler;
	}
	
	public void run()
	{
		Log.i("Camera", "DecodeThread in running");
		// prepare must come before the handler is built so the handler binds to this thread; loop
		// blocks until a quit message stops it.
		Looper.prepare();
		this.handler = new DecodeHandler(activity, hints);
		this.ok.countDown();
		Looper.loop();
		Log.i("Camera", "DecodeThread stopped");
	}
}
