/*
 * Bridges a Unity game to an Android WebView layer laid over the Unity view. Most public methods
 * hand their view work to the activity's UI thread with runOnUiThread. Replies go back through
 * UnitySendMessage to the game object named in Init, under the static lockObject and followed by a
 * yield. Init must run first: it creates the web client, the overlay, web and footer layers, the
 * back buttons and the voice icon. Page requests go through LoadURL, which routes app commands,
 * external links and game pages, and then loadWWWUrl, which may rebuild the WebView through
 * CreateWebView, AddWebView, InitWebView and buildWebLayout. The WebView list, default layout
 * params, rebuild flag, connect id and dialog result are static and shared by every instance.
 */
package net.talveren.unitywebview;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.util.AlertDialogQuit;
import jp.co.bririnix.util.ResUtil;

/**
 * OSのWebViewと通信を行うクラス
 * 
 */
public class BaseWebViewPlugin
{
    static final String TAG = "UnityPlugin";
    
    //ダイアログの選択結果
    static int alert_window_result;
    
    //クッキーID
    static final String COOKIE_CONNECT_ID = "opensocial_viewer_id";

    //
    // 定数
    //
    static final int PARTS_WEB_ID_MAIN = 0;
    /**
     * Footer parts type: SetVisibility(false) also removes the footer strip for this type, and
     * buildWebLayout lets its move events through the same way as the main type.
     */
    static final int PARTS_WEB_ID_FOOTER = 1;

    //
    // 変数
    //

    // 親Layout
    private FrameLayout weblayout = null;
    /**
     * toplayout holds the inflated overlay with the back buttons, the voice icon and the loading
     * layout, and is raised above weblayout and footer at the end of Init.
     */
    private LinearLayout toplayout = null;
    /**
     * Created once per instance in Init on its own full-screen content layer, because
     * buildWebLayout empties weblayout. OpenSubMenu shows it and CloseSubMenu removes it from
     * layout.
     */
    public FrameLayout footer = null;

    //web viewの変数のリスト
    static public String connectId = "";
    /**
     * Static and shared by every plugin instance. AddWebView appends each new view, and
     * CreateWebView clears the whole list, including views added by other instances, before adding
     * the replacement. capture and clearWebViewCache walk it.
     */
    static public ArrayList<WebView> webViewList = new ArrayList<WebView>();

    // 一番最新のWebview
    public WebView curWebView = null;

    /**
     * API levels compared with Build.VERSION.SDK_INT: 15 is singled out in AlertHalSelect, 17
     * gates the JavaScript bridge, and 19 and 21 gate Chromium detection and user-agent parsing.
     */
    public static int BUILD_OS_4_0_3 = 15;
    public static int BUILD_OS_4_2 = 17;
    public static int BUILD_OS_4_4 = 19;
    public static int BUILD_OS_5_0 = 21;

    static boolean finishedTutorialFlag = false;

    /**
     * Static monitor taken around each UnitySendMessage in the Send methods and capture, and
     * around CreateWebView in loadWWWUrl, so these messages and rebuilds are serialised across all
     * instances.
     */
    public static Object lockObject = new Object();
    public static String EMPTY_PAGE = "file:///android_asset/empty.html";
    
    /**
     * Filled by AddWebView from the user agent on API 21 and above; stays empty and 0 on older
     * systems or before the first WebView is created.
     */
    protected static String webViewAppVersion = "";
    protected static int webViewAppMajorVersion = 0;

    static final boolean enableWebCache = true;
    static final boolean enableHTML5Cache = false;
    /**
     * Starts true, so loadWWWUrl recreates the WebView on every load. AddWebView clears it once a
     * Chromium engine of major version 50 or higher is found with hardware acceleration on, and
     * loadWWWUrl sets it again whenever acceleration is off.
     */
    static boolean rebuildWebview = true;

    // Webviewで捕捉したエラーをUnity側へ渡すためのクラス
    private BaseWebViewPluginInterface mWPI = null;
    // WebViewクライアント
    public BasePluginWebViewClient WebClient;

    // WebViewのデフォルトレイアウト
    static FrameLayout.LayoutParams defaultwebviewparams = null;

    // カテゴリタグ
    private int PartsType;

    // Unityのゲームオブジェクト名
    private String GameObjectName;

    // WebViewに対して、送信をロックするかハンドリングするフラグ
    public boolean TouchEventLock;

    // WebViewの表示・非表示をコントロールするフラグ
    private boolean WebViewVisibility;

	/**
	 * Both are found by tag in the inflated toplayout during Init and stay null until that
	 * UI-thread block has run, which ShowBackButton and HideBackButton check. Only the transparent
	 * collision button gets a click handler.
	 */
	private ImageButton backButton;
	private ImageButton backButtonCollision;

    /**
     * voicePlayingLayoutParams is the normal-mode layout built in Init. The base size and margin
     * fields hold the dp values converted to pixels there, which UpdateVoiceIconLayoutMode scales
     * for the compact mode.
     */
    private ImageView voicePlayingIcon;
    private FrameLayout.LayoutParams voicePlayingLayoutParams;
    /**
     * Current fade animator. showPlayingVoice and its end listener replace it, and
     * hidePlayingVoice drops it; it is only touched inside UI-thread blocks.
     */
    private ObjectAnimator voicePlayingAnim = null;
    /**
     * Length in milliseconds of each fade leg, so one fade down and back up takes 3000 ms.
     */
    private static final long VOICE_ANIM_SPAN = 1500;
    private int baseVoiceIconWidth;
    private int baseVoiceIconHeight;
    private int baseVoiceIconMarginTop;
    private int baseVoiceIconMarginLeft;
    /**
     * Pending layout mode from setLayoutMode. The next SetMargins applies it and clears the flag,
     * but only when a footer exists.
     */
    private int updatedLayoutMode = 0;
    private boolean isUpdatedFooterLayout = false;
    /**
     * Indexed by getBuildTarget(), so the order must match TARGET_DEBUG, TARGET_STAGING and
     * TARGET_RELEASE (0, 1, 2). A target outside 0..2 throws ArrayIndexOutOfBoundsException.
     */
    String[] domainList = {
            "play-debug.example", //Debug
            "play-staging.example", //Staging
            "play-release.example", //Release
    }; 

    /**
     * Same indexing as domainList; here the staging slot holds the same host as the debug slot.
     */
    String[] connectDomainList = {
            "auth-debug.example", //Debug
            "auth-debug.example", //Staging
            "auth-release.example", //Release    (本番用にスイッチするとき使う)
    }; 

    public static final int TARGET_DEBUG = 0;
    public static final int TARGET_STAGING = 1;
    public static final int TARGET_RELEASE = 2;

    /**
     * A non-null domain from SystemInfo.GetDebugDomain overrides the table. Otherwise the entry
     * for the build target is used, e.g. target 2 gives the third entry.
     */
    public String getGameDomain()
    {
    	String debugDomain = SystemInfo.GetDebugDomain();

    	if( debugDomain == null )
    	{
    		debugDomain = domainList[getBuildTarget()];
    	}
    	return debugDomain;
    }
    /**
     * Unlike getGameDomain there is no override here, so a debug domain never changes where
     * connect cookies go or which hosts LoadURL treats as internal.
     */
    public String getConnectDomain()
    {
    	return connectDomainList[getBuildTarget()]; 
    }

