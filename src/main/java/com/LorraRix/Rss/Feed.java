/*
 * Immutable holder for one RSS item's title, description and publication date text;
 * ParserXMLHandler creates one at each closing item tag.
 */
package com.LorraRix.Rss;

public class Feed {

    private final String title;
    private final String description;
    private final String pubDate;

    public Feed(String title, String description, String pubDate) {
        this.title = title;
        this.description = description;
        this.pubDate = pubDate;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getPubDate() {
        return pubDate;
    }
}
