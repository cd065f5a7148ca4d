/*
 * Backend replacement (stand-in), origami part: the catalog feed (GET /origami/catalogs), the page
 * details (POST /origami/pages, multipart field guid_list) and the files they link to
 * (/origami/files/...: page PDFs, thumbnails and covers, folder images, index images). Everything
 * is answered from data/origami/origami.xml, read again on each request; PDFs are drawn with
 * PDFBox from a page's title and colour, images are rendered from such PDFs.
 */
package it.weltalor.backend;

import com.sun.net.httpserver.HttpExchange;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.font.PDType1Font;
import org.apache.pdfbox.rendering.PDFRenderer;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

class OrigamiFeed {

	static final File FILE = new File(Backend.DATA, "origami/origami.xml");
	/** Kept here so that its level stays: PDFBox warns on each page that Helvetica falls back to its bundled font. */
	static final Logger PDFBOX_LOG = Logger.getLogger("org.apache.pdfbox");

	static void register(Backend b) {
		System.setProperty("java.awt.headless", "true");
		PDFBOX_LOG.setLevel(Level.SEVERE);
		b.route("/origami/catalogs", (ex, query, body) -> Backend.sendText(ex, "text/xml", catalogs(base(ex), query)));
		b.route("/origami/pages", (ex, query, body) -> Backend.sendText(ex, "text/xml", pages(base(ex), guidList(body))));
		b.route("/origami/files/", OrigamiFeed::file);
	}

	static String base(HttpExchange ex) {
		return "http://" + ex.getRequestHeaders().getFirst("Host") + "/origami/files";
	}

	static Element data() throws Exception {
		return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(FILE).getDocumentElement();
	}

