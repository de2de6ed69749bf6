/*
 * Holds the TextViews of one feed row; every field starts null, and des and Des are separate
 * fields.
 */
package com.LorraRix.Rss;

import android.widget.TextView;

public class FeedView {

    public TextView title;
    public TextView link;
    public TextView des;
    public TextView pubDate;
    public TextView Des;

    public FeedView() {
        this.title = null;
        this.link = null;
        this.des = null;
        this.pubDate = null;
        this.Des = null;
    }
}
