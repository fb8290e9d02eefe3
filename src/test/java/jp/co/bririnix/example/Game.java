package jp.co.bririnix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.ea.ExtendedUnityPlayerActivity;
import jp.co.bririnix.sephi.GCMIntentService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboWebSettings;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

/**
 * Plays the host's part around the game under Robolectric: starts the game's activity as the
 * launcher would, runs what Android would run by itself (posted work, started services), and
 * reads what reached Unity from the "Unity" log. Used by the README's start and by the tests.
 */
public class Game {
	public final ActivityController<ExtendedUnityPlayerActivity> controller;
	public final ExtendedUnityPlayerActivity activity;

	public Game() {
		ShadowLog.clear();
		RoboWebSettings.setDefaultUserAgentOverride(
				"Mozilla/5.0 (Linux; Android 15) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/131.0.6778.39 Mobile Safari/537.36");
		setStatic(BillingManager.class, "instance", null);
		controller = Robolectric.buildActivity(ExtendedUnityPlayerActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		activity = controller.get();
	}

	/** Points the debug_domain setting at a server, as the manifest's meta-data would. */
	public static void setDebugDomain(String domain) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
				.applicationInfo.metaData.putString("debug_domain", domain);
	}

	/** Runs the UI thread's posted work and the services that were started, until none is left. */
	public void idle() {
		for (int i = 0; i < 20; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
			if (service == null) return;
			Robolectric.buildIntentService(GCMIntentService.class, service).create().handleIntent();
		}
	}

	/** Idles until a message that starts with prefix reaches Unity, or ten seconds pass. */
	public boolean waitForUnity(String prefix) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			for (String m : unityMessages()) {
				if (m.startsWith(prefix)) return true;
			}
			Thread.sleep(50);
		}
		return false;
	}

	/** Idles until a dialog shows, or ten seconds pass, and gives the newest that shows. */
	public AlertDialog waitForDialog() throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			idle();
			List<android.app.Dialog> shown = ShadowDialog.getShownDialogs();
			for (int j = shown.size() - 1; j >= 0; j--) {
				if (shown.get(j) instanceof AlertDialog && shown.get(j).isShowing()) return (AlertDialog) shown.get(j);
			}
			Thread.sleep(50);
		}
		return null;
	}

	/** The view with this tag among the activity's layers. */
	public android.view.View tagged(String tag) {
		return activity.getWindow().getDecorView().findViewWithTag(tag);
	}

	public static String lastUnityMessage() {
		List<String> messages = unityMessages();
		return messages.get(messages.size() - 1);
	}

	public static List<String> unityMessages() {
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
			messages.add(item.msg);
		}
		return messages;
	}

	public static void setStatic(Class<?> type, String name, Object value) {
		try {
			Field f = type.getDeclaredField(name);
			f.setAccessible(true);
			f.set(null, value);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}
