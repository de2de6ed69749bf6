/*
 * Shows one web page inside the app. The launching intent supplies the title, the action bar
 * colour as hex without '#', and the URL, which loads in a WebView. On every configuration change,
 * the screen is locked to the orientation opposite the one named in
 * DiffuseurController.config_orientation.
 */
package com.LorraRix.Menu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.R;

// An internal page: the page at "url" in a WebView, titled "titre", action bar in "couleurfond"
public class MenuInterne extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu_interne);
		Intent thisIntent = getIntent();
		setTitle(thisIntent.getExtras().getString("titre"));

		// getActionBar only exists from API 11, so older devices keep their default bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			ActionBar bar = getActionBar();
			bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#" + thisIntent.getExtras().getString("couleurfond"))));
		}
		WebView page = (WebView) findViewById(R.id.webview_interne);
		// With a WebViewClient set, links that are followed load in this WebView rather than in an
		// outside browser.
		page.setWebViewClient(new WebViewClient());
		page.loadUrl(thisIntent.getExtras().getString("url"));
	}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// config_orientation names the forbidden orientation: "paysage" locks portrait and
		// "portrait" locks landscape, while any other value changes nothing. If it is null, equals
		// throws and the catch only logs.
		try {
			if (DiffuseurController.config_orientation.equals("paysage"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			else if (DiffuseurController.config_orientation.equals("portrait"))
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		catch (Exception e) {
			Log.v("toutes les orientations", "toutes les orientations");
		}
	}
}
