/*
 * Shows the app's home page in a WebView and routes taps on its links. When a network is present,
 * onCreate captures device details once per process, saves them to preferences, has
 * DiffuseurController fetch the home HTML and any server message, then loads the stored HTML. It
 * installs a WebViewClient that sends each tapped URL to a dialog, another activity, the browser,
 * the store or an installed app, chosen by substrings of the URL. Without a network it shows a
 * bundled asset page instead. onConfigurationChanged later reads the orientation value
 * DiffuseurController received.
 */
package com.LorraRix.Main;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.StrictMode;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.LorraRix.Controller.DiffuseurController;
import com.LorraRix.Menu.Contacts;
import com.LorraRix.Menu.MenuActivity;
import com.LorraRix.Menu.MenuInterne;
import com.LorraRix.R;
import com.LorraRix.Rss.FilRSSActivity;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

public class MainActivity extends Activity{
	/**
	 * Name of the preferences file shared with DiffuseurController.init, which reads the same keys
	 * this activity writes.
	 */
	public static final String PREFS_NAME = "midipremium";
	public static String modele;
	public static String versionos;
	public static String tabelette;
	public static String version;
	public static float density;
	public static int width;
	public static int height;
	/**
	 * Server address read from the connecteur.url system property, with a built-in default; used
	 * both for the fetch and as the stored connecteur_url.
	 */
	public static String url = System.getProperty("connecteur.url", "http://203.0.113.10:8888/connecteur/");

	/**
	 * Static, so it resets only when the process restarts; a new activity instance in the same
	 * process skips device capture and the fetch, and shows the HTML saved earlier.
	 */
	protected static boolean firstStart = true;
	private SharedPreferences settings;

	private String htmlajour;
	private ProgressDialog progressDialog;
	public WebView webview ;
	public String appPackageName;
	public static String response;
	/**
	 * Title of the last internal-link or menu tap, taken from the text after title= in the URL.
	 */
	public static String titleact;
	public static String titlecontact;
	public static String config_orientations;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must come before setContentView, since window features can only be requested before
		// content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressDialog = new ProgressDialog(MainActivity.this);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		if(isOnline()){
			// Allows every operation on the main thread, including the network calls made by
			// getHTML and the menu branch, which newer releases otherwise reject with
			// NetworkOnMainThreadException.
			if (android.os.Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
				StrictMode.ThreadPolicy policy = 
						new StrictMode.ThreadPolicy.Builder().permitAll().build();
				StrictMode.setThreadPolicy(policy);
			}
			try {

				settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
				SharedPreferences.Editor editor = settings.edit();
				//*********recuperation donnée du telephone**********//
				Display dim = getWindowManager().getDefaultDisplay();

				// A NameNotFoundException here is caught below and skips the rest of the setup,
				// including the commit.
				PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);

