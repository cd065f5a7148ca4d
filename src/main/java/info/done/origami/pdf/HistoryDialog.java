/*
 * Shows the reader's page history as a list dialog over a PDFActivity and moves to the chosen
 * entry. Each history entry from HistoryManager is a catalog id and a page id. Rows are labelled
 * by looking the page and catalog up in the database, and an icon marks pages from another
 * catalog. A click either moves the open activity to that page or finishes it and opens a new
 * PDFActivity on the other catalog.
 */
package info.done.origami.pdf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.done.origami.OrigamiMainActivity;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.HistoryManager;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.util.List;

public class HistoryDialog {
	
	private PDFActivity activity;
	private OrigamiDatabaseUtils db;
	/**
	 * Set by show() so that dismiss() can close it; it is null before show and after dismiss.
	 */
	private AlertDialog dialog;
	
	public HistoryDialog(PDFActivity activity) {
		this.activity = activity;
		this.db = new OrigamiDatabaseUtils(activity);
	}
	
	public HistoryDialog show() {
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setTitle(R.string.history);
		
		final HistoryManager historyManager = new HistoryManager(OrigamiMainActivity.getOrigamiSharedPreferences(activity));
		
		// Each entry holds the catalog id at index 0 and the page id at index 1; the adapter and
		// the click handler both index this same list by position.
		final List<String[]> history = historyManager.getHistory();
		
		final LayoutInflater inflater = 
				(LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		ArrayAdapter<String[]> arrayAdapter = new ArrayAdapter<String[]>(activity, R.layout.item_history, history) {
			@Override
			public View getView(int position, View view, ViewGroup parent) {
				
				// Recycled rows are reused, and a row is inflated only when no view is passed in.
				if(view == null) {
					view = inflater.inflate(R.layout.item_history, null);
				}
				
				String[] page = history.get(position);
				
				CatalogPage p = db.getPage(page[1]);
				// Page numbers are shown 1-based: a page whose getNum() is 0 reads as page 1. A page
				// no longer in the database reads as such, as its click says.
				String label = p == null ? activity.getString(R.string.action_error_page_not_exists) : String.format(activity.getString(R.string.page_no), p.getNum() + 1);
				// An entry is local when its catalog id equals the open catalog's id. Only entries
				// from other catalogs get the catalog name prefix, and only while that catalog is
				// still in the database; they also get the external icon.
				boolean localCatalog = page[0].equals(activity.getCatalog().getIdCat());
				Catalog catalog = db.getCatalog(page[0]);
				
				if(!localCatalog && catalog != null) {
					label = catalog.getName() + ": " + label;
				}
				
				((TextView) view.findViewById(R.id.label)).setText(label);
				((ImageView) view.findViewById(R.id.external)).setVisibility(localCatalog ? View.GONE : View.VISIBLE);
				
				return view;
				
			}
		};
		
		builder.setAdapter(arrayAdapter, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int position) {
				
				String[] page = history.get(position);
				CatalogPage p = db.getPage(page[1]);
				Catalog catalog = null;
				
				// The target catalog comes from the page record itself, not from the catalog id
				// stored in the history entry.
				if(p != null) {
					catalog = db.getCatalog(p.getID_catalogo());
				}
				
				// A missing page, or a page whose catalog is gone, shows an error and leaves the
				// history as it is.
				if(p == null || catalog == null) {
					
					AlertDialog.Builder builder = new AlertDialog.Builder(activity);
					builder.setIcon(R.drawable.action_error);
					builder.setTitle(R.string.action_cannot_perform);
					builder.setMessage(R.string.action_error_page_not_exists);
					builder.setPositiveButton(android.R.string.ok, null);
					builder.create().show();
					
					return;
					
				}
				
				// goToPage counts from 1, so the 0-based index in the database catalog's page list
				// is increased by one. If no page id matches, nothing happens.
				if(catalog.getIdCat().equals(activity.getCatalog().getIdCat())) {
					
					// Same catalog
					for(CatalogPage page2 : catalog.pages) {
						if(page2.getID().equals(p.getID())) {
							historyManager.removeAndNext(catalog.getIdCat(), page2.getID());
							activity.goToPage(catalog.pages.indexOf(page2) + 1);
							break;
						}
					}
					
				} else {
					
					// Another catalog
					activity.finish();
					
					// The new activity gets the extras that onCreate reads: cguid, pguid and the
					// current fullscreen state, so full screen carries over.
					historyManager.removeAndNext(catalog.getIdCat(), p.getID());
					
					Intent i = new Intent(activity, PDFActivity.class);
					i.putExtra("cguid", catalog.getIdCat());
					i.putExtra("pguid", p.getID());
					i.putExtra("fullscreen", activity.isFullscreen());
					activity.startActivity(i);
					
				}
				
			}
		});
		
		dialog = builder.create();
		dialog.show();
		
		PagesListDialog.drawDialogCloseIcon(dialog);
		
		return this;
		
	}
	
	/**
	 * Can be called before show or more than once: it dismisses only a dialog that is showing,
	 * then drops the reference.
	 */
	public void dismiss() {
		if(dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = null;
	}
	
}
