/*
 * Serves as the app's home screen, showing catalogs as a navigable folder tree, opening catalogs
 * or single pages, and launching the other sections. onCreate opens the fanta11 DataSource, builds
 * the TreeNodeFragmentManager (restoring its node stack after recreation) and wires the buttons. A
 * page guid that arrives in an intent goes through gotoPage. If the page is missing locally,
 * gotoPage stores the guid in updateOpenPguid, shows updateProgressDialog and starts a
 * CatalogAsyncTask, and onUpdateDataCompleted later opens the page and clears both fields.
 * DataSource is closed in onDestroy.
 */
package it.weltalor.app;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import info.done.fanta11.ElencoSquadreFanta11Activity;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.update_giocatori;
import info.done.origami.CatalogsActivity;
import info.done.origami.CatalogsInNodesActivity;
import info.done.origami.DownloaderActivity;
import info.done.origami.FavoriteActivity;
import info.done.origami.IndexActivity;
import info.done.origami.OrigamiInitializer;
import info.done.origami.OrigamiMainActivity;
import info.done.origami.SearchActivity;
import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.CatalogAsyncTask;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.sdk.model.Index;
import info.done.origami.sdk.model.TreeNode;
import info.done.origami.ui.ActivityOrientationUtils;
import info.done.origami.ui.tree.TreeNodeFragmentListener;
import info.done.origami.ui.tree.TreeNodeFragmentManager;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Stack;
import java.util.Timer;

/**
 * Tree fragments report taps through TreeNodeFragmentListener to onTreeNodeClick; NewApi lint is
 * suppressed because the themed ProgressDialog constructor is used only behind an SDK_INT check.
 */
@SuppressLint("NewApi")
public class MainActivity extends OrigamiMainActivity implements TreeNodeFragmentListener {

	public static final boolean LOG = BuildConfig.DEBUG;
	private TreeNodeFragmentManager treeNodeFragmentManager;
	private OrigamiDatabaseUtils db;
	private boolean isPhone = true;
	/**
	 * Non-null only while a refresh started by gotoPage is running; onUpdateDataCompleted
	 * dismisses it and sets it back to null.
	 */
	private ProgressDialog updateProgressDialog = null;
	/**
	 * Guid of the page to open once that refresh ends; onUpdateDataCompleted consumes it and
	 * resets it to null.
	 */
	private String updateOpenPguid = null;
	private Timer rotateBackground;
	private DataSource datasource   ;
	private SharedPreferences SharedP;
	public TextView etichetta;
	private SharedPreferences SPOrigami;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When the superclass reports it is closing, no setup runs and every field keeps its
		// default; onDestroy checks datasource for null on that path.
		if (!isClosing()) 
		{  		      
			
			// Stays open for the activity's lifetime because update_giocatori, started from the
			// filter image, receives it; it is closed in onDestroy.
			datasource = new DataSource(this.getApplicationContext());
			datasource.open();
			
			SharedP = getSharedPreferences("SHARED_PREFERENCES_FANTA11", MODE_PRIVATE);
			
			isPhone = OrigamiInitializer.isPhone(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			// Phone and tablet layouts differ, and only phones are locked to portrait.
			setContentView(isPhone ? R.layout.activity_main_phone_frama : R.layout.activity_main_tablet_frama);
			
			if (isPhone) {
				ActivityOrientationUtils.forceActivityOrientationPortrait(this);
			}

				etichetta = (TextView) findViewById(R.id.etichetta_nome_rivista);
				
				SPOrigami = getSharedPreferences(getApplicationContext().getString(R.string.bundle_origami), MODE_PRIVATE);
				
				Display display = getWindowManager().getDefaultDisplay();
				int width = display.getWidth();  // deprecated
				int height = display.getHeight();  // deprecated
				float px_letter = isPhone ? (float) height * 0.5f : (float) width * 0.4f;
				
				db = new OrigamiDatabaseUtils(this);
				
				// Reads back the stack written by onSaveInstanceState under the same key, so the
				// tree reopens at the folder the user was in; without saved state the manager
				// starts at the root.
				if (savedInstanceState != null && savedInstanceState.containsKey("tree_nodes_stack")) {
					@SuppressWarnings("unchecked")
					Stack<TreeNode> stack = new Stack<TreeNode>();
					stack.addAll((Collection<? extends TreeNode>) savedInstanceState.get("tree_nodes_stack")); // sconsigliato un po' ma funziona
					
					treeNodeFragmentManager = new TreeNodeFragmentManager(this, stack);
				}
				else {
					treeNodeFragmentManager = new TreeNodeFragmentManager(this);
				}
			
				// Has to run after treeNodeFragmentManager is assigned, since refreshCatalogsList
				// dereferences it.
				refreshCatalogsList(); // first data load
				
				// controllo se c'è una nuova versione del db
				 findViewById(R.id.imageView_selected_squadra_filtro).setOnClickListener(new View.OnClickListener() {
					 
					@Override
					public void onClick(View v)
					{
						update_giocatori upd = new update_giocatori(datasource,SharedP,MainActivity.this);
						upd.start();
						
					}
				});
				 setOnClickListenerForActivity(R.id.button_favorites, FavoriteActivity.class);
				 setOnClickListenerForActivity(R.id.button_search, SearchActivity.class);
				 setOnClickListenerForActivity(R.id.button_downloader, DownloaderActivity.class);
				 setOnClickListenerForActivity(R.id.button_catalogs, CatalogsActivity.class);
				 setOnClickListenerForActivity(R.id.button_catalogs_in_nodes, CatalogsInNodesActivity.class);
				 updateData();
				 
				 ElencoSquadreFanta11Activity.pnStoreAndCheckRegistrationID(this);
				
				 // A launch intent carrying a page guid goes straight to that page, just as
				 // onNewIntent handles one for the running activity.
				 if (getIntent().hasExtra("goto_page_guid")) {
						String pguid = getIntent().getStringExtra("goto_page_guid");
						gotoPage(pguid);
					}
		}	
	
	}
	
