/*
 * Parses semicolon-separated text framed by BEGIN:FPLACES and END:FPLACES into key:value pairs and
 * looks up keys, returning the first match. parse must succeed before get returns values;
 * otherwise get returns an empty string.
 */
package it.renvimex;

import java.util.ArrayList;

public class FPlaces {

	ArrayList<String> keys;
	ArrayList<String> vals;
	boolean _inited = false;

	public FPlaces() {
		;
	}

	public boolean parse(String p) {
		p = p.replaceAll("\n", "");
		p = p.replaceAll("\r", "");
		String[] v = p.split(";");
		_inited = false;
		keys = new ArrayList<String>();
		vals = new ArrayList<String>();
		if (v.length < 2)
			return false;
		if (!v[0].equals("BEGIN:FPLACES")) {
			return false;
		} else	if (!v[v.length-1].equals("END:FPLACES")) {
			return false;
		} else {
			for (int i=1; i<(v.length-1); i++) {
				String[] kv = v[i].split(":");
				// A part with no colon or more than one is skipped, so a value containing ':' is
				// dropped.
				if (kv.length == 2) {
					keys.add(kv[0].trim());
					vals.add(kv[1].trim());
				}
			}
		}
		_inited = true;
		return true;
	}

	public String get(String key) {
		if (_inited) {
			for (int i=0; i<keys.size(); i++) {
				if (keys.get(i).equals(key)) {
					return vals.get(i);
				}
			}
			return "";
		} else {
			return "";
		}
	}

}
