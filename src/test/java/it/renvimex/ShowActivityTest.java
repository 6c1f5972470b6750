package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShowActivityTest {

	/**
	 * Lines end in CRLF, to check that these are parsed like plain LF.
	 */
	static final String VCARD = "BEGIN:VCARD\r\nVERSION:2.1\r\nFN:Mario Rossi\r\nN:Rossi;Mario\r\n"
			+ "TEL;CELL:+39333111\r\nTEL;WORK:+3902222\r\nEMAIL:mario@example.com\r\n"
			+ "ADR:Via Roma 1;Milano\r\nORG:Renvimex;Direttore\r\nEND:VCARD\r\n";

	@Before
	public void setUp() throws Exception {
		App.reset();
	}

	private static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void plainTextShowsInShowtext() throws Exception {
		ShowActivity show = App.show("Ciao mondo", null);
		assertEquals("Ciao mondo", text(show.getWindow().getDecorView(), R.id.text));
	}

	@Test
	public void linkIsLoadedInTheBrowserViewAndALinkAmongWordsShowsAsText() throws Exception {
		ShowActivity show = App.show("https://example.com/a-page?x=1", null);
		WebView web = (WebView) show.findViewById(R.id.webview);
		assertEquals("https://example.com/a-page?x=1", shadowOf(web).getLastLoadedUrl());

		App.reset();
		show = App.show("see https://example.com/page?x=1", null);
		assertEquals("see https://example.com/page?x=1", text(show.getWindow().getDecorView(), R.id.text));
	}

	@Test
	public void vcardAndMecardShowAsContactsWithARowPerPhoneAndEmail() throws Exception {
		ShowActivity show = App.show(VCARD, null);
		View root = show.getWindow().getDecorView();
		assertEquals("Mario Rossi", text(root, R.id.contact_fullname));
		assertEquals("Mario Rossi", text(root, R.id.contact_name));
		assertEquals("Via Roma 1, Milano", text(root, R.id.contact_address));
		LinearLayout rows = (LinearLayout) show.findViewById(R.id.contact_root);
		// Rows 0 to 2 of contact_root are not numbers. The phone and email rows start at index 3,
		// in card order.
		String[] numbers = { "+39333111", "+3902222", "mario@example.com" };
		// CELL gets the mobile icon, WORK the phone icon and an email the mail icon.
		int[] icons = { R.drawable.icona_contatti_mobile, R.drawable.icona_contatti_phone, R.drawable.icona_contatti_mail };
		assertEquals(3 + numbers.length, rows.getChildCount());
		for (int i = 0; i < numbers.length; i++) {
			View row = rows.getChildAt(3 + i);
			assertEquals(numbers[i], text(row, R.id.contact_phone));
			ImageView icon = (ImageView) row.findViewById(R.id.contact_phoneicon);
			assertEquals(icons[i], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}

		// The full name wins over a structured name before it.
		App.reset();
		show = App.show("BEGIN:VCARD\nN:Rossi;Mario\nFN:Mario Rossi\nEND:VCARD", null);
		assertEquals("Mario Rossi", text(show.getWindow().getDecorView(), R.id.contact_fullname));

		App.reset();
		// The MECARD name is "surname,given" and is shown with a space: "Bianchi Anna".
		show = App.show("MECARD:N:Bianchi,Anna;TEL:0255;EMAIL:anna@example.com;;", null);
		root = show.getWindow().getDecorView();
		assertEquals("Bianchi Anna", text(root, R.id.contact_name));
		rows = (LinearLayout) show.findViewById(R.id.contact_root);
		// Three fixed rows plus one phone row and one email row.
		assertEquals(5, rows.getChildCount());
		assertEquals("anna@example.com", text(rows.getChildAt(4), R.id.contact_phone));
	}
}
