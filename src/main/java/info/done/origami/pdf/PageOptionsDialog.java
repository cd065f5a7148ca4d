/*
 * Builds and shows the options menu for the page or page pair currently on screen in a
 * PDFActivity. The constructor turns the left and right page indices into a list of rows. show
 * wraps that list in an adapter for an AlertDialog and dispatches each tap by the row's title
 * string resource. The actions mark or unmark favorites, or copy a page's PDF into the shared
 * buffer through PDFFilesBuffer and pass it to a viewer or mail app. dismiss closes the dialog
 * only after show has created it.
 */
package info.done.origami.pdf;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import info.done.origami.sdk.managers.FavoriteManager;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PageOptionsDialog {

	public final static String TAG = "PDF-PAGE-OPTIONS";
	public final static boolean LOG = false;

	private AlertDialog dialog;
	/**
	 * Each row is {title string id, icon drawable id or null, page index}. A null icon marks a
	 * section header, and a header has no page index.
	 */
	private List<Object[]> menu;
	private PDFActivity activity;

	/**
	 * sx and dx are the indices of the left and right page, with -1 when that side is empty; a
	 * single-page view passes one of them as -1.
	 */
	public PageOptionsDialog(final PDFActivity activity, int sx, int dx) {

		// Values
		this.activity = activity;
		final CatalogPage pSx = (sx==-1) ? null : this.activity.getCatalog().pages.get(sx);
		final CatalogPage pDx = (dx==-1) ? null : this.activity.getCatalog().pages.get(dx);
		// The flags come from the page's integer fields, where any value above 0 counts as true.
		// An absent page gives false for every flag.
		final boolean sxFav = (pSx==null) ? false : (pSx.getFavorite()>0) ? true : false;
		final boolean dxFav = (pDx==null) ? false : (pDx.getFavorite()>0) ? true : false;
		final boolean sxOpen = (pSx==null) ? false : (pSx.getCan_open()>0) ? true : false;
		final boolean dxOpen = (pDx==null) ? false : (pDx.getCan_open()>0) ? true : false;
		final boolean sxSend = (pSx==null) ? false : (pSx.getCan_send()>0) ? true : false;
		final boolean dxSend = (pDx==null) ? false : (pDx.getCan_send()>0) ? true : false;
		// When both pages are present, their rows are grouped under "left page" and "right page"
		// headers. With one page, its rows follow the actions row with no header. Example: sx=2,
		// dx=3, only page 2 sendable gives actions, left header, favorite(2), send(2), right
		// header, favorite(3).
		final boolean dDoppia = ((sx!=-1) && (dx!=-1));
		final boolean iHasHistory = false;

		// Menu
		menu = new ArrayList<Object[]>();
		menu.add(new Object[]{ R.string.page_options_actions, R.drawable.actionshowactions });
		// History rows are added only when iHasHistory is true: before the page rows for a pair,
		// after them for a single page.
		if (dDoppia)  if(iHasHistory) menu.add(new Object[]{ R.string.history_show, R.drawable.actionhistory });
		if (sx!=-1) {
			if (dDoppia) menu.add(new Object[]{ R.string.page_options_page_left, null });	// NULL e' la discriminante per il separatore.
			// The favorite row toggles. A page already marked shows the remove text and icon, and
			// onClick picks the action from that text.
			menu.add(new Object[]{ sxFav ? R.string.page_options_favorites_remove : R.string.page_options_favorites, sxFav ? R.drawable.actionsubfavo : R.drawable.actionaddfavo, sx });
			if (sxOpen) menu.add(new Object[]{ R.string.page_options_open, R.drawable.actionopenapp, sx });
			if (sxSend) menu.add(new Object[]{ R.string.page_options_send, R.drawable.actionsendmail, sx });
		}
		if (dx!=-1) {
			if (dDoppia) menu.add(new Object[]{ R.string.page_options_page_right, null });	// NULL e' la discriminante per il separatore.
			menu.add(new Object[]{ dxFav ? R.string.page_options_favorites_remove : R.string.page_options_favorites, dxFav ? R.drawable.actionsubfavo : R.drawable.actionaddfavo, dx });
			if (dxOpen) menu.add(new Object[]{ R.string.page_options_open, R.drawable.actionopenapp, dx });
			if (dxSend) menu.add(new Object[]{ R.string.page_options_send, R.drawable.actionsendmail, dx });
		}
		if (!dDoppia && iHasHistory) menu.add(new Object[]{ R.string.history_show, R.drawable.actionhistory });

	}


	public PageOptionsDialog show() {

		// Defaults
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		builder.setTitle(R.string.page_options);

		// Layout persi, per creare la lista di opzioni
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		builder.setAdapter(new ArrayAdapter<Object[]>(activity, R.layout.item_page_option, menu) {

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {

				Object[] item = menu.get(position);
				// Header rows use a different layout with a different text view id, so each view
				// must be built for its own row type or findViewById would look up an id its
				// layout lacks.
				boolean isSeparator = (item[1]==null) ? true : false;
				if (convertView == null) convertView = inflater.inflate(isSeparator ? R.layout.item_separator : R.layout.item_page_option, null);
				TextView tv = (TextView) convertView.findViewById(isSeparator ? R.id.title : R.id.option_title);
				tv.setText((Integer) item[0]);
				if (!isSeparator) ((ImageView) convertView.findViewById(R.id.option_icon)).setImageResource((Integer) item[1]);

				return convertView;

			}

			@Override
			public int getViewTypeCount() {
				// Two view types let the list recycle header views and option views separately;
				// getItemViewType returns 1 for headers, matching the null-icon test in getView.
				return 2;
			}

			@Override
			public int getItemViewType(int position) {
				return (menu.get(position)[1] == null) ? 1 : 0;
			}

		}, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				Object[] item = menu.get(which);
				// Taps are dispatched by title string. Header rows carry the left or right page
				// title, which matches no branch, so tapping a header runs no action.
				int tag = (Integer) item[0];
				if      (tag == R.string.page_options_actions)             performShowActions();
				else if (tag == R.string.history_show)                     performShowHistory();
				else if (tag == R.string.page_options_favorites)           performAddToFavorites((Integer) item[2]);
				else if (tag == R.string.page_options_favorites_remove)    performRemoveFromFavorites((Integer) item[2]);
				else if (tag == R.string.page_options_open)                performOpenExternally((Integer) item[2]);
				else if (tag == R.string.page_options_send)                performSendByEmail((Integer) item[2]);

			}

		});


		// Create and show
		dialog = builder.create();
		dialog.show();
		PagesListDialog.drawDialogCloseIcon(dialog);
		return this;

	}


	public void performShowActions() {
		activity.highlightActions();
	}


	private void performShowHistory() {
		new HistoryDialog(activity).show();
	}


	public void performAddToFavorites(int no) {
		CatalogPage p = activity.getCatalog().pages.get(no);
		// The page id is stored through FavoriteManager, and the in-memory page is updated too, so
		// a menu built later shows the remove option.
		new FavoriteManager(activity).add(p.getID());
		p.setFavorite(1);
		Toast.makeText(activity, R.string.page_options_favorites_added, Toast.LENGTH_SHORT).show();
	}


	public void performRemoveFromFavorites(int no) {
		CatalogPage p = activity.getCatalog().pages.get(no);
		new FavoriteManager(activity).remove(p.getID());
		p.setFavorite(0);
		Toast.makeText(activity, R.string.page_options_favorites_removed, Toast.LENGTH_SHORT).show();
	}


	public void performOpenExternally(int no) {
		// checkFile has already shown a message when the file is missing, so a null result simply
		// ends here.
		File f = checkFile(no);
		if (f!=null) try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f), "application/pdf");
			activity.startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			Toast.makeText(activity, R.string.page_options_open_error, Toast.LENGTH_SHORT).show();
		}
	}


	@SuppressLint("DefaultLocale")
	public void performSendByEmail(int no) {

		File f = checkFile(no);
		if (f==null) return;

		Intent i = new Intent(android.content.Intent.ACTION_SEND);
		i.setType("application/pdf");
		i.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{});
		i.putExtra(android.content.Intent.EXTRA_SUBJECT, String.format(activity.getString(R.string.page_options_send_subject), activity.getString(R.string.app_name)));
		i.putExtra(android.content.Intent.EXTRA_TEXT, "");
		i.putExtra(android.content.Intent.EXTRA_STREAM, Uri.fromFile(f));

		// Se ha installato Gmail, forzo a quello, altrimenti lo lascio scegliere
		try {
			// Among the apps that can take the intent, the last one whose package ends in ".gm" or
			// whose activity name contains "gmail" becomes the explicit target. If none matches,
			// the system lets the user choose.
			List<ResolveInfo> resolveInfo = activity.getPackageManager().queryIntentActivities(i, 0);
			ResolveInfo gmailService = null;
			for (ResolveInfo resInfo : resolveInfo) {
				if (resInfo.activityInfo.packageName.endsWith(".gm") || resInfo.activityInfo.name.toLowerCase().contains("gmail")) {
					gmailService = resInfo;
				}
			}
			if (gmailService != null) i.setClassName(gmailService.activityInfo.packageName, gmailService.activityInfo.name);
			activity.startActivity(i);
		} catch (android.content.ActivityNotFoundException ex) {
			Toast.makeText(activity, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
		}

	}


	public File checkFile(int no) {
		// The page's PDF is copied into the buffer under a readable name, so the shared file
		// carries that name. A null path means the PDF is not downloaded or could not be copied,
		// and the user is told so.
		String bufferizedPath = new PDFFilesBuffer(activity).bufferize(activity.getCatalog(), activity.getCatalog().pages.get(no), activity);
		if (bufferizedPath==null) Toast.makeText(activity, R.string.page_options_pdf_not_downloaded, Toast.LENGTH_SHORT).show();
		return (bufferizedPath==null) ? null : new File(bufferizedPath);
	}


	public void dismiss() {
		if (dialog!=null && dialog.isShowing()) dialog.dismiss();
		// Clearing the field makes any later call do nothing.
		dialog = null;
	}


}
