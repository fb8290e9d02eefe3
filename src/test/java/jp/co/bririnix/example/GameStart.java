package jp.co.bririnix.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.util.Base64;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import example.game.GameServer;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.sephi.GCMNotification;
import jp.co.bririnix.util.PhoneInfo;

import net.talveren.unitywebview.WebViewPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The README's start: the game's activity under Robolectric, with the game server stand-in on
 * this machine, driven as Unity's scripts drive it. Input, as -D properties:
 * game.urls (comma-separated, each given to LoadURL; default a game page),
 * game.push (a push's text, sent as GCM would), game.gid, game.sid, game.bk.
 * A page that LoadURL loads is played through as the WebView engine would; the store's purchase
 * screen is answered as a user who backs out; each dialog is printed and its OK pressed.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
	private int printed = 0;
	private final Set<Dialog> answered = new HashSet<Dialog>();

	@Test
	public void start() throws Exception {
		GameServer server = GameServer.start(0);
		Game.setDebugDomain(server.domain());
		Game game = new Game();
		System.out.println("game server: http://" + server.domain());
		System.out.println("PhoneInfo: locale=" + PhoneInfo.getNativeLocale() + " language="
				+ PhoneInfo.getNativeLanguage() + " os=" + PhoneInfo.getNativeOsVersion());

		String regId = new GCMNotification().Initialize("GCMObject");
		System.out.println("GCMNotification.Initialize -> \"" + regId + "\"");
		BillingManager.GetInstance().initilalize("PUBLIC_KEY");

		WebViewPlugin plugin = new WebViewPlugin();
		plugin.Init("WebViewObject", 0);
		plugin.SetMargins(0, 0, 0, 0);
		plugin.SetVisibility(true, false);
		run(game);

		String push = System.getProperty("game.push");
		if (push != null) {
			Intent intent = new Intent("com.google.android.c2dm.intent.RECEIVE");
			intent.addCategory("jp.co.bririnix.sephi");
			intent.putExtra("message", Base64.encodeToString(push.getBytes("UTF-8"), Base64.NO_WRAP));
			game.activity.sendBroadcast(intent);
			run(game);
		}

		String urls = System.getProperty("game.urls", "http://game.example/mypage");
		for (String url : urls.split(",")) {
			System.out.println("LoadURL " + url);
			WebView before = plugin.curWebView;
			plugin.LoadURL(url, System.getProperty("game.gid", "100001"),
					System.getProperty("game.sid", "session-1"), System.getProperty("game.bk", "1"));
			game.idle();
			WebView view = plugin.curWebView;
			if (view != null && view != before) {
				String loaded = shadowOf(view).getLastLoadedUrl();
				WebViewClient engine = shadowOf(view).getWebViewClient();
				engine.onPageStarted(view, loaded, null);
				engine.onPageFinished(view, loaded);
			}
			run(game);
		}
		server.stop();
	}

	/** Lets the game run for a while, answering the store's screen and dialogs as a user. */
	private void run(Game game) throws InterruptedException {
		ShadowActivity activity = shadowOf((Activity) game.activity);
		for (int i = 0; i < 40; i++) {
			game.idle();
			ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
			if (screen != null && "com.android.vending.billing.PURCHASE".equals(screen.intent.getAction())) {
				System.out.println("store: purchase screen for " + screen.intent.getStringExtra("sku") + ", the user backs out");
				activity.receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
			} else if (screen != null) {
				Intent opened = screen.intent.getParcelableExtra(Intent.EXTRA_INTENT);
				System.out.println("another app opens: " + (opened != null ? opened.toUri(0) : screen.intent.toUri(0)));
			}
			for (Dialog d : ShadowDialog.getShownDialogs()) {
				if (d instanceof AlertDialog && d.isShowing() && answered.add(d)) {
					System.out.println("dialog: " + shadowOf((AlertDialog) d).getTitle() + " / " + shadowOf((AlertDialog) d).getMessage());
					((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
				}
			}
			printUnity();
			Thread.sleep(50);
		}
	}

	private void printUnity() {
		List<String> messages = Game.unityMessages();
		for (; printed < messages.size(); printed++) {
			System.out.println("Unity <- " + messages.get(printed));
		}
	}
}
