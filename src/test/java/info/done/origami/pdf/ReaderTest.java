/*
 * Robolectric tests of the catalogue reader and of the screens around it: favourites, page search,
 * the cart and its order form, search, the bulk downloader and the catalogue lists. @Before starts
 * MainActivity and waits until its first sync has stored the catalogue data, with no progress
 * dialog showing. @After stops the backend. Tests mostly reach the reader through open, which
 * clicks the catalogue's tree node and follows the started intent, through IndexActivity when
 * needed, until the page is laid out. After that, tap, pixel and option work on the page currently
 * shown. They use page-relative fractions or string resource ids, so the assertions do not depend
 * on the screen's size.
 */
package info.done.origami.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import info.done.origami.BrowserActivity;
import info.done.origami.CartActivity;
import info.done.origami.CartFormActivity;
import info.done.origami.CatalogsActivity;
import info.done.origami.CatalogsInNodesActivity;
import info.done.origami.DownloaderActivity;
import info.done.origami.FavoriteActivity;
import info.done.origami.IndexActivity;
import info.done.origami.OrigamiInitializer;
import info.done.origami.OrigamiMainActivity;
import info.done.origami.SearchActivity;
import info.done.origami.pdf.pager.PDFPager;
import info.done.origami.pdf.view.PDFView;
import info.done.origami.sdk.OrigamiDatabaseUtils;
import info.done.origami.sdk.managers.CartManager;
import info.done.origami.sdk.model.Action;
import info.done.origami.sdk.model.Catalog;
import info.done.origami.sdk.model.CatalogPage;
import info.done.origami.sdk.model.TreeNode;

import it.weltalor.app.Await;
import it.weltalor.app.MainActivity;
import it.weltalor.app.R;
import it.weltalor.backend.Backend;
import it.weltalor.backend.OrigamiExtras;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The reader and the screens around it, each from the app's start (MainActivity and its first sync). */
@RunWith(RobolectricTestRunner.class)
public class ReaderTest {

	/**
	 * Kept so that a test can pause and resume the home screen itself.
	 */
	ActivityController<MainActivity> app;
	MainActivity home;

