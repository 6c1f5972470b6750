/*
 * Parses a MECARD: string into a CardContent by splitting the text after the prefix on semicolons.
 * Each field has trailing CR and LF removed, and every key:value pair is stored through put with a
 * comma argument. Before any successful parse, getVCard returns a new empty card.
 */
package it.renvimex;

public class MeCARD {
	
	private CardContent vc;
	private boolean vc_ready = false;
	
	public CardContent getVCard() {
		return vc_ready ? vc : new CardContent();
	}
	
	public boolean parse(String s) {
		
		boolean parsed = false;
		int i;
		
		if (vc!=null) vc = null;
		vc = new CardContent();
		
		if (s.startsWith("MECARD:")) {
			String[] arr = (s.substring(7)).split(";");
			for (i=0;i<arr.length;i++) {
				while (arr[i].length()>0 && (arr[i].charAt(arr[i].length()-1)=='\r' || arr[i].charAt(arr[i].length()-1)=='\n')) {
					arr[i] = arr[i].substring(0,arr[i].length()-1);
				}
				String[] row = arr[i].split(":");
				if (row.length>=2 && row[0].length()!=0) {
					String val = arr[i].substring(row[0].length()+1);
					vc.put(row[0],val,",");
				}
			}
			parsed = true;
			vc_ready = true;
		}
		
		return parsed;
		
	}
	
}
