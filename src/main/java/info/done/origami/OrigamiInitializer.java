/*
 * Prepares the app's on-device data and builds its server URLs. initializeDB copies the bundled
 * origami.db asset into private storage when the file is missing. Otherwise it applies two
 * one-time schema changes, each guarded by a shared-preferences flag. It also records the path
 * that getDBFilePath returns. initializeStorage builds the external folder tree under
 * getStoragePath, and the getURL methods fill placeholders in string-resource templates with the
 * serial, language, device kind, push token and users.
 */
package info.done.origami;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Environment;

import info.done.origami.pn.PushNotificationsManager;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.LanguageManager;
import info.done.origami.sdk.managers.UserManager;

import it.weltalor.app.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

public class OrigamiInitializer {

	/**
	 * Null until initializeDB has run, so getDBFilePath returns null before then.
	 */
	private static String DatabaseFilepath;
	public static final String TAG = "ORIGAMI-SDK";
	private static final String DATABASE_NAME = "origami.db";
	public final static boolean LOG = false;

	public static String initializeDB(ContextWrapper contextWrapper, boolean drop) throws IOException {
		DatabaseFilepath = contextWrapper.getFileStreamPath(DATABASE_NAME).getAbsolutePath();

		// With drop set the existing file is deleted, so the copy below recreates it from the
		// asset.
		if (drop && new File(DatabaseFilepath).exists())
			new File(DatabaseFilepath).delete();

		if (!new File(DatabaseFilepath).exists()) {
			InputStream DbInput = contextWrapper.getAssets().open(DATABASE_NAME);
			FileOutputStream DbOutput = contextWrapper.openFileOutput(DATABASE_NAME, Context.MODE_PRIVATE);
			byte[] buffer = new byte[1024];
			int length;

			try {
				while ((length = DbInput.read(buffer)) > 0)
					DbOutput.write(buffer, 0, length);

				DbOutput.flush();
			} catch (IOException e) {
				// A partial copy is removed, so the next start copies the asset again.
				new File(DatabaseFilepath).delete();
				throw e;
			} finally {
				DbOutput.close();
				DbInput.close();
			}

			// A fresh copy sets only the first migration flag, so the next call on the existing
			// file still runs the TreeNode step.
			OrigamiMainActivity.getOrigamiSharedPreferences(contextWrapper).edit().putBoolean("UPDATE_DB_2_1d", true).commit();
		} else {
			// Aggiorno il DB se serve
			if (!OrigamiMainActivity.getOrigamiSharedPreferences(contextWrapper).getBoolean("UPDATE_DB_2_1d", false)) {
				// The flag below is set whether or not the ALTER statements succeed, so each
				// migration is attempted only once.
				OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(contextWrapper);
				try {
					db.openDB();
					// The inner try lets the tag column still be added when adding description
					// fails; a failure of the second ALTER goes to the outer catch.
					try {
						db.getDB().execSQL("ALTER TABLE HandBook ADD COLUMN description TEXT");
					} catch (Exception x) {
						x.printStackTrace();
					}
					db.getDB().execSQL("ALTER TABLE HandBook ADD COLUMN tag VARCHAR");
				} catch (Exception x) {
					x.printStackTrace();
				} finally {
					// closeDB is called only when getDB returns a database.
					if (db.getDB() != null)
						db.closeDB();
				}

				OrigamiMainActivity.getOrigamiSharedPreferences(contextWrapper).edit().putBoolean("UPDATE_DB_2_1d", true).commit();
			}

			// Aggiorno il DB se serve
			if (!OrigamiMainActivity.getOrigamiSharedPreferences(contextWrapper).getBoolean("UPDATE_DB_2_2", false)) {
				OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(contextWrapper);
				try {
					db.openDB();
					// If TreeNode already exists, CREATE TABLE throws; the exception is printed
					// and the flag is still set.
					db.getDB().execSQL(
							"CREATE TABLE \"TreeNode\" (\"id_node\" VARCHAR,\"name\" VARCHAR,\"id_cat\" VARCHAR,\"list\" VARCHAR,\"img\" VARCHAR,\"veri\" INTEGER,\"verd\" INTEGER,\"num\" INTEGER,\"in_f\" VARCHAR);");
				} catch (Exception x) {
					x.printStackTrace();
				} finally {
					if (db.getDB() != null)
						db.closeDB();
				}

				OrigamiMainActivity.getOrigamiSharedPreferences(contextWrapper).edit().putBoolean("UPDATE_DB_2_2", true).commit();
			}
		}

		return DatabaseFilepath;
	}

	public static String initializeStorage(Context context, boolean drop) {
		String path = OrigamiInitializer.getStoragePath(context);

		// Dropping wipes the whole tree, cached catalogs and index images included, before it is
		// rebuilt.
		if (drop)
			OrigamiInitializer.deleteRecursive(new File(path));

		if (!new File(path).exists())
			new File(path).mkdirs();

		try {
			// An empty .nomedia file stops the media scanner from indexing the cached images;
			// failure to create it is ignored.
			new File(path + "/.nomedia").createNewFile();
		} catch (IOException e) {
		}

		// FavoriteActivity reads thumbnails from cataloghi and IndexActivity reads images from
		// indici; tree_nodes is created alongside them.
		if (!new File(path + "/cataloghi").exists())
			new File(path + "/cataloghi").mkdirs();

		if (!new File(path + "/indici").exists())
			new File(path + "/indici").mkdirs();

		if (!new File(path + "/tree_nodes").exists())
			new File(path + "/tree_nodes").mkdirs();

		return path;
	}

