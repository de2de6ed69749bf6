/*
 * Builds ListView rows from Item objects, choosing by isSection. A section row uses the section
 * layout, with its background and title colours parsed from hex strings that are stored without
 * the leading '#'. An entry row uses the entry layout. Both kinds show a title and a bullet image
 * decoded from Base64. Sections report themselves disabled, so only entries can be tapped.
 */
package com.LorraRix.Items;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.LorraRix.R;

import java.util.ArrayList;

// Rows of the menu: each section (bullet and title in its colours) followed by its entries
public class EntryAdapter extends ArrayAdapter<Item> {

	private final LayoutInflater inflater;

	public EntryAdapter(Context context, ArrayList<Item> items) {
		// The resource id 0 is never used, because getView inflates its own two layouts.
		super(context, 0, items);
		inflater = LayoutInflater.from(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Item item = getItem(position);
		View v;
		String titre;
		String puceB64;
		if (item.isSection()) {
			SectionItem section = (SectionItem) item;
			v = inflater.inflate(R.layout.list_item_section, parent, false);
			// For example, "FFFFFF" becomes "#FFFFFF". Color.parseColor throws
			// IllegalArgumentException for a string it cannot read.
			v.setBackgroundColor(Color.parseColor("#" + section.getcouleurFond()));
			((TextView) v.findViewById(R.id.titre)).setTextColor(Color.parseColor("#" + section.getColorText()));
			titre = section.getTitle();
			puceB64 = section.getpuceB64();
		} else {
			EntryItem entry = (EntryItem) item;
			v = inflater.inflate(R.layout.list_item_entry, parent, false);
			titre = entry.title;
			puceB64 = entry.puceB64;
		}
		((TextView) v.findViewById(R.id.titre)).setText(titre);
		// If the decoded bytes are not a readable image, BitmapFactory returns null and the bullet
		// shows nothing.
		byte[] puce = Base64.decode(puceB64, Base64.DEFAULT);
		((ImageView) v.findViewById(R.id.puce)).setImageBitmap(BitmapFactory.decodeByteArray(puce, 0, puce.length));
		return v;
	}

	// A section is a title, not a choice
	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !getItem(position).isSection();
	}
}
