/*
 * Drives the scan screen on Robolectric's fake camera. setUp reaches it from Home's Start button
 * and fires the surface callbacks by hand, so the camera opens and starts its preview; the tests
 * then feed the preview callback frames built by frame. A frame with a QR code inside the framing
 * rectangle opens Show with the decoded text and a cropped image and releases the camera. A frame
 * without a code leaves the status at CAPTURE and registers a new preview callback. Pausing
 * releases the camera, and resuming opens a new one.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.hardware.Camera;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.client.android.camera.CameraManager;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCamera;

import java.lang.reflect.Field;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class CaptureActivityTest {

	/**
	 * The screen under test, and the camera that CameraManager opened for it, read from a private
	 * field of the manager.
	 */
	private CaptureActivity capture;
	private Camera camera;

	/** Opens the scan screen from Home's Start and lets its surface appear, which opens the camera. */
	@Before
	public void setUp() throws Exception {
		App.reset();
		HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
		home.findViewById(R.id.btnStart).performClick();
		Intent scan = App.nextStarted(home);
		capture = Robolectric.buildActivity(CaptureActivity.class, scan).setup().get();
		SurfaceView surface = (SurfaceView) capture.findViewById(R.id.surfaceView1);
		// Robolectric's fake holder does not report the surface as created on its own, so each
		// registered callback is told by hand; the camera opens in that callback.
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
		camera = openCamera();
		ShadowCamera sc = Shadow.extract(camera);
		// Both the preview and the autofocus must be running before any frame is fed.
		assertTrue(sc.isPreviewing());
		assertTrue(sc.hasRequestedAutoFocus());
	}

	private static Camera openCamera() throws Exception {
		// The private field is looked up by its exact name, so renaming it in CameraManager breaks
		// every test here.
		Field f = CameraManager.class.getDeclaredField("camera");
		f.setAccessible(true);
		return (Camera) f.get(CameraManager.get());
	}

	/** A YUV frame of the preview's size, grey, with the code (if any) drawn in the framing rectangle. */
	private byte[] frame(String code) throws Exception {
		// A YUV 4:2:0 buffer holds width*height luma bytes followed by half as many chroma bytes;
		// for a 480x320 preview that is 153600 + 76800 = 230400 bytes. Filling every byte with 200
		// gives a flat grey with no code in it.
		Camera.Size size = camera.getParameters().getPreviewSize();
		byte[] yuv = new byte[size.width * size.height * 3 / 2];
		Arrays.fill(yuv, (byte) 200);
		if (code != null) {
			Rect r = CameraManager.get().getFramingRect();
			// The code is encoded at the framing rectangle's own size, so each matrix cell maps to
			// one luma pixel.
			BitMatrix m = new QRCodeWriter().encode(code, BarcodeFormat.QR_CODE, r.width(), r.height());
			for (int y = 0; y < r.height(); y++) {
				for (int x = 0; x < r.width(); x++) {
					// Only the luma plane is written. Cell (x, y) goes to row r.top+y and column
					// r.left+x, at index row*width+column; for example, with a width of 480 and
					// the rectangle at left 60, top 40, cell (0,0) lands at 40*480+60 = 19260.
					// Dark cells become 0 and light ones 255.
					yuv[(r.top + y) * size.width + r.left + x] = (byte) (m.get(x, y) ? 0 : 255);
				}
			}
		}
		return yuv;
	}

	@Test
	public void frameWithACodeOpensShowWithItsTextAndImage() throws Exception {
		// The frame reaches the screen through the camera's preview callback; the result is
		// awaited with nextStarted because the app may finish the work on another thread.
		Shadow.<ShadowCamera>extract(camera).invokePreviewCallback(frame("http://example.com/qr"));
		Intent show = App.nextStarted(capture);
		assertEquals(ShowActivity.class.getName(), show.getComponent().getClassName());
		assertEquals("http://example.com/qr", show.getStringExtra("text"));
		assertEquals(StatusManager.AppStatus.SHOW, StatusManager.get());
		Bitmap image = BitmapFactory.decodeByteArray(show.getByteArrayExtra("image"), 0, show.getByteArrayExtra("image").length);
		// The image extra is the crop of the framing rectangle, so its width equals the
		// rectangle's width.
		assertEquals(CameraManager.get().getFramingRect().width(), image.getWidth());
		assertTrue(Shadow.<ShadowCamera>extract(camera).isReleased());
	}

	@Test
	public void frameWithNoCodeAsksForTheNextFrame() throws Exception {
		ShadowCamera sc = Shadow.extract(camera);
		// The shadow keeps the installed callback in a private field; the callback held before the
		// frame is kept so the test can see when the screen registers another.
		Field cb = ShadowCamera.class.getDeclaredField("previewCallback");
		cb.setAccessible(true);
		final Object first = cb.get(sc);
		sc.invokePreviewCallback(frame(null));
		// The test waits until the callback differs from the first one, which means the screen
		// asked for another frame after the failed decode.
		App.await(() -> {
			try {
				return cb.get(sc) != first;
			} catch (IllegalAccessException e) {
				throw new AssertionError(e);
			}
		});
		assertNotSame(first, cb.get(sc));
		// A failed decode leaves the status at CAPTURE.
		assertEquals(StatusManager.AppStatus.CAPTURE, StatusManager.get());
		// The scan goes on: the next frame, holding a code, is read.
		sc.invokePreviewCallback(frame("second"));
		assertEquals("second", App.nextStarted(capture).getStringExtra("text"));
	}

	@Test
	public void pauseAndResumeReopenTheCameraAndBackGoesHome() throws Exception {
		// Pause releases the camera; resume gets a new Camera object from CameraManager, and that
		// camera previews again.
		capture.onPause();
		assertTrue(Shadow.<ShadowCamera>extract(camera).isReleased());
		capture.onResume();
		Camera reopened = openCamera();
		assertNotSame(camera, reopened);
		assertTrue(Shadow.<ShadowCamera>extract(reopened).isPreviewing());
		// Back sets SPLASH, starts Home and releases the reopened camera.
		capture.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals(StatusManager.AppStatus.SPLASH, StatusManager.get());
		assertEquals(HomeActivity.class.getName(), App.nextStarted(capture).getComponent().getClassName());
		assertTrue(Shadow.<ShadowCamera>extract(reopened).isReleased());
	}
}
