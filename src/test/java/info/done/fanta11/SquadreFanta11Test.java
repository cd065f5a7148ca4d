/*
 * Robolectric tests that drive the fantasy-team screens as a user would, from the app's main
 * screen through sign-up or login, the team list, the team detail in its phone and tablet layouts,
 * the one-time tutorials, the suggested line-up and the sync with the server. Most tests are
 * chained from a few helpers. accedi starts MainActivity and opens the player list, login fills
 * the account dialog and waits for the team list, and avviata picks a started intent and builds
 * its activity. nuovaSquadra does all of this for a fresh account and waits for its team to come
 * back from the server. Results are checked on the screens and also straight in the local database
 * and in the preferences that setUp opens.
 */
package info.done.fanta11;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import info.done.fanta11.classes.giocatore;
import info.done.fanta11.classes.giocatore_fanta11;
import info.done.fanta11.classes.giornata;
import info.done.fanta11.classes.squadra_fanta11;
import info.done.fanta11.db.DataSource;
import info.done.fanta11.tools.giocatori_consigliati;

import it.weltalor.app.Await;
import it.weltalor.app.MainActivity;
import it.weltalor.app.R;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;
import se.emilsjolander.stickylistheaders.WrapperView;

@RunWith(RobolectricTestRunner.class)
public class SquadreFanta11Test {

	/**
	 * Counter used to build the sign-up e-mail. nuovaSquadra increments it before use, so the
	 * first account is number 1 and each later call gets an address not used before in that run.
	 */
	private static int utenti = 0;
	/**
	 * The waits read user_modified from these preferences. They read it with a default of true, so
	 * the flag counts as cleared only once it is stored as false, and that is taken as the point
	 * where pending edits have reached the server.
	 */
	private SharedPreferences prefs;
	/**
	 * Opened in setUp and queried directly, so tests can check what the screens stored without
	 * going through the UI.
	 */
	private DataSource ds;

	@Before
	public void setUp() throws Exception {
		Await.backend();
		Context context = RuntimeEnvironment.getApplication();
		prefs = context.getSharedPreferences("SHARED_PREFERENCES_FANTA11", Context.MODE_PRIVATE);
		ds = new DataSource(context);
		// The queries in the tests and helpers need the data source open, so it is opened before
		// any test body runs.
		ds.open();
	}

