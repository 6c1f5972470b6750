/*
 * Checks the history screen. Each text opened through App.show becomes one row, named by its
 * content type and dated, and a row has a thumbnail only when a frame image came with the text. A
 * tap reopens Show with the stored text and sets SHOW, a long tap asks before deleting, and Back
 * returns Home. Every test starts from App.reset, so no singleton tied to an earlier test's
 * application is reused.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.ByteArrayOutputStream;

@RunWith(RobolectricTestRunner.class)
public class BookmarksActivityTest {

	@Before
	public void setUp() throws Exception {
		// Without this, singletons built for a previous test's application, the bookmark manager
		// among them, would be reused here.
		App.reset();
	}

	private static BookmarksActivity open() {
		return App.open(BookmarksActivity.class, StatusManager.AppStatus.BOOKMARKS, null);
	}

	/**
	 * A blank 120x120 PNG, wider than the 48-pixel thumbnail the list is expected to show, so a
	 * scaled row image can be told apart from its source.
	 */
	private static byte[] png() {
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, os);
		return os.toByteArray();
	}

	@Test
	public void eachScanShownIsListedAndATapReopensItWithoutSavingAgain() throws Exception {
		// One text per content type, in the order the rows are expected to appear; only the first
		// carries an image.
		App.show("Ciao", png());
		App.show("http://example.com", null);
		App.show(ShowActivityTest.VCARD, null);
		App.show("MECARD:N:Anna;;", null);
		App.show("BEGIN:FPLACES;IDFB:1;END:FPLACES", null);
		LinearLayout rows = (LinearLayout) open().findViewById(R.id.bookmarks_root);
		// Rows are named by the type of each text, not by the text itself, and they keep the order
		// in which the texts were shown.
		String[] names = { "Testo", "URL", "VCard", "MeCARD", "Places" };
		assertEquals(names.length, rows.getChildCount());
		for (int i = 0; i < names.length; i++) {
			assertEquals(names[i], ((TextView) rows.getChildAt(i).findViewById(R.id.bookmark_text)).getText().toString());
			assertTrue(((TextView) rows.getChildAt(i).findViewById(R.id.bookmark_date)).getText().length() > 0);
		}
		ImageView thumb = (ImageView) rows.getChildAt(0).findViewById(R.id.bookmark_image);
		// The 120-pixel image is shown scaled down to 48 pixels wide.
		assertEquals(48, ((BitmapDrawable) thumb.getDrawable()).getBitmap().getWidth());
		ImageView none = (ImageView) rows.getChildAt(1).findViewById(R.id.bookmark_image);
		// A row without an image has either no bitmap drawable or one that is not the 48-pixel
		// thumbnail, whatever default the layout gives it.
		assertTrue(!(none.getDrawable() instanceof BitmapDrawable) || ((BitmapDrawable) none.getDrawable()).getBitmap().getWidth() != 48);

		BookmarksActivity list = open();
		((LinearLayout) list.findViewById(R.id.bookmarks_root)).getChildAt(0).performClick();
		// The tap hands the stored text to Show and sets SHOW before Show starts, as Home does for
		// the screens it opens.
		Intent again = shadowOf(list).getNextStartedActivity();
		assertEquals("Ciao", again.getStringExtra("text"));
		assertEquals(StatusManager.AppStatus.SHOW, StatusManager.get());
		// Starting Show from a bookmark must not save the text again, so the count stays at five.
		Robolectric.buildActivity(ShowActivity.class, again).setup();
		assertEquals(names.length, BookmarksManager.get().read().size());
	}

	@Test
	public void longTapAsksAndSiDeletesTheBookmark() throws Exception {
		App.show("uno", null);
		App.show("due", null);
		BookmarksActivity list = open();
		LinearLayout rows = (LinearLayout) list.findViewById(R.id.bookmarks_root);
		View first = rows.getChildAt(0);

		// The long tap asks first; the negative answer closes the dialog and keeps both bookmarks.
		first.performLongClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("Vuoi cancellare questo bookmark?", shadowOf(ask).getMessage().toString());
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog's buttons dismiss it through a posted message, so the main looper is run
		// before isShowing is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(!ask.isShowing());
		assertEquals(2, BookmarksManager.get().read().size());

		first.performLongClick();
		// The positive answer deletes the first row's bookmark from the store and removes its row
		// from the list.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, BookmarksManager.get().read().size());
		// The text that remains is the later one, so the first row held the oldest entry.
		assertEquals("due", BookmarksManager.get().read().get(0).getText());
		assertEquals(1, rows.getChildCount());

		// Back sets SPLASH and starts Home, and the null check shows that exactly one activity was
		// started.
		list.findViewById(R.id.back).performClick();
		assertEquals(StatusManager.AppStatus.SPLASH, StatusManager.get());
		assertEquals(HomeActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(list).getNextStartedActivity());
	}
}
