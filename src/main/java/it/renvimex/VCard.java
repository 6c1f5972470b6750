/*
 * Parses vCard text into a CardContent, keeping only the lines between the first BEGIN:VCARD and
 * the END:VCARD that follows it. getVCard hands out the result only after parse has returned true.
 */
package it.renvimex;

public class VCard {
	private CardContent vc;
	private boolean vc_ready = false;

	/**
	 * An empty CardContent is returned unless the last parse succeeded.
	 */
	public CardContent getVCard() {
		if(!vc_ready)
			return new CardContent();
		
		return vc;
	}
	
	/**
	 * Returns true only for END:VCARD after a BEGIN:VCARD. Fewer than three lines, a second BEGIN,
	 * an END with no BEGIN, or a missing END give false. Lines before BEGIN are skipped.
	 */
	public boolean parse(String data) {
		String[] tk = data.split("\n");
		boolean vc_inited = false;
		vc_ready = false;

		if(tk.length < 3)
			return false;

		if(vc != null) {
			vc = null;
		}
		vc = new CardContent();
	
		for(int i=0; i<tk.length; i++) {
			// Strips trailing carriage returns, so CRLF lines still match BEGIN and END.
			while(tk[i].length() > 0 && tk[i].charAt(tk[i].length() - 1) == '\r') {
				tk[i] = tk[i].substring(0, tk[i].length() - 1);
				if(tk[i].length() == 0)
					break;
			}
			if(tk[i].length() == 0)
				continue;
			if(tk[i].compareToIgnoreCase("BEGIN:VCARD") == 0) {
				if(vc_inited) return false; // Doppio "BEGIN"?
				vc_inited = true;
			} else if(tk[i].compareToIgnoreCase("END:VCARD") == 0) {
				if(vc_inited) {
					vc_ready = true;
					return true;
				} else
					return false;
			} else if(vc_inited) {
				String[] row = tk[i].split(":");
				// "NOTE:" splits into one piece, because split drops trailing empty strings, so a
				// property with an empty value is skipped.
				if(row.length < 2 || row[0].length() == 0)
					continue;
				// Takes everything after the first colon: "TEL:1:2" gives the name "TEL" and the
				// value "1:2".
				String val = (String) tk[i].subSequence(row[0].length() + 1, tk[i].length());
				vc.put(row[0],val,";");
			}
		}
	
		return false;
	}

}