	/** The feed: settings, parameters, every catalogue (with its index entries and page versions) and every tree node. */
	static String catalogs(String base, Map<String, String> query) throws Exception {
		Element root = data();
		List<String> sent = Arrays.asList(query.getOrDefault("user", "").split(","));
		boolean userOk = false;
		for (Element u : children(root, "user")) {
			for (int i = 0; i + 1 < sent.size(); i += 2) {
				userOk |= u.getAttribute("name").equals(sent.get(i)) && u.getAttribute("pwd").equals(sent.get(i + 1));
			}
		}
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<origami><response user_ok=\"" + (userOk ? 1 : 0) + "\">\n");
		x.append("<list cart_email=\"").append(esc(root.getAttribute("cart_email"))).append("\" cart_enabled=\"")
				.append(esc(root.getAttribute("cart_enabled"))).append("\" link_rgv=\"\"></list>\n");
		for (Element p : children(root, "par")) {
			x.append("<par name=\"").append(esc(p.getAttribute("name"))).append("\" lang=\"").append(esc(p.getAttribute("lang")))
					.append("\" type=\"").append(esc(p.getAttribute("type"))).append("\" version=\"").append(p.getAttribute("version"))
					.append("\">").append(esc(p.getTextContent())).append("</par>\n");
		}
		nodes(base, root, "", x, new int[1]);
		x.append("</response></origami>\n");
		return x.toString();
	}

	/**
	 * Writes the nodes inside a folder (in_f = parent), and for each catalogue its cat, ix and pg
	 * elements. A catalogue outside every folder sits in no folder: it is sent without a node.
	 */
	static void nodes(String base, Element folder, String parent, StringBuilder x, int[] catNumber) {
		int num = 0;
		for (Element e : children(folder, null)) {
			boolean isFolder = e.getTagName().equals("folder");
			if (!isFolder && !e.getTagName().equals("catalog")) continue;
			String id = e.getAttribute("id");
			String nodeId = isFolder ? id : "n-" + id;
			String verd = isFolder ? e.getAttribute("verd") : e.getAttribute("version");
			String veri = isFolder ? e.getAttribute("veri") : e.getAttribute("version");
			if (isFolder || !parent.isEmpty()) x.append("<node id_node=\"").append(esc(nodeId)).append("\" name=\"").append(esc(e.getAttribute("name")))
					.append("\" id_cat=\"").append(isFolder ? "" : esc(id)).append("\" list=\"").append(esc(e.getAttribute("list")))
					.append("\" img=\"").append(base).append("/nodes/").append(esc(nodeId)).append(".jpg\" veri=\"").append(veri)
					.append("\" verd=\"").append(verd).append("\" num=\"").append(++num).append("\" in_f=\"").append(esc(parent)).append("\"/>\n");
			if (isFolder) {
				nodes(base, e, id, x, catNumber);
				continue;
			}
			List<Element> pages = children(e, "page");
			x.append("<cat id_cat=\"").append(esc(id)).append("\" name=\"").append(esc(e.getAttribute("name")))
					.append("\" version=\"").append(e.getAttribute("version")).append("\" num=\"").append(++catNumber[0])
					.append("\" lingua=\"").append(esc(e.getAttribute("lingua"))).append("\" rgv=\"0\" prv=\"0\" orientation=\"")
					.append(esc(e.getAttribute("orientation"))).append("\" tag=\"").append(esc(e.getAttribute("tag")))
					.append("\"><description><![CDATA[").append(e.getAttribute("description")).append("]]></description></cat>\n");
			int n = 0;
			for (Element ix : children(e, "ix")) {
				x.append("<ix ix_id=\"").append(esc(ix.getAttribute("page"))).append("\" ix_tx=\"").append(esc(ix.getAttribute("text")))
						.append("\" ix_link=\"").append(base).append("/index/").append(esc(id)).append('/').append(esc(ix.getAttribute("page")))
						.append(".jpg\" ix_n=\"").append(++n).append("\"/>\n");
			}
			for (Element p : pages) {
				x.append("<pg id_page=\"").append(esc(p.getAttribute("id"))).append("\" verp=\"").append(p.getAttribute("verp"))
						.append("\" verd=\"").append(p.getAttribute("verd")).append("\" private=\"0\"/>\n");
			}
		}
	}

	/** The ids of a guid_list form field: "a,b,c," after the part's blank line. */
	static List<String> guidList(byte[] body) {
		String s = new String(body, StandardCharsets.UTF_8);
		int start = s.indexOf("name=\"guid_list\"");
		if (start < 0) return Arrays.asList();
		s = s.substring(s.indexOf("\r\n\r\n", start) + 4);
		int end = s.indexOf("\r\n--");
		return Arrays.asList((end < 0 ? s : s.substring(0, end)).trim().split("\\s*,\\s*"));
	}

	/** Page details for the asked ids only, with their tags and actions. */
	static String pages(String base, List<String> ids) throws Exception {
		StringBuilder x = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<response>\n");
		for (Element cat : all(data(), "catalog")) {
			List<Element> pages = children(cat, "page");
			for (int i = 0; i < pages.size(); i++) {
				Element p = pages.get(i);
				if (!ids.contains(p.getAttribute("id"))) continue;
				String id = p.getAttribute("id");
				x.append("<pg id_page=\"").append(esc(id)).append("\" id_cat=\"").append(esc(cat.getAttribute("id")))
						.append("\" verp=\"").append(p.getAttribute("verp")).append("\" verd=\"").append(p.getAttribute("verd"))
						.append("\" private=\"0\" num=\"").append(i + 1).append("\" num_text=\"").append(i + 1)
						.append("\" title=\"").append(esc(p.getAttribute("title"))).append("\" link=\"").append(base).append("/pages/")
						.append(esc(cat.getAttribute("id"))).append('/').append(esc(id)).append("\" can_open=\"1\" can_send=\"1\">")
						.append("<tags><![CDATA[").append(p.getAttribute("tags")).append("]]></tags>\n");
				for (Element a : children(p, "action")) {
					x.append("<action");
					for (String k : new String[] { "x", "y", "w", "h", "command", "type", "color", "title", "groupTitle" }) {
						if (a.hasAttribute(k)) x.append(' ').append(k).append("=\"").append(esc(a.getAttribute(k))).append('"');
					}
					x.append(" i=\"0\" prv=\"0\" rgv=\"0\">");
					for (Element arg : children(a, "arg")) {
						x.append("<arg name=\"").append(esc(arg.getAttribute("name"))).append("\"><![CDATA[")
								.append(arg.getTextContent()).append("]]></arg>");
					}
					x.append("</action>\n");
				}
				x.append("</pg>\n");
			}
		}
		return x.append("</response>\n").toString();
	}

	/** /origami/files/pages/CAT/PAGE.pdf|.th.jpg|.jpg, /nodes/NODE.jpg, /index/CAT/PAGE.jpg */
	static void file(HttpExchange ex, Map<String, String> query, byte[] body) throws Exception {
		String[] path = ex.getRequestURI().getPath().substring("/origami/files/".length()).split("/");
		Element root = data();
		String name = path[path.length - 1];
		String id = name.substring(0, name.indexOf('.'));
		String ext = name.substring(name.indexOf('.'));
		byte[] out = null;
		if (path[0].equals("pages")) {
			Element cat = byId(all(root, "catalog"), path[1]);
			Element page = cat == null ? null : byId(children(cat, "page"), id);
			if (page != null) {
				boolean landscape = cat.getAttribute("orientation").startsWith("l");
				byte[] pdf = pdf(page.getAttribute("title"), cat.getAttribute("name"), page.getAttribute("color"),
						landscape ? 842 : 595, landscape ? 595 : 842);
				out = ext.equals(".pdf") ? pdf : ext.equals(".th.jpg") ? jpg(pdf, 0.25f) : jpg(pdf, 0.5f);
			}
		} else if (path[0].equals("nodes")) {
			for (Element e : all(root, null)) {
				boolean isFolder = e.getTagName().equals("folder");
				if ((isFolder ? e.getAttribute("id") : "n-" + e.getAttribute("id")).equals(id) && (isFolder || e.getTagName().equals("catalog"))) {
					out = jpg(pdf(e.getAttribute("name"), "", e.getAttribute("color"), 300, 400), 1f);
				}
			}
		} else if (path[0].equals("index")) {
			Element cat = byId(all(root, "catalog"), path[1]);
			for (Element ix : cat == null ? Arrays.<Element>asList() : children(cat, "ix")) {
				if (ix.getAttribute("page").equals(id)) {
					out = jpg(pdf(ix.getAttribute("text"), cat.getAttribute("name"), cat.getAttribute("color"), 400, 232), 1f);
				}
			}
		}
		if (out == null) {
			Backend.send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
		} else {
			Backend.send(ex, 200, ext.equals(".pdf") ? "application/pdf" : "image/jpeg", out);
		}
	}

	/** One page of w x h points painted in the colour, with the title and a subtitle written on it. */
	static byte[] pdf(String title, String subtitle, String color, float w, float h) throws Exception {
		try (PDDocument doc = new PDDocument()) {
			PDPage page = new PDPage(new PDRectangle(w, h));
			doc.addPage(page);
			try (PDPageContentStream cs = new PDPageContentStream(doc, page)) {
				cs.setNonStrokingColor(Color.decode(color));
				cs.addRect(0, 0, w, h);
				cs.fill();
				cs.setNonStrokingColor(Color.BLACK);
				cs.beginText();
				cs.setFont(PDType1Font.HELVETICA_BOLD, w / 14);
				cs.newLineAtOffset(w / 12, h / 2);
				cs.showText(title);
				cs.setFont(PDType1Font.HELVETICA, w / 24);
				cs.newLineAtOffset(0, -w / 12);
				cs.showText(subtitle);
				cs.endText();
			}
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			doc.save(out);
			return out.toByteArray();
		}
	}

	/** The PDF's first page rendered as a JPEG at the given scale (1 = 72 dpi). */
	static byte[] jpg(byte[] pdf, float scale) throws Exception {
		try (PDDocument doc = PDDocument.load(pdf)) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ImageIO.write(new PDFRenderer(doc).renderImage(0, scale), "jpg", out);
			return out.toByteArray();
		}
	}

	static List<Element> children(Element parent, String tag) {
		List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = parent.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			if (nodes.item(i) instanceof Element && (tag == null || ((Element) nodes.item(i)).getTagName().equals(tag))) {
				list.add((Element) nodes.item(i));
			}
		}
		return list;
	}

	static List<Element> all(Element root, String tag) {
		List<Element> list = new java.util.ArrayList<Element>();
		NodeList nodes = root.getElementsByTagName(tag == null ? "*" : tag);
		for (int i = 0; i < nodes.getLength(); i++) list.add((Element) nodes.item(i));
		return list;
	}

	static Element byId(List<Element> list, String id) {
		for (Element e : list) {
			if (e.getAttribute("id").equals(id)) return e;
		}
		return null;
	}

	static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}
}
