/*
 * Robolectric tests that follow push notifications from the app's first start against the local
 * backend: the device registers, the feed is fetched and stored, the list shows it, taps mark
 * items read or open pages, and an incoming message is posted as a system notification. The
 * helpers build on each other: `registered` waits for registration and the first sync, `start`
 * adds the feed fetch, and `list` adds opening the notification list. `row`, `bold` and `tap` read
 * and drive that list through its adapter. Every wait goes through `Await.until`, which idles the
 * main looper so that background results are delivered before the asserts run.
 */
package info.done.origami.pn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import info.done.origami.OrigamiInitializer;
import info.done.origami.pdf.PDFActivity;
import info.done.origami.sdk.OrigamiDatabaseUtils;

import it.weltalor.app.Await;
import it.weltalor.app.MainActivity;
import it.weltalor.app.R;
import it.weltalor.backend.Backend;
import it.weltalor.backend.PushFeed;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class PushNotificationsTest {

	/**
	 * Shared by every helper and test, both as the context for the app's own classes and as the
	 * target of Robolectric's started-activity and started-service queues.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	/** The app's start as a new user would make it: first sync and registration, then back to the app (resume), which fetches the feed. */
	private void start(Intent intent) throws Exception {
		// Pausing and resuming the launched activity is the step that fetches the feed, as the
		// helper's comment describes.
		registered(intent).pause().resume();
		// The feed has been stored once its highest id reaches 3, which matches the three
		// notifications that `startSavesTheRegistrationAndFetchesTheFeed` counts.
		Await.until(() -> new PushNotificationsManager(app).getMaxId() == 3);
	}

	private ActivityController<MainActivity> registered(Intent intent) throws Exception {
		Await.backend();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, intent).setup();
		// Both conditions are needed: a non-empty registration ID and the page `estate-2` in the
		// database, which shows that the first sync has stored pages.
		Await.until(() -> OrigamiInitializer.getPushNotificationsRegistrationID(app).length() > 0
				&& new OrigamiDatabaseUtils(app).getPage("estate-2") != null);
		return main;
	}

	/** The app's start, then the list of notifications as the user opens it. */
	private PushNotificationsActivity list() throws Exception {
		start(new Intent(app, MainActivity.class).putExtra("open_pns", true));
		// Peeking leaves the intent in the queue, so `getNextStartedActivity` on the next line can
		// still take it.
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		Intent opened = shadowOf(app).getNextStartedActivity();
		assertEquals(PushNotificationsActivity.class.getName(), opened.getComponent().getClassName());
		return Robolectric.buildActivity(PushNotificationsActivity.class, opened).setup().get();
	}

	private static View row(PushNotificationsActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.pns_list);
		// A null convert view makes the adapter build a fresh row, so each call reflects the
		// adapter's current data rather than a recycled view.
		return list.getAdapter().getView(position, null, list);
	}

	private static boolean bold(PushNotificationsActivity a, int position) {
		TextView text = (TextView) row(a, position).findViewById(R.id.pn_text);
		// A TextView with no typeface counts as not bold.
		return text.getTypeface() != null && (text.getTypeface().getStyle() & Typeface.BOLD) != 0;
	}

	private static void tap(PushNotificationsActivity a, int position) {
		ListView list = (ListView) a.findViewById(R.id.pns_list);
		// The position is passed as both the position and the id of the clicked item.
		list.performItemClick(row(a, position), position, position);
	}

	@Test
	public void startSavesTheRegistrationAndFetchesTheFeed() throws Exception {
		start(new Intent(app, MainActivity.class));
		assertTrue(PushFeed.TOKENS.contains(OrigamiInitializer.getPushNotificationsRegistrationID(app)));
		assertEquals(3, new PushNotificationsManager(app).get().size());
	}

	@Test
	public void aFailedFeedStillEndsTheUpdateAndOpensTheList() throws Exception {
		ActivityController<MainActivity> main = registered(new Intent(app, MainActivity.class));
		// The backend stops after registration, so the feed request fails. The test then checks
		// that the list still opens.
		Backend.stop();
		main.newIntent(new Intent(app, MainActivity.class).putExtra("open_pns", true));
		Await.until(() -> shadowOf(app).peekNextStartedActivity() != null);
		assertEquals(PushNotificationsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void openPnsShowsTheListNewestFirstUnreadBold() throws Exception {
		PushNotificationsActivity a = list();
		assertEquals("Spiagge aggiornate: si apre dopo la sincronizzazione", ((TextView) row(a, 0).findViewById(R.id.pn_text)).getText().toString());
		assertTrue(bold(a, 0));
		assertEquals(3, ((ListView) a.findViewById(R.id.pns_list)).getAdapter().getCount());
	}

	@Test
	public void tapMarksReadOnTheServerAndOpensTheUrl() throws Exception {
		PushNotificationsActivity a = list();
		// With the list newest first, row 2 is the oldest item. The backend then records it as id
		// 1 in `READ`.
		tap(a, 2);
		assertEquals("http://localhost:18089/origami/gallery?lingua=it&gallery=1", shadowOf(a).getNextStartedActivity().getDataString());
		// The row loses its bold style as soon as it is tapped, while the server call and the
		// stored `isReadSent` flag are awaited because they complete later.
		assertFalse(bold(a, 2));
		Await.until(() -> PushFeed.READ.contains(1));
		Await.until(() -> new PushNotificationsManager(app).get().get(2).isReadSent());
	}

	@Test
	public void pageStoredAndCurrentOpensAtOnce() throws Exception {
		PushNotificationsActivity a = list();
		tap(a, 1);
		Intent pdf = shadowOf(a).getNextStartedActivity();
		assertEquals(PDFActivity.class.getName(), pdf.getComponent().getClassName());
		assertEquals("primavera-3", pdf.getStringExtra("pguid"));
		assertEquals("primavera", pdf.getStringExtra("cguid"));
	}

	@Test
	public void newerPageOpensAfterTheSync() throws Exception {
		PushNotificationsActivity a = list();
		tap(a, 0);
		// Nothing starts right away, because the page named in this notification is newer than the
		// stored one. The reader only opens once the sync that the tap triggers has finished.
		assertNull(shadowOf(a).getNextStartedActivity());
		Await.until(() -> shadowOf(a).peekNextStartedActivity() != null);
		assertEquals("estate-2", shadowOf(a).getNextStartedActivity().getStringExtra("pguid"));
	}

	@Test
	public void onlyAReadNotificationCanBeDeleted() throws Exception {
		PushNotificationsActivity a = list();
		// An unread row hides its delete button. Tapping the row marks it read, which lets the
		// delete and its confirmation dialog go ahead.
		assertEquals(View.GONE, row(a, 2).findViewById(R.id.pn_delete).getVisibility());
		tap(a, 2);
		row(a, 2).findViewById(R.id.pn_delete).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling runs the work queued by the dialog's positive button before the adapter and the
		// stored list are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, ((ListView) a.findViewById(R.id.pns_list)).getAdapter().getCount());
		assertEquals(2, new PushNotificationsManager(app).get().size());
	}

	@Test
	public void gcmBroadcastPostsANotificationThatOpensTheList() throws Exception {
		Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("aps",
				"{\"alert\":{\"loc-key\":\"Nuove offerte\",\"loc-args\":[\"4\",\"page\",\"\",\"primavera-3\",\"1|1\"]}}");
		// The category and package are set to the app's own package so that the broadcast reaches
		// the app's receiver.
		app.sendBroadcast(gcm.addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		Intent service = shadowOf(app).getNextStartedService();
		// Robolectric only records the started service, so the test builds the intent service and
		// calls `onHandleIntent` itself.
		Robolectric.buildIntentService(PushNotificationsIntentService.class, service).get().onHandleIntent(service);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent behind the notification posted under id 4 is what a tap would launch.
		Intent tapped = shadowOf(shadowOf(nm).getNotification(4).contentIntent).getSavedIntent();
		assertEquals("Nuove offerte", shadowOf(shadowOf(nm).getNotification(4)).getContentText());
		assertEquals(MainActivity.class.getName(), tapped.getComponent().getClassName());
		assertTrue(tapped.getBooleanExtra("open_pns", false));

		// This second message carries only a `message` extra. After it is handled, the latest wake
		// lock must no longer be held.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", "?").addCategory(app.getPackageName()).setPackage(app.getPackageName()));
		shadowOf(Looper.getMainLooper()).idle();
		service = shadowOf(app).getNextStartedService();
		Robolectric.buildIntentService(PushNotificationsIntentService.class, service).get().onHandleIntent(service);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}
