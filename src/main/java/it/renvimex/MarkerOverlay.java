package it.renvimex;

import android.graphics.drawable.Drawable;

import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

/**
 * The map overlay that marks the places shown, each with the given marker.
 */
class MarkerOverlay extends ItemizedOverlay<OverlayItem> {
	
	private ArrayList<OverlayItem> items = new ArrayList<OverlayItem>();
	
	MarkerOverlay(Drawable marker) {
		// boundCenterBottom sets the marker's bounds so the bottom centre of the image sits on
		// each item's point.
		super(boundCenterBottom(marker));
	}
	
	void addOverlay(OverlayItem item) {
		items.add(item);
		// populate() must follow every add, so that the overlay reads size() and createItem()
		// again.
		populate();
	}
	
	@Override
	protected OverlayItem createItem(int i) {
		return items.get(i);
	}
	
	@Override
	public int size() {
		return items.size();
	}
}
