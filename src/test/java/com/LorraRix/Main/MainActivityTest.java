/*
 * Drives MainActivity against the local connecteur. Each test stores pages and extra response
 * headers, starts the home screen, then checks what followed: the request headers sent, the saved
 * preferences, dialogs, started intents and locked orientation. Activities started from links are
 * rebuilt from their intents so the next screen can be checked.
 */
package com.LorraRix.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.LorraRix.Menu.Contacts;
import com.LorraRix.Menu.MenuActivity;
import com.LorraRix.Menu.MenuInterne;
import com.LorraRix.R;
import com.LorraRix.Rss.Detail;
import com.LorraRix.Rss.FilRSSActivity;
import com.sun.net.httpserver.Headers;

import java.net.URI;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;

public class MainActivityTest extends LocalConnecteur {

	private static final String HOME = "<html><body><a href='app://version'>Version</a></body></html>";

	@Test
	public void homePageShowsTheConnecteurPageAndSavesTheDetailsItSent() throws Exception {
		page("", HOME);
		answerHeaders.put("imnet-config-version", "7");
		MainActivity activity = startHome();

		assertEquals(HOME, shadowOf(home).getLastLoadDataWithBaseURL().data);
		// The first recorded request is the home page fetch, which carries the device details.
		Headers sent = requests.get(0).getRequestHeaders();
		assertEquals("Premium(" + Build.PRODUCT + ";" + Build.VERSION.RELEASE + ";Android)", sent.getFirst("User-Agent"));
		assertEquals("1.5", sent.getFirst("imnet-app-version"));
		assertEquals("false", sent.getFirst("imnet-tablet"));
		assertEquals(String.valueOf(MainActivity.width), sent.getFirst("imnet-width"));
		assertEquals(String.valueOf(MainActivity.height), sent.getFirst("imnet-height"));
		assertEquals(String.valueOf(MainActivity.density), sent.getFirst("imnet-density"));
		assertEquals("07", sent.getFirst("imnet-caisse"));
		assertEquals(base, sent.getFirst("imnet-connecteur-url"));

		// The page HTML and the values that were sent are also written to shared preferences.
		SharedPreferences prefs = activity.getSharedPreferences("midipremium", Context.MODE_PRIVATE);
		assertEquals(HOME, prefs.getString("htmlcode", null));
		assertEquals("7", prefs.getString("imnet_config_version", null));
		assertEquals("1.5", prefs.getString("version", null));
		assertEquals(Build.PRODUCT, prefs.getString("model", null));
		assertEquals(MainActivity.width, prefs.getInt("width", -1));
		assertEquals(base, prefs.getString("connecteur_url", null));
	}

	@Test
	public void serverMessageShowsADialogWhoseButtonOpensItsLink() throws Exception {
		page("", HOME);
		// The title, text, button label and button URL of a server message. The dialog also gets a
		// neutral "Fermer" button.
		answerHeaders.put("imnet-message-titre", "Information");
		answerHeaders.put("imnet-message-contenu", "Agence fermée lundi");
		answerHeaders.put("imnet-message-ok-txt", "Voir");
		answerHeaders.put("imnet-message-ok-url", base + "news");
		MainActivity activity = startHome();

		AlertDialog dialog = shownAlert();
		assertEquals("Information", shadowOf(dialog).getTitle());
		assertEquals("Agence fermée lundi", shadowOf(dialog).getMessage());
		assertEquals("Fermer", dialog.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		assertEquals("Voir", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Runs the work the click queued on the main thread before the started intent is read.
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "news", browser.getDataString());
	}

	@Test
	public void withoutNetworkTheOfflinePageIsShown() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		// Removing the active network before the activity is built puts it on its offline path
		// from the start.
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		WebView page = activity.findViewById(R.id.butterfly_webview);
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		// read returns the first byte, so a positive value shows that the bundled asset exists and
		// is not empty.
		assertTrue(activity.getAssets().open("index.html").read() > 0);
		// Offline, the server gets no request and no message dialog appears.
		assertTrue(requests.isEmpty());
		assertNull(shownAlert());
	}

	@Test
	public void versionLinksShowTheirDialogs() throws Exception {
		page("", HOME);
		startHome();
		tap("app://version");
		assertEquals("Version", shadowOf(shownAlert()).getTitle());
		assertEquals("Application en version 1.5", shadowOf(shownAlert()).getMessage());
		for (String link : new String[] {"app://avatar", "app://midi-premium"}) {
			// Each dialog is dismissed before the next tap, so only the new one is showing when
			// shownAlert looks.
			shownAlert().dismiss();
			tap(link);
			assertEquals("Version en cours d'implementation", shadowOf(shownAlert()).getMessage());
		}
	}

