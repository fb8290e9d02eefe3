package net.talveren.unitywebview;

import static jp.co.bririnix.example.Game.lastUnityMessage;
import static jp.co.bririnix.example.Game.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;


import jp.co.bririnix.example.Game;
import jp.co.bririnix.util.ResUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** What only BaseWebViewPlugin offers. */
@RunWith(RobolectricTestRunner.class)
public class BaseWebViewPluginTest {
	private static final String GAME = "http://play-release.example";
	private Game game;
	private BaseWebViewPlugin plugin;

	@Before
	public void setUp() {
		game = new Game();
		plugin = new BaseWebViewPlugin();
		plugin.Init("WebViewObject", 0);
		plugin.SetMargins(0, 0, 0, 0);
		game.idle();
	}

	private WebView load(String url) {
		plugin.LoadURL(url, "", "s1", "7");
		game.idle();
		return plugin.curWebView;
	}

	@Test
	public void subMenuOpensInTheLayoutModesArea() {
		assertEquals(View.INVISIBLE, plugin.footer.getVisibility());
		plugin.ToggleSubMenu();
		game.idle();
		assertEquals(View.VISIBLE, plugin.footer.getVisibility());
		game.tagged("gacha").performClick();
		assertEquals("WebViewObject.CallFromButton(appcommand://button=gacha)", lastUnityMessage());

		WebView view = load(GAME + "/mypage");
		plugin.setLayoutMode(1);
		assertEquals(0, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
		plugin.SetMargins(0, 0, 0, 0);
		game.idle();
		int blank = ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin;
		assertTrue(blank > 0);
		plugin.OpenSubMenu();
		game.idle();
		assertEquals(blank, ((FrameLayout.LayoutParams) plugin.footer.getLayoutParams()).leftMargin);
		plugin.CloseSubMenu();
		game.idle();
		assertEquals(View.GONE, plugin.footer.getVisibility());

		plugin.setLayoutMode(0);
		plugin.SetMargins(0, 0, 0, 0);
		game.idle();
		assertEquals(0, ((FrameLayout.LayoutParams) view.getLayoutParams()).leftMargin);
	}

	@Test
	public void nativeSceneUrlsStartTheUnityScene() {
		WebView view = load(GAME + "/mypage");
		WebViewClient engine = shadowOf(view).getWebViewClient();
		engine.onPageStarted(view, GAME + "/gacha/execute?id=3", null);
		assertEquals("WebViewObject.CallFromUrl(http://sr.appcommand.localhost/native_scene=GachaScene&url="
				+ "http%3A%2F%2Fplay-release.example%2Fgacha%2Fexecute%3Fid%3D3)", lastUnityMessage());
		assertTrue(engine.shouldOverrideUrlLoading(view, GAME + "/gacha/animation"));
		assertTrue(lastUnityMessage().contains("native_scene=GachaScene"));
	}

	@Test
	public void postUrlReleasesTheEventLock() {
		WebView view = load(GAME + "/mypage");
		plugin.SetVisibility(true, true);
		game.idle();
		WebViewClient engine = shadowOf(view).getWebViewClient();
		engine.onPageStarted(view, "appcommand://button=a", null);
		assertFalse(unityMessages().contains("WebViewObject.CallFromUrl(appcommand://button=a)"));
		plugin.PostURL(GAME + "/post", "a=1".getBytes());
		game.idle();
		engine.onPageStarted(view, "appcommand://button=b", null);
		assertTrue(unityMessages().contains("WebViewObject.CallFromUrl(appcommand://button=b)"));
	}

	@Test
	public void mailWithoutAnAddress() {
		load("http://sr.mailto.localhost:?subject=Hi");
		Intent mail = shadowOf(game.activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Hi", mail.getStringExtra(Intent.EXTRA_SUBJECT));
	}

	@Test
	public void aReplacedClientLeavesTheShownWebViewAlone() throws Throwable {
		WebView view = load(GAME + "/mypage");
		BasePluginWebViewClient old = plugin.WebClient;
		plugin.WebClient = plugin.CreateWebViewClient(plugin);
		old.finalize();
		game.idle();
		assertSame(view, plugin.curWebView);
		assertFalse(shadowOf(view).wasDestroyCalled());
	}

	@Test
	public void cookiesAndConnectId() {
		plugin.PutCookie("opensocial_viewer_id=99");
		plugin.PutCookieToConnect("token=abc");
		game.idle();
		assertEquals("99", BaseWebViewPlugin.connectId);
		assertTrue(CookieManager.getInstance().getCookie(GAME).contains("opensocial_viewer_id=99"));
		assertTrue(CookieManager.getInstance().getCookie("http://auth-release.example").contains("token=abc"));
		plugin.PutCookie("");
		plugin.ClearCookie("", "opensocial_viewer_id");
		game.idle();
		assertEquals("", BaseWebViewPlugin.connectId);
		assertFalse(CookieManager.getInstance().getCookie(GAME).contains("opensocial_viewer_id=99"));
	}

	@Test
	public void clipboard() {
		plugin.CopyTextToClipboard("招待コード,123");
		game.idle();
		assertEquals("クリップボードにコピーしました", ShadowToast.getTextOfLatestToast());
		plugin.RequestTextFromClipboard(3);
		game.idle();
		assertEquals("WebViewObject.CallFromClipboard(3,招待コード,123)", lastUnityMessage());
		ClipboardManager clipboard = (ClipboardManager) game.activity.getSystemService(Context.CLIPBOARD_SERVICE);
		clipboard.setPrimaryClip(ClipData.newIntent("intent", new android.content.Intent()));
		plugin.RequestTextFromClipboard(1);
		game.idle();
		assertEquals("WebViewObject.CallFromClipboard(1,)", lastUnityMessage());
	}

	@Test
	public void indicatorByTypeAndUrlAndQuestStages() {
		plugin.OpenIndicatorByTypeAndUrl(0, GAME + "/mypage");
		game.idle();
		assertEquals(View.VISIBLE, game.tagged("newLoadIndicator").getVisibility());
		assertTrue(plugin.TouchEventLock);

		plugin.OpenIndicator(GAME + "/quest/execute?qa=64");
		game.idle();
		assertEquals(ResUtil.getResourceID("stage_64"), stageShown());
		for (String bad : new String[] {"0", "65"}) {
			plugin.OpenIndicator(GAME + "/quest/execute?x=1&qa=" + bad);
			game.idle();
			assertEquals(ResUtil.getResourceID("stage_64"), stageShown());
		}
		plugin.OpenIndicator(GAME + "/event_mission/execute");
		game.idle();
		assertNull(((ImageView) game.tagged("bgtabview")).getDrawable());
		assertEquals(View.VISIBLE, ((View) game.tagged("questhint").getParent()).getVisibility());
		plugin.CloseIndicator();
		game.idle();
		assertEquals(View.INVISIBLE, ((View) game.tagged("questhint").getParent()).getVisibility());
		assertFalse(plugin.TouchEventLock);
	}

	private int stageShown() {
		BitmapDrawable d = (BitmapDrawable) ((ImageView) game.tagged("bgtabview")).getDrawable();
		return shadowOf(d.getBitmap()).getCreatedFromResId();
	}

	@Test
	public void voiceIconBlinksWhilePlaying() throws Exception {
		// Only the animator's ends are played here: Robolectric's frame clock never lets this
		// endless blink finish an idle.
		View icon = game.tagged("voice_playing");
		java.lang.reflect.Field anim = BaseWebViewPlugin.class.getDeclaredField("voicePlayingAnim");
		anim.setAccessible(true);
		plugin.showPlayingVoice();
		assertEquals(View.VISIBLE, icon.getVisibility());
		((android.animation.Animator) anim.get(plugin)).end();
		assertEquals(0.3f, icon.getAlpha(), 0.01f);
		((android.animation.Animator) anim.get(plugin)).end();
		assertEquals(1.0f, icon.getAlpha(), 0.01f);
		((android.animation.Animator) anim.get(plugin)).end();
		assertEquals(0.3f, icon.getAlpha(), 0.01f);
		plugin.hidePlayingVoice();
		assertEquals(View.INVISIBLE, icon.getVisibility());
		assertNull(anim.get(plugin));
	}
}
