package net.talveren.unitywebview;

import static jp.co.bririnix.example.Game.lastUnityMessage;
import static jp.co.bririnix.example.Game.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.time.Duration;
import java.util.Arrays;

import jp.co.bririnix.example.Game;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class WebViewPluginTest {
	private static final String GAME = "http://game.example";
	private Game game;
	private WebViewPlugin plugin;

	@Before
	public void setUp() {
		game = new Game();
		plugin = new WebViewPlugin();
		plugin.Init("WebViewObject", 0);
		plugin.SetMargins(0, 10, 0, 20);
		game.idle();
	}

	private WebView load(String url) {
		plugin.LoadURL(url, "", "s1", "7");
		game.idle();
		return plugin.curWebView;
	}

	private WebViewClient engine() {
		return shadowOf(plugin.curWebView).getWebViewClient();
	}

	private Intent nextStarted() {
		return shadowOf(game.activity).getNextStartedActivity();
	}

	private void click(AlertDialog d, int which) {
		d.getButton(which).performClick();
		game.idle();
	}

	private AlertDialog dialog() {
		game.idle();
		return (AlertDialog) ShadowDialog.getLatestDialog();
	}

	@Test
	public void initLaysTheLayersOverTheGame() {
		assertEquals(View.INVISIBLE, game.tagged("backicon").getVisibility());
		assertEquals(View.INVISIBLE, game.tagged("loadingicon").getVisibility());
		assertEquals(View.INVISIBLE, game.tagged("voice_playing").getVisibility());
		assertNotNull(game.tagged("questhint"));
		assertEquals(View.INVISIBLE, ((View) game.tagged("mypage").getParent()).getVisibility());
	}

	@Test
	public void loadUrlBranches() {
		WebView view = load(GAME + "/mypage");
		assertEquals(GAME + "/mypage?bk=7", shadowOf(view).getLastLoadedUrl());
		assertEquals(GAME + "/quest?a=1&bk=7", shadowOf(load(GAME + "/quest?a=1")).getLastLoadedUrl());
		assertEquals("http://other.example/page", shadowOf(load("http://other.example/page?x=1")).getLastLoadedUrl());

		plugin.LoadURL(GAME + "/top", "4242", "s1", "7");
		game.idle();
		assertTrue(CookieManager.getInstance().getCookie(GAME).contains("opensocial_viewer_id=4242"));

		load("http://sr.appcommand.localhost/button=close");
		assertEquals("WebViewObject.CallFromWebViewLoadFinish(0)", lastUnityMessage());
		assertEquals(1, count("CallFromUrl(http://sr.appcommand.localhost/button=close)"));

		load(GAME + "/review?id=1");
		assertEquals(Intent.ACTION_VIEW, nextStarted().getAction());
		load(GAME + "/call-application%3Fapp%3Dx");
		assertEquals(GAME + "/call-application?app=x", nextStarted().getDataString());
	}

	@Test
	public void pageEventsReachUnity() {
		WebView view = load(GAME + "/mypage");
		engine().onPageStarted(view, GAME + "/mypage?bk=7", null);
		game.idle();
		assertEquals(View.VISIBLE, game.tagged("Progressicon").getVisibility());
		engine().onPageFinished(view, GAME + "/mypage?bk=7");
		game.idle();
		assertEquals(View.INVISIBLE, game.tagged("Progressicon").getVisibility());
		assertEquals(Arrays.asList(
				"WebViewObject.CallFromWebViewLoadStart(0," + GAME + "/mypage?bk=7)",
				"WebViewObject.CallFromCookie(cookieall:device-os=android)",
				"WebViewObject.CallFromWebViewLoadFinish(0)"), unityMessages());

		engine().onReceivedError(view, -2, "host lookup", GAME + "/gone");
		engine().onPageFinished(view, GAME + "/gone");
		assertEquals("WebViewObject.CallFromUrl(appcommand://state=webnetworkerror)", lastUnityMessage());
	}

	@Test
	public void appCommandsReachUnityOnceAndNotUnderTheEventLock() {
		WebView view = load(GAME + "/mypage");
		String cmd = "appcommand://button=gacha";
		engine().onPageStarted(view, cmd, null);
		engine().shouldOverrideUrlLoading(view, cmd);
		assertEquals(1, count("CallFromUrl(" + cmd + ")"));

		String http = "http://sr.appcommand.localhost/button=quest";
		engine().onPageStarted(view, http, null);
		engine().onReceivedError(view, -2, "", http);
		engine().onPageStarted(view, http, null);
		engine().shouldOverrideUrlLoading(view, http);
		assertEquals(1, count("CallFromUrl(" + http + ")"));

		plugin.SetVisibility(true, true);
		game.idle();
		engine().onPageStarted(view, "appcommand://button=locked", null);
		assertEquals(0, count("button=locked"));
	}

	private static int count(String part) {
		int n = 0;
		for (String m : unityMessages()) if (m.contains(part)) n++;
		return n;
	}

	@Test
	public void appCommandsStartTheirApps() throws Exception {
		load("http://sr.twitterto.localhost:text=hi");
		load("http://sr.facebookto.localhost:text=hi");
		assertEquals(2, count("CallFromSNS(http://sr."));

		load("http://sr.mailto.localhost:support@game.example/?subject=%E5%95%8F&body=a%20b");
		Intent mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("support@game.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("問", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("a b", mail.getStringExtra(Intent.EXTRA_TEXT));
		load("http://sr.mailto.localhost:support@game.example?subject=only");
		mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("only", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("", mail.getStringExtra(Intent.EXTRA_TEXT));
		load("http://sr.mailto.localhost:?subject=Hi");
		mail = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		load("http://sr.browserto.localhost:s:example.com%2Fnews");
		assertEquals("https://example.com/news", nextStarted().getDataString());
		load("http://sr.browserto.localhost:example.com");
		assertEquals("http://example.com", nextStarted().getDataString());
		load("http://sr.storeto.localhost:details/?id=jp.example");
		assertEquals("market://details?id=jp.example", nextStarted().getDataString());
		load("http://sr.lineto.localhost:/msg/hello");
		assertEquals("http://line.naver.jp/msg/text/hello", nextStarted().getDataString());
		load("http://sr.direct.localhost:jp.co.bririnix.sephi");
		assertNotNull(nextStarted());
	}

	@Test
	public void javaScriptReachesUnityAndRunsInThePage() throws Exception {
		WebView view = load(GAME + "/mypage");
		Object unity = shadowOf(view).getJavascriptInterface("Unity");
		unity.getClass().getMethod("call", String.class).invoke(unity, "hello");
		assertEquals("WebViewObject.CallFromJS(hello)", lastUnityMessage());
		plugin.EvaluateJS("go()");
		game.idle();
		assertEquals("javascript:go()", shadowOf(view).getLastLoadedUrl());

		assertFalse(engine().shouldOverrideUrlLoading(view, "http://news.example/a"));
		assertNull(shadowOf(view).getJavascriptInterface("Unity"));
		engine().shouldOverrideUrlLoading(view, GAME + "/mypage");
		assertNotNull(shadowOf(view).getJavascriptInterface("Unity"));
		assertNull(shadowOf(load("http://news.example/a")).getJavascriptInterface("Unity"));
	}

	@Test
	public void aReplacedClientLeavesTheShownWebViewAlone() throws Throwable {
		WebView view = load(GAME + "/mypage");
		WebViewPlugin.PluginWebViewClient old = plugin.WebClient;
		plugin.WebClient = plugin.new PluginWebViewClient(plugin);
		old.finalize();
		game.idle();
		assertSame(view, plugin.curWebView);
		assertFalse(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void marginsVisibilityAndCache() {
		WebView view = load(GAME + "/mypage");
		FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) view.getLayoutParams();
		assertEquals(10, lp.topMargin);
		assertEquals(20, lp.bottomMargin);
		plugin.SetVisibility(true, false);
		game.idle();
		assertEquals(View.VISIBLE, view.getVisibility());
		plugin.SetVisibility(false, false);
		game.idle();
		assertEquals(View.INVISIBLE, view.getVisibility());
		plugin.clearWebViewCache();
		game.idle();
		assertTrue(shadowOf(view).wasClearCacheCalled());
	}

	@Test
	public void backButtonAndSubMenu() {
		plugin.ShowBackButton();
		game.idle();
		assertEquals(View.VISIBLE, game.tagged("backicon").getVisibility());
		game.tagged("transparent").performClick();
		assertEquals("WebViewObject.CallFromButton(appcommand://button=goback)", lastUnityMessage());
		plugin.HideBackButton();
		game.idle();
		assertEquals(View.INVISIBLE, game.tagged("backicon").getVisibility());

		View footer = (View) game.tagged("mypage").getParent();
		plugin.ToggleSubMenu();
		game.idle();
		assertEquals(View.VISIBLE, footer.getVisibility());
		game.tagged("quest").performClick();
		assertEquals("WebViewObject.CallFromButton(appcommand://button=quest)", lastUnityMessage());
		plugin.ToggleSubMenu();
		game.idle();
		assertEquals(View.GONE, footer.getVisibility());
	}

	@Test
	public void dialogs() {
		plugin.SetAlertWindow("題", "本文", "いいえ", "はい", false);
		assertEquals(-1, plugin.GetAlertWindowResullt());
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals(0, plugin.GetAlertWindowResullt());
		plugin.SetAlertWindow("題", "本文", "いいえ", "はい", true);
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals(1, plugin.GetAlertWindowResullt());

		plugin.SetAlertOkWindow("通知", "メンテナンス中です");
		assertEquals("メンテナンス中です", shadowOf(dialog()).getMessage());
		assertEquals(-1, plugin.GetAlertWindowResullt());

		plugin.AlertHalSelect();
		click(dialog(), AlertDialog.BUTTON_NEGATIVE);
		assertEquals("WebViewObject.CallFromButton(appcommand://button=ha_on)", lastUnityMessage());

		plugin.AlertDialogQuitOpen();
		AlertDialog quit = dialog();
		assertFalse(shadowOf(quit).isCancelable());
		click(quit, AlertDialog.BUTTON_NEGATIVE);
		assertFalse(game.activity.isFinishing());
		plugin.AlertDialogQuitOpen();
		click(dialog(), AlertDialog.BUTTON_POSITIVE);
		assertEquals("WebViewObject.CallFromButton(appcommand://button=quit)", lastUnityMessage());
		assertTrue(game.activity.isFinishing());
	}

	@Test
	public void captureTellsUnityTheOutcome() {
		load(GAME + "/mypage");
		plugin.capture();
		game.idle();
		// Robolectric's WebView engine draws no picture, so the capture fails here.
		assertEquals("WebViewObject.CallFromCaptureFailed()", lastUnityMessage());
	}

	@Test
	public void indicatorsFollowTheUrl() {
		LoadingLayout loading = LoadingLayout.getInstance();
		plugin.OpenIndicator();
		game.idle();
		assertEquals(View.VISIBLE, game.tagged("loadingicon").getVisibility());
		plugin.CloseIndicator();
		game.idle();
		assertEquals(View.INVISIBLE, game.tagged("loadingicon").getVisibility());

		WebView view = load(GAME + "/quest/execute?qa=3");
		engine().onPageStarted(view, GAME + "/quest/execute?qa=3", null);
		game.idle();
		View quest = game.tagged("questhint");
		assertEquals(View.VISIBLE, ((View) quest.getParent()).getVisibility());
		assertTrue(Arrays.asList(QuestMessages.arrMessages).contains(((TextView) quest).getText().toString()));
		assertNotNull(((ImageView) game.tagged("bgtabview")).getDrawable());
		// once the quest screen's animation has run, a touch switches the hint
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(View.INVISIBLE, game.tagged("animtagview").getVisibility());
		((TextView) quest).setText("");
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		game.idle();
		assertTrue(Arrays.asList(QuestMessages.arrMessages).contains(((TextView) quest).getText().toString()));
		loading.CloseIndicator();
		game.idle();
		assertEquals(View.INVISIBLE, ((View) quest.getParent()).getVisibility());

		loading.StartIndicator();
		game.idle();
		shadowOf(view).getWebChromeClient().onProgressChanged(view, 40);
		game.idle();
		assertEquals(View.VISIBLE, game.tagged("newLoadIndicator").getVisibility());
		assertEquals("Loading 40%", ((TextView) game.tagged("newIndicatorText")).getText().toString());
		assertEquals(drawable("loading_status11"), shownResId("Progressicon"));
		loading.UpdateProgress(100);
		game.idle();
		assertEquals(drawable("loading_status16"), shownResId("Progressicon"));
	}

	private static int drawable(String name) {
		return jp.co.bririnix.util.ResUtil.getResourceID(name);
	}

	private int shownResId(String tag) {
		return shadowOf(((ImageView) game.tagged(tag)).getDrawable()).getCreatedFromResId();
	}
}
