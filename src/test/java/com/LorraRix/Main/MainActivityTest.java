package com.LorraRix.Main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Looper;
import android.webkit.WebView;

import com.LorraRix.R;
import com.sun.net.httpserver.Headers;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MainActivityTest extends LocalConnecteur {

	private static final String HOME = "<html><body><a href='app://version'>Version</a></body></html>";

	@Test
	public void homePageShowsTheConnecteurPageAndSavesTheDetailsItSent() throws Exception {
		page("", HOME);
		answerHeaders.put("imnet-config-version", "7");
		MainActivity activity = startHome();

		assertEquals(HOME, shadowOf(home).getLastLoadDataWithBaseURL().data);
		Headers sent = requests.get(0).getRequestHeaders();
		assertEquals("Premium(" + Build.PRODUCT + ";" + Build.VERSION.RELEASE + ";Android)", sent.getFirst("User-Agent"));
		assertEquals("1.5", sent.getFirst("imnet-app-version"));
		assertEquals("false", sent.getFirst("imnet-tablet"));
		assertEquals(String.valueOf(MainActivity.width), sent.getFirst("imnet-width"));
		assertEquals(String.valueOf(MainActivity.height), sent.getFirst("imnet-height"));
		assertEquals(String.valueOf(MainActivity.density), sent.getFirst("imnet-density"));
		assertEquals("07", sent.getFirst("imnet-caisse"));
		assertEquals(base, sent.getFirst("imnet-connecteur-url"));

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
		shadowOf(Looper.getMainLooper()).idle();
		Intent browser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(base + "news", browser.getDataString());
	}

	@Test
	public void withoutNetworkTheOfflinePageIsShown() throws Exception {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(null);
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

		WebView page = activity.findViewById(R.id.butterfly_webview);
		assertEquals("file:///android_asset/index.html", shadowOf(page).getLastLoadedUrl());
		assertTrue(activity.getAssets().open("index.html").read() > 0);
		assertTrue(requests.isEmpty());
		assertNull(shownAlert());
	}
}
