/*
 * Follows menu and contact links from the home screen. The menu JSON from the local connecteur
 * becomes section and entry rows, and entries open a browser or an internal page depending on
 * their target. The contact page leads to the menu, the dialer and a mail chooser. Each started
 * intent builds the next activity so that its screen can be checked.
 */
package com.LorraRix.Menu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.LorraRix.Main.LocalConnecteur;
import com.LorraRix.Main.MainActivity;
import com.LorraRix.R;

import java.net.URI;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MenuTest extends LocalConnecteur {

	/**
	 * Each section's puceB64. The test expects every row, entries included, to show a
	 * 12-pixel-wide bullet.
	 */
	private static final String PUCE = "iVBORw0KGgoAAAANSUhEUgAAAAwAAAAMCAIAAADZF8uwAAAAEklEQVR42mP4TwRgGFU0GBUBAED3rmCGou5kAAAAAElFTkSuQmCC";
	/**
	 * Two sections, each with its own colours and actions. As the test checks, target _blank opens
	 * the browser and _self opens an internal page.
	 */
	private static final String MENU = "[{\"libelle\":\"Vos comptes\",\"couleurTexte\":\"FFFFFF\",\"couleurFond\":\"C50069\",\"puceB64\":\"" + PUCE + "\","
			+ "\"actions\":[{\"libelle\":\"Site\",\"url\":\"https://www.example.com/site\",\"target\":\"_blank\"},"
			+ "{\"libelle\":\"Comptes\",\"url\":\"https://www.example.com/comptes\",\"target\":\"_self\"}]},"
			+ "{\"libelle\":\"Services\",\"couleurTexte\":\"C50069\",\"couleurFond\":\"FFFFFF\",\"puceB64\":\"" + PUCE + "\","
			+ "\"actions\":[{\"libelle\":\"Agences\",\"url\":\"https://www.example.com/agences\",\"target\":\"_self\"}]}]";

	@Test
	public void menuLinkListsSectionsAndEntriesAndFollowsThem() throws Exception {
		page("", "<html></html>");
		page("menu/110", MENU);
		MainActivity home = startHome();
		tap(base + "menu/110?title=Midi+Premium");
		MenuActivity menu = Robolectric.buildActivity(MenuActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Midi Premium", menu.getTitle());

		ListView list = menu.findViewById(R.id.listView_main);
		ListAdapter rows = list.getAdapter();
		// Rows follow the JSON order, each section followed by its actions: five rows for two
		// sections and three actions.
		String[] titles = {"Vos comptes", "Site", "Comptes", "Services", "Agences"};
		assertEquals(titles.length, rows.getCount());
		for (int i = 0; i < titles.length; i++) {
			View row = rows.getView(i, null, list);
			assertEquals(titles[i], ((TextView) row.findViewById(R.id.titre)).getText().toString());
			assertEquals(12, ((BitmapDrawable) ((ImageView) row.findViewById(R.id.puce)).getDrawable()).getBitmap().getWidth());
		}
		View section = rows.getView(0, null, list);
		// The first section's couleurFond and couleurTexte, with '#' added, give the row's
		// background and title colour.
		assertEquals(Color.parseColor("#C50069"), ((ColorDrawable) section.getBackground()).getColor());
		assertEquals(Color.WHITE, ((TextView) section.findViewById(R.id.titre)).getCurrentTextColor());
		assertFalse(rows.isEnabled(0));
		assertTrue(rows.isEnabled(1));

		// Row 1 is Site, target _blank, so an ACTION_VIEW intent for its URL is expected once the
		// delayed work has run.
		shadowOf(list).performItemClick(1);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		Intent browser = shadowOf(menu).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("https://www.example.com/site", browser.getDataString());

		// Row 4 is Agences, target _self, in the second section. The internal page therefore gets
		// that section's background, "FFFFFF", and the flag "false".
		shadowOf(list).performItemClick(4);
		Intent internal = shadowOf(menu).getNextStartedActivity();
		assertEquals(MenuInterne.class.getName(), internal.getComponent().getClassName());
		assertEquals("https://www.example.com/agences", internal.getStringExtra("url"));
		assertEquals("Agences", internal.getStringExtra("titre"));
		assertEquals("FFFFFF", internal.getStringExtra("couleurfond"));
		assertEquals("false", internal.getStringExtra("flag"));

		// Back returns to the home screen with FLAG_ACTIVITY_CLEAR_TOP. Any other key is not
		// consumed, so onKeyDown returns false.
		menu.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent back = shadowOf(menu).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), back.getComponent().getClassName());
		assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertFalse(menu.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
	}

	@Test
	public void menuWithAShortTitleOpensAndABadAnswerShowsAnError() throws Exception {
		page("", "<html></html>");
		// The answer is HTML instead of JSON, so building the menu must show a toast that starts
		// with "Erreur".
		page("menu/120", "<html>Erreur</html>");
		MainActivity home = startHome();
		tap(base + "menu/120?title=Epargne");
		Intent intent = shadowOf(home).getNextStartedActivity();
		assertEquals("Epargne", intent.getStringExtra("titreactiv"));
		Robolectric.buildActivity(MenuActivity.class, intent).setup();
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Erreur"));
	}

	@Test
	public void contactPageOpensTheMenuTheDialerAndAMailChooser() throws Exception {
		page("", "<html></html>");
		page("menu/110", MENU);
		MainActivity home = startHome();
		tap(base + "Contacts?title=Contact");
		Contacts contacts = Robolectric.buildActivity(Contacts.class, shadowOf(home).getNextStartedActivity()).setup().get();
		assertEquals("Contact", contacts.getTitle());
		WebView page = contacts.findViewById(R.id.butterfly_webview_contact);
		String html = shadowOf(page).getLastLoadDataWithBaseURL().data;

		// Following the contact page's menu link makes Contacts fetch the menu itself and pass the
		// raw JSON in the response extra. The last request carries the title and the token.
		follow(page, link(html, "[^\"]*midipremium[^\"]*"));
		Intent menu = shadowOf(contacts).getNextStartedActivity();
		assertEquals(MenuActivity.class.getName(), menu.getComponent().getClassName());
		assertEquals(MENU, menu.getStringExtra("response"));
		assertEquals("Midi Premium", menu.getStringExtra("titreactiv"));
		URI hit = requests.get(requests.size() - 1).getRequestURI();
		assertEquals("title=Midi+Premium&_tok=tok42", hit.getRawQuery());

		String tel = link(html, "tel:[^\"]+");
		// A tel: link opens ACTION_VIEW on the same URI.
		follow(page, tel);
		Intent dialer = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, dialer.getAction());
		assertEquals(tel, dialer.getDataString());

		String mail = link(html, "mailto:[^\"]+");
		// A mailto: link is wrapped in a chooser whose EXTRA_INTENT is ACTION_SENDTO on the same
		// URI.
		follow(page, mail);
		Intent chooser = shadowOf(contacts).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SENDTO, send.getAction());
		assertEquals(mail, send.getDataString());
	}

	/**
	 * Returns the first double-quoted href matching the pattern, which goes into the regex group
	 * unchanged. If nothing matches, the assertion fails with the pattern as its message.
	 */
	private static String link(String html, String href) {
		Matcher m = Pattern.compile("href=\"(" + href + ")\"").matcher(html);
		assertTrue(href, m.find());
		return m.group(1);
	}

	/**
	 * Unlike tap, this uses the given WebView and does not idle the main looper.
	 */
	private static void follow(WebView page, String url) {
		shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url);
	}
}
