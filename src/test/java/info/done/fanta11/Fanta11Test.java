/*
 * Robolectric tests that drive the player list, its filters and sort, the player detail, the news,
 * sign-up and login, and the tablet grid, waiting with Await.until for results that arrive
 * asynchronously. Most tests start from sync(), which taps through the home screen and builds the
 * player list from the intent it starts. The tests read the same SharedPreferences file the app
 * writes, to check what it stored. The expected counts and names are those of the data the backend
 * returns.
 */
package info.done.fanta11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.db.DataSource;
import info.done.origami.pdf.PDFActivity;

import it.weltalor.app.Await;
import it.weltalor.app.MainActivity;
import it.weltalor.app.R;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

@RunWith(RobolectricTestRunner.class)
public class Fanta11Test {

	/**
	 * Same file name as the one the teams screen opens, so values the app stores there, such as
	 * timestamp and user_id, can be asserted.
	 */
	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Await.backend();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_FANTA11", Context.MODE_PRIVATE);
		// commit writes synchronously, so both tutorial flags are already false when the first
		// activity reads them.
		prefs.edit().putBoolean("tutorial_phone_1", false).putBoolean("tutorial_tablet_3", false).commit();
	}

	/** From the home screen, the player sync; returns the player list it opens. */
	private ElencoGiocatoriActivity sync() throws Exception {
		// setup() takes the activity through create, start and resume, so its views exist and
		// accept clicks.
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.imageView_selected_squadra_filtro).performClick();
		// Finishing is awaited rather than asserted at once, and only then is the started intent
		// read.
		Await.until(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ElencoGiocatoriActivity.class.getName(), next.getComponent().getClassName());
		// Building from the recorded intent gives the list the same extras the home screen put in
		// it.
		return Robolectric.buildActivity(ElencoGiocatoriActivity.class, next).setup().get();
	}

	/** A fanta11 team (fonte: pagella 1), as the teams screen stores one. */
	private static DataSource insertTeam(Activity a, int id) {
		// The team goes in through a DataSource of its own, opened on the given activity and
		// returned still open.
		DataSource ds = new DataSource(a);
		ds.open();
		squadra_fanta11 s = new squadra_fanta11();
		s.setId(id);
		s.setNome("Mia");
		s.setFonte(1);
		ds.insertSquadraFanta11(s);
		return ds;
	}

	/** Taps the row of the player in the synced list; gives the detail that it opens. */
	private static DettagliGiocatoreActivity detail(ElencoGiocatoriActivity list, int id) {
		// Rows are matched by player id rather than position; the click goes to the wrapped inner
		// ListView, since item clicks are performed on that list.
		StickyListHeadersListView lv = list.findViewById(R.id.listView_giocatori);
		for (int p = 0; p < lv.getCount(); p++) {
			if (((giocatore) lv.getItemAtPosition(p)).getId() == id) shadowOf(lv.getWrappedList()).performItemClick(p);
		}
		return Robolectric.buildActivity(DettagliGiocatoreActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
	}

	/**
	 * Counts the rows the list adapter currently exposes, so it reflects any active filter.
	 */
	private static int count(Activity a) {
		return ((StickyListHeadersListView) a.findViewById(R.id.listView_giocatori)).getCount();
	}

	@Test
	public void syncFillsThePlayerList() throws Exception {
		ElencoGiocatoriActivity list = sync();
		// A first sync yields 24 players and stores the server's timestamp as given.
		assertEquals(24, count(list));
		assertEquals(1767830400L, prefs.getLong("timestamp", 0));
		// opened with no extras at all, the list is the plain one
		assertEquals(24, count(Robolectric.buildActivity(ElencoGiocatoriActivity.class).setup().get()));
		// a later sync gets only the players changed since (4 of them): none is lost or doubled
		prefs.edit().putLong("timestamp", 1767225600L).commit();
		// The sync shows a dialog; waiting until the latest dialog exists and is no longer showing
		// marks the end of the request.
		list.findViewById(R.id.imageView_sync).performClick();
		Await.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(24, count(list));
		// The banner opens the home screen and closes the list.
		list.findViewById(R.id.imageView_banner_magazine_fanta11).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void filtersAndSortChangeTheList() throws Exception {
		ElencoGiocatoriActivity list = sync();
		// The goalkeeper filter leaves 4 rows; the second click switches it off before the team
		// filter is tried.
		list.findViewById(R.id.container_portieri).performClick();
		assertEquals(4, count(list));
		list.findViewById(R.id.container_portieri).performClick();
		list.findViewById(R.id.textView_squadra_filtro).performClick();
		AlertDialog teams = (AlertDialog) ShadowDialog.getLatestDialog();
		// Item 2 of the team dialog selects Leoni, whose name replaces the filter label and whose
		// 6 players fill the list.
		shadowOf(teams).clickOnItem(2);
		assertEquals("Leoni", ((TextView) list.findViewById(R.id.textView_squadra_filtro)).getText().toString());
		assertEquals(6, count(list));

		// team mode: sort by the team's pagella (fonte 1), best vote first within each role
		DataSource ds = insertTeam(list, 7);
		ElencoGiocatoriActivity team = Robolectric.buildActivity(ElencoGiocatoriActivity.class,
				new Intent().putExtra("id_squadra_fanta11", 7)).setup().get();
		assertEquals(View.GONE, team.findViewById(R.id.imageView_sync).getVisibility());
		team.findViewById(R.id.TextView_ordina).performClick();
		shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).clickOnItem(1);
		StickyListHeadersListView lv = team.findViewById(R.id.listView_giocatori);
		// The first four rows are the goalkeeper group, read in display order to check the vote
		// order.
		String[] goalkeepers = new String[4];
		for (int i = 0; i < 4; i++) goalkeepers[i] = ((giocatore) lv.getItemAtPosition(i)).getN();
		assertEquals(Arrays.asList("ROSSI", "DE LUCA", "MORETTI", "RICCI"), Arrays.asList(goalkeepers)); // 7.09, 6.17, 5.94, 5.5
	}

	@Test
	public void playerDetailShowsTeamColoursVotesAndSeasons() throws Exception {
		ElencoGiocatoriActivity list = sync();
		StickyListHeadersListView lv = list.findViewById(R.id.listView_giocatori);
		// Opens the detail of whichever player is first in the list, so the test does not depend
		// on one id.
		DettagliGiocatoreActivity d = detail(list, ((giocatore) lv.getItemAtPosition(0)).getId());
		assertEquals(((giocatore) lv.getItemAtPosition(0)).getN(), ((TextView) d.findViewById(R.id.textView_nome_giocatore_grande)).getText().toString());
		// The first row is a goalkeeper, so the goalkeeper-only statistics block is visible.
		assertEquals(View.VISIBLE, d.findViewById(R.id.container_stat_aggiuntive_portiere).getVisibility());
		// 14 fixed rows, then the pagelle title and 3 pagelle, the goals title and 3 seasons
		assertEquals(22, ((ViewGroup) d.findViewById(R.id.container_scrollview)).getChildCount());
		// The first season row names 2024/25.
		assertEquals("2024/25", ((TextView) d.findViewById(R.id.TextView_nome_stagione)).getText().toString());
	}

	@Test
	public void playerNewsOpenLinkOrMagazinePage() throws Exception {
		// Player 1 is ROSSI, whose news holds both a link and a magazine page.
		DettagliGiocatoreActivity d = detail(sync(), 1);
		d.findViewById(R.id.textView_news).performClick();
		NewsGiocatoreActivity news = Robolectric.buildActivity(NewsGiocatoreActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView lv = news.findViewById(R.id.listView_news);
		// The news arrive asynchronously; the wait ends once the adapter holds both items.
		Await.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("ROSSI", ((TextView) news.findViewById(R.id.textView_nome_giocatore)).getText().toString());
		shadowOf(lv).performItemClick(0);
		// A plain link leaves the app through an ACTION_VIEW intent.
		assertEquals(Intent.ACTION_VIEW, shadowOf(news).getNextStartedActivity().getAction());
		shadowOf(lv).performItemClick(1);
		Intent page = shadowOf(news).getNextStartedActivity();
		// A magazine item reopens the home screen with the page guid, which then starts
		// PDFActivity carrying the same guid as pguid.
		assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("primavera-1", page.getStringExtra("goto_page_guid"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();
		Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(main).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("primavera-1", pdf.getStringExtra("pguid"));
	}

	/**
	 * Opens the login dialog and fills both fields without pressing a button, so each caller
	 * chooses sign-up or login.
	 */
	private Dialog login(Activity list, String email, String pwd) {
		list.findViewById(R.id.textView_accedi).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText_email_user)).setText(email);
		((EditText) d.findViewById(R.id.editText_password_user)).setText(pwd);
		return d;
	}

	@Test
	public void signUpThenLogInOpenTheTeams() throws Exception {
		ElencoGiocatoriActivity list = sync();
		// nanoTime makes the address new on every run, so the sign-up cannot clash with an account
		// made by an earlier run.
		String email = "nuovo" + System.nanoTime() + "@fanta11.it";
		Dialog d = login(list, email, "segreta");
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		// With the terms box checked, sign-up opens the teams screen flagged as a new user and
		// stores a positive user_id.
		d.findViewById(R.id.button_signup).performClick();
		Await.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent teams = shadowOf(list).getNextStartedActivity();
		assertEquals(ElencoSquadreFanta11Activity.class.getName(), teams.getComponent().getClassName());
		assertTrue(teams.getBooleanExtra("new_user", false));
		assertTrue(prefs.getInt("user_id", 0) > 0);

		// Clears the stored user id before logging in again with the same credentials.
		prefs.edit().putInt("user_id", 0).commit();
		login(list, email, "segreta").findViewById(R.id.button_login).performClick();
		Await.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		teams = shadowOf(list).getNextStartedActivity();
		assertEquals(ElencoSquadreFanta11Activity.class.getName(), teams.getComponent().getClassName());
		// The default of true means a missing extra fails the test; only an explicit false passes.
		assertFalse(teams.getBooleanExtra("new_user", true));
	}

	@Test
	public void signUpNeedsTheTermsAndLoginTheRightPassword() throws Exception {
		ElencoGiocatoriActivity list = sync();
		Dialog d = login(list, "demo@fanta11.it", "sbagliata");
		// Without the terms box checked, sign-up does nothing and the dialog stays open.
		d.findViewById(R.id.button_signup).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.textView_condizioni_di_utilizzo).performClick();
		CondizioniDiUtilizzoActivity terms = Robolectric.buildActivity(CondizioniDiUtilizzoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		// The terms screen loads a bundled HTML asset; opening it directly would throw if the file
		// were missing.
		assertEquals("file:///android_asset/html/testo_condizioni_utilizzo.html", shadowOf((WebView) terms.findViewById(R.id.webview_info)).getLastLoadedUrl());
		assertNotNull(terms.getAssets().open("html/testo_condizioni_utilizzo.html"));

		d.findViewById(R.id.button_login).performClick();
		// A wrong password ends in this exact toast text, with no activity started and user_id
		// still 0.
		Await.until(() -> "Errore: E-mail o password errata".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, prefs.getInt("user_id", 0));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsAGridAndClosableDetail() throws Exception {
		ElencoGiocatoriActivity list = sync();
		StickyGridHeadersGridView grid = list.findViewById(R.id.listView_giocatori);
		// The wrapper's own count includes header positions, so the 24 players are counted on the
		// wrapped adapter.
		assertEquals(24, ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter().getCount());
		View cell = null;
		// Header cells lack imageView_add, so the first child that has it is a player cell.
		for (int i = 0; cell == null; i++) if (grid.getChildAt(i).findViewById(R.id.imageView_add) != null) cell = grid.getChildAt(i);
		// Clicks that cell at its own position, so the detail shown must carry the name printed in
		// the cell.
		grid.performItemClick(cell, grid.getPositionForView(cell), 0);
		DettagliGiocatoreActivity d = Robolectric.buildActivity(DettagliGiocatoreActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals(((TextView) cell.findViewById(R.id.textView_nome)).getText().toString(),
				((TextView) d.findViewById(R.id.textView_nome_giocatore_grande)).getText().toString());
		// Tapping close_area finishes the detail activity.
		d.findViewById(R.id.close_area).performClick();
		assertTrue(d.isFinishing());
	}
}