	/** From the app's start: player sync, then on the player list sign-up (new) or login; gives the team list it opens. */
	private ActivityController<ElencoSquadreFanta11Activity> accedi(String email, boolean nuovo) throws Exception {
		// setup() takes MainActivity through create, start and resume. The click on the filter
		// icon is what queues the player list's intent, and avviata then waits for that intent.
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView_selected_squadra_filtro).performClick();
		// A new account signs up with "pwd", and an existing one logs in with the demo account's
		// password.
		return login(avviata(main, ElencoGiocatoriActivity.class).get(), email, nuovo ? "pwd" : "demo", nuovo);
	}

	/**
	 * Works from any player list that shows the login link. It always uses the newest dialog, so
	 * the account dialog must be the last one opened. It then waits for the team list that the
	 * login or sign-up starts.
	 */
	private static ActivityController<ElencoSquadreFanta11Activity> login(ElencoGiocatoriActivity elenco, String email, String pwd, boolean nuovo) throws Exception {
		elenco.findViewById(R.id.textView_accedi).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.editText_email_user)).setText(email);
		((EditText) d.findViewById(R.id.editText_password_user)).setText(pwd);
		((CheckBox) d.findViewById(R.id.checkBox1)).setChecked(true);
		// The same dialog serves both cases, and only the button differs.
		d.findViewById(nuovo ? R.id.button_signup : R.id.button_login).performClick();
		return avviata(elenco, ElencoSquadreFanta11Activity.class);
	}

	/**
	 * Polls the queued started intents of da until one names cls. Each poll drains the whole
	 * queue, so intents for other screens are thrown away. If several match, the last one wins.
	 * The activity is built with that intent, so it gets the real extras, such as id_squadra.
	 */
	private static <T extends Activity> ActivityController<T> avviata(Activity da, Class<T> cls) throws Exception {
		// A one-element array, because the lambda can only capture effectively final locals.
		Intent[] trovato = new Intent[1];
		Await.until(() -> {
			for (Intent i; (i = shadowOf(da).getNextStartedActivity()) != null; ) {
				if (i.getComponent().getClassName().equals(cls.getName())) trovato[0] = i;
			}
			return trovato[0] != null;
		});
		return Robolectric.buildActivity(cls, trovato[0]).setup();
	}

	/** A new user creates a team (name and fonte) and the list sends it: its id then comes from the server. */
	private ElencoSquadreFanta11Activity nuovaSquadra(String nome) throws Exception {
		// The new account has no teams, so the list shows the create form.
		ElencoSquadreFanta11Activity squadre = accedi("utente" + (++utenti) + "@test.it", true).get();
		assertEquals(View.VISIBLE, squadre.findViewById(R.id.container_nuova_squadra).getVisibility());
		((EditText) squadre.findViewById(R.id.editText_nome_squadra)).setText(nome);
		ListView pagelle = squadre.findViewById(R.id.listView_pagelle);
		// Selects row 2 of the pagelle list. The assertion further down checks that this position
		// becomes the team's fonte (2).
		pagelle.performItemClick(null, 2, 2);
		// Creating the team starts a sync with the server, and the wait below covers its three
		// effects.
		squadre.findViewById(R.id.button_crea_squadra).performClick();
		ListView lista = squadre.findViewById(R.id.listView_squadre);
		// All three must hold together: the flag is cleared, exactly one team is listed, and its
		// id is positive. A team still waiting for an id from the server fails the last test.
		Await.until(() -> !prefs.getBoolean("user_modified", true) && lista.getCount() == 1 && ((squadra_fanta11) lista.getItemAtPosition(0)).getId() > 0);
		assertEquals(2, ((squadra_fanta11) lista.getItemAtPosition(0)).getFonte());
		return squadre;
	}

	/**
	 * Always taps row 0, so callers need the wanted team at the top. The target class is passed in
	 * because phone and tablet open different detail screens.
	 */
	private <T extends Activity> ActivityController<T> apri(ElencoSquadreFanta11Activity squadre, Class<T> cls) throws Exception {
		((ListView) squadre.findViewById(R.id.listView_squadre)).performItemClick(null, 0, 0);
		return avviata(squadre, cls);
	}

	/**
	 * Returns the indice-th attached child that contains a view with the given id. Because the
	 * test is indice-- == 0, the count drops only on children that have the id, so headers are
	 * skipped. For example, with indice 1 and children [header, row, row], the first row fails (1
	 * == 0) and the second matches. Only laid-out children are seen, and if too few match it
	 * returns null.
	 */
	private static View riga(ViewGroup lista, int indice, int id) {
		for (int i = 0; i < lista.getChildCount(); i++) {
			if (lista.getChildAt(i).findViewById(id) != null && indice-- == 0) return lista.getChildAt(i);
		}
		return null;
	}

	/** Taps the add/remove icon of the n-th player row of a player list or grid. */
	private static void aggiungi(ViewGroup lista, int n) {
		riga(lista, n, R.id.imageView_add).findViewById(R.id.imageView_add).performClick();
	}

	/**
	 * Runs 100 ms of main-looper work, so layout passes posted after a tap have finished before
	 * children are read again.
	 */
	private static void ridisegna() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	/** Taps the roster row of the given player (or its remove icon). */
	private static void tocca(Activity a, int id_giocatore, boolean rimuovi) {
		// The item is looked up through the adapter and given a fresh view from getView, so it
		// does not depend on which rows are on screen. If the player is missing, it fails with his
		// id.
		StickyListHeadersListView rosa = a.findViewById(R.id.listView_rosa);
		for (int p = 0; p < rosa.getAdapter().getCount(); p++) {
			if (((giocatore) rosa.getAdapter().getItem(p)).getId() == id_giocatore) {
				View v = rosa.getAdapter().getView(p, null, rosa.getWrappedList());
				(rimuovi ? v.findViewById(R.id.imageView_remove_player) : v).performClick();
				return;
			}
		}
		throw new AssertionError("not in the roster: " + id_giocatore);
	}

	/**
	 * Starters come from the database, not the screen, so the assertions check what was stored.
	 */
	private ArrayList<Integer> titolari(int id_squadra) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		for (giocatore_fanta11 g : ds.getAllGiocatoriTitolariFanta11DiSquadraFanta11(id_squadra)) ids.add(g.getId_giocatore());
		return ids;
	}

	@Test
	public void mieSquadre_creaApreElimina() throws Exception {
		ElencoSquadreFanta11Activity squadre = nuovaSquadra("Real Prova");
		int id = ((squadra_fanta11) ((ListView) squadre.findViewById(R.id.listView_squadre)).getItemAtPosition(0)).getId();
		// The detail screen must be opened with the same id that the server gave the team.
		assertEquals(id, apri(squadre, DettagliSquadraFanta11Activity.class).get().getIntent().getIntExtra("id_squadra", 0));

		((ListView) squadre.findViewById(R.id.listView_squadre)).getOnItemLongClickListener().onItemLongClick(null, null, 0, 0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The deletion is synced as well. After that, both the list and the local database must be
		// empty.
		Await.until(() -> !prefs.getBoolean("user_modified", true));
		assertEquals(0, ((ListView) squadre.findViewById(R.id.listView_squadre)).getCount());
		assertTrue(ds.getAllSquadreFanta11().isEmpty());
	}

	@Test
	public void dettaglioTelefono_aggiungeSchieraRimuove() throws Exception {
		ActivityController<DettagliSquadraFanta11Activity> c = apri(nuovaSquadra("Telefono"), DettagliSquadraFanta11Activity.class);
		DettagliSquadraFanta11Activity dettaglio = c.get();
		int id = dettaglio.getIntent().getIntExtra("id_squadra", 0);
		assertEquals("5\u00aa Giornata", ((TextView) dettaglio.findViewById(R.id.TextView_giornata)).getText().toString());

		dettaglio.findViewById(R.id.textView_giocatori).performClick();
		ElencoGiocatoriActivity elenco = avviata(dettaglio, ElencoGiocatoriActivity.class).get();
		StickyListHeadersListView lista = elenco.findViewById(R.id.listView_giocatori);
		// a second tap on the same row takes the player out again, it doesn't add him twice
		aggiungi(lista.getWrappedList(), 0);
		ridisegna();
		aggiungi(lista.getWrappedList(), 0);
		ridisegna();
		assertTrue(ds.getAllGiocatoriFanta11DiSquadraFanta11(id).isEmpty());
		// Three different rows are tapped, so the team ends up with three players.
		for (int i = 0; i < 3; i++) aggiungi(lista.getWrappedList(), i);
		assertEquals(3, ds.getAllGiocatoriFanta11DiSquadraFanta11(id).size());

		// The detail is paused and resumed, so it reads again the roster that was changed on the
		// other screen.
		c.pause().stop().restart().start().resume();
		assertEquals("3", ((TextView) dettaglio.findViewById(R.id.textView_numero_rosa)).getText().toString());
		int primo = ds.getAllGiocatoriFanta11DiSquadraFanta11(id).get(0).getId_giocatore();
		// Tapping a roster row makes that player a starter. He must then be the only one.
		tocca(dettaglio, primo, false);
		assertEquals(Arrays.asList(primo), titolari(id));
		// With a starter, the formation label no longer reads as empty.
		assertFalse(((TextView) dettaglio.findViewById(R.id.TextView_formazione_red_white)).getText().toString().equals("X-0-0-0"));
		// a long press opens the player's detail and leaves the line-up as it is
		ridisegna();
		// The sticky list wraps each row in a WrapperView, so the inner item view is the one that
		// gets the touches.
		View riga = ((WrapperView) riga(((StickyListHeadersListView) dettaglio.findViewById(R.id.listView_rosa)).getWrappedList(), 0, R.id.imageView_remove_player)).getItem();
		// Down at time 0, then a one-second idle before up, goes past the platform's long-press
		// timeout, so the gesture counts as a long press and not a tap.
		riga.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		riga.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
		ridisegna();
		assertEquals(DettagliGiocatoreActivity.class.getName(), shadowOf(dettaglio).getNextStartedActivity().getComponent().getClassName());
		assertEquals(Arrays.asList(primo), titolari(id));
		// Removal drops the player from both the roster and the starters. It leaves user_modified
		// set, because no sync has run since.
		tocca(dettaglio, primo, true);
		assertEquals("2", ((TextView) dettaglio.findViewById(R.id.textView_numero_rosa)).getText().toString());
		assertTrue(titolari(id).isEmpty());
		assertTrue(prefs.getBoolean("user_modified", false));
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void dettaglioTablet_aggiungeSchieraRimuove() throws Exception {
		// The xlarge-land qualifier makes the list open the tablet screen, where the roster and a
		// grid of players share one activity.
		ActivityController<DettagliSquadraFanta11_ElencoGiocatori_Activity> c = apri(nuovaSquadra("Tablet"), DettagliSquadraFanta11_ElencoGiocatori_Activity.class);
		DettagliSquadraFanta11_ElencoGiocatori_Activity dettaglio = c.get();
		int id = dettaglio.getIntent().getIntExtra("id_squadra", 0);
		// On the tablet the grid's children are the player cells themselves, so riga searches it
		// without unwrapping.
		ViewGroup griglia = dettaglio.findViewById(R.id.listView_giocatori);
		aggiungi(griglia, 0);
		// The grid redraws after the first add before the second cell is looked up.
		ridisegna();
		aggiungi(griglia, 1);
		assertEquals("2", ((TextView) dettaglio.findViewById(R.id.textView_numero_rosa)).getText().toString());
		int primo = ds.getAllGiocatoriFanta11DiSquadraFanta11(id).get(0).getId_giocatore();
		tocca(dettaglio, primo, false);
		assertEquals(Arrays.asList(primo), titolari(id));
		tocca(dettaglio, primo, true);
		assertEquals("1", ((TextView) dettaglio.findViewById(R.id.textView_numero_rosa)).getText().toString());

		// back from a player's detail the grid still reads its players
		c.pause().stop().restart().start().resume();
		// The cell view and its real position are passed, as a tap on it would.
		View v = riga(griglia, 0, R.id.imageView_add);
		((GridView) griglia).performItemClick(v, ((GridView) griglia).getPositionForView(v), 0);
		assertEquals(DettagliGiocatoreActivity.class.getName(), shadowOf(dettaglio).getNextStartedActivity().getComponent().getClassName());
	}

	/** The tutorial that the screen has started, closed on its button. */
	private static void tutorial(Activity da, Class<? extends Activity> cls) throws Exception {
		// Waits for the tutorial that da started, then closes it and checks that it finishes.
		Activity t = avviata(da, cls).get();
		t.findViewById(R.id.button_chiudi).performClick();
		assertTrue(t.isFinishing());
	}

	/** The screens open again: no tutorial a second time. */
	private static void nessunTutorial(Activity... schermate) {
		// Each screen is built again from its own intent. Then every intent queued on the
		// application is drained, and none of them may name a tutorial.
		for (Activity a : schermate) Robolectric.buildActivity(a.getClass(), a.getIntent()).setup();
		for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
			assertFalse(i.getComponent().getClassName().contains("Tutorial"));
		}
	}

	@Test
	public void tutorialTelefono_unaVoltaDaOgniSchermata() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView_selected_squadra_filtro).performClick();
		ElencoGiocatoriActivity elenco = avviata(main, ElencoGiocatoriActivity.class).get();
		// On the phone, the order is: tutorial 1 on the first player list, 3 on the team detail, 4
		// after the first tap on the formation, and 2 on the player list opened from a team.
		tutorial(elenco, TutorialActivityPhone1.class);
		DettagliSquadraFanta11Activity dettaglio = apri(login(elenco, "demo@fanta11.it", "demo", false).get(), DettagliSquadraFanta11Activity.class).get();
		tutorial(dettaglio, TutorialActivityPhone3.class);
		dettaglio.findViewById(R.id.container_formazione).performClick();
		tutorial(dettaglio, TutorialActivityPhone4.class);
		dettaglio.findViewById(R.id.textView_giocatori).performClick();
		ElencoGiocatoriActivity modalitaSquadra = avviata(dettaglio, ElencoGiocatoriActivity.class).get();
		tutorial(modalitaSquadra, TutorialActivityPhone2.class);

		nessunTutorial(elenco, dettaglio, modalitaSquadra);
		dettaglio.findViewById(R.id.container_formazione).performClick();
		// After the tutorial has been seen, tapping the formation starts nothing.
		assertNull(shadowOf(dettaglio).getNextStartedActivity());
	}

	@Test
	@Config(qualifiers = "xlarge-land")
	public void tutorialTablet_unaVoltaDaOgniSchermata() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.imageView_selected_squadra_filtro).performClick();
		ElencoGiocatoriActivity elenco = avviata(main, ElencoGiocatoriActivity.class).get();
		// The tablet shows its own three tutorials, in the order 3, 1, 2.
		tutorial(elenco, TutorialActivityTablet3.class);
		DettagliSquadraFanta11_ElencoGiocatori_Activity dettaglio = apri(login(elenco, "demo@fanta11.it", "demo", false).get(),
				DettagliSquadraFanta11_ElencoGiocatori_Activity.class).get();
		tutorial(dettaglio, TutorialActivityTablet1.class);
		dettaglio.findViewById(R.id.container_formazione).performClick();
		tutorial(dettaglio, TutorialActivityTablet2.class);

		nessunTutorial(elenco, dettaglio);
		dettaglio.findViewById(R.id.container_formazione).performClick();
		assertNull(shadowOf(dettaglio).getNextStartedActivity());
	}

	private DettagliSquadraFanta11Activity squadraDemo() throws Exception {
		// Logs in to the existing demo account and opens its first team in the phone detail.
		return apri(accedi("demo@fanta11.it", false).get(), DettagliSquadraFanta11Activity.class).get();
	}

	@Test
	public void finestraModifica_rifiutaDuranteGiornata() throws Exception {
		DettagliSquadraFanta11Activity dettaglio = squadraDemo();
		int id = dettaglio.getIntent().getIntExtra("id_squadra", 0);
		// Matchday 6 runs from one hour before now to one hour after, in epoch seconds stored as
		// strings. So if now is T, da is T-3600 and a is T+3600, and the match is under way.
		giornata g = new giornata();
		long adesso = System.currentTimeMillis() / 1000;
		g.setNum(6);
		g.setDa("" + (adesso - 3600));
		g.setA("" + (adesso + 3600));
		ds.insertGiornata(g);
		ArrayList<Integer> prima = titolari(id);
		// Player 1 is in the demo roster. Tapping him during the match must change nothing, show
		// the giornata_in_corso toast and leave no edits pending.
		tocca(dettaglio, 1, false);
		assertEquals(prima, titolari(id));
		assertEquals(dettaglio.getString(R.string.giornata_in_corso), ShadowToast.getTextOfLatestToast());
		assertFalse(prefs.getBoolean("user_modified", false));
	}

	@Test
	public void consigliati_segnatiNellaRosa() throws Exception {
		// Each row is made through the adapter and counted when its suggestion mark is visible.
		// The ids are sorted so that the roster's order does not matter.
		StickyListHeadersListView rosa = squadraDemo().findViewById(R.id.listView_rosa);
		ArrayList<Integer> segnati = new ArrayList<Integer>();
		for (int p = 0; p < rosa.getAdapter().getCount(); p++) {
			View v = rosa.getAdapter().getView(p, null, rosa.getWrappedList());
			View c = v.findViewById(R.id.imageView_consigliato);
			if (c != null && c.getVisibility() == View.VISIBLE) segnati.add(((giocatore) rosa.getAdapter().getItem(p)).getId());
		}
		segnati.sort(null);
		// 4-4-2 from the players most likely to play: goalkeeper 7, not 1 or 13
		assertEquals(Arrays.asList(2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12), segnati);
	}

	@Test
	public void consigliati_nessunAttaccanteSopraSoglia() throws Exception {
		squadraDemo();
		// at threshold 2 six midfielders pass and no forward (6 has 1): the 3-6-1 then comes at threshold 1
		ds.deleteAllGiocatoriFanta11DiSquadraFanta11(1);
		for (int g : new int[] { 1, 2, 8, 15, 4, 5, 10, 11, 22, 23, 6 }) ds.insertGiocatoreFanta11(new giocatore_fanta11(1, g, 0));
		// The suggestion is computed directly, without a screen, and returns player ids.
		ArrayList<Integer> c = new giocatori_consigliati(1, ds).updateSuggestedPlayers();
		c.sort(null);
		// All eleven inserted players are suggested.
		assertEquals(Arrays.asList(1, 2, 4, 5, 6, 8, 10, 11, 15, 22, 23), c);
	}

	@Test
	public void consigliati_pochiDifensoriSopraSoglia() throws Exception {
		squadraDemo();
		// at thresholds 2 and 1 six midfielders pass, with one then three forwards, but one defender (2): the 3-4-3 comes at 0
		ds.deleteAllGiocatoriFanta11DiSquadraFanta11(1);
		// Thirteen players are inserted. Of these, 22 and 23 are left out of the eleven suggested.
		for (int g : new int[] { 1, 2, 3, 9, 4, 5, 10, 11, 22, 23, 6, 12, 18 }) ds.insertGiocatoreFanta11(new giocatore_fanta11(1, g, 0));
		ArrayList<Integer> c = new giocatori_consigliati(1, ds).updateSuggestedPlayers();
		c.sort(null);
		assertEquals(Arrays.asList(1, 2, 3, 4, 5, 6, 9, 10, 11, 12, 18), c);
	}

	@Test
	public void upload_installazioneNuovaRitrovaSquadre() throws Exception {
		// The e-mail and the server id are read before the local data is wiped, so the same
		// account and team can be looked for afterwards.
		ElencoSquadreFanta11Activity squadre = nuovaSquadra("Viaggio");
		String email = prefs.getString("user_email", "");
		int id = ((squadra_fanta11) ((ListView) squadre.findViewById(R.id.listView_squadre)).getItemAtPosition(0)).getId();
		DettagliSquadraFanta11Activity dettaglio = apri(squadre, DettagliSquadraFanta11Activity.class).get();
		dettaglio.findViewById(R.id.textView_giocatori).performClick();
		ElencoGiocatoriActivity elenco = avviata(dettaglio, ElencoGiocatoriActivity.class).get();
		StickyListHeadersListView lista = elenco.findViewById(R.id.listView_giocatori);
		for (int i = 0; i < 2; i++) aggiungi(lista.getWrappedList(), i);
		// Reloads the detail's roster, since the two players were added on the player list, so
		// that tocca can find them.
		dettaglio.updateGiocatori();
		int primo = ds.getAllGiocatoriFanta11DiSquadraFanta11(id).get(0).getId_giocatore();
		tocca(dettaglio, primo, false);
		// The whole roster is recorded after the starter is set, so it can be compared after the
		// restore.
		ArrayList<Integer> tutti = new ArrayList<Integer>();
		for (giocatore_fanta11 g : ds.getAllGiocatoriFanta11DiSquadraFanta11(id)) tutti.add(g.getId_giocatore());

		// the list sends the edits when it comes back
		Robolectric.buildActivity(ElencoSquadreFanta11Activity.class).setup();
		// Building a new team list is what sends the edits, and this waits until the sync has
		// cleared the flag.
		Await.until(() -> !prefs.getBoolean("user_modified", true));

		// Players, teams and preferences are cleared, so nothing is left locally from the account.
		ds.deleteAllGiocatoriFanta11();
		ds.deleteAllSquadreFanta11();
		prefs.edit().clear().commit();
		// A player list opened directly, with id_squadra_fanta11 0, from which to log in to the
		// same account.
		ElencoGiocatoriActivity nuova = Robolectric.buildActivity(ElencoGiocatoriActivity.class, new Intent().putExtra("id_squadra_fanta11", 0)).setup().get();
		// A plain login with the sign-up password, not a new sign-up.
		ListView ritrovate = login(nuova, email, "pwd", false).get().findViewById(R.id.listView_squadre);
		assertEquals("Viaggio", ((squadra_fanta11) ritrovate.getItemAtPosition(0)).getNome());
		ArrayList<Integer> dopo = new ArrayList<Integer>();
		for (giocatore_fanta11 g : ds.getAllGiocatoriFanta11DiSquadraFanta11(id)) dopo.add(g.getId_giocatore());
		tutti.sort(null);
		dopo.sort(null);
		// Both lists are sorted, because the order of the download is not the order of the
		// inserts.
		assertEquals(tutti, dopo);
		assertEquals(Arrays.asList(primo), titolari(id));
	}
}
