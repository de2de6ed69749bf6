/*
 * Builds a sectioned list from the JSON string passed as the "response" extra. Each array element
 * adds a SectionItem followed by one EntryItem per action, all in one flat list that EntryAdapter
 * displays. Tapping an entry whose target is "_blank" opens its href in an external viewer behind
 * a progress dialog. Any other entry opens MenuInterne with its url, title and colour. Back
 * returns to MainActivity with MainActivity.response.
 */
package com.LorraRix.Menu;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.Items.EntryAdapter;
import com.LorraRix.Items.EntryItem;
import com.LorraRix.Items.Item;
import com.LorraRix.Items.SectionItem;
import com.LorraRix.Main.MainActivity;
import com.LorraRix.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuActivity extends Activity implements AdapterView.OnItemClickListener {

	private String responsejson;
	/**
	 * List positions here match ListView positions exactly, because the adapter is built from this
	 * same list.
	 */
	ArrayList<Item> items = new ArrayList<Item>();
	ListView listview = null;
	private String titleact;
	private ProgressDialog progressDialog;
		
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// A single dialog is created once and reused for every external-link tap.
		progressDialog = new ProgressDialog(this);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        Intent thisIntent = getIntent();  
        listview=(ListView) findViewById(R.id.listView_main);        
        responsejson = thisIntent.getExtras().getString("response");
        titleact =thisIntent.getExtras().getString("titreactiv");
		setTitle(titleact);
       
      
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
		 	ActionBar bar = getActionBar();
		 	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+DiffuseurController.imnet_caisse_couleur_fond)));		
        }
        // Each JSON entry is a section followed by its actions
        try {
			// Example: two sections with 3 and 1 actions give 6 items, and the sections sit at
			// positions 0 and 4.
			JSONArray jsonArray = new JSONArray(responsejson);
			JSONObject jsonObject;
			for (int i=0; i < jsonArray.length(); i++){
				jsonObject = jsonArray.getJSONObject(i);
				items.add(new SectionItem(jsonObject.getString("libelle"), jsonObject.getString("couleurTexte"), jsonObject.getString("couleurFond"),jsonObject.getString("puceB64")));
				// "actions" is read as a string and parsed again, giving an array of objects with
				// libelle, url and target.
				JSONArray jsonArraytheme = new JSONArray (jsonObject.getString("actions"));
				JSONObject jsonObjectitem;
				for (int j=0; j < jsonArraytheme.length(); j++){
					jsonObjectitem = jsonArraytheme.getJSONObject(j);	
					// Entries take couleurFond and puceB64 from their parent section, not from the
					// action object.
					items.add(new EntryItem(jsonObjectitem.getString("libelle"), jsonObjectitem.getString("url"), jsonObjectitem.getString("target"),jsonObject.getString("couleurFond"),jsonObject.getString("puceB64")));
				}
			}
			// The adapter is only attached if the whole array parses; on a JSONException the list
			// shows nothing and a toast reports the error.
			EntryAdapter adapter = new EntryAdapter(this, items);
			listview.setAdapter(adapter);
			 listview.setOnItemClickListener(this);
		} catch (JSONException e) {
			Toast.makeText(this, "Erreur" + "\n" + e.toString(), Toast.LENGTH_LONG).show();
		}
   	}
				
	@Override
    public void onItemClick(AdapterView parent, final View view, int position, long id) {
      // The cast requires the tapped position to hold an EntryItem, so section rows must never
      // deliver clicks here.
      final EntryItem item = (EntryItem) items.get(position);
      if("_blank".equals(item.target)){
    	  progressDialog.setMessage("Chargement de la page en cours");
    	  progressDialog.show();
    	Handler handler = new Handler();
        // The dialog is shown first, and 150 ms later the intent starts and the dialog is
        // dismissed.
        handler.postDelayed( new Runnable() {
           public void run() {
        	   Uri uri = Uri.parse(item.href);
        	   Intent intent = new Intent(Intent.ACTION_VIEW,uri);
        	   MenuActivity.this.startActivity(intent);
        	   progressDialog.dismiss();
           }
       }, 150);
      }
      else {
    	  Intent intent= new Intent(this, MenuInterne.class);
    	  intent.putExtra("url",item.href);
    	  intent.putExtra("titre",item.title);
    	  intent.putExtra("couleurfond",item.couleurfond);
    	  // The flag is passed as the string "false", not as a boolean.
    	  intent.putExtra("flag","false");
          startActivity(intent);
      }
	}
	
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		  if (keyCode == KeyEvent.KEYCODE_BACK) {
			  Intent intent =	  new Intent(this, MainActivity.class);
			  intent.putExtra("response", MainActivity.response);
			  // CLEAR_TOP finishes any activities above an existing MainActivity in the task.
			  intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			  startActivity(intent);
		  }
		  // Back is always consumed, so the default finish never runs; other keys fall through to
		  // the superclass.
		  return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}	
}
