/*
 * Immutable list entry holding a title, a link, its target, a background colour and puceB64, all
 * stored as given; isSection returns false to tell it apart from a header.
 */
package com.LorraRix.Items;

public class EntryItem implements Item{

    public final String title;
    public final String href;
    public final String target;
    public final String couleurfond;
    public final String puceB64;
    
    public EntryItem(String title, String href, String target, String couleurfond,String puceB64) {
        this.title = title;
        this.href = href;
        this.target = target;
        this.couleurfond=couleurfond;
        this.puceB64= puceB64;
    }

	@Override
	public boolean isSection() {
		return false;
	}


    
}