    /**
     * Returns the shared list itself, not a copy, so callers see later additions and clears.
     */
    public static ArrayList<WebView> GetWebViewList()
    {
        return webViewList;
	}

    /**
     * Chromiumエンジンが使われているか判断する
     */

    public static boolean IsUsedChromiumEngine()
    {
    	// A view counts as Chromium only from API 19 and only with hardware acceleration on.
    	// loadWWWUrl uses this to blank the page first, and AddWebView uses it to decide whether
    	// per-load rebuilding can stop.
    	return (Build.VERSION.SDK_INT >= BUILD_OS_4_4 && SystemInfo.isEnabledHardwareAcceleration());
    }
    
    public static String GetWebViewVersion()
    {
        return webViewAppVersion;
    }

    /**
     * 終了確認ダイアログを開く
     */
    public void AlertDialogQuitOpen()
    {
        // The quit dialog is built with this plugin's game object name.
        AlertDialogQuit alertdialog = new AlertDialogQuit(GameObjectName);
        alertdialog.Dialog();
    }

    /**
     * サブメニューの開閉を切り替える
     */
    public void ToggleSubMenu()
    {
        // Reads the footer's visibility directly on the calling thread, so Init's UI-thread block
        // must already have created footer. The initial INVISIBLE state and the GONE state left by
        // CloseSubMenu both lead to OpenSubMenu.
        if (footer.getVisibility() == View.VISIBLE)
        {
            CloseSubMenu();
        }
        else
        {
            OpenSubMenu();
        }
    }

