/*
 * Robolectric tests of the Origami core, each run from a fresh app start against the local
 * backend: the first sync fills three catalogues and shows a two-node root level. Tests then move
 * through the tree by clicking the shown fragment's own views and check the activities that open.
 * Other tests edit the SQLite database directly to exercise column upgrades, retry after missing
 * pages, and the removal of stale data during a sync. The `controller` field is kept so a test can
 * send the running activity a new intent.
 */
package it.weltalor.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import info.done.origami.IndexActivity;
import info.done.origami.OrigamiInitializer;
import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.XMLPagesParser;
import info.done.origami.ui.tree.TreeNodeFragment;
import info.done.origami.ui.tree.TreeNodeFragmentGrid;
import info.done.origami.ui.tree.TreeNodeFragmentList;

import it.weltalor.backend.Backend;

import org.apache.commons.lang3.StringUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URL;
import java.util.ArrayList;

/** Origami core jobs, each from the app's start: first start and sync, the home tree, the index. */
@RunWith(RobolectricTestRunner.class)
public class OrigamiCoreTest {

	/**
	 * Kept after `start` so a test can send the running activity new intents.
	 */
	private ActivityController<MainActivity> controller;

	/** Starts the app as a new user and waits for the first sync to bring every catalogue's pages. */
	private MainActivity start() throws Exception {
		Await.backend();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity a = controller.get();
		final OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(a);
		// Expected page counts once the first sync is complete: 3 for `primavera`, 2 for `estate`
		// and 3 for `arredo`.
		Await.until(() -> db.getPagesCount("primavera") == 3 && db.getPagesCount("estate") == 2 && db.getPagesCount("arredo") == 3);
		// The root level must show its two nodes, and no ProgressDialog may still be showing,
		// before a test starts tapping.
		Await.until(() -> shown(a) != null && shown(a).getTreeNodes().size() == 2
				&& !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
		return a;
	}

	private static TreeNodeFragment shown(MainActivity a) {
		// The fragment in `tree_node_container` is the tree level currently shown.
		return (TreeNodeFragment) a.getSupportFragmentManager().findFragmentById(R.id.tree_node_container);
	}

	/** Taps the folder or catalogue named so in the shown level, through its view. */
	private static void tap(MainActivity a, String name) throws Exception {
		TreeNodeFragment f = shown(a);
		int i = 0;
		while (!f.getTreeNodes().get(i).getName().equals(name)) i++;
		// A grid is clicked by adapter position with no view. A list's items are built later, so
		// the test first waits until the item at that position exists.
		if (f instanceof TreeNodeFragmentGrid) {
			((TreeNodeFragmentGrid) f).getGridView().performItemClick(null, i, i);
		} else {
			final int position = i;
			Await.until(() -> ((TreeNodeFragmentList) f).getHomeScrollView().getItemsCount() > position);
			((TreeNodeFragmentList) f).getHomeScrollView().getItem(i).performClick();
		}
		// Idling lets the click's fragment change or started activity take effect before the
		// caller asserts.
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	@Test
	public void firstStartCopiesTheDatabaseAndSyncsTheTree() throws Exception {
		MainActivity a = start();
		// The first start creates the database as `origami.db` in the app's private files.
		assertTrue(a.getFileStreamPath("origami.db").exists());
		assertTrue(shown(a) instanceof TreeNodeFragmentList);
		assertEquals("Riviste", shown(a).getTreeNodes().get(0).getName());
		assertEquals("Cataloghi", shown(a).getTreeNodes().get(1).getName());
		final File image = new File(OrigamiInitializer.getStoragePath(a), "tree_nodes/riviste.jpg");
		Await.until(() -> image.length() > 0);
		Bitmap shown = ((BitmapDrawable) ((ImageView) ((TreeNodeFragmentList) shown(a)).getHomeScrollView().getItem(0).findViewById(R.id.bitmap)).getDrawable()).getBitmap();
		a.refreshCatalogsList();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Refreshing the catalogue list recycles the bitmap that the first row was showing before.
		assertTrue(shown.isRecycled());
	}

	@Test
	public void anUpdatedDatabaseGetsEveryMissingColumn() throws Exception {
		MainActivity a = start();
		OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(a);
		db.openDB();
		db.getDB().execSQL("ALTER TABLE HandBook DROP COLUMN tag");
		db.closeDB();
		// Clearing this flag makes `initializeDB` run the upgrade step again on a database that is
		// missing its `tag` column.
		a.getOrigamiSharedPreferences().edit().putBoolean("UPDATE_DB_2_1d", false).commit();
		OrigamiInitializer.initializeDB(a, false);
		db.openDB();
		// Selecting the column only succeeds if the upgrade added `tag` back.
		db.getDB().rawQuery("SELECT tag FROM HandBook", null).close();
		db.closeDB();
	}

	@Test
	public void foldersOpenGoBackAndBackToRoot() throws Exception {
		MainActivity a = start();
		tap(a, "Riviste");
		assertTrue(shown(a) instanceof TreeNodeFragmentGrid);
		Await.until(() -> shown(a).getTreeNodes().size() == 2);
		assertEquals("Rivista Primavera", shown(a).getTreeNodes().get(0).getName());
		a.onBackPressed();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(shown(a) instanceof TreeNodeFragmentList);
		assertEquals(2, shown(a).getTreeNodes().size());

		tap(a, "Cataloghi");
		Await.until(() -> shown(a).getTreeNodes().size() == 1);
		assertEquals("Catalogo Arredo", shown(a).getTreeNodes().get(0).getName());
		// A new intent with `goto_root` returns to the root level from inside the `Cataloghi`
		// folder and leaves the blank background hidden.
		controller.newIntent(new Intent(a, MainActivity.class).putExtra("goto_root", true));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("Riviste", shown(a).getTreeNodes().get(0).getName());
		assertEquals(View.GONE, a.findViewById(R.id.background_blank).getVisibility());
	}

	/**
	 * The `xlarge-land` qualifier runs this test on a large landscape screen. There, `Estate`
	 * opens the reader directly while `Primavera` opens its index.
	 */
	@Test
	@Config(qualifiers = "xlarge-land")
	public void catalogueOpensItsIndexOrTheReader() throws Exception {
		MainActivity a = start();
		tap(a, "Riviste");
		Await.until(() -> shown(a).getTreeNodes().size() == 2);
		tap(a, "Rivista Estate");
		Intent reader = shadowOf(a).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), reader.getComponent().getClassName());
		assertEquals("estate", reader.getStringExtra("cguid"));

		tap(a, "Rivista Primavera");
		Intent index = shadowOf(a).getNextStartedActivity();
		assertEquals(IndexActivity.class.getName(), index.getComponent().getClassName());
		IndexActivity ia = Robolectric.buildActivity(IndexActivity.class, index).setup().get();
		View openCatalog = ia.findViewById(R.id.open_catalog);
		// A press followed by a cancel must return the button's background to transparent.
		openCatalog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		openCatalog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 1, 1, 0));
		assertEquals(Color.TRANSPARENT, ((ColorDrawable) openCatalog.getBackground()).getColor());
		ListView list = (ListView) ia.findViewById(R.id.index_list);
		// The index lists four entries. Clicking the fourth, `Offerte`, opens page `primavera-3`
		// in the reader and finishes the index.
		assertEquals(4, list.getAdapter().getCount());
		assertEquals("Offerte", list.getAdapter().getItem(3));
		list.performItemClick(null, 3, 3);
		Intent page = shadowOf(ia).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("primavera-3", page.getStringExtra("pguid"));
		assertTrue(ia.isFinishing());
	}

	@Test
	public void catalogueWithoutPagesOffersARetryThatSyncsThem() throws Exception {
		MainActivity a = start();
		OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(a);
		db.openDB();
		// With the `arredo` pages removed, tapping the catalogue shows the `pages_error` dialog
		// and starts nothing. Its positive button syncs the three pages again.
		db.getDB().execSQL("DELETE FROM Page WHERE handBook = ?", new Object[] { "arredo" });
		db.closeDB();
		tap(a, "Cataloghi");
		Await.until(() -> shown(a).getTreeNodes().size() == 1);
		tap(a, "Catalogo Arredo");
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(a.getString(R.string.pages_error), shadowOf(dialog).getMessage().toString());
		assertEquals(null, shadowOf(a).getNextStartedActivity());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Await.until(() -> db.getPagesCount("arredo") == 3);
	}

	@Test
	public void pageDetailsKeepTheCharactersThatAReadCuts() throws Exception {
		MainActivity a = start();
		// "città più bella € " has 18 characters and 22 UTF-8 bytes. Repeated 600 times, it gives
		// 10800 characters and 13200 bytes of multi-byte text inside one element.
		final String tags = StringUtils.repeat("citt\u00e0 pi\u00f9 bella \u20ac ", 600);
		// This route serves a single page whose `tags` element holds the long text as XML.
		Await.backend().route("/test/pages", (ex, query, body) -> Backend.sendText(ex, "text/xml", "<response><pg id_page=\"arredo-1\" id_cat=\"arredo\" verp=\"1\" verd=\"1\" private=\"0\" num=\"1\" num_text=\"1\" title=\"Soggiorno\" link=\"\" can_open=\"1\" can_send=\"1\"><tags>" + tags + "</tags></pg></response>"));
		// An empty list is passed, and the parse must report success before the stored tags are
		// compared with the served text.
		assertTrue(new XMLPagesParser(OrigamiInitializer.getStoragePath(a), new URL(new URL(a.getString(R.string.dominio_web)), "/test/pages")).ReadPageServer(new ArrayList<String>()));
		assertEquals(tags, new OrigamiDatabaseUtils(a).getPage("arredo-1").getTags());
	}

	@Test
	public void syncWithTheBackendStoppedShowsTheConnectionError() throws Exception {
		MainActivity a = start();
		Backend.stop();
		try {
			a.updateData(true);
			Await.until(() -> ShadowDialog.getLatestDialog().isShowing() && a.getString(R.string.connection_error_message)
					.equals(String.valueOf(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage())));
			assertFalse(a.isFinishing());
			// A failed sync leaves the stored pages as they were.
			assertEquals(3, new OrigamiDatabaseUtils(a).getPagesCount("arredo"));
		} finally {
			// Starting the backend again in `finally` restores it even when an assert fails.
			Await.backend();
		}
	}

	@Test
	public void aSyncQueuedWhileOfflineLetsTheProgressGo() throws Exception {
		MainActivity a = start();
		// Two syncs are requested, then the network is removed. The progress dialog must still be
		// dismissed.
		a.updateData(true);
		a.updateData(true);
		shadowOf((ConnectivityManager) a.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
	}

	@Test
	public void syncFetchesOutdatedPagesAgainAndDropsWhatTheFeedNoLongerHolds() throws Exception {
		MainActivity a = start();
		final OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(a);
		db.openDB();
		// A `versionData` of 0 marks `arredo-1` as out of date, and the changed title shows
		// whether the sync fetches it again.
		db.getDB().execSQL("UPDATE Page SET versionData = 0, title = 'old' WHERE id = 'arredo-1'");
		// The catalogue `gone`, with its tree node, page and action, is not in the backend's feed,
		// so the sync must drop all of them.
		db.getDB().execSQL("INSERT INTO HandBook (coverPathID, id, title, version) VALUES ('', 'gone', 'Gone', 1)");
		db.getDB().execSQL("INSERT INTO TreeNode (id_node, name, id_cat, in_f) VALUES ('n-gone', 'Gone', 'gone', '')");
		db.getDB().execSQL("INSERT INTO Page (id, handBook) VALUES ('gone-1', 'gone')");
		db.getDB().execSQL("INSERT INTO Action (page, args, command) VALUES ('gone-1', '{}', 'CR')");
		db.closeDB();
		a.updateData(true);
		Await.until(() -> db.getPage("arredo-1") != null && "Soggiorno".equals(db.getPage("arredo-1").getTitle())); // away while it is fetched again
		// Removing `gone` also takes its tree node out of the root, which returns the root to two
		// nodes.
		Await.until(() -> db.getCatalog("gone") == null && db.getTreeNodesInRoot().size() == 2);
		db.openDB();
		assertEquals(0, DatabaseUtils.queryNumEntries(db.getDB(), "Action", "page = 'gone-1'"));
		db.closeDB();
	}
}