	public static String getDBFilePath() {
		return DatabaseFilepath;
	}

	public static String getStoragePath(Context context) {
		return getStoragePath(context, false);
	}

	public static String getStoragePath(Context context, boolean createIfNotExists) {
		// For a bundle_origami value "xyz" the result is "<external storage>/.xyz"; the leading
		// dot makes the folder hidden.
		String WWW = Environment.getExternalStorageDirectory().getPath();
		return WWW + "/." + context.getString(R.string.bundle_origami);
	}

	public static boolean isTablet(Context context) {
		return isScreenLayoutLarge(context);
	}

	public static boolean isPhone(Context context) {
		return !isScreenLayoutLarge(context);
	}

	/**
	 * Keeps only the size bits of screenLayout, so LARGE and XLARGE count as tablet and SMALL and
	 * NORMAL as phone.
	 */
	private static boolean isScreenLayoutLarge(Context context) {
		return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
	}

	public static URL getURLCatalogs(Context context) throws MalformedURLException {
		String percorsoURL = context.getString(R.string.url_cataloghi_origami);
		String matricola = context.getString(R.string.matricola_origami);
		// Each **NAME** placeholder is replaced with plain text; replace does nothing for a
		// placeholder the template lacks.
		percorsoURL = percorsoURL.replace("**MATRICOLA**", matricola);
		percorsoURL = percorsoURL.replace("**LINGUA**", new LanguageManager(context).getCurrentLanguage());
		percorsoURL = percorsoURL.replace("**DEVICE**", OrigamiInitializer.isPhone(context) ? "iphone" : "ipad");
		// A device with no stored registration sends an empty token.
		percorsoURL = percorsoURL.replace("**TOKEN**", getPushNotificationsRegistrationID(context));
		// The placeholder becomes a whole "&user=..." query parameter, not just a value.
		percorsoURL = percorsoURL.replace("**USER**", "&user=" + new UserManager(context).getUsersAsString());
		return new URL(percorsoURL);
	}

	public static URL getURLPages(Context context) throws MalformedURLException {
		String percorsoURLPagine = context.getString(R.string.url_pagine_origami);
		String matricola = context.getString(R.string.matricola_origami);
		percorsoURLPagine = percorsoURLPagine.replace("**MATRICOLA**", matricola);
		percorsoURLPagine = percorsoURLPagine.replace("**LINGUA**", new LanguageManager(context).getCurrentLanguage());
		percorsoURLPagine = percorsoURLPagine.replace("**DEVICE**", OrigamiInitializer.isPhone(context) ? "iphone" : "ipad");
		percorsoURLPagine = percorsoURLPagine.replace("**USER**", "&user=" + new UserManager(context).getUsersAsString());
		return new URL(percorsoURLPagine);
	}

	@SuppressLint("DefaultLocale")
	public static URL getURLGallery(Context context, String galleryGUID) throws MalformedURLException {
		String url = context.getString(R.string.url_gallerie_origami);
		url = url.replace("**LINGUA**", new LanguageManager(context).getCurrentLanguage()).replace("**GALLERY**", galleryGUID);
		return new URL(url);
	}

	public static URL getURLStatistics(Context context) throws MalformedURLException {
		return new URL(context.getString(R.string.url_statistiche_origami));
	}

	public static URL getURLPushNotifications(Context context) throws MalformedURLException {
		String percorsoURL = context.getString(R.string.url_notifiche_push);
		String matricola = context.getString(R.string.matricola_origami);
		percorsoURL = percorsoURL.replace("**MATRICOLA**", matricola);
		percorsoURL = percorsoURL.replace("**TOKEN**", getPushNotificationsRegistrationID(context));
		// The ID is one more than getMaxId returns, so 41 gives "42".
		percorsoURL = percorsoURL.replace("**ID**", String.valueOf((new PushNotificationsManager(context)).getMaxId() + 1));
		return new URL(percorsoURL);
	}

	public static URL getURLPushNotificationsSetRead(Context context, int[] idList) throws MalformedURLException {
		String idListString = "";

		// For {3, 7} this builds ",3,7" and substring(1) drops the leading comma to give "3,7";
		// idList must not be empty, since substring(1) on "" throws.
		for (int i = 0; i < idList.length; i++)
			idListString = idListString + "," + idList[i];

		String percorsoURL = context.getString(R.string.url_notifiche_push_set_read);
		percorsoURL = percorsoURL.replace("**IDLIST**", idListString.substring(1));
		return new URL(percorsoURL);
	}

	public static String getPushNotificationsRegistrationID(Context context) {
		// Returns "" when no registration_id is stored in the preferences named by bundle_origami.
		SharedPreferences prefs = context.getSharedPreferences(context.getString(R.string.bundle_origami), Context.MODE_PRIVATE);
		return prefs.getString("registration_id", "");
	}

	/**
	 * Children are deleted first because File.delete cannot remove a non-empty directory; a failed
	 * delete is ignored.
	 */
	public static void deleteRecursive(File fileOrDirectory) {
		if (fileOrDirectory.isDirectory())
			for (File child : fileOrDirectory.listFiles())
				deleteRecursive(child);

		fileOrDirectory.delete();
	}
}
