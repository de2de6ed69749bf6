/*
 * SAX callbacks that turn each RSS item into a Feed. Text is buffered between tags, and the
 * trimmed text at a closing title, description or pubDate inside an item is kept. The closing item
 * tag then adds a Feed to the list that getData returns, which startDocument creates at the start
 * of a parse.
 */
package com.LorraRix.Rss;

import java.util.ArrayList;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

// Reads the <item>s of an RSS feed: their title, description and pubDate
public class ParserXMLHandler extends DefaultHandler {

	private ArrayList<Feed> feeds;
	private StringBuilder buffer = new StringBuilder();
	private boolean inItem;
	private String title;
	private String description;
	private String pubDate;

	@Override
	public void startDocument() {
		feeds = new ArrayList<Feed>();
		inItem = false;
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// The buffer is cleared at every opening tag, so at a closing tag it holds only the text
		// since the last opening tag. Text can arrive in several characters calls, hence the
		// append.
		buffer.setLength(0);
		if (qName.equals("item")) {
			inItem = true;
			// Reset per item, so an item without pubDate gets "" rather than the previous item's
			// date.
			title = description = pubDate = "";
		}
	}

	@Override
	public void characters(char[] ch, int start, int length) {
		buffer.append(ch, start, length);
	}

	@Override
	public void endElement(String uri, String localName, String qName) {
		// Tags outside an item, such as the channel title, are ignored.
		if (!inItem)
			return;
		if (qName.equals("title"))
			title = buffer.toString().trim();
		else if (qName.equals("description"))
			description = buffer.toString().trim();
		else if (qName.equals("pubDate"))
			pubDate = buffer.toString().trim();
		else if (qName.equals("item")) {
			feeds.add(new Feed(title, description, pubDate));
			inItem = false;
		}
	}

	public ArrayList<Feed> getData() {
		return feeds;
	}
}