	public void gotoPage(String pguid) {
		OrigamiDatabaseUtils d = new OrigamiDatabaseUtils(this);
		CatalogPage p = d.getPage(pguid);
		
		// A null page means local data lacks this guid, so data is refreshed first and the guid is
		// kept for onUpdateDataCompleted.
		if (p == null) {
			Log.w(LOG ? "ORIGAMI-ACTIVITY" : "", "PN will refresh data...");
			try {
				updateOpenPguid = pguid;
				URL catalogsURL = OrigamiInitializer.getURLCatalogs(this);
				URL pagesURL = OrigamiInitializer.getURLPages(this);
				
				// The dialog is created only if none exists, so a second call during the same
				// refresh does not stack dialogs; it is not cancellable, so it stays until
				// onUpdateDataCompleted.
				if (updateProgressDialog == null) {
					updateProgressDialog = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? new ProgressDialog(this, ProgressDialog.THEME_HOLO_DARK) : new ProgressDialog(this);
					updateProgressDialog.setMessage(getString(R.string.updating_data));
					updateProgressDialog.setIndeterminate(true);
					updateProgressDialog.setCancelable(false);
					updateProgressDialog.show();
				}
				
				CatalogAsyncTask catalogAsyncTask = new CatalogAsyncTask(this, this, OrigamiInitializer.getStoragePath(this), pagesURL);
				catalogAsyncTask.execute(catalogsURL);
	        } catch (MalformedURLException e) {
	        	
	        }
		}
		else {
			// The page exists locally, so PDFActivity opens with its catalog and page guids and
			// this activity finishes.
			final Intent i = new Intent(this, PDFActivity.class);
			i.putExtra("cguid", p.getID_catalogo());
			i.putExtra("pguid", p.getID());
			startActivity(i);
			finish();
		}
	}
	
	@Override
	public void refreshCatalogsList() {
		if (LOG) Log.i("ORIGAMI-ACTIVITY", "Refreshing catalog list...");
		treeNodeFragmentManager.refresh();
	}

