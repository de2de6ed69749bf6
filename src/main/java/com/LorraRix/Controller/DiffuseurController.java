/*
 * Keeps device details and server response headers in static fields shared across the app. init
 * loads the device fields from the preferences store, then getHTML sends them as request headers,
 * fetches a page and copies the response headers back into the statics. init must run before
 * getHTML, or the request headers carry nulls and zeros.
 */
package com.LorraRix.Controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.LorraRix.Main.MainActivity;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class DiffuseurController {

	//**********Variable demande************//
	public static int width;
	public static int height;
	public static String version;
	public static String tablet;
	public static float densite;
	public static String versionos;
	public static String model;
	/**
	 * Fixed platform name placed last in the User-Agent that getHTML builds.
	 */
	public static String os="Android";
	public static String UserAgent;
	public static String connecteur;

	//**********Variable réception header************//
	public static String imnet_msg_titre;
	public static String imnet_msg_contenu;
	public static String imnet_message_ok_txt;
	public static String imnet_message_ok_url;
	public static String imnet_caisse_couleur_fond;
	public static String imnet_caisse_couleur_texte;
	public static String config_orientation;
	public static String stattoken;
	public static String config_version;
	/**
	 * HTTP status of the latest getHTML call; it keeps its previous value when the request fails
	 * before the status is read.
	 */
	public static int code_retour;


	/**
	 * Each field prefers the committed preference value and falls back to the MainActivity static
	 * of the same meaning; config_version falls back to its own current value, which is null until
	 * a response or a preference sets it.
	 */
	public static void init(Context ctx){

		SharedPreferences settings = ctx.getSharedPreferences(MainActivity.PREFS_NAME, Context.MODE_PRIVATE);
		width = settings.getInt("width", MainActivity.width);
		height = settings.getInt("height", MainActivity.height);
		version= settings.getString("version", MainActivity.version);
		tablet=settings.getString("tablet", MainActivity.tabelette);
		densite=settings.getFloat("densite", MainActivity.density);
		connecteur=settings.getString("connecteur_url", MainActivity.url);
		versionos=settings.getString("versionOs", MainActivity.versionos);
		model=settings.getString("model", MainActivity.modele);
		config_version=settings.getString("imnet_config_version", config_version);

	}
	/**
	 * Returns the body with line breaks removed, e.g. lines "<p>" and "a</p>" give "<p>a</p>"; on
	 * any exception it logs the trace and returns what was read so far, usually an empty string.
	 */
	public static String getHTML(String urlToRead)  {
		String result = "";
		URL url=null;


		try {
			url = new URL(urlToRead);
			HttpURLConnection conn = (HttpURLConnection) url.openConnection();

			conn.setRequestMethod("GET");

			// Example: model "x" and versionos "4.4" give "Premium(x;4.4;Android)".
			UserAgent="Premium("+model+";"+versionos+";"+os+")";
			conn.setRequestProperty("User-Agent", UserAgent);
			conn.setRequestProperty("imnet-app-version",version);
			conn.setRequestProperty("imnet-tablet",tablet);
			conn.setRequestProperty("imnet-density",String.valueOf(densite));
			conn.setRequestProperty("imnet-config-version",config_version);
			conn.setRequestProperty("imnet-width",String.valueOf(width));
			conn.setRequestProperty("imnet-height",String.valueOf(height));
			if(MainActivity.url=="http://203.0.113.10:8888/connecteur/"){

				conn.setRequestProperty("imnet-caisse","16");
			}else{
				conn.setRequestProperty("imnet-caisse", "07");
			}
			conn.setRequestProperty("imnet-connecteur-url",connecteur);


			// Opening the input stream sends the request; if it throws, the status and header
			// fields below keep their earlier values.
			BufferedReader rd = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			code_retour=conn.getResponseCode();

			// getHeaderField yields null for an absent header, so each of these fields is null
			// when the server omits that header.
			imnet_msg_titre=conn.getHeaderField("imnet-message-titre");
			config_orientation=conn.getHeaderField("imnet-orientation-interdite");
			imnet_msg_contenu=conn.getHeaderField("imnet-message-contenu");
			imnet_message_ok_txt=conn.getHeaderField("imnet-message-ok-txt");
			imnet_message_ok_url=conn.getHeaderField("imnet-message-ok-url");
			imnet_caisse_couleur_fond=conn.getHeaderField("imnet-caisse-couleur-fond");
			imnet_caisse_couleur_texte=conn.getHeaderField("imnet-caisse-couleur-texte");
			stattoken=conn.getHeaderField("imnet-stats-token");
			// Replaces the version sent with this request, so the next call sends whatever the
			// server returned, or null.
			config_version=conn.getHeaderField("imnet-config-version");

			String line;
			while ((line = rd.readLine()) != null) {
				result += line;

			}

			rd.close();
		}  catch (IOException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}



		return result;
	}
}
