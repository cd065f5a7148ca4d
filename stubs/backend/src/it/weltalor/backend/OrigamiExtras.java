/*
 * Backend replacement (stand-in), origami extras: the stats endpoint (POST /origami/stats, form
 * "cont1=<stat>&cont2=<stat>&...") and the gallery page (GET /origami/gallery?lingua=&gallery=,
 * its images at /origami/gallery/<id>/<n>.png). Galleries are in data/reader/gallerie.txt. The stats
 * received are kept in STATS and appended to the file named by the system property backend.stats
 * (target/origami-stats.txt by default).
 */
package it.weltalor.backend;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

public class OrigamiExtras {

	/** Every stat received, as sent ("p:<page>§x:..§y:..§s:..§d:.." or "b:ALL§t:<text>§d:.."). */
	public static final List<String> STATS = Collections.synchronizedList(new ArrayList<String>());

	public static final File STATS_FILE = new File(System.getProperty("backend.stats", "target/origami-stats.txt"));

	static void register(Backend b) {
		b.route("/origami/stats", (ex, query, body) -> {
			Map<String, String> form = Backend.parseForm(new String(body, StandardCharsets.UTF_8));
			STATS_FILE.getAbsoluteFile().getParentFile().mkdirs();
			try (Writer out = new FileWriter(STATS_FILE, StandardCharsets.UTF_8, true)) {
				for (String stat : form.values()) {
					STATS.add(stat);
					out.write(stat + "\n");
				}
			}
			Backend.sendText(ex, "text/plain", "OK");
		});
		b.route("/origami/gallery", (ex, query, body) -> {
			String[] path = ex.getRequestURI().getPath().substring("/origami/gallery".length()).split("/");
			String id = path.length == 3 ? path[1] : query.getOrDefault("gallery", "");
			String[] gallery = gallery(id);
			if (gallery == null) {
				Backend.send(ex, 404, "text/plain", ("no gallery " + id).getBytes(StandardCharsets.UTF_8));
			} else if (path.length == 3) {
				Backend.send(ex, 200, "image/png", image(gallery[2].split(" ")[Integer.parseInt(path[2].replace(".png", "")) - 1]));
			} else {
				StringBuilder html = new StringBuilder("<!DOCTYPE html><html lang=\"" + query.getOrDefault("lingua", "") + "\"><head><title>" + gallery[1]
						+ "</title><meta name=\"viewport\" content=\"width=device-width\"></head><body><h1>" + gallery[1] + "</h1>");
				for (int i = 1; i <= gallery[2].split(" ").length; i++) {
					html.append("<p><img src=\"/origami/gallery/" + id + "/" + i + ".png\" alt=\"" + gallery[1] + " " + i + "\"></p>");
				}
				Backend.sendText(ex, "text/html", html.append("</body></html>").toString());
			}
		});
	}

	/** The gallery's line (id, title, colours), or null. */
	private static String[] gallery(String id) throws IOException {
		for (String line : Files.readAllLines(new File(Backend.DATA, "reader/gallerie.txt").toPath(), StandardCharsets.UTF_8)) {
			String[] f = line.split("\t");
			if (!line.startsWith("#") && f.length == 3 && f[0].equals(id)) {
				return f;
			}
		}
		return null;
	}

	private static byte[] image(String color) throws IOException {
		BufferedImage img = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
		java.awt.Graphics g = img.getGraphics();
		g.setColor(Color.decode(color));
		g.fillRect(0, 0, 320, 240);
		g.dispose();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}
}
