/*
 * Checks how the game's activity is wired at start, each test on a new Game. It covers the
 * application class and Unity's current activity, a single default tracker, and PhoneInfo's locale
 * and OS values. It also checks that only the store's results reach BillingManager, that a
 * notification tap's push id reaches GCMNotification, and when DebugLog formats its message.
 */
package jp.co.bririnix.ea;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.analytics.Tracker;
import com.unity3d.player.UnityPlayer;

import example.game.GameServer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.example.Game;
import jp.co.bririnix.sephi.GCMNotification;
import jp.co.bririnix.sephi.SephiApplication;
import jp.co.bririnix.util.PhoneInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Test
	public void activityStartsWithTheApplicationAsUnitysActivity() {
		Game game = new Game();
		assertTrue(game.activity.getApplication() instanceof SephiApplication);
		assertSame(game.activity, UnityPlayer.currentActivity);
	}

	@Test
	public void defaultTrackerIsMadeOnce() {
		SephiApplication app = (SephiApplication) new Game().activity.getApplication();
		Tracker tracker = app.getDefaultTracker();
		assertNotNull(tracker);
		assertSame(tracker, app.getDefaultTracker());
	}

	@Test
	public void phoneInfoFollowsTheLocaleAndTheOs() {
		// The default Locale is process-wide, so it is restored in finally to keep other tests on
		// their own locale.
		Locale before = Locale.getDefault();
		try {
			Locale.setDefault(Locale.JAPAN);
			assertEquals("ja_JP", PhoneInfo.getNativeLocale());
			assertEquals("ja", PhoneInfo.getNativeLanguage());
			assertEquals(Build.VERSION.RELEASE, PhoneInfo.getNativeOsVersion());
		} finally {
			Locale.setDefault(before);
		}
	}

	@Test
	public void purchaseScreenResultsGoToBillingManager() throws Exception {
		GameServer server = GameServer.start(0);
		try {
			Game.setDebugDomain(server.domain());
			Game game = new Game();
			ShadowActivity activity = shadowOf((Activity) game.activity);
			BillingManager.GetInstance().initilalize("PUBLIC_KEY");
			BillingManager.GetInstance().startBilling("jp.co.bririnix.sephi.stone120", "s1", 2, "2");
			ShadowActivity.IntentForResult screen = null;
			// Polls up to 200 times with 50 ms sleeps, about ten seconds, for the store screen
			// that startBilling opens.
			for (int i = 0; i < 200 && screen == null; i++) {
				game.idle();
				screen = activity.getNextStartedActivityForResult();
				Thread.sleep(50);
			}
			assertNotNull(screen);

			Intent other = new Intent("jp.example.OTHER");
			// A result for another request code (5) must not be claimed by BillingManager, so the
			// activity passes it on to UnityPlayerActivity.
			game.activity.startActivityForResult(other, 5);
			activity.receiveResult(other, Activity.RESULT_OK, new Intent());
			game.idle();
			assertFalse(BillingManager.GetInstance().handleActivityResult(5, Activity.RESULT_OK, new Intent()));

			// The store's own result still works after the unrelated one, ending in the cancel
			// dialog.
			activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
			AlertDialog dialog = game.waitForDialog();
			assertEquals("購入をキャンセルしました", shadowOf(dialog).getMessage().toString());
		} finally {
			server.stop();
		}
	}

	@Test
	public void newIntentWithPushIdReachesGCMNotification() {
		Game game = new Game();
		new GCMNotification().Initialize("GCMObject");
		// The literal key has to match GCMUtility.KEY_PUSH_ID, which the activity reads.
		Intent tap = new Intent().putExtra("push_id", "p-9");
		// newIntent runs the activity's onNewIntent, which also replaces the activity's intent.
		game.controller.newIntent(tap);
		assertEquals("p-9", GCMNotification.GetInstance().GetPushID());
		assertSame(tap, game.activity.getIntent());
	}

	@Test
	public void debugLogFormatsOnlyWhenGivenArguments() {
		ShadowLog.clear();
		// The '%' in the URL is logged as is because no arguments are given, and a null format
		// logs "null"; only the call with arguments is formatted, giving a/1.
		DebugLog.d("T", "url=http://game.example/a%20b");
		DebugLog.w("T", null);
		DebugLog.e("T", "%s/%d", "a", 1);
		DebugLog.v("T", "v");
		List<String> logged = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("T")) logged.add(item.type + ":" + item.msg);
		assertEquals(java.util.Arrays.asList(Log.DEBUG + ":url=http://game.example/a%20b", Log.WARN + ":null",
				Log.ERROR + ":a/1", Log.VERBOSE + ":v"), logged);
	}
}
