/*
 * Copies a downloaded page PDF from <storage>/cataloghi/<catalog id>/<page id>.pdf into
 * <storage>/buffer/ under a readable file name, so it can be handed to other apps. The constructor
 * derives both directories from the storage path. The buffer directory is created there and again
 * on each bufferize call. clear empties the buffer.
 */
package info.done.origami.pdf;

import android.content.Context;

import info.done.origami.OrigamiInitializer;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class PDFFilesBuffer {

	private String pdfsDirectory;
	private String bufferDirectory;

	public PDFFilesBuffer(Context ctx) {
		pdfsDirectory = OrigamiInitializer.getStoragePath(ctx) + "/cataloghi/";
		bufferDirectory = OrigamiInitializer.getStoragePath(ctx) + "/buffer/";
		File buf = new File(bufferDirectory);
		if (!buf.exists()) buf.mkdir();
	}


	public String bufferize(Catalog catalogo, CatalogPage pagina, Context ctx) {
		// Builds the name "<catalog name> (<title or page number>).pdf" and passes it to the
		// id-based overload.
		String filename = catalogo.getName() + " (" + pagina.getTitleOrPageNumber(ctx.getString(R.string.page_no)) + ").pdf";
		return bufferize(pagina.getID_catalogo(), pagina.getID(), filename);
	}


	public String bufferize(String idCatalogo, String idPagina, String filename) {
		String target = null;
		File buf = new File(bufferDirectory);
		if (!buf.exists()) buf.mkdir();
		// Returns null both when this page's PDF has not been downloaded yet and when the copy
		// fails; callers treat either case as unavailable.
		File source = new File(pdfsDirectory + idCatalogo + "/" + idPagina + ".pdf");
		if (source.exists()) {
			// Slashes are removed so the name stays a single file directly inside the buffer
			// directory.
			File dest = new File(bufferDirectory + filename.replace("/", ""));
			if (dest.exists()) dest.delete();
			try {
				copy(source, dest);
			} catch (IOException e) {
				return null;
			}
			target = dest.getAbsolutePath();
		}
		return target;
	}


	public String getBufferDirectory() {
		return bufferDirectory;
	}


	public void clear() {
		File buf = new File(bufferDirectory);
		if (buf.exists() && buf.isDirectory()) {
			File[] files = buf.listFiles();
			// Deletes only the direct entries of the buffer directory.
			for (int i = 0; i < files.length; i++) files[i].delete();
		}
	}


	private static void copy(File src, File dst) throws IOException {
	    try (InputStream in = new FileInputStream(src); OutputStream out = new FileOutputStream(dst)) {
	        byte[] buf = new byte[1024];
	        int len;
	        while ((len = in.read(buf)) > 0) out.write(buf, 0, len);
	    }
	}


}
