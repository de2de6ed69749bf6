/*
 * Shows one RSS item. Its title goes in a TextView, and its description HTML is wrapped in a fixed
 * page with inline CSS and loaded into a WebView. The data comes from the "item", "title" and
 * "titleact" extras that FilRSSActivity supplies.
 */
package com.LorraRix.Rss;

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
import android.widget.TextView;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.R;

public class Detail extends Activity {

	private String titre;
	private String mapage;
	private String titleact;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.detail);
		
		 Intent thisIntent = getIntent();
		 String desc =thisIntent.getExtras().getString("item");
		 // Every '%' is removed from the description, so "50% off" displays as "50 off".
		 desc=desc.replace("%","");
		 titre  =thisIntent.getExtras().getString("title");
		 titleact  =thisIntent.getExtras().getString("titleact");
		 
		 setTitle(titleact);
		 TextView Titre = (TextView) findViewById(R.id.TitleActu);
		 Titre.setText(titre);
		 
		 
		 if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
 		 	ActionBar bar = getActionBar();
 		 	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+DiffuseurController.imnet_caisse_couleur_fond)));		
         }
		 
		// The styles set Helvetica text, auto-height media and padding for the "contenu" block
		// that holds the description.
		mapage = "<html><head><META HTTP-EQUIV=Content-Type CONTENT=text/html; charset=UTF-8>"+
				      "<style>"+
				      "html{font-family: Helvetica;color: #333333;}"+
				      "img, embed, object {height: auto;}"+
				      "body, #body{background-color:ffffff;margin:0;padding:0;width:auto;}"+
				      ".titre{font-size: 1.3em;font-weight: bold;background-color: #ffffff;padding:5px;padding-top:15px;padding-left:10px;padding-right:10px;}"+
				      ".contenu{margin-top: 10px;margin-bottom: 10px;padding:8px;text-align:justify;}"+
				      "#bottom{padding-top:10px;";
						// The description is inserted as raw HTML, so markup from the feed renders
						// as-is.
						mapage +="</style></head><body><div id='body'><div class='contenu'>"+ desc +"</div></body></html>";						
						WebView Description = (WebView) findViewById(R.id.items);
						 Description.loadDataWithBaseURL(null, mapage, "text/html", "UTF-8", null);
					}

	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// Same inverted mapping as elsewhere: "paysage" requests portrait, "portrait" requests
			// landscape, and failures are only logged.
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
