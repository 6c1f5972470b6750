/*
 * Unit tests for the three text parsers, run without Robolectric. For each of VCard, MeCARD and
 * FPlaces, parse reports whether a text belongs to it; the two card types expose their fields as
 * CardLine entries, and FPlaces returns values by key.
 */
package it.renvimex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.ArrayList;

/** The readers of vCard, MECARD and FPLACES texts that ShowActivity picks the content type with. */
public class ParsersTest {

	/**
	 * Returns the value of the first line with the given key, or null if there is none.
	 */
	private static String line(ArrayList<CardLine> lines, String key) {
		for (CardLine l : lines) {
			if (l.getKey().getName().equals(key)) {
				return l.getValue().toString();
			}
		}
		return null;
	}

	@Test
	public void vcardNeedsBeginThenEndAndTakesCrlfLines() {
		VCard v = new VCard();
		assertTrue(v.parse("BEGIN:VCARD\r\nFN:Anna\r\nURL:http://x.it\r\nEND:VCARD\r\n"));
		assertEquals("Anna", line(v.getVCard().getLines(), "FN"));
		assertEquals("http://x.it", line(v.getVCard().getLines(), "URL"));
		// Rejected: a text with no END, one with a second BEGIN, and one with END before BEGIN. A
		// fresh VCard has no lines.
		assertFalse(new VCard().parse("BEGIN:VCARD\nFN:Anna\nTEL:1"));
		assertFalse(new VCard().parse("BEGIN:VCARD\nBEGIN:VCARD\nEND:VCARD"));
		assertFalse(new VCard().parse("END:VCARD\nFN:Anna\nBEGIN:VCARD"));
		assertEquals(0, new VCard().getVCard().getLines().size());
	}

	@Test
	public void mecardSplitsFieldsAndValueParts() {
		MeCARD m = new MeCARD();
		// A comma inside a value becomes a space, a colon after the key stays in the value, and
		// the trailing CRLF is ignored.
		assertTrue(m.parse("MECARD:N:Rossi,Mario;TEL:02;NOTE:a:b;\r\n"));
		ArrayList<CardLine> lines = m.getVCard().getLines();
		assertEquals("Rossi Mario", line(lines, "N"));
		assertEquals("02", line(lines, "TEL"));
		assertEquals("a:b", line(lines, "NOTE"));
		assertFalse(new MeCARD().parse("BEGIN:VCARD"));
	}

	@Test
	public void fplacesNeedsBothMarkersAndKeepsTrimmedPairs() {
		FPlaces f = new FPlaces();
		// Values are trimmed, the newline before a semicolon is dropped, and URL is not kept, so
		// get returns an empty string for it.
		assertTrue(f.parse("BEGIN:FPLACES;IDFB: 123 ;IDFS:4a\n;LAT:45.1;URL:http://x;END:FPLACES"));
		assertEquals("123", f.get("IDFB"));
		assertEquals("4a", f.get("IDFS"));
		assertEquals("45.1", f.get("LAT"));
		assertEquals("", f.get("URL"));
		// A failed parse also clears earlier values: afterwards IDFB reads as empty.
		assertFalse(f.parse("BEGIN:FPLACES;IDFB:1"));
		assertEquals("", f.get("IDFB"));
		assertFalse(f.parse("IDFB:1;END:FPLACES"));
	}
}