	@Before
	public void start() throws Exception {
		Await.backend();
		app = Robolectric.buildActivity(MainActivity.class).setup();
		home = app.get();
		// The sync counts as done when "arredo" has three pages and the newest dialog is not a
		// progress dialog that is still showing. A dismissed progress dialog, or a dialog of
		// another type, lets the wait end.
		Await.until(() -> new OrigamiDatabaseUtils(home).getPagesCount("arredo") == 3 && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog && ShadowDialog.getLatestDialog().isShowing()));
	}

	@After
	public void stop() {
		Backend.stop(); // this sandbox's copy: a test in another sandbox (graphics mode) starts its own
	}

	/** Taps the catalogue's node on the home screen, as the tree does; through its index when it has one. */
	static PDFActivity open(MainActivity home, String cguid) throws Exception {
		// Every node whose catalogue id matches is clicked. The first intent queued is then used.
		for (TreeNode n : new OrigamiDatabaseUtils(home).getTreeNodes()) {
			if (cguid.equals(n.getId_cat())) {
				home.onTreeNodeClick(n);
			}
		}
		Intent intent = shadowOf(home).getNextStartedActivity();
		// A catalogue with an index opens IndexActivity first, and its open_catalog button gives
		// the reader's intent.
		if (intent.getComponent().getClassName().equals(IndexActivity.class.getName())) {
			IndexActivity index = Robolectric.buildActivity(IndexActivity.class, intent).setup().get();
			index.findViewById(R.id.open_catalog).performClick();
			intent = shadowOf(index).getNextStartedActivity();
		}
		final PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, intent).setup().get();
		// The reader is returned only once a page view exists and its page rectangle has a width,
		// because tap and pixel measure from that rectangle.
		Await.until(() -> view(reader) != null && view(reader).getPagePositionRect().width() > 0);
		return reader;
	}

	static void goTo(final PDFActivity reader, int page) throws Exception {
		reader.goToPage(page);
		// Changing page can replace the page view, so this waits again for one that is laid out.
		Await.until(() -> view(reader) != null && view(reader).getPagePositionRect().width() > 0);
	}

	/**
	 * The pager's current page view. It is null until the pager has made one.
	 */
	static PDFView view(PDFActivity reader) {
		return ((PDFPager) reader.findViewById(R.id.pager)).getCurrentPDFView();
	}

	/** Taps the shown page once or twice at a point given as fractions of the page. */
	static void tap(PDFActivity reader, float fx, float fy, int taps) {
		// Fractions are mapped onto the page rectangle. For example, with left 0 and width 1000,
		// fx 0.9 gives x 900.
		PDFView v = view(reader);
		RectF p = v.getPagePositionRect();
		float x = p.left + fx * p.width(), y = p.top + fy * p.height();
		long t = SystemClock.uptimeMillis();
		// Each tap lasts 30 ms and taps start 100 ms apart, so two taps fall inside the platform's
		// double-tap window and are seen as a double tap.
		for (int i = 0; i < taps; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i, MotionEvent.ACTION_DOWN, x, y, 0));
			v.dispatchTouchEvent(MotionEvent.obtain(t + 100 * i, t + 100 * i + 30, MotionEvent.ACTION_UP, x, y, 0));
		}
		// The 400 ms idle goes past the double-tap window, so a single tap is confirmed and
		// handled before the caller asserts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
	}

	/** The colour of a point of the shown page, fractions of the page, in a screenshot of the reader. */
	static int pixel(PDFActivity reader, float fx, float fy) {
		// The whole window is drawn into a bitmap. The pixel is then the page point shifted by the
		// page view's location in the window. Real colours need native graphics mode, which the
		// one test that uses this enables.
		View root = reader.getWindow().getDecorView();
		Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(shot));
		PDFView v = view(reader);
		RectF p = v.getPagePositionRect();
		int[] at = new int[2];
		v.getLocationInWindow(at);
		return shot.getPixel(at[0] + (int) (p.left + fx * p.width()), at[1] + (int) (p.top + fy * p.height()));
	}

	static String text(Dialog dialog) {
		// The message view of a platform alert dialog.
		return ((TextView) dialog.findViewById(android.R.id.message)).getText().toString();
	}

	/** Taps an item of the reader's page options. */
	static void option(PDFActivity reader, int stringId) {
		// Opens the page options and picks the item by its string resource id.
		reader.findViewById(R.id.page_options).performClick();
		clickItem((AlertDialog) ShadowDialog.getLatestDialog(), stringId);
	}

	static void clickItem(AlertDialog dialog, int stringId) {
		ListView list = dialog.getListView();
		for (int i = 0; i < list.getCount(); i++) {
			// Each item is an Object array whose first element is compared with the boxed string
			// id. Every match is clicked, and if nothing matches nothing happens.
			if (((Object[]) list.getItemAtPosition(i))[0].equals(stringId)) {
				shadowOf(dialog).clickOnItem(i);
			}
		}
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void readerShowsPagesSwipesZoomsAndTogglesFullScreen() throws Exception {
		PDFActivity reader = open(home, "estate");
		Await.until(() -> pixel(reader, 0.92f, 0.35f) == 0xFF81C784); // the colour of the page's PDF
		// The same point is sampled again after showing the actions. A different colour means the
		// action's area is drawn highlighted.
		int action = pixel(reader, 0.11f, 0.21f); // a corner of the FB action's shape
		option(reader, R.string.page_options_actions);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
		assertNotEquals(action, pixel(reader, 0.11f, 0.21f)); // highlighted
		assertEquals("Rivista Estate", ((TextView) reader.findViewById(R.id.title)).getText().toString());
		assertEquals("Page 1 of 2", ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString());
		// The rest of the catalogue is fetched into the folder of page 0's PDF. This waits for
		// page 2's PDF and thumbnail, then for the progress bar to go away.
		File dir = new File(reader.getPDFPath(0)).getParentFile();
		Await.until(() -> new File(dir, "estate-2.pdf").exists() && new File(dir, "estate-2.th.jpg").exists());
		Await.until(() -> reader.findViewById(R.id.downloaderProgress).getVisibility() == View.GONE);

		((PDFPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
		assertEquals("Page 2 of 2", ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString());
		Await.until(() -> view(reader) != null && view(reader).getPagePositionRect().width() > 0);

		// The scale that fits the page, recorded so that zooming out can be checked against it
		// exactly.
		float fit = view(reader).getScale();
		// A double tap near a corner zooms to more than 1.9 times the fit. A second double tap
		// goes back to exactly the fit.
		tap(reader, 0.9f, 0.9f, 2);
		Await.until(() -> view(reader).getScale() > fit * 1.9f);
		tap(reader, 0.5f, 0.5f, 2);
		Await.until(() -> view(reader).getScale() == fit);

		// A single tap enters full screen and hides the toolbars. A second tap brings them back.
		tap(reader, 0.9f, 0.9f, 1);
		assertTrue(reader.isFullscreen());
		assertEquals(View.GONE, reader.findViewById(R.id.toolbarTop).getVisibility());
		tap(reader, 0.9f, 0.9f, 1);
		assertEquals(View.VISIBLE, reader.findViewById(R.id.toolbarBottom).getVisibility());

		reader.findViewById(R.id.ImageView_icon_home).performClick();
		// The home icon sends the app back to its root, with goto_root set. Navigating up closes
		// the reader.
		assertTrue(shadowOf(reader).getNextStartedActivity().getBooleanExtra("goto_root", false));
		reader.findViewById(R.id.navigation_up).performClick();
		assertTrue(reader.isFinishing());
	}

	@Test
	public void aResizedViewFitsThePageAgain() throws Exception {
		PDFView v = view(open(home, "estate"));
		// The view is laid out again at half its width. The page must refit to the new width,
		// within one pixel.
		v.layout(0, 0, v.getWidth() / 2, v.getHeight());
		assertEquals(v.getWidth(), v.getPagePositionRect().width(), 1f);
	}

	@Test
	public void aFailedDownloadShowsTheErrorAndARetry() throws Exception {
		// With the backend stopped the download cannot succeed. The reader is opened straight from
		// its cguid extra, then the error dialog and its retry button are awaited.
		Backend.stop();
		final PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, new Intent(home, PDFActivity.class).putExtra("cguid", "estate")).setup().get();
		Await.until(() -> reader.findViewById(R.id.download_retry1) != null);
		assertEquals(reader.getString(R.string.download_error_message), text(ShadowDialog.getLatestDialog()));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void landscapeTabletShowsTwoPagesOnlyWhereTheCatalogueAllows() throws Exception {
		PDFActivity reader = open(home, "primavera");
		((PDFPager) reader.findViewById(R.id.pager)).setCurrentItem(1);
		// On a landscape tablet, pages 2 and 3 of "primavera" share one screen.
		assertEquals("Pages 2-3 of 3", ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString());
		// "arredo" is a landscape catalogue, so it stays on single pages.
		assertFalse(((PDFPager) open(home, "arredo").findViewById(R.id.pager)).isDoublePage()); // a landscape catalogue
	}

	@Test
	public void pagesListSearchOpensTheFoundPage() throws Exception {
		PDFActivity reader = open(home, "estate");
		reader.findViewById(R.id.pages_list).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		ListView list = (ListView) dialog.findViewById(R.id.search_list);
		assertEquals(2, list.getCount());
		EditText search = (EditText) dialog.findViewById(R.id.search_input);
		// The search runs on the editor action, not on each keystroke, so the list shrinks from 2
		// rows to 1 only after the action.
		search.setText("mare");
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals(1, list.getCount());
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		// The reader's page index starts at 0, so index 1 is the page labelled 2.
		assertEquals(1, reader.getCurrentPDFPage());
		assertEquals("Page 2 of 2", ((TextView) reader.findViewById(R.id.pageLabel)).getText().toString());
	}

	@Test
	public void pageOptionsAddAndRemoveFavouritesAndOpenOrSendThePage() throws Exception {
		PDFActivity reader = open(home, "estate");
		option(reader, R.string.page_options_favorites);
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());

		// Home reloads its data before the favourites are opened. The wait lets its dialog close
		// first.
		home.updateData(true);
		Await.until(() -> !ShadowDialog.getLatestDialog().isShowing());
		FavoriteActivity favorites = favorites(home);
		ListView list = (ListView) favorites.findViewById(R.id.favorites_list);
		assertEquals("Copertina estate", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.page_title)).getText().toString());
		option(reader, R.string.page_options_favorites_remove);
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals(View.VISIBLE, favorites(home).findViewById(R.id.favorites_empty).getVisibility());

		// and from the favourites list, on its delete button
		option(reader, R.string.page_options_favorites);
		// A new favourites screen is built each time, so each one reads the current state.
		favorites = favorites(home);
		ListView again = (ListView) favorites.findViewById(R.id.favorites_list);
		again.getAdapter().getView(1, null, again).findViewById(R.id.page_delete).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper runs after the confirmation, so the list has updated before the empty
		// view is checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, favorites.findViewById(R.id.favorites_empty).getVisibility());

		// Opening the page needs its PDF on disk, so this waits for the file. The viewer intent
		// must then point at a file that is not empty.
		Await.until(() -> new File(reader.getPDFPath(0)).exists());
		option(reader, R.string.page_options_open);
		Intent open = shadowOf(reader).getNextStartedActivity();
		assertEquals("application/pdf", open.getType());
		assertTrue(new File(open.getData().getPath()).length() > 0);
		option(reader, R.string.page_options_send);
		assertEquals(Intent.ACTION_SEND, shadowOf(reader).getNextStartedActivity().getAction());
	}

	static FavoriteActivity favorites(MainActivity home) {
		home.findViewById(R.id.button_favorites).performClick();
		return Robolectric.buildActivity(FavoriteActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
	}

	@Test
	public void everyActionCommandRunsFromATapOnItsShape() throws Exception {
		// Each tap hits one action shape on the page. The code after each tap names its command.
		final PDFActivity reader = open(home, "primavera");
		tap(reader, 0.2f, 0.15f, 1); // LK internal
		Intent link = shadowOf(reader).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), link.getComponent().getClassName());
		assertEquals("https://example.com/primavera", link.getStringExtra("url"));
		tap(reader, 0.7f, 0.15f, 1); // LP
		assertEquals(2, reader.getCurrentPDFPage());
		goTo(reader, 2);
		tap(reader, 0.2f, 0.45f, 1); // NT
		assertEquals("Buona lettura dalla redazione.", text(ShadowDialog.getLatestDialog()));
		tap(reader, 0.5f, 0.45f, 1); // EM
		assertEquals("redazione@weltalor.example", shadowOf(reader).getNextStartedActivity().getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

		final PDFActivity estate = open(home, "estate");
		tap(estate, 0.5f, 0.25f, 1); // GP
		assertTrue(shadowOf(estate).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).contains("https://example.com/estate"));
		goTo(estate, 2);
		// The check is that the share comes up in a dialog holding a web view.
		tap(estate, 0.2f, 0.55f, 1); // TW: no Twitter app, the web intent in a dialog
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));
		tap(estate, 0.5f, 0.55f, 1); // LI
		assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.webView));

		final PDFActivity arredo = open(home, "arredo");
		tap(arredo, 0.2f, 0.15f, 1); // WA: no WhatsApp
		assertEquals(arredo.getString(R.string.action_error_no_wa_app), text(ShadowDialog.getLatestDialog()));
		tap(arredo, 0.5f, 0.15f, 1); // CP
		assertEquals("DIV-07", ((ClipboardManager) arredo.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString());
		goTo(arredo, 2);
		tap(arredo, 0.2f, 0.45f, 1); // YT
		assertEquals("https://www.youtube.com/watch?v=weltalor", shadowOf(arredo).getNextStartedActivity().getDataString());
		tap(arredo, 0.5f, 0.45f, 1); // GA: the backend's gallery page
		Intent gallery = shadowOf(arredo).getNextStartedActivity();
		assertEquals(BrowserActivity.class.getName(), gallery.getComponent().getClassName());
		// The gallery link opens in BrowserActivity, which must load exactly the URL it was given.
		WebView web = (WebView) Robolectric.buildActivity(BrowserActivity.class, gallery).setup().get().findViewById(R.id.webView);
		assertEquals(gallery.getStringExtra("url"), shadowOf(web).getLastLoadedUrl());
		goTo(arredo, 3);
		tap(arredo, 0.3f, 0.8f, 1); // CR and NT overlap: the chooser
		AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
		assertEquals(2, chooser.getListView().getCount());
		// The chooser's order is not fixed, so the item is picked by its command: NT, whose note
		// is then shown.
		shadowOf(chooser).clickOnItem(((Action) chooser.getListView().getItemAtPosition(0)).getCommand().equals("NT") ? 0 : 1);
		assertEquals("160 x 200 cm", text(ShadowDialog.getLatestDialog()));
	}

	@Test
	public void cartItemReachesTheOrderMailAndRequiredFieldsAreChecked() throws Exception {
		PDFActivity reader = open(home, "arredo");
		goTo(reader, 3);
		// Tapping the CR shape adds its product code to the cart and confirms it with a toast.
		tap(reader, 0.15f, 0.72f, 1); // CR
		assertEquals("LET-02 added to the cart", ShadowToast.getTextOfLatestToast());
		reader.findViewById(R.id.footerCarrello).performClick();
		CartActivity cart = Robolectric.buildActivity(CartActivity.class, shadowOf(reader).getNextStartedActivity()).setup().get();
		ListView list = (ListView) cart.findViewById(R.id.cart_list);
		assertEquals("LET-02", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cart_code)).getText().toString());
		list.getAdapter().getView(0, null, list).findViewById(R.id.cart_action_qta).performClick();
		AlertDialog quantity = (AlertDialog) ShadowDialog.getLatestDialog();
		((NumberPicker) ((ViewGroup) quantity.findViewById(android.R.id.custom)).getChildAt(0)).setValue(3);
		quantity.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The main looper runs after OK, so the list shows the new quantity.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("3", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.cart_quantity)).getText().toString());
		cart.findViewById(R.id.next).performClick();
		CartFormActivity form = Robolectric.buildActivity(CartFormActivity.class, shadowOf(cart).getNextStartedActivity()).setup().get();
		// Sending with empty fields is refused with a message, and no mail intent is started.
		form.findViewById(R.id.send).performClick();
		assertEquals("Name is required", text(ShadowDialog.getLatestDialog()));
		assertNull(shadowOf(form).getNextStartedActivity());
		((EditText) form.findViewById(R.id.data_name)).setText("Ada");
		((EditText) form.findViewById(R.id.data_tel)).setText("0123");
		((EditText) form.findViewById(R.id.data_email)).setText("ada@example.com");
		form.findViewById(R.id.send).performClick();
		Intent mail = shadowOf(form).getNextStartedActivity();
		assertEquals("ordini@weltalor.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		// The body lists each item as code, description and quantity.
		assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("LET-02: Letto matrimoniale (3x)"));
		cart.findViewById(R.id.remove_all).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, cart.findViewById(R.id.cart_empty).getVisibility());
	}

	@Test
	public void cartKeepsApartCodesThatDifferOnlyByAnUnderscore() throws Exception {
		// Works directly on the cart manager, with no screens.
		CartManager cart = new CartManager(home);
		cart.add("LET-02", "Letto matrimoniale", "arredo", "arredo-3");
		cart.add("LET_02", "Letto singolo", "arredo", "arredo-3");
		// The two codes differ only by '-' and '_', yet they stay two items. Removing one of them
		// leaves the other.
		assertEquals(2, cart.get().size());
		cart.remove("LET_02");
		assertEquals("LET-02", cart.get().get(0).getCode());
	}

	@Test
	public void searchFindsAPageByItsTagsAndOpensIt() throws Exception {
		home.findViewById(R.id.button_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		EditText input = (EditText) search.findViewById(R.id.search_input);
		input.setText("mare");
		// The search matches page tags and runs on the editor action.
		input.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		assertEquals("1 pages found", ((TextView) search.findViewById(R.id.search_found)).getText().toString());
		ListView list = (ListView) search.findViewById(R.id.search_list);
		// Tapping the last row opens its page. The reader must then start at index 1, the page
		// whose pguid is estate-2.
		list.performItemClick(null, list.getCount() - 1, 0);
		Intent open = shadowOf(search).getNextStartedActivity();
		assertEquals("estate-2", open.getStringExtra("pguid"));
		assertEquals(1, Robolectric.buildActivity(PDFActivity.class, open).setup().get().getCurrentPDFPage());
	}

	@Test
	public void bulkDownloaderStartsPausesResumesAndCancels() throws Exception {
		home.findViewById(R.id.button_downloader).performClick();
		final DownloaderActivity downloader = Robolectric.buildActivity(DownloaderActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		// Pausing right after the start stops the queue before it moves on, so a catalogue can
		// still be cancelled.
		downloader.findViewById(R.id.download_start).performClick();
		downloader.findViewById(R.id.download_pause).performClick();
		ListView queue = (ListView) downloader.findViewById(R.id.download_queue);
		// Cancelling row 3 removes it from the queue. Resuming must then download every catalogue
		// except that one.
		assertEquals(5, queue.getCount()); // the header and four catalogues
		Catalog cancelled = (Catalog) queue.getItemAtPosition(3);
		queue.getAdapter().getView(3, null, queue).findViewById(R.id.download_cancel).performClick();
		assertEquals(4, queue.getCount());
		downloader.findViewById(R.id.download_resume).performClick();
		Await.until(() -> downloader.findViewById(R.id.download_queue_empty).getVisibility() == View.VISIBLE);
		OrigamiDatabaseUtils db = new OrigamiDatabaseUtils(home);
		for (Catalog c : db.getCatalogs()) {
			for (CatalogPage p : c.pages) {
				File pdf = new File(OrigamiInitializer.getStoragePath(home) + "/cataloghi/" + c.getIdCat() + "/" + p.getID() + ".pdf");
				// Every page file must exist exactly when its catalogue was not the cancelled one.
				// The message names the file that fails.
				assertEquals(c.getIdCat() + " " + p.getID(), !c.getIdCat().equals(cancelled.getIdCat()), pdf.exists());
			}
		}
	}

	@Test
	public void catalogueListsShowCoversAndOpenTheReader() throws Exception {
		home.findViewById(R.id.button_catalogs_in_nodes).performClick();
		CatalogsInNodesActivity inNodes = Robolectric.buildActivity(CatalogsInNodesActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView list = (ListView) inNodes.findViewById(R.id.catalogs_list);
		// Row 0 is the header of the catalogue folder, and row 1 is a catalogue. Tapping it opens
		// that catalogue by its cguid.
		assertEquals("Cataloghi", title(list, 0, R.id.node_title));
		String name = title(list, 1, R.id.node_title);
		list.performItemClick(null, 1, 1);
		assertEquals(name, new OrigamiDatabaseUtils(home).getCatalog(shadowOf(inNodes).getNextStartedActivity().getStringExtra("cguid")).getName());
		// the catalogue that sits in no folder comes last, under its own header, with its cover
		int last = list.getCount() - 1;
		assertEquals("Other catalogues", title(list, last - 1, R.id.node_title));
		assertEquals("Listino Prezzi", title(list, last, R.id.node_title));
		// The cover loads in the background. The wait lasts until the image is the portrait page
		// and no longer the landscape placeholder.
		Await.until(() -> portrait(list.getAdapter().getView(last, null, list).findViewById(R.id.node_thumb)));
		list.performItemClick(null, last, last);
		PDFActivity reader = Robolectric.buildActivity(PDFActivity.class, shadowOf(inNodes).getNextStartedActivity()).setup().get();
		Await.until(() -> view(reader) != null && view(reader).getPagePositionRect().width() > 0);
		option(reader, R.string.page_options_actions);
		// This catalogue has no actions, so the option only shows a toast.
		assertEquals(reader.getString(R.string.page_options_no_actions), ShadowToast.getTextOfLatestToast());

		home.findViewById(R.id.button_catalogs).performClick();
		CatalogsActivity catalogs = Robolectric.buildActivity(CatalogsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		ListView all = (ListView) catalogs.findViewById(R.id.catalogs_list);
		// In the plain list, the same catalogue is at row 3, already showing its cover.
		assertEquals("Listino Prezzi", title(all, 3, R.id.page_title));
		assertTrue(portrait(all.getAdapter().getView(3, null, all).findViewById(R.id.page_thumb)));
		all.performItemClick(null, 0, 0);
		assertEquals(title(all, 0, R.id.page_title), new OrigamiDatabaseUtils(home).getCatalog(shadowOf(catalogs).getNextStartedActivity().getStringExtra("cguid")).getName());
	}

	static String title(ListView list, int row, int id) {
		return ((TextView) list.getAdapter().getView(row, null, list).findViewById(id)).getText().toString();
	}

	/** A cover shows a portrait page; the placeholder is landscape. */
	static boolean portrait(View image) {
		Drawable d = ((ImageView) image).getDrawable();
		return d.getIntrinsicHeight() > d.getIntrinsicWidth();
	}

	/** The stats the backend has received, one a line (from any run). */
	static List<String> received() throws Exception {
		// If the file is missing, the list is empty, so a first run counts from 0.
		return OrigamiExtras.STATS_FILE.exists() ? Files.readAllLines(OrigamiExtras.STATS_FILE.toPath()) : new ArrayList<String>();
	}

	@Test
	public void zoomAndSearchStatsReachTheBackendOnResume() throws Exception {
		PDFActivity reader = open(home, "estate");
		tap(reader, 0.9f, 0.9f, 2);
		// A double tap records a zoom stat for the page in the stored "stats" string. The wait
		// lets it be written before the search adds its own.
		Await.until(() -> OrigamiMainActivity.getOrigamiSharedPreferences(home).getString("stats", "").contains("p:estate-1"));
		home.findViewById(R.id.button_search).performClick();
		SearchActivity search = Robolectric.buildActivity(SearchActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
		((EditText) search.findViewById(R.id.search_input)).setText("sole & mare");
		((EditText) search.findViewById(R.id.search_input)).onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		// Lines from earlier runs are counted first, so only lines that arrive after the resume
		// are checked.
		int before = received().size();
		// Pausing and resuming the home screen is what sends the stored stats to the backend.
		app.pause().resume();
		Await.until(() -> received().size() > before);
		String received = received().subList(before, received().size()).toString();
		// The search stat and the zoom stat must both be among the new lines, each with its fields
		// separated by '§'.
		assertTrue(received.contains("b:ALL\u00a7t:sole & mare"));
		assertTrue(received.contains("p:estate-1\u00a7x:"));
	}
}
