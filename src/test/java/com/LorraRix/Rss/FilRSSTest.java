/*
 * Checks the news feed. The RSS served by the local connecteur is loaded in the background, listed
 * newest first with a formatted date, and opened in the Detail screen. The test also reads a
 * Latin-1 feed through ContainerData directly and checks the no-network alert.
 */
package com.LorraRix.Rss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraRix.Main.LocalConnecteur;
import com.LorraRix.Main.MainActivity;
import com.LorraRix.R;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;

public class FilRSSTest extends LocalConnecteur {

	/**
	 * HTML inside CDATA, with a '%' that the Detail page is expected to drop.
	 */
	private static final String CDATA = "<p>Dès le <b>1er décembre</b>, 100% en ligne</p>";
	/**
	 * Four items across three time zones, one without pubDate, given out of date order so that the
	 * sorting shows.
	 */
	private static final String FEED = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><rss version=\"2.0\"><channel><title>Actualités</title>"
			+ "<item><title>Samedi</title><description>Ouvert le samedi</description><pubDate>Tue, 10 Nov 2026 09:00:00 +0100</pubDate></item>"
			+ "<item><title>Horaires</title><description><![CDATA[" + CDATA + "]]></description><pubDate>Tue, 01 Dec 2026 08:30:00 GMT</pubDate></item>"
			+ "<item><title>Bienvenue</title><description>En ligne</description><pubDate>Thu, 01 Oct 2026 10:00:00 +0200</pubDate></item>"
			+ "<item><title>Conseils</title><description>Sans date</description></item></channel></rss>";

	@Test
	public void rssLinkListsTheNewsNewestFirstAndShowsOne() throws Exception {
		page("", "<html></html>");
		page("lien_rss", FEED);
		MainActivity home = startHome();
		tap(base + "lien_rss?title=Actualites");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals(base + "lien_rss?title=Actualites&_tok=tok42", intent.getStringExtra("lien_rss"));
		FilRSSActivity news = Robolectric.buildActivity(FilRSSActivity.class, intent).setup().get();
		assertEquals("Actualites", news.getTitle());
		ListView list = news.findViewById(R.id.listFeed);
		// The adapter is set only once the background load has finished. This polls for up to
		// about 2 s, idling the main looper each time.
		for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}

		// In UTC, 09:00 +0100 on 10 Nov is 08:00Z and 10:00 +0200 on 1 Oct is 08:00Z. The order is
		// therefore 1 Dec, 10 Nov, 1 Oct, with the undated item last and a null date.
		String[] titles = {"Horaires", "Samedi", "Bienvenue", "Conseils"};
		String[] instants = {"2026-12-01T08:30:00Z", "2026-11-10T08:00:00Z", "2026-10-01T08:00:00Z"};
		assertEquals(titles.length, list.getAdapter().getCount());
		for (int i = 0; i < titles.length; i++) {
			Map<?, ?> row = (Map<?, ?>) list.getAdapter().getItem(i);
			assertEquals(titles[i], row.get("titre"));
			// The expected text uses the default locale and time zone.
			assertEquals(i < instants.length ? new SimpleDateFormat("dd MMM yyyy HH:mm").format(Date.from(Instant.parse(instants[i]))) : null, row.get("date"));
		}

		shadowOf(list).performItemClick(0);
		Detail detail = Robolectric.buildActivity(Detail.class, shadowOf(news).getNextStartedActivity()).setup().get();
		assertEquals("Horaires", ((TextView) detail.findViewById(R.id.TitleActu)).getText().toString());
		String shown = shadowOf((WebView) detail.findViewById(R.id.items)).getLastLoadDataWithBaseURL().data;
		// The description must appear inside the contenu div unchanged, apart from every '%' being
		// removed.
		assertEquals(CDATA.replace("%", ""), shown.split("<div class='contenu'>")[1].split("</div>")[0]);
		// The undated item still opens its detail.
		shadowOf(list).performItemClick(3);
		detail = Robolectric.buildActivity(Detail.class, shadowOf(news).getNextStartedActivity()).setup().get();
		assertEquals("Conseils", ((TextView) detail.findViewById(R.id.TitleActu)).getText().toString());
	}

	@Test
	public void feedInLatin1WithoutDeclarationIsReadOnTheSecondTry() throws Exception {
		String feed = "<rss><channel><title>Agence</title><item><title>Bienvenue</title></item>"
				+ "<item><title>Été à l'agence</title></item></channel></rss>";
		// Stored as ISO-8859-1 bytes with no XML declaration. The accented title only matches if
		// those bytes are decoded as Latin-1.
		pages.put("/connecteur/latin1", feed.getBytes(StandardCharsets.ISO_8859_1));
		// url_flux is static, so ContainerData.getFeeds can run without any activity.
		FilRSSActivity.url_flux = base + "latin1";
		ArrayList<String> titles = new ArrayList<String>();
		for (Feed item : ContainerData.getFeeds())
			titles.add(item.getTitle());
		assertEquals(Arrays.asList("Bienvenue", "Été à l'agence"), titles);
	}

	@Test
	public void rssLinkWithoutNetworkSaysSoAndOpensNothing() throws Exception {
		page("", "<html></html>");
		MainActivity home = startHome();
		// The network is removed after the home page has loaded, so only the tap sees it missing.
		shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		tap(base + "lien_rss?title=Actualites");
		assertEquals("Pas de connexion", shadowOf(shownAlert()).getTitle());
		assertNull(shadowOf(home).getNextStartedActivity());
	}
}
