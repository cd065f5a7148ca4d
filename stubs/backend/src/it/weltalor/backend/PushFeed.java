/*
 * Backend replacement, push side (stand-in for the push-notification server): the feed of
 * notifications (GET /origami/pn?matricola=..&token=..&id=N, those with id >= N) and set-read
 * (GET /origami/pn_read?ids=3,7). Notifications are read from data/pn/notifiche.txt.
 */
package it.weltalor.backend;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.ConcurrentSkipListSet;

public class PushFeed {

	/** Registration ids (TOKEN) of the devices that asked for the feed. */
	public static final Set<String> TOKENS = new ConcurrentSkipListSet<String>();
	/** Ids of the notifications marked read by the devices. */
	public static final Set<Integer> READ = new ConcurrentSkipListSet<Integer>();

	static void register(Backend b) {
		// pn_read first: "/origami/pn" is a prefix of it
		b.route("/origami/pn_read", (ex, query, body) -> {
			List<String> accepted = new ArrayList<String>();
			for (String[] pn : notifiche()) {
				for (String id : query.getOrDefault("ids", "").split(",")) {
					if (pn[0].equals(id.trim())) {
						READ.add(Integer.valueOf(pn[0]));
						accepted.add(pn[0]);
					}
				}
			}
			Backend.sendText(ex, "text/xml", "<response><aps read_list=\"" + String.join(",", accepted) + "\"/></response>");
		});
		b.route("/origami/pn", (ex, query, body) -> {
			String token = query.getOrDefault("token", "");
			if (token.isEmpty()) {
				Backend.send(ex, 403, "text/plain", "no token".getBytes(StandardCharsets.UTF_8));
				return;
			}
			TOKENS.add(token);
			int from = Integer.parseInt(query.getOrDefault("id", "0"));
			StringBuilder xml = new StringBuilder("<notifiche>\n");
			for (String[] pn : notifiche()) {
				if (Integer.parseInt(pn[0]) >= from) {
					String payload = "{\"aps\":{\"alert\":{\"loc-key\":\"" + pn[5] + "\",\"loc-args\":[\""
							+ pn[0] + "\",\"" + pn[1] + "\",\"" + pn[2] + "\",\"" + pn[3] + "\",\"" + pn[4] + "\"]}}}";
					xml.append("<aps payload=\"").append(payload.replace("&", "&amp;").replace("\"", "&quot;").replace("<", "&lt;")).append("\"/>\n");
				}
			}
			Backend.sendText(ex, "text/xml", xml.append("</notifiche>").toString());
		});
	}

	/** The lines of notifiche.txt: id, type, url, page id, "verD|verP", text (tab-separated). */
	private static List<String[]> notifiche() throws Exception {
		List<String[]> ret = new ArrayList<String[]>();
		for (String line : Files.readAllLines(new File(Backend.DATA, "pn/notifiche.txt").toPath(), StandardCharsets.UTF_8)) {
			if (!line.isEmpty() && !line.startsWith("#")) {
				ret.add(line.split("\t", -1));
			}
		}
		return ret;
	}
}
