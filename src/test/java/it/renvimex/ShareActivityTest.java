package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ShareActivityTest {

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	/**
	 * Collects the labels of the share buttons, row by row. This also checks that no row holds
	 * more than two buttons.
	 */
	private static List<String> labels(ShareActivity share) {
		List<String> out = new ArrayList<String>();
		ViewGroup root = (ViewGroup) share.findViewById(R.id.share_root);
		for (int r = 0; r < root.getChildCount(); r++) {
			ViewGroup row = (ViewGroup) root.getChildAt(r);
			assertTrue(row.getChildCount() <= 2);
			for (int b = 0; b < row.getChildCount(); b++) {
				out.add(((TextView) row.getChildAt(b).findViewById(R.id.txt_sharesingle)).getText().toString());
			}
		}
		return out;
	}

	@Test
	public void linkGetsItsButtonsTwoToARowAndEachSendsTheText() throws Exception {
		String url = "http://example.com/a";
		ShareActivity share = App.share(url);
		assertEquals(StatusManager.AppStatus.SHARE, StatusManager.get());
		// A link gets six buttons in this order. Two to a row, that makes three rows.
		assertEquals(Arrays.asList("Browser", "Clipboard", "Facebook Wall", "Email", "SMS", "Twitter"), labels(share));
		assertEquals(3, ((ViewGroup) share.findViewById(R.id.share_root)).getChildCount());

		share.findViewById(R.id.btn_sharebrowser).performClick();
		Intent view = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(url, view.getDataString());

		share.findViewById(R.id.btn_shareclipboard).performClick();
		android.text.ClipboardManager clip = (android.text.ClipboardManager) share.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals(url, clip.getText().toString());
		assertEquals("Dati copiati", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		share.findViewById(R.id.btn_sharemail).performClick();
		// The mail intent goes out wrapped in a chooser. The ACTION_SEND intent is the chooser's
		// EXTRA_INTENT.
		Intent mail = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals(url, mail.getStringExtra(Intent.EXTRA_TEXT));

		share.findViewById(R.id.btn_sharesms).performClick();
		Intent sms = shadowOf(share).getNextStartedActivity();
		assertEquals(Intent.ACTION_SEND, sms.getAction());
		assertEquals(url, sms.getStringExtra("sms_body"));
	}

	@Test
	public void saveSendsTheContactWithEachNumberInItsOwnSlot() throws Exception {
		// The card has four numbers and four emails, but there are only three slots for each, so
		// the fourth of each must be left out. The ";PREF" after the first number shows up as "
		// PREF".
		String card = "BEGIN:VCARD\nFN:Mario Rossi\nTEL;WORK:111;PREF\nTEL;HOME:222\nTEL;CELL:333\nTEL:444\n"
				+ "EMAIL:a@x.it\nEMAIL:b@x.it\nEMAIL:c@x.it\nEMAIL:d@x.it\nADR:Via Roma 1;Milano\nORG:Renvimex;Direttore\nEND:VCARD";
		ShareActivity share = App.share(card);
		assertEquals(Arrays.asList("Salva"), labels(share));
		share.findViewById(R.id.btn_sharesave).performClick();
		Intent save = shadowOf(share).getNextStartedActivity();
		assertEquals("com.android.contacts.action.SHOW_OR_CREATE_CONTACT", save.getAction());
		Bundle x = save.getExtras();
		assertEquals("Mario Rossi", x.getString("name"));
		assertEquals("111 PREF", x.getString("phone"));
		// WORK, HOME and CELL map to the contacts phone types 3 (work), 1 (home) and 2 (mobile).
		assertEquals(3, x.getInt("phone_type"));
		assertEquals("222", x.getString("secondary_phone"));
		assertEquals(1, x.getInt("secondary_phone_type"));
		assertEquals("333", x.getString("tertiary_phone"));
		assertEquals(2, x.getInt("tertiary_phone_type"));
		// TEL:444 has no type and is the fourth number, and it is never sent.
		assertFalse(x.toString().contains("444"));
		assertEquals("a@x.it", x.getString("email"));
		assertEquals("b@x.it", x.getString("secondary_email"));
		assertEquals("c@x.it", x.getString("tertiary_email"));
		assertFalse(x.toString().contains("d@x.it"));
		assertEquals("Via Roma 1, Milano", x.getString("postal"));
		assertEquals("Renvimex", x.getString("company"));
		assertEquals("Direttore", x.getString("job_title"));
	}

	@Test
	public void backButtonGoesHomeAndBackKeyReturnsToShowWithoutSavingAgain() throws Exception {
		ShareActivity share = App.share("Ciao");
		// Showing the shared text has already saved it as one bookmark.
		assertEquals(1, BookmarksManager.get().read().size());
		share.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(share).getNextStartedActivity();
		assertEquals(ShowActivity.class.getName(), back.getComponent().getClassName());
		assertEquals(StatusManager.AppStatus.SHOW, StatusManager.get());
		// Building ShowActivity from the back intent must not add a second bookmark.
		Robolectric.buildActivity(ShowActivity.class, back).setup();
		assertEquals(1, BookmarksManager.get().read().size());

		share = App.share("Ciao");
		share.findViewById(R.id.back).performClick();
		// The on-screen back button goes home and sets the status to SPLASH, unlike the back key.
		assertEquals(StatusManager.AppStatus.SPLASH, StatusManager.get());
		assertEquals(HomeActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
	}
}