	@Test
	public void externalLinksOpenTheBrowserWithTheStatsToken() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		// Each URL already has a query, so the token is appended after '&'. For example,
		// "logo?title=Logo" gets "&_tok=tok42" from the fixture's token header.
		for (String link : new String[] {base + "lient_ext?title=Site", base + "logo?title=Logo", base + "logo?title=Notre+application"}) {
			tap(link);
			// Advances the main looper clock by 150 ms so that delayed work from the tap runs
			// before the started intent is read.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
			Intent browser = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(link + "&_tok=tok42", browser.getDataString());
		}
	}

	@Test
	public void internalLinkShowsItsPageInMenuInterne() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		String link = base + "lien_int?title=Agence";
		tap(link);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(MenuInterne.class.getName(), intent.getComponent().getClassName());
		// couleurfond comes from the fixture's imnet-caisse-couleur-fond header. The flag is
		// "true" here, while the menu passes "false".
		assertEquals("C50069", intent.getStringExtra("couleurfond"));
		assertEquals("true", intent.getStringExtra("flag"));

		// The same intent then builds the internal screen. Its title comes from the link's title
		// parameter, and its WebView loads the link with the token added.
		MenuInterne screen = Robolectric.buildActivity(MenuInterne.class, intent).setup().get();
		assertEquals("Agence", screen.getTitle());
		assertEquals(link + "&_tok=tok42", shadowOf((WebView) screen.findViewById(R.id.webview_interne)).getLastLoadedUrl());
	}

	/**
	 * An app link: pkg names the package to open and title its label.
	 */
	private static final String APP = "app?pkg=com.example.banque&title=Banque";

	@Test
	public void appLinkOpensTheStoreWhenTheAppIsMissingAndCountsTheHit() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		tap(base + APP);
		assertEquals("market://details?id=com.example.banque", shadowOf(activity).getNextStartedActivity().getDataString());
		// The last recorded request is the one sent for the tap: same path, with the token
		// appended to the query.
		URI hit = requests.get(requests.size() - 1).getRequestURI();
		assertEquals("/connecteur/app", hit.getPath());
		assertEquals("pkg=com.example.banque&title=Banque&_tok=tok42", hit.getQuery());
	}

	@Test
	public void appLinkLaunchesTheInstalledApp() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		ShadowPackageManager packages = shadowOf(activity.getPackageManager());
		ComponentName launcher = new ComponentName("com.example.banque", "com.example.banque.Accueil");
		// A MAIN/LAUNCHER filter gives the package a launch intent, so the app itself is started
		// instead of the store.
		packages.addActivityIfNotPresent(launcher);
		packages.addIntentFilterForActivity(launcher, new IntentFilter(Intent.ACTION_MAIN) {{ addCategory(Intent.CATEGORY_LAUNCHER); }});
		tap(base + APP);
		assertEquals(launcher, shadowOf(activity).getNextStartedActivity().getComponent());
		assertEquals("/connecteur/app", requests.get(requests.size() - 1).getRequestURI().getPath());
	}

	@Test
	public void appLinkFallsBackToTheBrowserWithoutAStore() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		Intent browser = new Intent(Intent.ACTION_VIEW, Uri.parse(base + APP + "&_tok=tok42"));
		ResolveInfo browserApp = new ResolveInfo();
		browserApp.activityInfo = new ActivityInfo();
		browserApp.activityInfo.packageName = "com.example.browser";
		browserApp.activityInfo.name = "Browser";
		shadowOf(activity.getPackageManager()).addResolveInfoForIntent(browser, browserApp);
		// With checkActivities on, starting an intent that no activity resolves throws
		// ActivityNotFoundException. Only the browser is registered, for the link with its token,
		// so the store intent fails and the browser must take over.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		tap(base + APP);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(150));
		assertEquals(browser.getData(), shadowOf(activity).getNextStartedActivity().getData());
	}

	@Test
	public void forbiddenOrientationLocksEveryScreenToTheOther() throws Exception {
		page("", HOME);
		startHome();
		// Without a forbidden-orientation header, turning the screen leaves the requested
		// orientation unspecified.
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, turned(homeScreen));
		answerHeaders.put("imnet-orientation-interdite", "portrait");
		// The header is read on each start: a forbidden "portrait" locks landscape and a forbidden
		// "paysage" locks portrait.
		startHome();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, turned(homeScreen));
		answerHeaders.put("imnet-orientation-interdite", "paysage");
		startHome();
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, turned(homeScreen));
		// config_orientation is static, so the "paysage" from the last start still applies. Each
		// other screen, built with just the extra it reads, therefore locks portrait when turned.
		int portrait = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
		assertEquals(portrait, turned(Robolectric.buildActivity(MenuActivity.class, new Intent().putExtra("response", "[]")).setup()));
		assertEquals(portrait, turned(Robolectric.buildActivity(MenuInterne.class, new Intent().putExtra("couleurfond", "C50069")).setup()));
		assertEquals(portrait, turned(Robolectric.buildActivity(Contacts.class, new Intent().putExtra("titlecontact", "Contact")).setup()));
		assertEquals(portrait, turned(Robolectric.buildActivity(FilRSSActivity.class, new Intent().putExtra("lien_rss", base)).setup()));
		assertEquals(portrait, turned(Robolectric.buildActivity(Detail.class, new Intent().putExtra("item", "")).setup()));
	}

	private static int turned(ActivityController<? extends Activity> screen) {
		// Flips the current orientation so the change always differs from the present one, then
		// returns what the screen requested in response.
		Configuration turned = new Configuration(screen.get().getResources().getConfiguration());
		turned.orientation = turned.orientation == Configuration.ORIENTATION_LANDSCAPE ? Configuration.ORIENTATION_PORTRAIT : Configuration.ORIENTATION_LANDSCAPE;
		screen.configurationChange(turned);
		return screen.get().getRequestedOrientation();
	}

	@Test
	public void backKeyOnHomeGoesToTheLauncher() throws Exception {
		page("", HOME);
		MainActivity activity = startHome();
		// Back on the home screen starts the launcher: ACTION_MAIN with CATEGORY_HOME.
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		Intent launcher = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_MAIN, launcher.getAction());
		assertTrue(launcher.hasCategory(Intent.CATEGORY_HOME));
	}
}