    /**
     * サブメニューを開く
     */
    public void OpenSubMenu()
    {
        // The null check covers calls made before Init's block has run. Fresh root layout params
        // are applied each time so the footer follows the current PluginLayout sizing, and
        // bringToFront lifts it above the other layers.
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (footer != null)
                {
                    // 実際にフッターを開く
                    footer.setLayoutParams(PluginLayout.GetRootLayoutParams());
                    footer.setVisibility(View.VISIBLE);
                    footer.bringToFront();
                }
            }
        });
    }

    /**
     * サブメニューを閉じる
     */
    public void CloseSubMenu()
    {
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (footer != null)
                {
                	// GONE rather than INVISIBLE, so the footer also takes no space until
                	// OpenSubMenu restores it.
                	footer.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * レイアウトのモードを設定する(次回のSetMarginsで反映)
     * @param _mode 変更するモード
     */
    public void setLayoutMode(int _mode)
    {
        // Only records the request; nothing changes on screen until SetMargins runs with a footer
        // present.
        isUpdatedFooterLayout = true;
        updatedLayoutMode = _mode;
    }

    public void waitAfterSend(){
    	// Gives other threads a chance to run after each message to Unity; callers invoke it while
    	// still holding lockObject.
    	Thread.yield();
    }

    //webview host api system

    public int GetPartsType() { return PartsType; }

    /**
     * Key and value are sent joined by a colon, e.g. key sid and value 42 become sid:42.
     */
    public void SendUnityCookie( String cookieKey, String cookieParam)
    {
        synchronized (BaseWebViewPlugin.lockObject)
    	{
	        UnityPlayer.UnitySendMessage(GameObjectName, "CallFromCookie", cookieKey + ":" + cookieParam);
	        waitAfterSend();
	    }
    }

  	public void SendLoadFinish(String url)
    {
        synchronized (BaseWebViewPlugin.lockObject)
    	{
	        DebugLog.d(TAG, "SendLoadFinish:%s", url);
	        // Unity receives only the parts type; the URL is only logged.
	        UnityPlayer.UnitySendMessage(GameObjectName, "CallFromWebViewLoadFinish", String.valueOf(PartsType));
	        waitAfterSend();
	    }
    }

  	public void SendLoadStart(String url)
    {
        synchronized (BaseWebViewPlugin.lockObject)
    	{
	        DebugLog.d(TAG, "SendLoadStart:%s", url);
	        String param = String.valueOf(PartsType);
	        if (url != null)    param += "," + url;
	        UnityPlayer.UnitySendMessage(GameObjectName, "CallFromWebViewLoadStart", param);
	        waitAfterSend();
	    }
    }

    public void SendWebNetworkError()
    {
        // Reported through the same CallFromUrl channel as page commands, as an appcommand state.
        // The loading indicator is closed afterward, outside the lock.
        String url = "appcommand://state=webnetworkerror";
	    synchronized (BaseWebViewPlugin.lockObject)
    	{
	        UnityPlayer.UnitySendMessage(GameObjectName, "CallFromUrl", url);
                DebugLog.d(TAG, "Call Network Error!");
	        waitAfterSend();
	    }
        CloseIndicator();
    }

  	public void SendNativeSceneStart(String nativeScene, String url )
    {
        synchronized (BaseWebViewPlugin.lockObject)
    	{
	        try
	        {
		        DebugLog.d(TAG, "SendNativeSceneStart:%s", url);
	            // The target URL is percent-encoded so its own ? and & cannot break the appcommand
	            // query built next. Any exception is only logged, and then nothing is sent.
	            String EncUrl = URLEncoder.encode(url, "UTF-8").toString();
		    	String appCmd = BasePluginWebViewClient.SCHEME_APPCOMMAND_HTTP + "native_scene=" + nativeScene + "&url=" + EncUrl;
		    	UnityPlayer.UnitySendMessage(GameObjectName, "CallFromUrl", appCmd);
		    	waitAfterSend();
	        }
	        catch (Exception e)
	        {
                DebugLog.w(TAG, e.getMessage());
	        }
	    }
    }

    public String GetGameObjectName()
    {
        return GameObjectName;
    }

    //使用するドメインの指定
    protected int getBuildTarget()
    {
    	// Single source of the build target for both domain tables; subclasses may override it.
    	return SystemInfo.GetBuildTarget();
    }

    /**
     * Configures a freshly created view: a new chrome client from CreateChromeClient, the shared
     * WebClient, a transparent background so Unity shows through, JavaScript on, zoom off and
     * cache-first loading. A null view is skipped.
     */
    private void InitWebView(WebView wv)
    {
        if (wv != null)
        {
            WebChromeClient cc = CreateChromeClient();
            wv.setWebChromeClient(cc);
            wv.setWebViewClient(WebClient);
            wv.setBackgroundColor(Color.TRANSPARENT);

            // The JavaScript bridge named Unity is added only below API 17.
            if (Build.VERSION.SDK_INT < BUILD_OS_4_2)
            {
                wv.addJavascriptInterface(mWPI, "Unity");
            }

            wv.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
            WebSettings webSettings = wv.getSettings();
            webSettings.setSupportZoom(false);
            webSettings.setJavaScriptEnabled(true);
            webSettings.setPluginState(WebSettings.PluginState.ON);
            // Cached content is used whenever present, even if stale, and the network only on a
            // miss. clearWebViewCache is the way to drop it.
            webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);

            wv.setDrawingCacheEnabled(false);
        }
    }

  	/**
  	 * Selects the indicator style. While true, every path uses StartIndicator instead of the
  	 * OpenIndicator or OpenIndicatorMypage styles.
  	 */
  	private boolean newIndicator = true;
  	//ぐるぐる表示
    public void OpenIndicator()
    {
    	// Opening any indicator hides the back button and locks WebView touches until
    	// CloseIndicator clears the lock.
    	HideBackButton();
    	if(newIndicator)
    	{
    		LoadingLayout.getInstance().StartIndicator();
    	}
    	else
    	{
    		LoadingLayout.getInstance().OpenIndicator();
    	}
    	TouchEventLock = true;
    }

    /**
     * URLに応じたインジケータを開く
     * @param type 種別
     * @param url 判別したいURL
     */
    public void OpenIndicatorByTypeAndUrl(final int type, final String url) {
    	// The type argument is not read; only the URL picks the indicator style, on the UI thread.
    	Activity activity = UnityPlayer.currentActivity;
    	activity.runOnUiThread(new Runnable()
    	{
    		@Override
    		public void run()
    		{
    			OpenIndicator(url);
    		}
    	});
    }

  	//ぐるぐる非表示
    public void CloseIndicator()
    {
    	// Clears the touch lock set by the OpenIndicator overloads, so the WebView again receives
    	// all events.
    	LoadingLayout.getInstance().CloseIndicator();
    	TouchEventLock = false;
    }


  	//ぐるぐる表示
    public void OpenIndicator(final String url)
    {
    	HideBackButton();

    	TouchEventLock = true;
		// Mypage URLs get the mypage style, except those also containing
		// partner-action-and-greeting, e.g. .../mypage/top matches and
		// .../mypage/partner-action-and-greeting does not. Other URLs first try the quest
		// indicator with the current default params and fall back to the general one when that
		// returns false. url must not be null.
		if (url.indexOf("mypage") >= 0 && url.indexOf("partner-action-and-greeting") < 0) 
		{
			if(newIndicator)
	    	{
	    		LoadingLayout.getInstance().StartIndicator();
	    	}
	    	else
	    	{
	    		LoadingLayout.getInstance().OpenIndicatorMypage();
	    	}
		}
		else
		{
			if(!LoadingLayout.getInstance().OpenIndicatorQuest(url, defaultwebviewparams))
			{
				if(newIndicator)
		    	{
		    		LoadingLayout.getInstance().StartIndicator();
		    	}
		    	else
		    	{
		    		LoadingLayout.getInstance().OpenIndicator();
		    	}
			}
		}
    }

    /*
     * 戻るボタンを表示する.
     */
	public void ShowBackButton()
	{
    	// Does nothing before Init has found both buttons. The transparent collision button is
    	// raised to the front so it receives the tap that sends the go-back command.
    	Activity activity = UnityPlayer.currentActivity;
    	if(backButton != null && backButtonCollision != null)
    	{
			activity.runOnUiThread(new Runnable()
			{
		    	public void run()
		    	{
		    		backButton.setVisibility(View.VISIBLE);
		    		backButtonCollision.setVisibility(View.VISIBLE);
		    		backButtonCollision.bringToFront();
		    	}
		    });
    	}
	}

    /*
     * 戻るボタンを隠す.
     */
    public void HideBackButton()
	{
    	Activity activity = UnityPlayer.currentActivity;
    	if(backButton != null && backButtonCollision != null)
    		{
    		activity.runOnUiThread(new Runnable()
    		{
    	    	public void run()
    	    	{
    	    		// INVISIBLE hides the buttons and stops their clicks while keeping their space
    	    		// in the layout.
    	    		backButton.setVisibility(View.INVISIBLE);
    	    		backButtonCollision.setVisibility(View.INVISIBLE);
    	    	}
    	    });
    		}
	}

	/**
	 * アイコン位置サイズ更新
	 * 
	 * @param _mode
	 */
	private void UpdateVoiceIconLayoutMode(int _mode){
		// Mode 0 restores the normal params. Mode 1 fits a 9:16 area centred on the screen: the
		// height is split into 16 units, the width is 9 of them capped at the screen width, half
		// the leftover width becomes blankW, and the icon is scaled by the fitted-width ratio.
		// Other modes change nothing.
		FrameLayout.LayoutParams layoutParams = null;

    	SystemInfo systemInfo = new SystemInfo();
        float screenW = systemInfo.getWidth();
		float scaleW = 0;
        int blankW = 0;
	    switch (_mode)
	    {
	    case 0: // 通常
	    	layoutParams = voicePlayingLayoutParams;
        	voicePlayingIcon.setLayoutParams(layoutParams);
        	break;
	    case 1:		//簡易表示モード
	    	float screenH = systemInfo.getHeight();
	    	float scaleH = screenH / 16;   //仮想画面の比率
	    	float r = scaleH * 9;
	    	if (r > screenW) {
	    		r = screenW;
	    	}
    		// E.g. on a 1440x1920 screen, scaleH is 120, r is 1080, blankW is (1440-1080)>>1 = 180
    		// and scaleW is 0.75, so an 80 px icon becomes 60 px and moves 180 px right. On a
    		// 1080x1920 screen r equals the width and blankW is 0.
    		blankW = ((int)(screenW - r))>>1;//隙間の幅

    		//UnityPlayerの描画領域
    		scaleW = r / screenW;

    		layoutParams = new FrameLayout.LayoutParams(
            		(int)(baseVoiceIconWidth * scaleW), 
            		(int)(baseVoiceIconHeight * scaleW));
            layoutParams.setMargins(
            		voicePlayingLayoutParams.leftMargin + blankW, 
            		voicePlayingLayoutParams.topMargin, 
            		voicePlayingLayoutParams.rightMargin, 
            		voicePlayingLayoutParams.bottomMargin);

    		// The loading layout root is inset by the same side gaps, so the indicators line up
    		// with the fitted area.
    		LoadingLayout.getInstance().setRootMargins(blankW,0,blankW,0);

        	voicePlayingIcon.setLayoutParams(layoutParams);
            break;
        default:
            break;
        }
	}

	/**
     * 音声再生中のアイコンを表示する
     */
	public void showPlayingVoice()
	{
		// Any running animator loses its listeners before cancel, so its end callback cannot chain
		// a new fade. Each call then restarts the pulse from full opacity toward 0.3.
		Activity activity = UnityPlayer.currentActivity;
		if (voicePlayingIcon != null)
		{
			activity.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	voicePlayingIcon.setVisibility(View.VISIBLE);

			    	if (voicePlayingAnim != null)
			    	{
			    		voicePlayingAnim.removeAllListeners();
			    		voicePlayingAnim.cancel();
			    		voicePlayingAnim = null;
			    	}

			    	voicePlayingIcon.setAlpha(1.0f);
			    	voicePlayingAnim = ObjectAnimator.ofFloat(voicePlayingIcon, "alpha" , 0.3f);
			    	voicePlayingAnim.setDuration(VOICE_ANIM_SPAN);
			    	voicePlayingAnim.addListener(new Animator.AnimatorListener()
			    	{

			    		@Override
						public void onAnimationCancel(Animator animation)
			    		{
			    		}

			    		@Override
						public void onAnimationEnd(Animator animation)
			    		{
			    			// On each end the direction flips based on the finished alpha: near
			    			// 1.0 starts a fade down, otherwise a fade back up. The same listener
			    			// is attached to each new animator, so the 1.0/0.3 pulse repeats until
			    			// its listeners are removed.
			    			voicePlayingAnim.removeAllListeners();
			    			if (voicePlayingIcon.getAlpha() >= 0.99f)
			    			{
					    		voicePlayingIcon.setAlpha(1.0f);
			    				voicePlayingAnim = ObjectAnimator.ofFloat(voicePlayingIcon, "alpha", 0.3f);
			    			}
			    			else
			    			{
			    				voicePlayingIcon.setAlpha(0.3f);
			    				voicePlayingAnim = ObjectAnimator.ofFloat(voicePlayingIcon, "alpha", 1.0f);
			    			}
			    			voicePlayingAnim.addListener(this);
			    	    	voicePlayingAnim.setDuration(VOICE_ANIM_SPAN);

				    		voicePlayingAnim.start();
			    		}

			    		@Override
						public void onAnimationRepeat(Animator animation)
			    		{
			    		}

			    		@Override
						public void onAnimationStart(Animator animation)
			    		{
			    		}
			    	});
			    	voicePlayingAnim.start();
			    }
			});
		}
	}

	/**
	 * Removing the listeners stops the pulse from chaining once the running fade ends. The current
	 * fade is not cancelled, but the icon is hidden at once. With no animator set, the icon's
	 * visibility is left unchanged.
	 */
	public void hidePlayingVoice()
	{
		Activity activity = UnityPlayer.currentActivity;
		if (voicePlayingIcon != null)
		{
			activity.runOnUiThread(new Runnable()
			{
			    public void run()
			    {
			    	if (voicePlayingAnim != null)
			    	{
			    		voicePlayingAnim.removeAllListeners();
			    		voicePlayingAnim = null;
			    		voicePlayingIcon.setVisibility(View.INVISIBLE);
			    	}
			    }
			});
		}
	}

    /**
     * 初期化
     * @param gameObject Unityのゲームオブジェクト名
     * @param type Layer0/footer
     */
    public void Init(String gameObject, int type)
    {
        // The type and name are set on the calling thread; every view operation runs later on the
        // UI thread. Methods that read views directly, such as ToggleSubMenu, need that block to
        // have run.
        PartsType = type;
        GameObjectName = gameObject;

        DebugLog.d(TAG, ">>Init WebViewPlugin type/target/gameObject[ %s/%s/%s ], API Level:%s", PartsType , getBuildTarget(), GameObjectName, Build.VERSION.SDK_INT);

    	final BaseWebViewPlugin plugin = this;

    	final Activity act = UnityPlayer.currentActivity;
    	act.runOnUiThread(new Runnable()
    	{
    		public void run()
    		{
    			// The client and the JS interface are created only once, so repeated Init calls
    			// keep the first ones. Cookie and load methods use WebClient without a null check,
    			// so they depend on this.
    			if (WebClient == null) WebClient = CreateWebViewClient(plugin);
    			if (mWPI == null) mWPI = new BaseWebViewPluginInterface(GameObjectName);

    			if(PartsType == PARTS_WEB_ID_MAIN)
    			{
        			// runOnUiThread runs at once when already on the UI thread, so the device-os
        			// cookie is set here, after WebClient exists. Only the main type sets it.
        			PutCookie("device-os=android");
    			}

    			//メインレイアウト作成
    			LayoutInflater inflater = act.getLayoutInflater();
    			// The overlay layout is found by name at run time through ResUtil and added as a
    			// full-screen content view over Unity's own view.
    			int id = ResUtil.getResourceID("sephi", "layout");
    			toplayout = (LinearLayout)inflater.inflate(id, null);

    			act.addContentView(toplayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

    			toplayout.setPadding(0, 0, 0, 0);
    			toplayout.setFocusable(false);
    			toplayout.setFocusableInTouchMode(false);

    			//web用レイアウト
    			weblayout = new FrameLayout(UnityPlayer.currentActivity.getApplicationContext());
    			// Unlike toplayout, weblayout is focusable, because SetVisibility asks it for
    			// focus when showing the page.
    			act.addContentView(weblayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			weblayout.setPadding(0, 0, 0, 0);
    			weblayout.setFocusable(true);
    			weblayout.setFocusableInTouchMode(true);

    			// フッタ帯の設定(weblayoutはbuildWebLayoutで空にされるため別のレイヤーに置く)
    			if (footer == null)
    			{
    				footer = new FrameLayout(act);
    				// The footer content from PluginLayout sits at the bottom of a full-screen
    				// layer and starts INVISIBLE.
    				footer.addView(PluginLayout.MakeFooterLayout(act, GameObjectName), new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
    				footer.setVisibility(View.INVISIBLE);
    				act.addContentView(footer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    			}

    			//戻るボタンと透明ボタンを出す。
    			backButton = (ImageButton)toplayout.findViewWithTag("backicon");
    			backButton.setVisibility(View.INVISIBLE);
    			backButton.bringToFront();
    			backButtonCollision = (ImageButton)toplayout.findViewWithTag("transparent");
    			backButtonCollision.setVisibility(View.INVISIBLE);
    			backButtonCollision.setOnClickListener(
    					new View.OnClickListener ()
    					{
    						public void onClick(View v)
    						{
    							//情報を送信
    							UnityPlayer.UnitySendMessage(GameObjectName,"CallFromButton","appcommand://button=goback");
    						}
    					}
    			);
    			backButton.bringToFront();

	    		//音声再生アイコン
        		voicePlayingIcon = (ImageView)toplayout.findViewWithTag("voice_playing");
    			
    			// Display density converts the icon's dp sizes to pixels with rounding, e.g. 40dp
    			// at density 2.0 gives (int)(80.5) = 80 and at 1.5 gives 60.
    			DisplayMetrics metrics = new DisplayMetrics();
    			act.getWindowManager().getDefaultDisplay().getMetrics(metrics);
    			
    			//アイコン基本サイズ
    			baseVoiceIconWidth = (int) (40 * metrics.density + 0.5f);
    			baseVoiceIconHeight  = (int) (40 * metrics.density + 0.5f);
	    		//アイコン基本位置
	    		baseVoiceIconMarginTop = (int) (110 * metrics.density + 0.5f);
	    		// The top margin above is 110dp and this left margin 5dp, converted the same way.
	    		baseVoiceIconMarginLeft = (int) (5 * metrics.density + 0.5f);

	    		voicePlayingLayoutParams = new FrameLayout.LayoutParams(
            		baseVoiceIconWidth, 
            		baseVoiceIconHeight
            		,Gravity.LEFT);

	    		voicePlayingLayoutParams.setMargins(baseVoiceIconMarginLeft, baseVoiceIconMarginTop, 0, 0);
        		voicePlayingIcon.setVisibility(View.INVISIBLE);

    			// LoadingLayout is bound to this overlay. toplayout is raised last so the
    			// indicator and buttons draw above weblayout and footer.
    			LoadingLayout.getInstance().Init(toplayout);

    			toplayout.bringToFront();
    		}
    	});
    }
    
	/**
	 * Factory hooks that let subclasses supply their own web client or chrome client; Init and
	 * InitWebView call them.
	 */
	protected BasePluginWebViewClient CreateWebViewClient(BaseWebViewPlugin wvp)
	{
		return new BasePluginWebViewClient(wvp);
	}

	protected WebChromeClient CreateChromeClient()
	{
		return new WebChromeClient();
	}

    /**
     * Cacheディレクトリ名を作成する
     * @param dirName ディレクトリ名
     * @return Cacheディレクトリ名
     */
    private String CreateCacheDirectory(String dirName)
    {
        // Returns the path of dirName under external storage after trying to create it. Returns an
        // empty string when storage is not mounted or mkdirs throws.
        String tmpDirPath = "";
        String cacheDirectoryName = "";
        String state = Environment.getExternalStorageState();
        if (state.equals(Environment.MEDIA_MOUNTED))
        {
            tmpDirPath = Environment.getExternalStorageDirectory().toString();
            tmpDirPath += "/" + dirName;
            cacheDirectoryName = tmpDirPath;
            try
            {
                File cacheDirectory = new File(cacheDirectoryName);
                cacheDirectory.mkdirs();
            }
            catch (Exception e)
            {
                DebugLog.e(TAG, "CreateCacheDirectory()[%s] e: %s dirName : %s cacheDirName : %s", PartsType, e.toString(), dirName, cacheDirectoryName);
                cacheDirectoryName = "";
            }
        }

        return cacheDirectoryName;
    }

    private void CreateWebView()
    {
        // Tears down the old view in this order: detach it from weblayout, drop its children, stop
        // loading, unhook both clients so the dying view sends no callbacks, then destroy it.
        // Clearing webViewList here leaves only the replacement in it.
        if ((weblayout != null) && (curWebView != null))
        {
            weblayout.removeView(curWebView);
            curWebView.removeAllViews();
            curWebView.stopLoading();
            curWebView.setWebChromeClient(null);
            curWebView.setWebViewClient(null);
            curWebView.destroy();
            curWebView = null;

            webViewList.clear();
        }

        // AddWebView sets curWebView, InitWebView attaches clients and settings, and
        // buildWebLayout puts it into the emptied weblayout with the last params from SetMargins.
        Activity activity = UnityPlayer.currentActivity;
        AddWebView(activity);
        InitWebView(curWebView);

        buildWebLayout(curWebView, defaultwebviewparams, true);
    }

    /**
     * Re-adds the view at index 0 of its parent, so it is drawn first and sits behind its
     * siblings. A view without a parent is left alone.
     */
    public static void sendViewToBack(final View child) {
        final ViewGroup parent = (ViewGroup)child.getParent();
        if (null != parent) {
            parent.removeView(child);
            parent.addView(child, 0);
        }
    }

	/**
	 * Gives the loaded view focus so it can receive keyboard input, and stops any running view
	 * animation.
	 */
	public synchronized void loadFinishWebView(WebView wv)
	{
		if (wv != null)
		{
			wv.clearAnimation();
			wv.setFocusable(true);
			wv.setFocusableInTouchMode(true);
			wv.requestFocus();
		}
	}

    private void AddWebView(final Activity activity)
    {
        WebView wv = new WebView(activity)
        {
            // Last action passed on or seen while locked; used to let a single DOWN through while
            // touches are locked.
            private int previousEvent;
            public boolean onTouchEvent(MotionEvent event)
            {
                boolean ret = false;

                if (event != null)
                {
        			//タッチ開始時にスクロール位置を一度ずらして戻す
        			if(event.getAction() == MotionEvent.ACTION_DOWN)
        			{
        				// Each DOWN scrolls by one pixel and straight back, which nudges the
        				// scroll state without moving the visible content.
        				int temp_ScrollY = getScrollY();
        				scrollTo(getScrollX(),getScrollY()+1);
        				scrollTo(getScrollX(),temp_ScrollY);
        			}

                    DebugLog.v(TAG, "onTouchEvent() TouchEventLock:%s, isPlayingAnimation:%s, event.getAction():%s, previousEvent:%s", TouchEventLock,!LoadingLayout.getInstance().isPlayingAnimationIndicatorQuest(),event.getAction(),previousEvent);
            		// A DOWN during the lock also notifies the quest indicator on the UI thread.
            		if(TouchEventLock && event.getAction() == MotionEvent.ACTION_DOWN)
            		{
            			Activity activity = UnityPlayer.currentActivity;
            			activity.runOnUiThread(new Runnable()
            			{
            				@Override
            				public void run()
            				{
                    			LoadingLayout.getInstance().onTouchIndicatorQuest();
            				}
                        });
            		}
                    // While locked, MOVE always passes, a DOWN passes only when the previous
                    // action was not DOWN, and every other action such as UP or CANCEL is dropped.
                    // E.g. locked with previous UP: the DOWN reaches WebView and the next UP is
                    // dropped. Any non-null event is reported as handled.
                    if (TouchEventLock &&( previousEvent == MotionEvent.ACTION_DOWN || event.getAction() != MotionEvent.ACTION_DOWN) && event.getAction() != MotionEvent.ACTION_MOVE)
                    {
                        DebugLog.d(TAG, "onTouchEvent() ignore");
                        previousEvent = event.getAction();
                    }
                    else
                    {
                        previousEvent = event.getAction();
                        super.onTouchEvent(event);
                    }

                    ret = true;
                }
                return ret;
            }
        };
        // From API 21 the engine version is taken from the user agent as the text after Chrome/ up
        // to the next space. E.g. ...Chrome/61.0.3163.98 Mobile... gives 61.0.3163.98 and major
        // version 61.
        if (Build.VERSION.SDK_INT >= BUILD_OS_5_0)
        {
            String UserAgent = wv.getSettings().getUserAgentString();
            if (null != UserAgent) {
                String keyword = "Chrome/";
                int keyLength = keyword.length();
                
                int topIndex = UserAgent.indexOf(keyword);
                String workString = UserAgent.substring(topIndex);
                int endIndex = workString.indexOf(" ");
                webViewAppVersion = workString.substring(keyLength, endIndex);
                webViewAppMajorVersion = Integer.parseInt(webViewAppVersion.substring(0, webViewAppVersion.indexOf(".")));
                // Major version 50 or above with Chromium in use stops per-load rebuilding for all
                // instances, since the flag is static.
                if (50 <= webViewAppMajorVersion) {
                    if (IsUsedChromiumEngine()) {
                        rebuildWebview = false;
                    }
                }
            }
        }
        // 最初は非表示にしておく
        wv.setVisibility(View.INVISIBLE);
        // Hidden and unfocusable until SetVisibility or AdaptWebViewVisibility shows it. Long
        // presses are consumed, so no context menu or text selection starts.
        wv.setFocusable(false);
        wv.setFocusableInTouchMode(false);
        wv.setOnLongClickListener(new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                return true;
            }
        });

        if (!SystemInfo.isEnabledHardwareAcceleration())
        {
            try
            {
                // Without hardware acceleration the view is forced onto a software layer.
                // setLayerType is called through reflection, and any failure is only printed.
                Method method = View.class.getMethod("setLayerType", Integer.TYPE, Paint.class);
                if (method != null)
                {
                    method.invoke(wv, View.LAYER_TYPE_SOFTWARE, null);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }


        // The new view becomes current and joins the shared list. It is not yet in a layout;
        // CreateWebView places it afterward.
        curWebView = wv;
        webViewList.add(wv);
        wv.bringToFront();

        DebugLog.d(TAG, "AddWebView curWebView入れ替え");
    }

    public void Destroy()
    {
    }

    /**
     * Cookie文字列をWebクッキーに書き込む
     * @param cookieStr 書き込むCookie文字列
     */
    public void PutCookie(String cookieStr)
    {
    	// Sets the cookie on the game domain. When the string starts with the connect-id key, the
    	// text after the key and one separator character is kept in connectId, e.g.
    	// opensocial_viewer_id=abc gives abc.
    	final String cookiestr = cookieStr;

    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
    			{
					@Override
					public void run()
					{
						String url = getGameDomain();
                        WebClient.setCookieParam(url, cookiestr);

						if(cookiestr.length() > 0)
						{
							if(cookiestr.startsWith(COOKIE_CONNECT_ID))
							{
								connectId = cookiestr.substring(COOKIE_CONNECT_ID.length()+1); 
							}
						}
					}
    			});

    }

    /**
     * Cookie文字列を接続先ドメインのWebクッキーに書き込む
     * @param cookieStr 書き込むCookie文字列
     */
    public void PutCookieToConnect(String cookieStr)
    {
    	// Same as PutCookie, but targets the connect domain and leaves connectId untouched.
    	final String cookiestr = cookieStr;

    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
    			{
					@Override
					public void run()
					{
                        String url = getConnectDomain();
                        WebClient.setCookieParam(url, cookiestr);
					}
    			});
    }

    /**
     * Cookie文字列をWebクッキーから削除する
     * @param url 対象のURL(空の場合はゲームドメイン)
     * @param cookieKey 削除するCookieキー
     */
    public void ClearCookie(final String url, final String cookieKey)
    {
    	// An empty url means the game domain. A key starting with the connect-id key also resets
    	// connectId to empty.
    	UnityPlayer.currentActivity.runOnUiThread(new Runnable()
    			{
					@Override
					public void run()
					{
						String url2 = url;
						if("".equals(url))
						{
							url2 = getGameDomain();
						}
						if(cookieKey.length() > 0)
						{
							if(cookieKey.startsWith(COOKIE_CONNECT_ID))
							{
								connectId = "";
							}
						}
                        WebClient.clearCookie( url2, cookieKey );
					}
    			});

    }

    /**
     * Does nothing when no WebView has been created yet.
     */
    public void CancelLoad()
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                if (curWebView != null) curWebView.stopLoading();
            }
        });
    }

    /**
     * Webページ取得
     * 
     * @param gid
     * @param sid
     */
    public void LoadURL(String url, String gid, String sid, String bk)
    {
        // Routes a request on the UI thread in this order: view/ commands, .localhost app
        // commands, review and call-application pages opened in another app, links to other hosts
        // loaded plainly, and finally game pages loaded with the gid cookie and a bk parameter.
        final String url2 = url;
        final String gidd = gid;
        final String sidd = sid;
        final String bkk = bk;
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Every request releases the client's event lock first.
                WebClient.SetEventLock(false);

                DebugLog.d(TAG, "WebViewPlugin->LoadURL()[%s] url:%s, gid:%s, sid:%s", PartsType, url2, gidd, sidd);

                // exturl[0] is the part before the first ?, used for the host test below.
                String[] exturl = url2.split("\\?");

                if(url2.startsWith("view/"))
                {
                    String[] commandArray = url2.replace("view/", "").split("\\?");

                    // Only connectpayment.html is handled among view/ commands; others do nothing.
                    // Its query is split into key=value pairs, e.g.
                    // view/connectpayment.html?productid=abc&producttypeid=3 gives item abc and
                    // type 3.
                    if(commandArray[0].equals("connectpayment.html"))
                    {
                        String itemId = null;
                        String itemTypeId = null;
                        String[] paramArray = commandArray[1].split("&");
                        for(String param : paramArray){
                            String[] hashStr = param.split("=");
                            if(hashStr[0].equals("productid"))
                            {
                                itemId = hashStr[1];
                            
                            }

                            if(hashStr[0].equals("producttypeid"))
                            {
                                itemTypeId = hashStr[1];
                            }
                        }
                        if(itemId != null)
                        {
                            if(itemTypeId == null)
                            {
                                // A missing producttypeid defaults to 2. A productid of restore
                                // starts a restore instead of a purchase.
                                itemTypeId = "2";
                            }
                        
                            boolean isStartPayment;
                            if (itemId.equals("restore"))
                            {
                                isStartPayment = StartRestore(sidd,getBuildTarget());
                            }
                            else
                            {
                                isStartPayment = StartBilling(itemId,sidd,getBuildTarget(),itemTypeId);
                            }

                            // The indicator opens only when billing or restore reports that it
                            // started; the base versions of both return false.
                            if(isStartPayment)
                            {
                                OpenIndicator(url2);
                            }
                        }
                    }
                }
                //アプリコマンド
                else if(url2.indexOf(".localhost") >= 0)
                {
                    // Any URL containing .localhost is handed to the client as an app command and
                    // never loaded.
                    WebClient.execAppCommand(url2, "loadUrl");
                }
                else if (url2.indexOf("http://" + getGameDomain() + "/review") >= 0)
                {
                    try {
                        String urlFull = URLDecoder.decode(url2, "UTF-8").toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFull));
                        UnityPlayer.currentActivity.startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else if (url2.indexOf("http://" + getGameDomain() + "/call-application") >= 0)
                {
                    try {
                        String urlFull = URLDecoder.decode(url2, "UTF-8").toString();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFull));
                        UnityPlayer.currentActivity.startActivity(intent);
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                //外部ドメインのリンク
                else if(exturl.length > 0 && (exturl[0].indexOf(getGameDomain()) < 0) && (exturl[0].indexOf(getConnectDomain()) < 0) )
                {
                    // Reached when the part before ? contains neither the game nor the connect
                    // domain. Only that part is loaded, so the query is dropped, and no gid cookie
                    // or bk is added.
                    try {
						loadWWWUrl(exturl[0]);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
                else
                {
                    // A non-blank gid is stored as the connect-id cookie on the game domain before
                    // loading.
                    if(gidd != null && !gidd.trim().equals(""))
                    {
	                    WebClient.setCookieParam(getGameDomain(), COOKIE_CONNECT_ID, gidd);
                    }

                    try {
                    	// bk is appended as the first or an extra query parameter, e.g. page gives
                    	// page?bk=1 and page?a=2 gives page?a=2&bk=1.
                    	if( !url2.contains("?") ) {
	                        loadWWWUrl(url2+"?bk="+bkk);
                    	} else {
	                        loadWWWUrl(url2+"&bk="+bkk);
                    	}
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                }
            }
        });
    }

	/**
	 * Purchase hook for subclasses; returning true makes LoadURL open the indicator.
	 */
	public boolean StartBilling(String itemId,String sid,int buildTarget,String itemTypeId)
	{
        return false;
	}
	
	/**
	 * Restore hook with the same contract as StartBilling.
	 */
	public boolean StartRestore(String sid,int buildTarget)
	{
        return false;
	}
	
    /**
     * Posts the raw body bytes to the URL in the current WebView without rebuilding it or adding
     * cookies, so a view must already exist.
     */
    public void PostURL(String url, final byte[] postData)
    {
        final String url2 = url;
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                WebClient.SetEventLock(false);

                DebugLog.d(TAG, "WebViewPlugin->PostURL()[%s] url:%s", PartsType, url2);
                curWebView.stopLoading();
                curWebView.postUrl(url2, postData);
            }
        });
    }

    /**
     * URLを読み込む
     * @param url
     */
    public synchronized void loadWWWUrl(final String url) throws InterruptedException
    {
    	// Without hardware acceleration the view is rebuilt on every load. Otherwise it is rebuilt
    	// only when none exists or the rebuild flag is still set.
    	if(!SystemInfo.isEnabledHardwareAcceleration())
    	{
    		rebuildWebview = true;
    	}
    	
    	// 新しく生成する
    	if (curWebView == null || rebuildWebview) {
			// The rebuild runs under the static lockObject, so it does not overlap Unity messages
			// sent under the same lock.
			synchronized (lockObject)
			{
				CreateWebView();
			}
		}
        
      
        // With Chromium, the view loads about:blank and is hidden before the real load so a white
        // frame is not shown. SetVisibility or AdaptWebViewVisibility must make it visible again.
        DebugLog.d(TAG, "loadWWWUrl()[%s] url :%s", PartsType, url);

        //WebView新規ロード時に毎回一回クリアして真っ白画像で隠す
		//Chromiumエンジンが使用されるかチェック
        if (IsUsedChromiumEngine()) {
			//ローディング時に真っ白な画面が描画されるのを抑制する
			curWebView.loadUrl("about:blank");
			curWebView.setVisibility(View.INVISIBLE);
		}

        curWebView.stopLoading();
	    curWebView.loadUrl(url);
	}

    /**
     * JavaScriptを実行させる
     * @param js 実行させるJavaScript
     */
    public synchronized void EvaluateJS(String js)
    {
        // The script runs in the current view through a javascript: URL. The null check happens on
        // the calling thread, while the posted block reads curWebView again when it runs.
        if (curWebView != null)
        {
        	final String js2 = js;
            Activity activity = UnityPlayer.currentActivity;
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                	curWebView.loadUrl("javascript:" + js2);
                }
            });
        }
    }

    /**
     * 文字列をクリップボードに格納
     * @param text 格納したい文字列
     */
    public void CopyTextToClipboard(String text)
    {
    	final String text2 = text;
    	final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	Context context = activity.getApplicationContext();

                ClipboardManager clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
                // Stored as plain text under a fixed label, followed by a short confirmation
                // toast.
                ClipData clip = ClipData.newPlainText("sephi-clip-text", text2);
                clipboard.setPrimaryClip(clip);
                Toast t = Toast.makeText(context, "クリップボードにコピーしました", Toast.LENGTH_SHORT);
                t.show();
            }
        });
    }

    /**
     * クリップボードのテキストをリクエスト要求
     */
    public void RequestTextFromClipboard(int clipType)
    {
    	// Replies to Unity with the request type and the first clip item's text joined by a comma,
    	// e.g. 2,hello. The text part is empty when the clipboard is empty or holds only other
    	// MIME types.
    	final int clipType2 = clipType;
    	final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                ClipboardManager clipboard = (ClipboardManager)activity.getApplicationContext().getSystemService(Context.CLIPBOARD_SERVICE);
                String text = "";
                if (clipboard.hasPrimaryClip())
                {
                    ClipData clip = clipboard.getPrimaryClip();
                    if (clip != null && clip.getItemCount() > 0)
                    {
                        if (clipboard.getPrimaryClipDescription().hasMimeType("text/plain") ||
							clipboard.getPrimaryClipDescription().hasMimeType("text/html"))
                        {
                            text = clip.getItemAt(0).getText().toString();
                        }
                    }
                }
                String typeStr = String.valueOf(clipType2);
                UnityPlayer.UnitySendMessage(GameObjectName, "CallFromClipboard", typeStr + "," + text);
            }
        });
    }

    /**
     * WebViewのサイズ・位置を指定する
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     */
    public void SetMargins(int left, int top, int right, int bottom)
    {
        // Scroll bars default to enabled.
        SetMargins(left, top, right, bottom, true);
    }

    /**
     * WebViewのサイズ・位置を指定する
     * @param left 左
     * @param top 上
     * @param right 右
     * @param bottom 下
     * @param enableScrollBar スクロールバーを表示するか
     */
    public void SetMargins(final int left, final int top, final int right, final int bottom, final boolean enableScrollBar)
    {
        // The params are static and replaced on every call, so they are shared by all instances.
        // CreateWebView and the quest indicator use them for later views; enableScrollBar is only
        // logged here.
        defaultwebviewparams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        defaultwebviewparams.setMargins(left, top, right, bottom);
		
        Activity activity = UnityPlayer.currentActivity;
        if (curWebView != null)
        {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    curWebView.setLayoutParams(defaultwebviewparams);
                }
            });
        }

        // A pending setLayoutMode is applied here on the UI thread, together with the new margins,
        // to PluginLayout and the voice icon. The flag is cleared once that is done.
        if ( footer != null && isUpdatedFooterLayout ) {
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {
                    PluginLayout.setLayoutMode( updatedLayoutMode, defaultwebviewparams );

                    if ( voicePlayingIcon != null )
                        UpdateVoiceIconLayoutMode(updatedLayoutMode);
                    
                    // 更新終わったことを明示
                    isUpdatedFooterLayout = false;
                }
            });
        }

        DebugLog.d(TAG, "SetMargins()[%s](%s, %s, %s, %s, %s)", PartsType, left, top, right, bottom, enableScrollBar);
    }

    /**
     * Empties weblayout so it holds only this view, places the view with the given params and sets
     * its scroll bars. The touch listener moves focus on DOWN and CANCEL for the main type, and
     * consumes MOVE only for other types when scroll bars are off, which blocks dragging there.
     * All other events go on to the WebView.
     */
    private void buildWebLayout(WebView view, FrameLayout.LayoutParams params, final boolean enableScrollBar)
    {
        weblayout.removeAllViewsInLayout();
        DebugLog.d(TAG, "buildWebLayout removeAllViewsInLayout");
        view.setLayoutParams(params);
        weblayout.addView(view, params);

        if (enableScrollBar)
        {
            view.setVerticalScrollBarEnabled(true);
            view.setHorizontalScrollBarEnabled(true);
        }
        else
        {
            view.setVerticalScrollBarEnabled(false);
            view.setHorizontalScrollBarEnabled(false);
        }

        view.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                boolean hasConsumedEvent = false;
                        
                if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                    if (PartsType == PARTS_WEB_ID_MAIN) {
                        v.clearFocus();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    if(PartsType == PARTS_WEB_ID_MAIN)
                    {
                        v.requestFocus();
                    }
                }
                else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    switch (PartsType)
                    {
                        case PARTS_WEB_ID_MAIN:
                        case PARTS_WEB_ID_FOOTER:
                            break;
                        default:
                            hasConsumedEvent = (!enableScrollBar);
                            break;
                    }
                }

                return hasConsumedEvent;
            }
        });
    }

    /**
     * Shows the view again only if the last SetVisibility asked for it to be visible; otherwise
     * nothing changes.
     */
    public void AdaptWebViewVisibility()
    {
        if (WebViewVisibility)
        {
            DebugLog.d(TAG, "AdaptWebViewVisibility()[%d] mWebView.setVisibility(View.VISIBLE)", PartsType);
            if (curWebView != null) curWebView.setVisibility(View.VISIBLE);
        }
    }

    //高速化設定を利用するかを選ばせ、結果を ha_on / ha_off としてUnityへ送る
    public void AlertHalSelect() {
    	// Below Honeycomb Unity gets ha_nonsupport and on API 15 ha_off, both without a dialog.
    	// Otherwise a non-cancelable dialog offers the choice: the negative button sends ha_on and
    	// the positive button sends ha_off, matching their labels.
    	if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
    		UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton","appcommand://button=ha_nonsupport");
    	} else if(Build.VERSION.SDK_INT == BUILD_OS_4_0_3) {
    		UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton","appcommand://button=ha_off");
    	} else {
    		final Activity activity = UnityPlayer.currentActivity;
    		activity.runOnUiThread(new Runnable()
    		{
    			public void run() {
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
                    alertDialogBuilder.setTitle("高速化設定");
                    alertDialogBuilder.setMessage("高速化設定を利用すると強制終了する頻度が減少するなど\nアプリのパフォーマンスが向上します\n＊一部端末では、消費電力があがる可能性がございます\n＊メニューのユーザー設定で、いつでも変更が可能です");

                    alertDialogBuilder.setNegativeButton("利用する", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton","appcommand://button=ha_on");
                        }
                    });

                    alertDialogBuilder.setPositiveButton(" 利用しない", new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton","appcommand://button=ha_off");
                        }
                    });
                    
    				alertDialogBuilder.setCancelable(false);
                        
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
    			}
    		});
    	}
    }

    /**
     * 異常を通知するダイアログを開く.
     * 
     * @param Title
     * @param messaeg
     */
    public void SetAlertOkWindow(String Title , String messaeg )
    {
        // リザルトに結果表示
        alert_window_result = -1;
        // The result is reset to -1 on the calling thread, and the OK button leaves it at -1.
        final String Title_2 = Title;
        final String messaeg_2 = messaeg;
        final Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {

                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
                alertDialogBuilder.setTitle( Title_2 );
                alertDialogBuilder.setMessage( messaeg_2 );

                alertDialogBuilder.setPositiveButton("OK", new DialogInterface.OnClickListener(){
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                	});


                alertDialogBuilder.setCancelable(false);
                
                AlertDialog alertDialog = alertDialogBuilder.create();
                alertDialog.show();
            }
        });
    }


    /**
     * 異常をを通知するダイアログを開く.
     * 
     * @param Title
     * @param messaeg
     * @param negativeButtonMsg
     * @param PositiveBUttonMsg
     * @param cancel_able
     */
    public void SetAlertWindow(String Title , String messaeg , final String negativeButtonMsg , final String PositiveBUttonMsg, final boolean cancel_able)
    {
             // リザルトに結果表示
            alert_window_result = -1;
            // Result codes read through GetAlertWindowResullt: -1 while open or after a cancel, 0
            // for the negative button and 1 for the positive. The message is shown in a 12sp white
            // TextView instead of the standard message area.
            final String Title_2 = Title;
            final String messaeg_2 = messaeg;
            final Activity activity = UnityPlayer.currentActivity;
            activity.runOnUiThread(new Runnable()
            {
                public void run()
                {

                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                    alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
                    alertDialogBuilder.setTitle( Title_2 );

                    TextView tV = new TextView(activity);
                    tV.setTextColor(Color.WHITE);
                    tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
                    tV.setText(messaeg_2);
                    tV.setPadding(20, 20, 20, 20);
                    alertDialogBuilder.setView(tV);

                    alertDialogBuilder.setNegativeButton(negativeButtonMsg, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		alert_window_result = 0; 
                        }
                    });
                    alertDialogBuilder.setPositiveButton(PositiveBUttonMsg, new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                    		alert_window_result = 1; 
                        }
                    });

                    alertDialogBuilder.setCancelable(cancel_able);
                    
                    AlertDialog alertDialog = alertDialogBuilder.create();
                    alertDialog.show();
                }
            });
    }
    
    
    /**
     * ダイアログの選択結果を返す.
     * 
     * @return 選択ボタン値
     */
    public int  GetAlertWindowResullt()
    {
    	// The field is static, so this reports the last button pressed in any instance's dialog.
    	return alert_window_result;
    }

    public void capture()
    {
        // Captures the page on the UI thread, saves it to the media store and tells Unity through
        // CallFromCaptureSucceeded or CallFromCaptureFailed, under lockObject.
        DebugLog.d(TAG, "capture called");

        final Activity activity = UnityPlayer.currentActivity;

        activity.runOnUiThread( new Runnable(){
            public void run()
            {
                Bitmap b = null;
                boolean isSucceeded = false;
                try
                {
                    // If the current view's picture has zero width, the first listed view with a
                    // non-zero width is used. If none has one, createBitmap rejects the zero size,
                    // the catch records a failure and Unity gets the failure message.
                    Picture picture = curWebView.capturePicture();

                    if(0 == picture.getWidth()){
                        for(int i =0 ; i < webViewList.size() ; i++ ){
                            picture = webViewList.get(i).capturePicture();
                            if(0 != picture.getWidth()){
                                break;
                            }
                        }
                    }

                    b = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
                    Canvas cv = new Canvas(b);
                    picture.draw(cv);
                    Date date = new Date();
                    // The title is sephirot_ plus year, month-day, hour-minute and seconds with
                    // milliseconds, joined by underscores, in the US locale. The bitmap is
                    // recycled in finally whether or not saving worked.
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy'_'MMdd'_'HHmm'_'ssSSS", Locale.US);
                    String msg = "sephirot_" + sdf.format(date);

                    MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), b, msg, null);
                    isSucceeded = true;
            	}
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                finally
                {
                	if (b != null)
                	{
                		b.recycle();
                	}
               	}

                synchronized (BaseWebViewPlugin.lockObject)
                {
                	UnityPlayer.UnitySendMessage(GetGameObjectName(), isSucceeded ? "CallFromCaptureSucceeded" : "CallFromCaptureFailed", "");
                	waitAfterSend();

                }
            }
        });            
    }

    public void SetVisibility(boolean visibility, boolean touchLock) {
        // WebViewが削除されると無視する
        if(curWebView != null)
        {
            // The touch lock is set at once on the calling thread; the rest runs on the UI thread.
            // Does nothing before the first WebView exists.
            TouchEventLock = touchLock;

            Activity activity = UnityPlayer.currentActivity;
            final boolean visibility2 = visibility;
            final boolean touchLock2 = touchLock;
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    DebugLog.d(TAG, "SetVisibility()[%s] visibility=%s touchLock=%s", PartsType, visibility2, touchLock2);

                    WebClient.SetEventLock(TouchEventLock);
                    WebViewVisibility = visibility2;

                    if (visibility2)
                    {
                        //表示時
                        if(curWebView.getVisibility() != View.VISIBLE)
                        {
                            curWebView.setVisibility(View.VISIBLE);
                        }

                        // Showing clears weblayout's background and gives focus to the WebView.
                        weblayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
                        weblayout.requestFocus();
                        try {
                            curWebView.requestFocus();
                        } catch(Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                    else
                    {
                        //非表示時
                        if(curWebView.getVisibility() != View.INVISIBLE)
                            curWebView.setVisibility(View.INVISIBLE);

                        // Hiding a footer-type view also removes the footer strip from layout.
                        switch (PartsType) {
                            case PARTS_WEB_ID_FOOTER:
                                if(footer != null) footer.setVisibility(View.GONE);
                                break;
                            default:
                                break;
                        }
                    }
                }
            });
        }
    }

    public void clearWebViewCache(){
        Activity activity = UnityPlayer.currentActivity;
        activity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // Clears the cache for every view in the shared list, including disk files since
                // the argument is true, then closes the indicator.
                for( WebView wv : webViewList ){
                    wv.clearCache(true);
                }

                CloseIndicator();
            }
        });
    }

}
