package info.done.origami.sdk.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import info.done.origami.OrigamiInitializer;

import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Classe per la gestione delle statistiche di utilizzo
 */
public class StatsManager
{
	public static final boolean LOG = true;
	public static final String TAG = "STATS";

	public static final String TYPE_PAGE_ZOOM = "p";
	public static final String TYPE_SEARCH    = "b";

	private static final String STATS_SETTINGS_KEY       = "stats";
	/**
	 * A stat is a set of key:value pairs joined by §. A zoom stat looks like
	 * p:P1§x:0.5§y:0.25§s:2.0§d:<time>.
	 */
	private static final String STATS_ARGS_SEPARATOR     = "\u00a7";
	private static final String STATS_ARGS_KEY_VALUE_SEPARATOR = ":";

	// le statistiche sono un array di stringhe salvato in un JSONArray salvato come stringa nei settaggi
	private JSONArray stats;

	// riferimento ai settaggi
	private SharedPreferences settings;

	/**
	 * Crea il manager
	 * @param settings Settaggi
	 */
	public StatsManager(SharedPreferences settings)
	{
		this.settings = settings;
		this.load();
	}

	/**
	 * Carica le statistiche dai settaggi
	 */
	private void load()
	{
		try
		{
			String json = settings.getString(STATS_SETTINGS_KEY, "[]");
			stats = new JSONArray(json);
		}
		catch (JSONException x)
		{
			stats = new JSONArray();
		}
	}

	/**
	 * Salva le statistiche (assetto corrente) nei settaggi
	 */
	private void save()
	{
		SharedPreferences.Editor editor = settings.edit();
		editor.putString(STATS_SETTINGS_KEY, stats.toString());
		editor.commit();
	}

	/**
	 * Cancella le prime sent statistiche salvate (quelle spedite)
	 */
	private void clear(int sent)
	{
		synchronized (settings)
		{
			load();
			while (sent-- > 0)
				stats.remove(0);
			save();
		}
	}

	/**
	 * Spedisce le statistiche al server (in thread separato)
	 * @param context Interfaccia di ambiente
	 */
	public void send(Context context)
	{
		// An empty queue starts no thread and makes no request.
		if (stats.length() == 0)
			return;
		if (LOG)
			Log.d(TAG, "Sending " + stats.length() + " stat entries to the server...");
		// load() gives each change a new array, so this one stays as it is sent.
		final JSONArray sending = stats;
		new Thread(new Runnable() {
			@Override
			public void run()
			{
				ConnectivityManager connMgr = (ConnectivityManager)
						context.getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
				// Without an active connection nothing is sent and the queue is kept.
				if ((networkInfo != null) && networkInfo.isConnected())
				{
					HttpURLConnection conn = null;
					try
					{
						URL url = OrigamiInitializer.getURLStatistics(context);
						conn = (HttpURLConnection) url.openConnection();
						// Read timeout is 10 s and connect timeout is 15 s. A timeout ends in the
						// catch below and the queue is kept.
						conn.setReadTimeout(10000);
						conn.setConnectTimeout(15000);
						conn.setDoOutput(true);
						conn.connect();

						OutputStream os = conn.getOutputStream();
						BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
						for (int i = 0; i < sending.length(); i++)
							writer.write("cont" + (i+1) + "=" + URLEncoder.encode(sending.getString(i), "UTF-8") + "&");
						writer.close();
						os.close();
						int response = conn.getResponseCode();
						if (response == HttpURLConnection.HTTP_OK)
						{
							// The sent entries are cleared only on HTTP 200. Any other status, or an
							// exception, keeps them for the next send.
							clear(sending.length());
							if (LOG)
								Log.i(TAG, "Stats sent successfully (" + response + "), cleared now");
						}
						else
							Log.e(TAG, "Stats not sent: server error (" + response + ")");
					}
					catch (Exception x)
					{
						Log.e(TAG, "Stats not sent: " + x.getClass().getSimpleName());
					}
					finally
					{
						if (conn != null)
							conn.disconnect();
					}
				}
				else if (LOG)
					Log.w(TAG, "Not connected to the internet: stats have been retained and will be sent next time");
			}
		}).start();
	}

	/**
	 * Statistica zoom pagina
	 * @param pguid ID pagina
	 * @param percentX Percentuale X (0->1)
	 * @param percentY Percentuale Y (0->1)
	 * @param scale Rapporto di zoom (rispetto alla iniziale, 1 = normale) (< 1 = zoom out) (> 1 = zoom in)
	 */
	public void addStatPageZoom(String pguid, float percentX, float percentY, float scale)
	{
		// gli zoom out e la scala normale non vengono salvati
		if (scale < 1.001)
			return;
		// Only scales of at least 1.001 get here, so 1.0005 counts as normal and is not recorded.
		List<String[]> args = new ArrayList<String[]>();
		args.add(new String[]{ TYPE_PAGE_ZOOM, pguid });
		args.add(new String[]{ "x", String.valueOf(percentX) });
		args.add(new String[]{ "y", String.valueOf(percentY) });
		args.add(new String[]{ "s", String.valueOf(scale)    });
		addStat(args);
	}

	/**
	 * Statistica ricerca
	 * @param cguid ID catalogo (o ALL)
	 * @param text Testo ricercato
	 */
	public void addStatSearch(String cguid, String text)
	{
		if (text.length() == 0)
			return;
		// A null catalog is recorded as ALL. Empty text is not recorded at all.
		if (cguid == null)
			cguid = "ALL";
		List<String[]> args = new ArrayList<String[]>();
		args.add(new String[]{ TYPE_SEARCH, cguid });
		args.add(new String[]{ "t", text });
		addStat(args);
	}

	/**
	 * Aggiunge alla lista una statistica
	 * @param args Lista di argomenti
	 */
	private void addStat(List<String[]> args)
	{
		// kk gives hours 1–24. Locale.US keeps the digits and zone name independent of the device
		// locale.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd kk:mm:ss zzz", Locale.US);
		args.add(new String[]{ "d", dateFormat.format(new Date()) });
		String s = "";
		for (String[] arg: args)
			s += STATS_ARGS_SEPARATOR + arg[0] + STATS_ARGS_KEY_VALUE_SEPARATOR + arg[1];
		// Drops the separator that was added before the first pair.
		s = s.substring(1);
		// Added to the stats saved meanwhile, in a new array (see send).
		synchronized (settings)
		{
			load();
			stats.put(s);
			if (LOG)
				Log.i(TAG, "Stat queued: " + s);
			// Each stat is persisted as soon as it is queued.
			save();
		}
	}
}
