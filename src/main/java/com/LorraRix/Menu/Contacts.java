/*
 * Shows a contact page read from the bundled asset "nous_contacter_squel.html" in a WebView and
 * handles every link tapped on it. A link containing "midipremium" fetches a menu over HTTP and
 * opens MenuActivity with the response. "tel" links go to an ACTION_VIEW intent, "mailto" links go
 * to a mail chooser, and anything else is only logged. The title comes from the "titlecontact"
 * extra, and the action bar colour comes from DiffuseurController.
 */
package com.LorraRix.Menu;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.Main.MainActivity;
import com.LorraRix.R;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;

public class Contacts extends Activity{
	private WebView Description;
	private String titlecontact;
	private String mapage;

	@Override
    public void onCreate(Bundle savedInstanceState) {
		
        	super.onCreate(savedInstanceState);
        	setContentView(R.layout.activity_contact);      
        	Intent thisIntent = getIntent();
          	Description = (WebView) findViewById(R.id.butterfly_webview_contact);
       	 	// The launching intent must carry extras, because getExtras() is dereferenced
       	 	// directly.
       	 	titlecontact =thisIntent.getExtras().getString("titlecontact");
       	 	setTitle(titlecontact);
    			
    	try{	
    			BufferedReader objBufferReader = new BufferedReader(new InputStreamReader(getAssets().open("nous_contacter_squel.html")));		
    				StringBuffer objBuffer = new StringBuffer();
					String strLine;
					// readLine strips line terminators and none are added back, so the whole page
					// becomes one single-line string.
					while ((strLine = objBufferReader.readLine()) != null)
					{
					  objBuffer.append(strLine);
					}
					objBufferReader.close();
					mapage = objBuffer.toString();
				
					// With a null base URL, relative links or images in the asset have no folder
					// to resolve against.
					Description.loadDataWithBaseURL(null, mapage, "text/html", "utf-8", null);
					// Links of the contact page: premium menu, phone numbers and e-mail addresses
					Description.setWebViewClient(new WebViewClient() {
					    @SuppressWarnings("deprecation")
						public boolean shouldOverrideUrlLoading(WebView view, String url){		
					    	String urlcomplete	=MainActivity.url+"/menu/110?title=Midi+Premium&_tok="+DiffuseurController.stattoken;
					       // The checks are substring matches tested in order, so a URL containing
					       // both "midipremium" and "tel" takes this first branch.
					       if(url.indexOf("midipremium")!=-1){
					    	  Log.v("sam", "tes1");
				    		try {
								// Example: splitting on "title=" leaves "Midi+Premium&_tok=...";
								// substring(0,4) is "Midi" and substring(5,12) is "Premium", which
								// gives "Midi Premium".
								String titleact	=urlcomplete.split("title=")[1].substring(0, 4)+" "+urlcomplete.split("title=")[1].substring(5, 12);
								// The HTTP request runs synchronously inside the WebView callback,
								// before MenuActivity is started.
								String response=MainActivity.readInputStreamAsString(MainActivity.OpenHttpConnection(urlcomplete));
								Intent intent= new Intent(Contacts.this, MenuActivity.class);
								intent.putExtra("response",response);
								intent.putExtra("titreactiv",titleact);
								startActivity(intent);
							} catch (IOException e) {
								e.printStackTrace();
							}
					    	
					       }
					       else if(url.indexOf("tel")!=-1) {
					    	   Log.v("sam", url);
					    	   Uri uri = Uri.parse(url);
					    	   Intent intent = new Intent(Intent.ACTION_VIEW,uri);
					    		startActivity(intent);
					       }
					       else if(url.indexOf("mailto")!=-1) {
					    	   Uri uri = Uri.parse(url);
					    	   Intent sendIntent = new Intent(Intent.ACTION_SENDTO); 
					    	   sendIntent.setData(uri);        
					    	   startActivity(Intent.createChooser(sendIntent, "Send email"));
					       }
					       else {
					    	   Log.v("sam", url);
					       }
					       // Returning true for every URL means the WebView itself never navigates
					       // away from the contact page.
					       return true;
					    } 
					});
				
					
    	}
				catch (FileNotFoundException objError)
				{
					Toast.makeText(this, "Fichier non trouvé" + "\n" + objError.toString(), Toast.LENGTH_LONG).show();
				}
				catch (IOException objError)
				{
					Toast.makeText(this, "Erreur" + "\n" + objError.toString(), Toast.LENGTH_LONG).show();
				}
    	       	        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
	 	ActionBar bar = getActionBar();
	 	// The stored colour has no leading '#', so it is prefixed here; parseColor throws on a
	 	// malformed value.
	 	bar.setBackgroundDrawable(new ColorDrawable(Color.parseColor("#"+DiffuseurController.imnet_caisse_couleur_fond)));		
        }
	}
    
    public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		try {
			// The mapping is inverted: "paysage" requests portrait and "portrait" requests
			// landscape. Any exception, for example a null config_orientation, is only logged and
			// leaves the orientation unchanged.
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
