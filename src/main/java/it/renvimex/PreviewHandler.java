/*
 * Drives the capture loop on the UI thread. The constructor starts a DecodeThread and the camera
 * preview, sends one preview frame to the decode thread's handler and asks for an autofocus
 * callback to itself. Each decode_failed requests another frame, and each auto_focus requests
 * focus again. decode_ok stops the loop and hands the result and image bytes to CaptureActivity.
 * quit stops the preview, tells the decode thread to quit, waits for it, and drops pending
 * results.
 */
package it.renvimex;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.google.zxing.Result;
import com.google.zxing.client.android.camera.CameraManager;

/**
 * This class handles all the messaging which comprises the state machine for capture.
 * 
 */
class PreviewHandler extends Handler {

	private final CaptureActivity qr;
	private final DecodeThread decodeThread;
	/**
	 * Once false, late focus or decode messages are ignored, so no further frames or focus are
	 * requested.
	 */
	private boolean running;
	
	PreviewHandler(CaptureActivity q) {
		qr = q;
		decodeThread = new DecodeThread(qr);
		decodeThread.start();
		running = false;
		StartCamera();
	}
	
	private void StartCamera() {
		if (!running) {
			Log.i("Camera", "Handler in running...");
			CameraManager.get().startPreview();
			CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
			CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
			running = true;
		}
	}
	
	public void quit() {
		running = false;
		CameraManager.get().stopPreview();
		Message quit = Message.obtain(decodeThread.getHandler(), R.id.quit);
		quit.sendToTarget();
		try {
			decodeThread.join();
		} catch(Exception e) {
		}
		removeMessages(R.id.decode_failed);
		removeMessages(R.id.decode_ok);
	}
	
	@Override
	public void handleMessage(Message message) {
		if (running) {
			switch (message.what) {
				case R.id.auto_focus:
					CameraManager.get().requestAutoFocus(this, R.id.auto_focus);
					break;
				case R.id.decode_failed:
					CameraManager.get().requestPreviewFrame(decodeThread.getHandler(), R.id.decode);
					break;
				case R.id.decode_ok:
					running = false;
					byte[] bm = message.getData().getByteArray("image");
					qr.showResults((Result)message.obj, bm);
					
					break;
			}
		}
	}
}