				//**********sauvegarde des données au premier lancement de l'application****************//
				if (firstStart) {
					DisplayMetrics metrics = new DisplayMetrics();
					getWindowManager().getDefaultDisplay().getMetrics(metrics);
					density = metrics.density;
					width=dim.getWidth();
					height=dim.getHeight();
					version = pInfo.versionName;
					// Stored as the string "true" or "false".
					tabelette = isTablet(getBaseContext()) + "";
					versionos = android.os.Build.VERSION.RELEASE;
					modele = android.os.Build.PRODUCT;
					editor.putInt("width",  width); 
					editor.putInt("height",  height);
					editor.putFloat("densite", density);
					editor.putString("tablet",  tabelette); 
					editor.putString("versionOs",  versionos);
					editor.putString("model",  modele);
					editor.putString("version",  version);
					editor.putString("connecteur_url",  url);

					//**********recuperation des donnée comme nbr de version, code retour, titre messages et texte et lien message etc......*******************//
					DiffuseurController.init(getBaseContext());
					editor.putString("imnet_config_version", "0");
					htmlajour=DiffuseurController.getHTML(url);
					editor.putString("config_orientation", DiffuseurController.config_orientation);
					
					// On any other status the previously saved HTML stays and is what the WebView
					// shows.
					if(DiffuseurController.code_retour==HttpURLConnection.HTTP_OK){
						editor.putString("htmlcode", htmlajour);
					}
					//**********Si message pas null on affiche le popup************//
					if(DiffuseurController.imnet_msg_titre!=null && DiffuseurController.imnet_msg_contenu!=null){
						AlertDialog.Builder myAlertDialog = new AlertDialog.Builder(this);
						myAlertDialog.setTitle(DiffuseurController.imnet_msg_titre);
						myAlertDialog.setMessage(DiffuseurController.imnet_msg_contenu);
						myAlertDialog.setPositiveButton(DiffuseurController.imnet_message_ok_txt, new DialogInterface.OnClickListener() {		
							public void onClick(DialogInterface dialog, int which) {
								Intent i = new Intent(Intent.ACTION_VIEW);
								i.setData(Uri.parse(DiffuseurController.imnet_message_ok_url));
								MainActivity.this.startActivity(i);
							}
						});


						myAlertDialog.setNeutralButton("Fermer", null);

						myAlertDialog.show();
					}
					// Cleared only after a complete pass; a NameNotFoundException above leaves it
					// true, so the next onCreate repeats the capture.
					firstStart = false;
				}
				// Runs on every online start, saving the version from the latest response, or the
				// value init loaded when no fetch happened.
				editor.putString("imnet_config_version", DiffuseurController.config_version);
				editor.commit();
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}



			// Created on the main thread, so runnables posted to it run there.
			final Handler uiThreadCallback = new Handler();
			progressDialog.setMessage("Chargement de la page en cours");
			progressDialog.show();

			// Builds the page on the main thread by loading the saved HTML and installing the link
			// router; exceptions during this setup are logged and leave the page as it is.
			final Runnable runInUIThread = new Runnable(){
				@Override
				public void run()  {
					try { 

						WebView mButterflyWebView = (WebView)findViewById( R.id.butterfly_webview);

						// Reads the HTML committed by a first start of this or an earlier process;
						// if none was ever saved, the default is loaded.
						String html = settings.getString("htmlcode", "");
						mButterflyWebView.loadDataWithBaseURL(null,html, "text/html", "utf-8",null);
						mButterflyWebView.setScrollBarStyle( WebView.SCROLLBARS_OUTSIDE_OVERLAY);



						//************popup de version*************//
						final String message = "Application en version "+ DiffuseurController.version ;

						mButterflyWebView.setWebViewClient(new WebViewClient()  {  
							@Override      
							public  boolean shouldOverrideUrlLoading(WebView view, String url) {         
								// Every tapped URL gets the stats token appended, e.g.
								// "h?x=1&title=A" becomes "h?x=1&title=A&_tok=T"; a null token is
								// appended as the text null.
								final String urlcomplete=url+"&_tok="+DiffuseurController.stattoken;
								// Branches are tried in order and the first match wins, so a URL
								// containing both menu and lien_rss opens the menu, and one
								// containing menu never reaches the app and pkg= branch.
								if (url.startsWith("app://version")){
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("Version")
									.setMessage(message)
									.setNeutralButton("OK", null)
									.show();
								}

								else if (url.startsWith("app://avatar")){
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("Attention")
									.setMessage("Version en cours d'implementation")
									.setNeutralButton("OK", null)
									.show();
								}
								else if (url.startsWith("app://midi-premium")){
									new AlertDialog.Builder(MainActivity.this)
									.setTitle("Attention")
									.setMessage("Version en cours d'implementation")
									.setNeutralButton("OK", null)
									.show();
								}
								// **************Récuoération LIENS_EXTERNES************//
								
								else if(url.indexOf("lient_ext")!=-1){
									// Shows the progress dialog, then after 150 ms opens the URL
									// with the stats token in an external viewer and dismisses the
									// dialog.
									MainActivity.this.progressDialog.setMessage("Chargement de la page en cours");
									MainActivity.this.progressDialog.show();
									Handler handler = new Handler();
									handler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											Uri uri = Uri.parse(urlcomplete);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											MainActivity.this.startActivity(intent);
											MainActivity.this.progressDialog.dismiss();
										}
									}, 150);
								}
								// **************Récuoération LIENS_INTERNES************//
								else if(url.indexOf("lien_int")!=-1){

									// Precondition: the URL contains title=; the text after its
									// first occurrence is kept, e.g. "...lien_int=1&title=Actus"
									// gives "Actus".
									titleact = url.split("title=")[1];
									Intent intent = new Intent(MainActivity.this,MenuInterne.class);
									intent.putExtra("url", urlcomplete);
									intent.putExtra("titre", titleact);
									intent.putExtra("couleurfond", "C50069");
									intent.putExtra("flag", "true");
									MainActivity.this.startActivity(intent);


								}
								// **************Récuoération CONTACTS************//
								else if(url.indexOf("Contacts")!=-1){

									titlecontact = url.split("title=")[1];
									Intent intent = new Intent(MainActivity.this,Contacts.class);
									intent.putExtra("url", urlcomplete);
									intent.putExtra("titlecontact", titlecontact);
									intent.putExtra("couleurfond", "C50069");
									intent.putExtra("flag", "true");

									MainActivity.this.startActivity(intent);


								}
								// **************Récuoération MENU************//
								else if(url.indexOf("menu")!=-1){	
									try {
										// Plus signs become spaces, e.g. "Mes+Infos" gives "Mes
										// Infos".
										titleact = url.split("title=")[1].replace("+", " ");
										// Fetches the menu body synchronously on the main thread
										// before starting MenuActivity; OpenHttpConnection returns
										// null for any status but 200.
										response =readInputStreamAsString(OpenHttpConnection(urlcomplete));
										Intent intent = new Intent(MainActivity.this,MenuActivity.class);
										intent.putExtra("response", response);
										intent.putExtra("titreactiv", titleact);
										MainActivity.this.startActivity(intent);
									} catch (IOException e) {
										e.printStackTrace();
									}
								}
								// **************Récuoération LIENS RSS************//
								else if(url.indexOf("lien_rss")!=-1){
									Log.v("url", url.split("title=")[1]);
									// Connectivity is checked at tap time, not only at startup.
									if (isOnline()) {
										Intent intent = new Intent(MainActivity.this,FilRSSActivity.class);
										intent.putExtra("lien_rss", urlcomplete);
										intent.putExtra("titreactiv", url.split("title=")[1]);
										MainActivity.this.startActivity(intent);
									} else {
										new AlertDialog.Builder(MainActivity.this)
										.setTitle("Pas de connexion")
										.setMessage( "Impossible de récupérer les informations pour le moment. Veuillez vérifier votre connexion Internet et réessayer ultérieurement")
										.setNeutralButton("Fermer", null)
										.show();
									}
								}
								// **************Récuoération deuxieme lien EXTERNE pour les applications************//
								//**************  SIMILAIRE AU lien_ext MAIS AVEC DES EXCEPTIONS SI APPLICATION PAS INSTALLEE  ***************//

								else if(url.indexOf("app")!=-1 && url.indexOf("pkg=")!=-1){
									// Takes the text after pkg= up to the next &, e.g.
									// "app?pkg=a.b&x=1" gives "a.b"; verifinstal reads this field,
									// so it must be set first.
									appPackageName = url.split("pkg=")[1].split("&")[0];
									Log.v("appPackageName", appPackageName);

									// An installed app is launched and the tapped URL is requested
									// once for statistics; the response stream is opened but its
									// body is not read.
									if (verifinstal()) {
										Intent i = getPackageManager().getLaunchIntentForPackage(appPackageName);
										if (i != null)
											MainActivity.this.startActivity(i);
										//************stat**********//
										try {
											URL urlstat = new URL(urlcomplete);
											HttpURLConnection yc = (HttpURLConnection) urlstat.openConnection();
											yc.getInputStream();
											yc.disconnect(); 
										} catch (MalformedURLException e) {
											e.printStackTrace();
										} catch (IOException e) {
											e.printStackTrace();
										} 
									}

									else {
										try {

											// When the app is not installed this opens the store
											// page for the package, and sends the statistics
											// request only if a store activity starts; otherwise
											// the tapped URL opens in a viewer after the same 150
											// ms delay.
											MainActivity.this.startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("market://details?id=" + appPackageName)));
											//************stat**********//
											try {
												URL urlstat = new URL(urlcomplete);
												HttpURLConnection yc = (HttpURLConnection) urlstat.openConnection();
												yc.getInputStream();
												yc.disconnect(); 
											} catch (MalformedURLException e) {
												e.printStackTrace();
											} catch (IOException e) {
												e.printStackTrace();
											} 
										} 
										catch (ActivityNotFoundException anfe) {
											MainActivity.this.progressDialog.setMessage("Chargement de la page en cours");
											MainActivity.this.progressDialog.show();
											Handler handler = new Handler();
											handler.postDelayed(new Runnable()
											{
												@Override
												public void run()
												{
													Uri uri = Uri.parse(urlcomplete);
													Intent intent = new Intent(Intent.ACTION_VIEW, uri);
													MainActivity.this.startActivity(intent);
													MainActivity.this.progressDialog.dismiss();
												}
											}, 150);
										}
									}
								} 
								else if(url.indexOf("logo")!=-1){	
									MainActivity.this.progressDialog.setMessage("Chargement de la page en cours");
									MainActivity.this.progressDialog.show();
									Handler handler = new Handler();
									handler.postDelayed(new Runnable()
									{
										@Override
										public void run()
										{
											Uri uri = Uri.parse(urlcomplete);
											Intent intent = new Intent(Intent.ACTION_VIEW, uri);
											MainActivity.this.startActivity(intent);
											MainActivity.this.progressDialog.dismiss();
										}
									}, 150);
								}
								// Returning true for every URL stops the WebView from loading any
								// link itself, so URLs matching no branch do nothing.
								return   true;      
							}          


						});

					}
					catch(Exception e)
					{
						e.printStackTrace();

					} 
				}

			};
			try {

				// The thread does no loading itself; it posts the page setup to the main-thread
				// Handler and dismisses the progress dialog right after posting.
				new Thread()
				{

					@Override
					public void run() {
						uiThreadCallback.post(runInUIThread);
						MainActivity.this.progressDialog.dismiss();
					}	
				}.start();
			}
			catch (RuntimeException e){
				new AlertDialog.Builder(this)
				.setTitle("Erreur")
				.setMessage( "Impossible de r\ufffdcup\ufffdrer les informations pour le moment.")
				.setNeutralButton("Fermer", null)
				.show();
			}
		}
		else{
			// Offline starts skip all the setup above, so in this case DiffuseurController's
			// fields and the link router are not set up.
			webview = (WebView) findViewById(R.id.butterfly_webview);
			webview.loadUrl("file:///android_asset/index.html");
		}
	}


	//********définir l'orientation en fonction de ce que nous envoi le serveur***************//
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// A value of paysage requests portrait and portrait requests landscape; any other value
		// leaves the orientation as it is, and a null value raises NullPointerException, which the
		// catch logs.
		config_orientations=DiffuseurController.config_orientation;
		try {
			if(config_orientations.equals("paysage")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			}               else if(config_orientations.equals("portrait")){
				setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			}
		} catch (Exception e) {
			Log.v("toutes les orientations", "toutes les orientations");
		}             

	}

	//*******Permet de recuperer un flux renvoyé, un fichier****************************//
	public static InputStream OpenHttpConnection(String strURL)
			throws IOException{
		// Returns null when the status is not 200, so callers must handle a null stream; the
		// connection is not disconnected here.
		InputStream inputStream = null;
		URL url = new URL(strURL);
		HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
		httpConn.setRequestMethod("GET");
		httpConn.connect();

		if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
			inputStream = httpConn.getInputStream();
		}
		return inputStream;
	}


	public static  String readInputStreamAsString(InputStream in) 
			throws IOException {

		// Reads one byte at a time through the buffer until end of stream; toString then decodes
		// the bytes with the platform default charset.
		BufferedInputStream bis = new BufferedInputStream(in);
		ByteArrayOutputStream buf = new ByteArrayOutputStream();
		int result = bis.read();
		while(result != -1) {
			buf.write(result);
			result = bis.read();
		}        
		return buf.toString();
	}

	//******************Bouton retour Android**************//
	@Override
	public boolean onKeyDown( int keyCode, KeyEvent event )  {
		// Back sends the user to the home screen instead of finishing this activity; returning
		// true for back consumes the key, and other keys go to the default handling.
		if ( keyCode == KeyEvent.KEYCODE_BACK )  {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addCategory(Intent.CATEGORY_HOME);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(intent);

		}
		return keyCode == KeyEvent.KEYCODE_BACK || super.onKeyDown(keyCode, event);
	}



	//*******verification connexion Gsm/Wifi***************//
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo is null with no active network, and the network must be both
		// available and connected.
		return ni != null && ni.isAvailable() && ni.isConnected();
	}

	//*******Vérification de l'application***************//
	public boolean verifinstal() {
		// Depends on appPackageName being set by the caller; getApplicationInfo throws
		// NameNotFoundException for a package that is not installed, which yields false.
		boolean app_installed = false;
		try {
			getPackageManager().getApplicationInfo(appPackageName, 0);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	//*******vérification tablette***************//
	public static boolean isTablet(Context context) {
		// Keeps only the screen size bits; large and xlarge layouts count as tablet, normal and
		// small do not.
		return (context.getResources().getConfiguration().screenLayout  & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}



}
