/*
 * Test base that runs a JDK HttpServer on a free loopback port before each test and stops it
 * after. Every request is recorded and answered with the body stored for its path, or a 404, plus
 * all answerHeaders. MainActivity.url points at the server's /connecteur/ base, so the screen that
 * startHome builds loads from it. tap then drives that screen's WebViewClient.
 */
package com.LorraRix.Main;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.webkit.WebView;

import com.LorraRix.R;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The tests' own connecteur on 127.0.0.1: each test sets its pages and headers; the requests are kept. */
@RunWith(RobolectricTestRunner.class)
public abstract class LocalConnecteur {

	/**
	 * These are written by the test thread and read by the server's handler thread, hence the
	 * concurrent collections.
	 */
	protected final Map<String, byte[]> pages = new ConcurrentHashMap<String, byte[]>();
	protected final Map<String, String> answerHeaders = new ConcurrentHashMap<String, String>();
	protected final List<HttpExchange> requests = new CopyOnWriteArrayList<HttpExchange>();
	protected String base;
	protected ActivityController<MainActivity> homeScreen;
	protected WebView home;
	private HttpServer server;

	@Before
	public void startConnecteur() throws IOException {
		// Port 0 lets the system choose a free port, which is read back when base is built.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			requests.add(exchange);
			// Repeated slashes collapse, so "/connecteur//menu" finds the page stored as
			// "/connecteur/menu".
			byte[] body = pages.get(exchange.getRequestURI().getPath().replaceAll("/+", "/"));
			for (Map.Entry<String, String> h : answerHeaders.entrySet())
				exchange.getResponseHeaders().set(h.getKey(), h.getValue());
			// A length of -1 sends the 404 with no body. The headers go out on a 404 too.
			exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
			if (body != null)
				exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		base = "http://127.0.0.1:" + server.getAddress().getPort() + "/connecteur/";
		MainActivity.url = base;
		// Every test gets these defaults, a stats token and a background colour; tests add more
		// before calling startHome.
		answerHeaders.put("imnet-stats-token", "tok42");
		answerHeaders.put("imnet-caisse-couleur-fond", "C50069");
	}

	@After
	public void stopConnecteur() {
		server.stop(0);
	}

	/**
	 * page("", ...) stores the base path itself, which is the home page.
	 */
	protected void page(String path, String body) {
		pages.put("/connecteur/" + path, body.getBytes(StandardCharsets.UTF_8));
	}

	/** Starts the home screen as the launcher does, and waits for its page. */
	protected MainActivity startHome() throws InterruptedException {
		MainActivity.firstStart = true;
		homeScreen = Robolectric.buildActivity(MainActivity.class).setup();
		MainActivity activity = homeScreen.get();
		home = activity.findViewById(R.id.butterfly_webview);
		// Polls up to 100 times 20 ms, about 2 s, idling the main looper so that posted work runs,
		// until the page arrives through loadDataWithBaseURL. It returns either way.
		for (int i = 0; i < 100 && shadowOf(home).getLastLoadDataWithBaseURL() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return activity;
	}

	/** The user taps a link of the home page. */
	protected void tap(String link) {
		// Calls the client as WebView does when a link is followed, then runs the main-thread work
		// that was queued.
		shadowOf(home).getWebViewClient().shouldOverrideUrlLoading(home, link);
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The dialog on screen, the progress dialog aside. */
	protected static AlertDialog shownAlert() {
		AlertDialog shown = null;
		// ProgressDialog extends AlertDialog, so it is excluded. The last showing dialog wins, or
		// null if none is showing.
		for (Dialog dialog : ShadowDialog.getShownDialogs())
			if (dialog.isShowing() && dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog))
				shown = (AlertDialog) dialog;
		return shown;
	}
}