	@Override
	public void onTreeNodeClick(final TreeNode treeNode) {
		// Folder nodes are pushed one level deeper; catalog nodes open the catalog.
		if (treeNode.isCartella()) {
			treeNodeFragmentManager.push(treeNode);
		}
		else if (treeNode.isCatalogo()) {
	        
	        // A catalog with zero stored pages cannot be shown, so the dialog offers a retry that
	        // calls updateData(true); cancel only closes it.
	        if (db.getPagesCount(treeNode.getId_cat()) == 0) {
	        	AlertDialog.Builder builder = new AlertDialog.Builder(this);
				builder.setTitle(R.string.ops_error);
				builder.setMessage(R.string.pages_error);
				builder.setCancelable(false);
				builder.setPositiveButton(R.string.retry, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						updateData(true);
					}
				});
				builder.setNegativeButton(android.R.string.cancel, null);
				builder.create().show();
	        }
	        else {
	        	ArrayList<Index> index = db.getIndex(treeNode.getId_cat());						
	        	// For example, an empty index list opens PDFActivity directly, while one or more
	        	// index entries open IndexActivity first.
	        	Class<?> c = index.isEmpty() ? PDFActivity.class : IndexActivity.class;
				
	        	final Intent i = new Intent(this,c);
	        	i.putExtra("cguid", treeNode.getId_cat());
	        	startActivity(i);
	        }
			
		}
	}

	@Override
	public void refreshUnreadPushNotificationsCount(int count) {
		// inutilizzato nella presente app
	}

	
	/**
	 * The view is dereferenced without a check, so each resId passed here must exist in both the
	 * phone and the tablet layout.
	 */
	private void setOnClickListenerForActivity(int resId, final Class<?> cls) {
		final View v = findViewById(resId);
		v.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(MainActivity.this, cls));
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// Back moves up one tree level at a time and uses the default behaviour only at the root.
		if (!treeNodeFragmentManager.isOnRoot()) {
			treeNodeFragmentManager.pop();
			if (treeNodeFragmentManager.isOnRoot()) {
			}
		}
		else {
			super.onBackPressed();
		}
	}
	
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Written under the key onCreate reads, so the navigation stack survives recreation.
		outState.putSerializable("tree_nodes_stack", treeNodeFragmentManager.getNodeStack()); 
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		
		// goto_root resets navigation to the root and hides the background_blank view.
		if (intent.getBooleanExtra("goto_root", false)) {
			treeNodeFragmentManager.gotoRoot();
			
			findViewById(R.id.background_blank).setVisibility(View.GONE);
		}
		
		if (intent.hasExtra("goto_page_guid")) {
			gotoPage(intent.getStringExtra("goto_page_guid"));
		}
		
	}

	@Override
	public void onUpdateDataCompleted() {
		super.onUpdateDataCompleted();
		
		if (updateProgressDialog != null) { 
			updateProgressDialog.dismiss(); 
			updateProgressDialog = null; 
		}

		// Runs only for a refresh started by gotoPage; the page is looked up again in freshly
		// loaded data, and the guid is cleared in both branches so a later refresh does not reopen
		// it.
		if (updateOpenPguid != null) {
			OrigamiDatabaseUtils d = new OrigamiDatabaseUtils(this);
			CatalogPage p = d.getPage(updateOpenPguid);
			
			if (p != null) {
				final Intent i = new Intent(this, PDFActivity.class);
				i.putExtra("cguid", p.getID_catalogo());
				i.putExtra("pguid", p.getID());
				startActivity(i);
				finish();
			}
			else {
				Log.w(LOG ? "ORIGAMI-ACTIVITY" : "", "PN refreshed data, but target page is not available");
				Toast.makeText(this, R.string.pns_page_not_exists, Toast.LENGTH_LONG).show();	
			}
			
			updateOpenPguid = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		if (rotateBackground != null) {
			rotateBackground.cancel();
			rotateBackground.purge();
			rotateBackground = null;
		}
		// Dismissing here keeps a refresh dialog from outliving the activity's window.
		if (updateProgressDialog != null)
			updateProgressDialog.dismiss();
		if (datasource != null)
			datasource.close();
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
		
	}


}
