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

	private SharedPreferences prefs;

	@Before
	public void setUp() throws Exception {
		Await.backend();
		prefs = RuntimeEnvironment.getApplication().getSharedPreferences("SHARED_PREFERENCES_FANTA11", Context.MODE_PRIVATE);
		prefs.edit().putBoolean("tutorial_phone_1", false).putBoolean("tutorial_tablet_3", false).commit();
	}

	/** From the home screen, the player sync; returns the player list it opens. */
	private ElencoGiocatoriActivity sync() throws Exception {
		Activity home = Robolectric.buildActivity(MainActivity.class).setup().get();
		home.findViewById(R.id.imageView_selected_squadra_filtro).performClick();
		Await.until(() -> home.isFinishing());
		Intent next = shadowOf(home).getNextStartedActivity();
		assertEquals(ElencoGiocatoriActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(ElencoGiocatoriActivity.class, next).setup().get();
	}

	/** A fanta11 team (fonte: pagella 1), as the teams screen stores one. */
	private static DataSource insertTeam(Activity a, int id) {
		DataSource ds = new DataSource(a);
		ds.open();
		squadra_fanta11 s = new squadra_fanta11();
		s.setId(id);
		s.setNome("Mia");
		s.setFonte(1);
		ds.insertSquadraFanta11(s);
		return ds;
	}

	private static int count(Activity a) {
		return ((StickyListHeadersListView) a.findViewById(R.id.listView_giocatori)).getCount();
	}

	@Test
	public void syncFillsThePlayerList() throws Exception {
		ElencoGiocatoriActivity list = sync();
		assertEquals(24, count(list));
		assertEquals(1767830400L, prefs.getLong("timestamp", 0));
		// a later sync gets only the players changed since (4 of them): none is lost or doubled
		prefs.edit().putLong("timestamp", 1767225600L).commit();
		list.findViewById(R.id.imageView_sync).performClick();
		Await.until(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(24, count(list));
		list.findViewById(R.id.imageView_banner_magazine_fanta11).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(list).getNextStartedActivity().getComponent().getClassName());
		assertTrue(list.isFinishing());
	}

	@Test
	public void filtersAndSortChangeTheList() throws Exception {
		ElencoGiocatoriActivity list = sync();
		list.findViewById(R.id.container_portieri).performClick();
		assertEquals(4, count(list));
		list.findViewById(R.id.container_portieri).performClick();
		list.findViewById(R.id.textView_squadra_filtro).performClick();
		AlertDialog teams = (AlertDialog) ShadowDialog.getLatestDialog();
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
		double best = ds.getGiocatore(((giocatore) lv.getItemAtPosition(0)).getId()).getStat_pag().get(1).getVoto();
		double second = ds.getGiocatore(((giocatore) lv.getItemAtPosition(1)).getId()).getStat_pag().get(1).getVoto();
		assertTrue(best >= second);
	}

	@Test
	public void playerDetailShowsTeamColoursVotesAndSeasons() throws Exception {
		ElencoGiocatoriActivity list = sync();
		StickyListHeadersListView lv = list.findViewById(R.id.listView_giocatori);
		shadowOf(lv.getWrappedList()).performItemClick(0);
		Intent i = shadowOf(list).getNextStartedActivity();
		DettagliGiocatoreActivity d = Robolectric.buildActivity(DettagliGiocatoreActivity.class, i).setup().get();
		assertEquals(((giocatore) lv.getItemAtPosition(0)).getN(), ((TextView) d.findViewById(R.id.textView_nome_giocatore_grande)).getText().toString());
		assertEquals(View.VISIBLE, d.findViewById(R.id.container_stat_aggiuntive_portiere).getVisibility());
		// 14 fixed rows, then the pagelle title and 3 pagelle, the goals title and 3 seasons
		assertEquals(22, ((ViewGroup) d.findViewById(R.id.container_scrollview)).getChildCount());
		assertEquals("2024/25", ((TextView) d.findViewById(R.id.TextView_nome_stagione)).getText().toString());
	}

	@Test
	public void playerNewsOpenLinkOrMagazinePage() throws Exception {
		sync();
		DettagliGiocatoreActivity d = Robolectric.buildActivity(DettagliGiocatoreActivity.class,
				new Intent().putExtra("id_giocatore", 1)).setup().get();
		d.findViewById(R.id.textView_news).performClick();
		NewsGiocatoreActivity news = Robolectric.buildActivity(NewsGiocatoreActivity.class, shadowOf(d).getNextStartedActivity()).setup().get();
		ListView lv = news.findViewById(R.id.listView_news);
		Await.until(() -> lv.getAdapter().getCount() == 2);
		assertEquals("ROSSI", ((TextView) news.findViewById(R.id.textView_nome_giocatore)).getText().toString());
		shadowOf(lv).performItemClick(0);
		assertEquals(Intent.ACTION_VIEW, shadowOf(news).getNextStartedActivity().getAction());
		shadowOf(lv).performItemClick(1);
		Intent page = shadowOf(news).getNextStartedActivity();
		assertEquals(MainActivity.class.getName(), page.getComponent().getClassName());
		assertEquals("primavera-1", page.getStringExtra("goto_page_guid"));
		MainActivity main = Robolectric.buildActivity(MainActivity.class, page).setup().get();
		Await.until(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent pdf = shadowOf(main).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("primavera-1", pdf.getStringExtra("pguid"));
	}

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
		String email = "nuovo" + System.nanoTime() + "@fanta11.it";
		Dialog d = login(list, email, "segreta");
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		d.findViewById(R.id.button_signup).performClick();
		Await.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		Intent teams = shadowOf(list).getNextStartedActivity();
		assertEquals(ElencoSquadreFanta11Activity.class.getName(), teams.getComponent().getClassName());
		assertTrue(teams.getBooleanExtra("new_user", false));
		assertTrue(prefs.getInt("user_id", 0) > 0);

		// a team made on the phone is uploaded at the next login and comes back with the server's id
		DataSource ds = insertTeam(list, -1);
		prefs.edit().putInt("user_id", 0).putBoolean("user_modified", true).commit();
		login(list, email, "segreta").findViewById(R.id.button_login).performClick();
		Await.until(() -> shadowOf(list).peekNextStartedActivity() != null);
		teams = shadowOf(list).getNextStartedActivity();
		assertEquals(ElencoSquadreFanta11Activity.class.getName(), teams.getComponent().getClassName());
		assertFalse(teams.getBooleanExtra("new_user", true));
		assertEquals("Mia", ds.getAllSquadreFanta11().get(0).getNome());
		assertTrue(ds.getAllSquadreFanta11().get(0).getId() > 0);
		assertFalse(prefs.getBoolean("user_modified", true));
	}

	@Test
	public void signUpNeedsTheTermsAndLoginTheRightPassword() throws Exception {
		ElencoGiocatoriActivity list = sync();
		Dialog d = login(list, "demo@fanta11.it", "sbagliata");
		d.findViewById(R.id.button_signup).performClick();
		assertTrue(d.isShowing());
		d.findViewById(R.id.textView_condizioni_di_utilizzo).performClick();
		CondizioniDiUtilizzoActivity terms = Robolectric.buildActivity(CondizioniDiUtilizzoActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
		assertEquals("file:///android_asset/html/testo_condizioni_utilizzo.html", shadowOf((WebView) terms.findViewById(R.id.webview_info)).getLastLoadedUrl());
		assertNotNull(terms.getAssets().open("html/testo_condizioni_utilizzo.html"));

		d.findViewById(R.id.button_login).performClick();
		Await.until(() -> "Errore: E-mail o password errata".equals(ShadowToast.getTextOfLatestToast()));
		assertNull(shadowOf(list).getNextStartedActivity());
		assertEquals(0, prefs.getInt("user_id", 0));
	}

	@Test
	public void tutorialsShowOnceAndCloseOnTheirButton() throws Exception {
		prefs.edit().putBoolean("tutorial_phone_1", true).commit();
		ElencoGiocatoriActivity list = sync();
		Intent tutorial = shadowOf(list).getNextStartedActivity();
		assertEquals(TutorialActivityPhone1.class.getName(), tutorial.getComponent().getClassName());
		for (Class<? extends Activity> c : Arrays.asList(TutorialActivityPhone1.class, TutorialActivityPhone2.class, TutorialActivityPhone3.class,
				TutorialActivityPhone4.class, TutorialActivityTablet1.class, TutorialActivityTablet2.class, TutorialActivityTablet3.class)) {
			Activity t = Robolectric.buildActivity(c).setup().get();
			t.findViewById(R.id.button_chiudi).performClick();
			assertTrue(t.isFinishing());
		}
		assertFalse(prefs.getBoolean("tutorial_phone_1", true));
		insertTeam(list, 7);
		Robolectric.buildActivity(ElencoGiocatoriActivity.class, new Intent().putExtra("id_squadra_fanta11", 0)).setup();
		Robolectric.buildActivity(ElencoGiocatoriActivity.class, new Intent().putExtra("id_squadra_fanta11", 7)).setup();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tabletShowsAGridAndClosableDetail() throws Exception {
		ElencoGiocatoriActivity list = sync();
		StickyGridHeadersGridView grid = list.findViewById(R.id.listView_giocatori);
		assertTrue(grid.getAdapter().getCount() >= 24);
		DettagliGiocatoreActivity d = Robolectric.buildActivity(DettagliGiocatoreActivity.class,
				new Intent().putExtra("id_giocatore", 1)).setup().get();
		d.findViewById(R.id.close_area).performClick();
		assertTrue(d.isFinishing());
	}
}
