/*
 * Backend replacement (stand-in), fanta11 part: the web service at R.string.dominio_web
 * (/fanta11/ws), with the actions the app sends in the "action" parameter:
 *   get        players changed after "t" (unix seconds), with rounds, pagelle, seasons and teams
 *   news       the news of player "g"
 *   signup     a new user from "email" and the "pwd" of the JSON body, with the id above the
 *              highest (an e-mail already taken is refused)
 *   user_data  checks "email" and the "pwd" of the JSON body; a body with "data_tid" and
 *              "rose":[..] replaces the user's teams (new teams get an id > 0); answers with the
 *              user's teams
 * Data: stubs/backend/data/fanta11/ (giocatori.json, news.json, utenti.json: the users it starts
 * with; users and teams made later live in memory). Errors are answered with an HTTP error
 * status and {"error":{"code":..,"message":..}}.
 */
package it.weltalor.backend;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

class Fanta11Service {

	private static final File DIR = new File(Backend.DATA, "fanta11");
	private static JSONArray utenti;
	private static int next_rosa_id;

	static void register(Backend b) {
		b.route("/fanta11/ws", Fanta11Service::handle);
	}

	private static synchronized void handle(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		String action = "" + query.get("action");
		if (action.equals("get")) {
			get(ex, query);
		} else if (action.equals("news")) {
			news(ex, query);
		} else if (action.equals("signup")) {
			signup(ex, query, body);
		} else if (action.equals("user_data")) {
			userData(ex, query, body);
		} else {
			error(ex, 400, "action", "Azione sconosciuta: " + action);
		}
	}

	private static JSONObject read(String name) throws Exception {
		return new JSONObject("{\"v\":" + new String(Files.readAllBytes(new File(DIR, name).toPath()), StandardCharsets.UTF_8) + "}");
	}

	private static void get(HttpExchange ex, Map<String, String> query) throws Exception {
		JSONObject db = read("giocatori.json").getJSONObject("v");
		long t = query.containsKey("t") ? Long.parseLong(query.get("t")) : 0;
		long timestamp = t;
		JSONArray ids = new JSONArray(), giocatori = new JSONArray();
		JSONArray tutti = db.getJSONArray("giocatori");
		for (int i = 0; i < tutti.length(); i++) {
			JSONObject g = tutti.getJSONObject(i);
			long mod = ((Number) g.remove("mod")).longValue();
			ids.put(g.getInt("id"));
			timestamp = Math.max(timestamp, mod);
			if (mod > t) {
				giocatori.put(g);
			}
		}
		db.put("timestamp", timestamp).put("giocatori_ids", ids).put("giocatori", giocatori);
		Backend.sendText(ex, "application/json", db.toString());
	}

	private static void news(HttpExchange ex, Map<String, String> query) throws Exception {
		JSONArray tutte = read("news.json").getJSONArray("v"), news = new JSONArray();
		for (int i = 0; i < tutte.length(); i++) {
			JSONObject n = tutte.getJSONObject(i);
			if (String.valueOf(n.remove("g")).equals(query.get("g"))) {
				news.put(n);
			}
		}
		Backend.sendText(ex, "application/json", new JSONObject().put("news", news).toString());
	}

	private static JSONArray utenti() throws Exception {
		if (utenti == null) {
			utenti = read("utenti.json").getJSONArray("v");
			for (int i = 0; i < utenti.length(); i++) {
				JSONArray rose = utenti.getJSONObject(i).getJSONArray("rose");
				for (int j = 0; j < rose.length(); j++) {
					next_rosa_id = Math.max(next_rosa_id, rose.getJSONObject(j).getInt("id"));
				}
			}
		}
		return utenti;
	}

	private static JSONObject utente(String email) throws Exception {
		for (int i = 0; i < utenti().length(); i++) {
			if (utenti.getJSONObject(i).getString("email").equalsIgnoreCase(email)) {
				return utenti.getJSONObject(i);
			}
		}
		return null;
	}

	private static JSONObject json(byte[] body) throws Exception {
		return new JSONObject(body.length > 0 ? new String(body, StandardCharsets.UTF_8) : "{}");
	}

	private static void signup(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		String email = query.get("email"), pwd = json(body).optString("pwd", null);
		if (email == null || !email.contains("@") || pwd == null || pwd.isEmpty()) {
			error(ex, 400, "signup", "Inserisci un indirizzo e-mail e una password");
		} else if (utente(email) != null) {
			error(ex, 409, "email_taken", "L'indirizzo " + email + " è già registrato");
		} else {
			int id = 0;
			for (int i = 0; i < utenti().length(); i++) {
				id = Math.max(id, utenti.getJSONObject(i).getInt("user_id"));
			}
			id++;
			utenti.put(new JSONObject().put("user_id", id).put("email", email).put("pwd", pwd)
					.put("data_tid", System.currentTimeMillis() / 1000).put("rose", new JSONArray()));
			Backend.sendText(ex, "application/json", new JSONObject().put("user_id", id).toString());
		}
	}

	private static void userData(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		JSONObject u = utente("" + query.get("email")), upload = json(body);
		if (u == null || !u.getString("pwd").equals(upload.optString("pwd", null))) {
			error(ex, 401, "login", "E-mail o password errata");
			return;
		}
		if (upload.has("rose")) {
			JSONArray rose = upload.getJSONArray("rose");
			for (int i = 0; i < rose.length(); i++) {
				if (rose.getJSONObject(i).optInt("id", 0) <= 0) {
					rose.getJSONObject(i).put("id", ++next_rosa_id);
				}
			}
			u.put("rose", rose).put("data_tid", upload.getLong("data_tid"));
		}
		JSONObject answer = new JSONObject().put("user_id", u.getInt("user_id")).put("data_tid", u.getLong("data_tid")).put("rose", u.getJSONArray("rose"));
		Backend.sendText(ex, "application/json", answer.toString());
	}

	private static void error(HttpExchange ex, int status, String code, String message) throws Exception {
		JSONObject error = new JSONObject().put("error", new JSONObject().put("code", code).put("message", message));
		Backend.send(ex, status, "application/json; charset=utf-8", error.toString().getBytes(StandardCharsets.UTF_8));
	}
}
