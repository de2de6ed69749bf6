/*
 * Loads the RSS feed named by the "lien_rss" extra on a background thread through ContainerData.
 * Each Feed becomes a map with titre, desc and a reformatted date. The maps are sorted newest
 * first and shown as titre and date rows. Tapping a row opens Detail with that row's description,
 * its title and the screen title. url_flux is a static field that ContainerData reads, so it is
 * assigned before the thread starts.
 */
package com.LorraRix.Rss;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class FilRSSActivity extends Activity {
	
	protected ArrayList<Feed> feeds;
	public static String url_flux;
	private Context context;
	public String titleact;
	private ProgressDialog progressDialog; 
	private ListView list;
	
	/**
	 * The background thread fills this list, then hands it to the UI thread through the posted
	 * runnable, which sorts it and binds it.
	 */
	ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();
    HashMap<String, String> map;
	public int screenWidth;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fil_rss);

		Intent thisIntent = getIntent();
		
		url_flux=thisIntent.getExtras().getString("lien_rss");
		titleact =thisIntent.getExtras().getString("titreactiv");
		setTitle(titleact);
		
		list = (ListView) findViewById(R.id.listFeed);
		

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		 	ActionBar bar = getActionBar();
		 	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+DiffuseurController.imnet_caisse_couleur_fond)));		
        }
		
		// The Handler is created in onCreate on the UI thread, so the runnable posted to it runs
		// there.
		final Handler uiThreadCallback = new Handler();
		context=this;
		progressDialog=new ProgressDialog(this);
		progressDialog.setMessage("Chargement en cours");
		progressDialog.show();

		final Runnable runInUIThread = new Runnable() {
		    public void run() {
			
			// Sorting must happen before the adapter is attached, or the rows would appear in feed
			// order.
			trie_list();	
			affiche_liste();
		    } 
		};
	
		// Feeds are loaded off the UI thread, then the list is shown on it
		new Thread() {
		    public void run() {
			
				try{
					feeds = ContainerData.getFeeds();
				} catch (NullPointerException e){
					new AlertDialog.Builder(FilRSSActivity.this).setTitle("Connexion lentre")
				      .setMessage("Veuillez relancer votre demande").setNeutralButton("Fermer", null).show();
				}
				// getFeeds returns null when both parse attempts fail; in that case the list stays
				// empty.
				if (feeds != null) {
				for(Feed feed : feeds){
	                map = new HashMap<String, String>();
	                map.put("titre", feed.getTitle());
	                map.put("desc", feed.getDescription());
					try {
						// If a pubDate fails to parse, the map gets no "date" key, and the sort
						// treats that item as the oldest.
						map.put("date", formatDate(feed.getPubDate()));
					} catch (ParseException e) {
						e.printStackTrace();
					}
	                listItem.add(map);
	                }
				}
				progressDialog.dismiss();
				uiThreadCallback.post(runInUIThread);
		    }
		}.start(); 
	}	
	
	/**
	 * Parses the English RFC-822 style pattern "EEE, dd MMM yyyy HH:mm:ss zzz" and reprints it as
	 * "dd MMM yyyy HH:mm". Seconds and zone are dropped, and the result uses the device's default
	 * time zone.
	 */
	private String formatDate(String date) throws ParseException {
        Locale locale = Locale.ENGLISH;
        SimpleDateFormat format = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss zzz", locale);

        Date parsedDate = format.parse(date);
        // This output pattern uses the default locale, which matches the pattern trie_list uses to
        // parse it back.
        format = new SimpleDateFormat("dd MMM yyyy HH:mm");
        return format.format(parsedDate);
}

	
	public ArrayList<HashMap<String, String>> renvoi_list(){
		return null;		
	}
	

	public void  affiche_liste(){
		// Only titre and date are bound to views; desc is kept for the click handler.
		SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.affichageitem,
		new String[] {"titre", "date"}, 
		new int[] {R.id.titre, R.id.date} );
			list.setAdapter(adapter);
			list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
	            @Override            
	            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
	            // Title and description are taken from the row's map
	            Map<?, ?> row=(Map<?, ?>) list.getItemAtPosition(position);
		    	Intent intent= new Intent(FilRSSActivity.this, Detail.class);
		    	intent.putExtra("item",(String) row.get("desc"));
		    	intent.putExtra("title",(String) row.get("titre"));
		    	intent.putExtra("titleact",titleact);
		    	startActivity(intent);
	            }});	
		
	}

	public void trie_list() {
		Collections.sort(listItem, new Comparator<Map<String, String>>(){
		public int compare(Map<String, String> feed1, Map<String, String> feed2) {
			Date parsedDate1;
			Date parsedDate2;
		    int dateCmp = 0;
		    try {
		    	SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
		    	// A missing "date" counts as the epoch, which places that item last.
		    	parsedDate1 = feed1.containsKey("date") ? sdf.parse(feed1.get("date")) : new Date(0);
		    	parsedDate2 = feed2.containsKey("date") ? sdf.parse(feed2.get("date")) : new Date(0);
		    	// The arguments are reversed so the order is descending: when feed2 is newer the
		    	// result is positive and feed1 moves after it. Items within the same minute
		    	// compare equal because seconds were dropped.
		    	dateCmp = parsedDate2.compareTo(parsedDate1);		    	
		        }catch (Exception e){
		        Log.i("==feed==","feedd special sort - error");
	        }
	    return dateCmp;
		}});
	
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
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
