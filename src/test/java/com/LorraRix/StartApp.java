/*
 * Prints what the home screen shows after launch, for a person to read: the page that was loaded
 * and any open dialogs with their buttons.
 */
package com.LorraRix;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;

import com.LorraRix.Main.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

/**
 * The start (see README): launches the home screen under Robolectric, the app's host here, against the
 * connecteur named by -Dconnecteur.url, waits for its page and prints what the screen shows.
 * Its name matches none of surefire's default includes, so `mvn test` leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		// Unlike the tests, this leaves MainActivity.url and firstStart as they are.
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ShadowWebView page = shadowOf((WebView) activity.findViewById(R.id.butterfly_webview));
		// Waits up to 100 times 100 ms, about 10 s, for either kind of load: loadUrl, as for the
		// offline asset, or loadDataWithBaseURL, as for a connecteur page.
		for (int i = 0; i < 100 && page.getLastLoadDataWithBaseURL() == null && page.getLastLoadedUrl() == null; i++) {
			Thread.sleep(100);
			shadowOf(Looper.getMainLooper()).idle();
		}
		System.out.println("=== Page shown ===");
		// A URL load prints the URL; otherwise the HTML given to the WebView is printed.
		System.out.println(page.getLastLoadedUrl() != null ? page.getLastLoadedUrl() : page.getLastLoadDataWithBaseURL().data);
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (!dialog.isShowing() || !(dialog instanceof AlertDialog))
				continue;
			System.out.println("=== Dialog: " + shadowOf((AlertDialog) dialog).getTitle() + " ===");
			System.out.println(shadowOf((AlertDialog) dialog).getMessage());
			// Buttons are listed positive, neutral, then negative, skipping missing ones and those
			// with empty text. A showing ProgressDialog is an AlertDialog too, so it is printed as
			// well.
			for (int which : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL, DialogInterface.BUTTON_NEGATIVE}) {
				Button button = ((AlertDialog) dialog).getButton(which);
				if (button != null && button.getText().length() > 0)
					System.out.println("[" + button.getText() + "]");
			}
		}
	}
}
