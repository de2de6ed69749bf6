/*
 * Downloads the RSS feed at FilRSSActivity.url_flux and SAX-parses it with ParserXMLHandler, then
 * returns the handler's feed list. If the first parse fails, it opens a fresh connection and
 * retries with the encoding forced to ISO-8859-1. If the retry also fails, or getData throws, it
 * returns null. url_flux must be set before this is called.
 */
package com.LorraRix.Rss;

import android.content.Context;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class ContainerData {

    public static Context context;
    /**
     * The URL is static and overwritten on each call.
     */
    private static URL url;

    public static ArrayList<Feed> getFeeds() {
 
      SAXParserFactory fabrique = SAXParserFactory.newInstance();
      SAXParser parseur = null;
      ArrayList<Feed> feeds = null;
      
      
		try {
			parseur = fabrique.newSAXParser();
		} catch (ParserConfigurationException e1) {
			e1.printStackTrace();
		} catch (SAXException e1) {
			e1.printStackTrace();
		}

		try {
			url = new URL(FilRSSActivity.url_flux);
		} catch (MalformedURLException e1) {
			e1.printStackTrace();
		}
		
		DefaultHandler gestionnaire = new ParserXMLHandler();
		
		// On failure, retry the feed as ISO-8859-1
		try {
		    // If parser creation failed, parseur is null. The resulting exception sends control to
		    // the retry, which also fails and returns null.
		    InputSource src = new InputSource(url.openConnection().getInputStream());

		    parseur.parse(src, gestionnaire);
		} catch (Exception e) {
		    try {
		        // A new connection is opened because the first stream has already been partly
		        // consumed.
		        InputSource src = new InputSource(url.openConnection().getInputStream());
		        src.setEncoding("ISO-8859-1");
		        parseur.parse(src, gestionnaire);
		    } catch (Exception f) {
		        return feeds;
		    }
		}

		try{
			feeds = ((ParserXMLHandler) gestionnaire).getData();
		} catch (Exception e) {
			return feeds;
		}

		return feeds;
    }
}
