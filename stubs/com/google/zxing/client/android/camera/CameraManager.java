/*
 * Stand-in for the camera manager of ZXing's Android client (the camera device is not rebuilt
 * here): it drives android.hardware.Camera, hands preview frames and focus events to the given
 * Handler, and crops frames to a framing rectangle in the middle of the preview.
 */
package com.google.zxing.client.android.camera;

import android.content.Context;
import android.graphics.Rect;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.client.android.PlanarYUVLuminanceSource;

import java.io.IOException;

public final class CameraManager {

	private static final long AUTO_FOCUS_INTERVAL_MS = 1500L;

	private static CameraManager cameraManager;

	private Camera camera;
	private int previewWidth;
	private int previewHeight;
	private boolean previewing;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager();
		}
	}

	public static CameraManager get() {
		return cameraManager;
	}

	/** Opens the camera on the given surface; a camera that can't be had gives IOException. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			try {
				camera = Camera.open();
			} catch (RuntimeException e) {
				throw new IOException("Camera unavailable", e);
			}
			if (camera == null) {
				throw new IOException("No camera");
			}
			camera.setPreviewDisplay(holder);
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			camera.release();
			camera = null;
			previewing = false;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/** The next preview frame goes to handler as message: obj the data, arg1 and arg2 its size. */
	public void requestPreviewFrame(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				public void onPreviewFrame(byte[] data, Camera c) {
					handler.obtainMessage(message, previewWidth, previewHeight, data).sendToTarget();
				}
			});
		}
	}

	/** Focuses, then sends message to handler a while later so that focusing goes on. */
	public void requestAutoFocus(final Handler handler, final int message) {
		if (camera != null && previewing) {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				public void onAutoFocus(boolean success, Camera c) {
					handler.sendMessageDelayed(handler.obtainMessage(message, success), AUTO_FOCUS_INTERVAL_MS);
				}
			});
		}
	}

	/** The middle square of the preview, three quarters of its shorter side; null before a camera opened. */
	public Rect getFramingRect() {
		if (previewWidth == 0) {
			return null;
		}
		// ZXing sizes this from the screen, but here it comes from the preview. A 640x480 preview
		// gives side 360, left 140, top 60.
		int side = Math.min(previewWidth, previewHeight) * 3 / 4;
		int left = (previewWidth - side) / 2;
		int top = (previewHeight - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		Rect rect = getFramingRect();
		return new PlanarYUVLuminanceSource(data, width, height, rect.left, rect.top, rect.width(), rect.height());
	}
}
