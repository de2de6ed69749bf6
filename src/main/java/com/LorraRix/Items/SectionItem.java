/*
 * Immutable list header holding a title, text colour, background colour and puceB64, exposed
 * through getters; isSection always returns true, marking it as a section rather than an entry.
 */
package com.LorraRix.Items;

public class SectionItem implements Item{
private final String title;
private final String couleurtext;
private final String couleurFond;
private final String puceB64;

public SectionItem(String title, String couleurtext, String couleurFond, String puceB64) {
    this.title = title;
    this.couleurtext = couleurtext;
    this.couleurFond = couleurFond;
    this.puceB64= puceB64;
}

public String getTitle() {
		return title;
	}
public String getColorText() {
	return couleurtext;
}
public String getcouleurFond() {
	return couleurFond;
}

public String getpuceB64() {
	return puceB64;
}



@Override
public boolean isSection() {
    return true;
}

}
