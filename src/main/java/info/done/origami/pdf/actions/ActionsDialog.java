/*
 * Lets the user choose among several actions and hands the choice to ActionsPerformer. A single
 * action is performed at once, with no dialog. With more than one, each row shows the command
 * icon, label and error marker. For an action whose guid argument names a stored page, the row
 * also shows that page's title, prefixed with the catalog name when it is another catalog. The
 * dialog title is the actions' shared group title or a default.
 */
package info.done.origami.pdf.actions;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import info.done.origami.pdf.PDFActivity;
import info.done.origami.pdf.PagesListDialog;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;

import it.weltalor.app.R;

import java.util.List;

public class ActionsDialog {
	public final static String TAG = "ACTIONS_DIALOG";
	public static final boolean LOG = false;
	private PDFActivity activity;
	private List<Action> actions;
	private AlertDialog dialog;
	
	public ActionsDialog(List<Action> actions, PDFActivity context) {
		this.actions = actions;
		activity = context;
	}
	
	public ActionsDialog show(){
		// Nothing to choose from, so no dialog is shown.
		if(actions.size()==0) return this;
		
		if(actions.size()==1) {
			/* se è una sola azione popup non serve: eseguo */
			new ActionsPerformer(actions.get(0), activity).perform();
			return this;
		}
		
		String title = getTitle();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(activity);
		builder.setCancelable(true);
		if(title!=null) builder.setTitle(title);
		
		final LayoutInflater inflater = (LayoutInflater) activity.getSystemService(activity.LAYOUT_INFLATER_SERVICE);
		
		// Rows use item_action_dialog. Tapping row which performs actions.get(which), and the
		// AlertDialog closes once a list item is picked.
		builder.setAdapter(new ArrayAdapter<Action>(activity, R.layout.item_action_dialog, R.id.action_title, actions) {
				public View getView(int position, View convertView, ViewGroup parent) {
					View v;
					
					Action action = getItem(position);
					
					String title = action.getLabel(activity);
					String description = action.getDescription(activity);
				
					String lpPageTitle = null;
					String lpCatalogName = null;
					
					// recupero la pagina e il catalogo di destinazione
					String pguid = action.getArg("guid");
					// A database helper is created for every row drawn, to look up the target page
					// and its catalog. Actions without a matching guid leave both null.
					OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(activity);
					CatalogPage page = db.getPage(pguid);
					Catalog catalog = null;
					if (page != null)
						catalog = db.getCatalog(page.getID_catalogo()); // se ho la pagina devo avere anche il catalogo di avere
					
					// Example: a link to another catalog reads "CatalogName: page title", a link
					// within the open catalog reads just the page title, and an action with no
					// stored page shows its own description.
					if(page!=null && catalog!=null){
						lpPageTitle = page.getTitleOrPageNumber(activity.getString(R.string.page_no));
						if(!catalog.getIdCat().equals(activity.getCatalog().getIdCat())) // il nome del catalogo si mostra solo se diverso da quello corrente
							lpCatalogName = catalog.getName();
					}
					
					if (convertView == null) {
						v = inflater.inflate(R.layout.item_action_dialog, null);
					} else {
						v = convertView;
					}
					
					((ImageView) v.findViewById(R.id.action_command_icon)).setImageResource(action.getCommandIconResource());
					((TextView) v.findViewById(R.id.action_title)).setText(title);
					((TextView) v.findViewById(R.id.action_title)).setVisibility(title.length()>0 ? View.VISIBLE : View.GONE);
					((TextView) v.findViewById(R.id.action_description)).setText(
							lpCatalogName!=null ? lpCatalogName + ": " + lpPageTitle : lpPageTitle==null ? action.getDescription(activity) : lpPageTitle);
					((TextView) v.findViewById(R.id.action_description)).setVisibility(description.length()>0 ? View.VISIBLE : View.GONE);
					((ImageView) v.findViewById(R.id.action_alert)).setVisibility(action.isCommandError() ? View.VISIBLE : View.GONE);
					return v;
				}
			}, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new ActionsPerformer(actions.get(which), activity).perform();
				}
			});
	
		dialog = builder.create();
		dialog.show();
		
		PagesListDialog.drawDialogCloseIcon(dialog);
		return this;
	}

	/**
	 * Returns the group title when every action has the same non-empty one: "Menu" and "Menu" give
	 * "Menu". A null, empty or differing title in any action gives the default
	 * actions_popup_title. An empty list leaves ret null, and show() skips setTitle for null.
	 */
	public String getTitle(){
		String ret = null;
		boolean ok = true;
		for(Action a : actions){
			String t = a.getGroupTitle();
			if(t==null) ok = false;
			else if(t.length()==0) ok = false;
			else if(ret!=null && !t.equals(ret)) ok = false;
			else{
				ret = t;
			}
		}
		if(!ok) ret = activity.getString(R.string.actions_popup_title);
		return ret;
	}
	
	public void dismiss(){
		// Clearing dialog makes a second call do nothing. After a single-action show() there is no
		// dialog to close.
		if(dialog!=null && dialog.isShowing()) dialog.dismiss();
		dialog = null;
	}
}
