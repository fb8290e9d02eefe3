/*
 * Bridges a Unity game object and Android WebViews, and relays page events back to Unity as
 * UnitySendMessage calls. Unity calls Init first, which builds the overlay layouts on the UI
 * thread; it calls SetMargins before the first load, whose layout params every new WebView uses.
 * LoadURL then either handles special URLs (billing, app commands, external intents) or calls
 * loadWWWUrl, which builds a fresh WebView through AddWebView, InitWebView and buildWebLayout.
 * PluginWebViewClient turns app-command URLs into Unity messages, prunes superseded WebViews on
 * page start and reports start, finish and errors. The static webViewList, default layout params
 * and lockObject are shared by every instance.
 */
package net.talveren.unitywebview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Picture;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Method;
import java.net.URLDecoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.util.AlertDialogQuit;
import jp.co.bririnix.util.ResUtil;

//ＨＴＭＬを読み込むＷｅｂＶｉｅｗを扱う
//ＨＴＭＬとＵｎｉｔｙとの橋渡しもする
public class WebViewPlugin {
	
	
	/**
	 * Values stored in PartsType: the main part alone enables cookies and touch-driven focus, and
	 * the footer part also hides the footer when SetVisibility(false) is called.
	 */
	static final int PARTS_WEB_ID_MAIN = 0;
	static final int PARTS_WEB_ID_FOOTER = 1;
			

	/**
	 * Build targets returned by SystemInfo.GetBuildTarget; they are used directly as indexes into
	 * domainList and connectDomainList, so only 0 to 2 are valid.
	 */
	public static final int TARGET_DEBUG = 0;
	public static final int TARGET_STAGING = 1;
	public static final int TARGET_RELEASE = 2;
	
	
	
	/**
	 * Static, so it is shared by all plugin instances: AddWebView appends each new view,
	 * onPageStarted prunes it, and capture and clearWebViewCache walk it.
	 */
	private static ArrayList<WebView> webViewList = new ArrayList<WebView>();
	public static ArrayList<WebView> GetWebViewList()
	{
		return webViewList;
	}
	
	static final boolean enableHTML5Cache = false;
	static final boolean enableWebCache = true;
	static final boolean rebuildWebview = true;
	/**
	 * True only on KitKat or later with hardware acceleration on; in that case callers hide a
	 * loading WebView until progress reaches 90 or the page finishes.
	 */
	public static boolean IsUsedChromiumEngine()
	{
		return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && SystemInfo.isEnabledHardwareAcceleration());
	}
	
	
	////////////////////////////////////////////////////////////////////////////////////////////
	static boolean finishedTutorialFlag = false;
	/**
	 * Single monitor around every UnitySendMessage in this class, around CreateWebView and around
	 * the app-command bookkeeping, so those steps never interleave between threads.
	 */
	public static Object lockObject = new Object();
	
	public void AlertDialogQuitOpen(){
		AlertDialogQuit alertdialog = new AlertDialogQuit(this.GameObjectName);
		alertdialog.Dialog();
	}

	/**
	 * Reads footer without a null check, so it relies on Init's UI runnable having already built
	 * the footer.
	 */
	public void ToggleSubMenu()
	{
		if(footer.getVisibility() == View.VISIBLE) CloseSubMenu();
		else OpenSubMenu();
	}

	public void OpenSubMenu()
	{
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				if(footer != null){
					// The footer params are derived once, from the WebView margins, so the footer
					// hugs the bottom inside the same margins; if SetMargins has not run yet they
					// stay null.
					if(defaultfooterparams == null && defaultwebviewparams != null){
						defaultfooterparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
						defaultfooterparams.setMargins(defaultwebviewparams.leftMargin, defaultwebviewparams.topMargin, defaultwebviewparams.rightMargin, defaultwebviewparams.bottomMargin);
					}
					footer.setLayoutParams(defaultfooterparams);
					footer.setVisibility(View.VISIBLE);
					// Raises the footer above the WebView that shares weblayout with it.
					footer.bringToFront();
				}
			}
		});
	}

	public void CloseSubMenu()
	{
		Activity a = UnityPlayer.currentActivity;
		a.runOnUiThread(new Runnable() {
			public void run() {
				if(footer != null) footer.setVisibility(View.GONE);
			}
		});
	}

	
	/**
	 * While true, the WebView's onTouchEvent swallows most taps; OpenIndicator sets it, and
	 * CloseIndicator, SetVisibility and the empty-page finish clear or replace it.
	 */
	private boolean TouchEventLock;
	
	/**
	 * Set by Init and read everywhere to pick per-part behaviour and to tag log lines.
	 */
	private int PartsType;
	public int GetPartsType(){return PartsType;}
	
	
	
	/**
	 * Both are added full-screen to the activity content by Init: weblayout holds the footer and
	 * the current WebView, and toplayout holds the back button and the loading layout.
	 */
	private FrameLayout weblayout = null;
	private LinearLayout toplayout = null;

	// フッターページのレイアウト
	private LinearLayout footer = null;
    
    
	private String GameObjectName;					// Unity側のゲームオブジェクト名
	public String GetGameObjectName(){return GameObjectName; }
	
	/**
	 * Replaced by AddWebView on every loadWWWUrl, and by onPageFinished with whichever view
	 * actually finished.
	 */
	public WebView curWebView = null; // WebView再読み込みを行う際に現在表示中のWebViewとして指定する
	private BaseWebViewPluginInterface mWPI = null; // Unity通信用JavascriptInterface
	/**
	 * Unity receives "key:value" in one string; onPageFinished uses the key "cookieall" with the
	 * whole cookie header as the value.
	 */
	public void SendUnityCookie(String cookieKey, String cookieParam )
	{
		synchronized (lockObject)
		{
			UnityPlayer.UnitySendMessage(GameObjectName, "CallFromCookie", cookieKey + ":" + cookieParam);
			waitAfterSend();
		}
	}
	/**
	 * Only PartsType goes to Unity; the url is used for the log line alone.
	 */
	public void SendLoadFinish(String url)
	{

		synchronized (lockObject)
		{
			DebugLog.d( "UnityPlugin", "SendLoadFinish:%s" , url);
			
			UnityPlayer.UnitySendMessage(GameObjectName, "CallFromWebViewLoadFinish", String.valueOf(PartsType));
			waitAfterSend();
		}
	}
	
	
	public void SendLoadStart(String url)
	{
		synchronized (lockObject)
		{
			String param = String.valueOf(PartsType);
			if( url != null ) param += "," + url;
			UnityPlayer.UnitySendMessage(GameObjectName, "CallFromWebViewLoadStart", param);
			waitAfterSend();
		}
	}
	/**
	 * A network error reuses the CallFromUrl channel with a fixed app-command string, and the
	 * indicator is closed outside the lock.
	 */
	public void SendWebNetworkError()
	{
		String url = "appcommand://state=webnetworkerror";
		synchronized (lockObject)
		{
			UnityPlayer.UnitySendMessage(GameObjectName, "CallFromUrl", url);
			DebugLog.d( "UnityPlugin", "Call Network Error!" );
			waitAfterSend();
		}
		
		CloseIndicator();
		
	}
	
	/**
	 * Only yields the thread; nothing here waits for Unity to handle the message.
	 */
	public void waitAfterSend()
	{
		Thread.yield();
		
	}
	
	
	
	
	
	// Unityの設定に基づいた開発環境切り替えを行う
	// TARGET_DEBUG 開発中
	// TARGET_STAGING ステージング環境
	// TARGET_RELEASE 本番環境
	
	String[] domainList = {"dev.game.example", "stg.game.example", "game.example" };
	/**
	 * A debug domain from SystemInfo, when set, wins over the table entry chosen by the build
	 * target.
	 */
	public String getGameDomain(){
		String debugDomain = SystemInfo.GetDebugDomain();
		if(debugDomain != null) return debugDomain;
		else return domainList[getBuildTarget()];
	}

	/**
	 * The debug and staging targets map to the same connect host.
	 */
	String[] connectDomainList = {"dev.connect.example", "dev.connect.example", "connect.example" };
	
	// Unityの設定に基づいた環境設定を行う
	private int getBuildTarget()
	{
		return SystemInfo.GetBuildTarget();
	}
	
	public PluginWebViewClient WebClient;
	
	
	


    /**
     * Every new WebView shares this instance's WebClient and mWPI. LOAD_CACHE_ELSE_NETWORK serves
     * any cached copy, even an expired one, before going to the network.
     */
    @SuppressLint("SetJavaScriptEnabled")
	private void InitWebView(WebView wv)
    {
    	if( wv != null )
    	{
            wv.setWebChromeClient(new MyWebChromeClient());
            wv.setWebViewClient(WebClient);
            
            wv.setBackgroundColor(Color.TRANSPARENT);
            
            // loadWWWUrlとshouldOverrideUrlLoadingがページごとに付け外しする(AdaptJavascriptInterface)
            wv.addJavascriptInterface(mWPI, "Unity");
            
            wv.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            		
    		WebSettings webSettings = wv.getSettings();
    		webSettings.setSupportZoom(false);
    	    webSettings.setJavaScriptEnabled(true);
    	    webSettings.setPluginState(WebSettings.PluginState.ON);

    	    webSettings.setCacheMode( WebSettings.LOAD_CACHE_ELSE_NETWORK );
    	    wv.setDrawingCacheEnabled(false);
    	}
    }

    // JavaScriptの"Unity"はゲームとconnectのページにだけ渡す。
    // API 17未満ではどのメソッドもリフレクションで呼べてしまうので渡さない
    private void AdaptJavascriptInterface(WebView wv, String url)
    {
    	// Hosts are compared for exact equality, so a subdomain of a game or connect host, or a
    	// URL with no host, makes the code remove the interface.
    	String host = Uri.parse(url).getHost();
    	// For example, on the release target only a URL whose host is exactly the release game
    	// host or connect host keeps "Unity"; any other host loses it before the load.
    	if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1 && (domainList[getBuildTarget()].equals(host) || connectDomainList[getBuildTarget()].equals(host)))
    		wv.addJavascriptInterface(mWPI, "Unity");
    	else
    		wv.removeJavascriptInterface("Unity");
    }

    /**
     * The public variant always shows the generic indicator, unlike the private one below, which
     * chooses a variant by URL.
     */
    public void OpenIndicator()
    {
    	HideBackButton();
    	LoadingLayout.getInstance().OpenIndicator();
    	TouchEventLock = true;
    }

    public void CloseIndicator()
    {
    	LoadingLayout.getInstance().CloseIndicator();
    	TouchEventLock = false;
	}

    /**
     * A URL with "mypage" but without "partner-action-and-greeting" gets the mypage indicator.
     * Otherwise LoadingLayout may accept it as a quest page; when OpenIndicatorQuest returns
     * false, the generic indicator is shown.
     */
    private void OpenIndicator(String url)
    {
    	HideBackButton();
    	TouchEventLock = true;

    	if(url.indexOf("mypage") >= 0 && url.indexOf("partner-action-and-greeting") < 0){
			LoadingLayout.getInstance().OpenIndicatorMypage();
    	}else if(!LoadingLayout.getInstance().OpenIndicatorQuest(url, defaultwebviewparams))
    	{
    		LoadingLayout.getInstance().OpenIndicator();
    	}

    }
    
    
    /**
     * Both are looked up by tag inside Init's UI runnable, so they stay null until that runs;
     * hence the null checks before posting.
     */
    private ImageButton backButton;
    private ImageButton backButtonCollision;
    public void ShowBackButton(){
		Activity a = UnityPlayer.currentActivity;
		if(backButton == null || backButtonCollision == null) return;
        a.runOnUiThread(new Runnable() 
        {
            public void run() {
                    backButton.setVisibility(View.VISIBLE);
                    backButtonCollision.setVisibility(View.VISIBLE);
                    // The transparent collision button carries the click handler, so it is raised
                    // above the icon to receive taps.
                    backButtonCollision.bringToFront();
            }
        });
    }
    public void HideBackButton(){
		Activity a = UnityPlayer.currentActivity;
		if(backButton == null || backButtonCollision == null) return;
        a.runOnUiThread(new Runnable() 
        {
            public void run() {
                    backButton.setVisibility(View.INVISIBLE);
                    backButtonCollision.setVisibility(View.INVISIBLE);
            }
        });
    }

    /**
     * Static and shared: SetMargins replaces the WebView params, while the footer params are built
     * only once, when first needed, from whatever WebView params exist at that time.
     */
    static FrameLayout.LayoutParams defaultwebviewparams = null;
    static FrameLayout.LayoutParams defaultfooterparams = null;


    /**
     * Stores the type and the object name at once, but builds all views later on the UI thread,
     * and loadWWWUrl needs weblayout and footer; so Init must run before any load.
     */
    public void Init(String gameObject, final int type)
    {
        PartsType = type;
    	GameObjectName = gameObject;
    	DebugLog.d( "UnityPlugin", ">>Init WebViewPlugin type/target/gameObject[ %s/%s/%s ], API Level:%s", 
    			PartsType, getBuildTarget(), GameObjectName, Build.VERSION.SDK_INT );
    	
		final WebViewPlugin plugin = this;
    	
		final Activity act = UnityPlayer.currentActivity;
		
        act.runOnUiThread(new Runnable() {
            public void run() {
        
            	
                // Created only when missing, so a repeated Init reuses the same client and
                // JavaScript interface.
                if(WebClient == null)
                {
                	WebClient = new PluginWebViewClient(plugin);
                }
                if(mWPI == null)
                {
            		mWPI = new BaseWebViewPluginInterface(GameObjectName);
                }

                // Only the main part seeds the device-os cookie on the game domain.
                if(PartsType == PARTS_WEB_ID_MAIN) PutCookie("device-os=android");
                
        		
        		// The layout is looked up by name through ResUtil; toplayout is added before
        		// weblayout, and it is brought to the front at the end of this runnable.
        		toplayout = (LinearLayout) act.getLayoutInflater().inflate(ResUtil.getResourceID("sephi", "layout"), null);
        		act.addContentView(toplayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        		toplayout.setPadding(0, 0, 0, 0);
        		toplayout.setFocusable(false);
        		toplayout.setFocusableInTouchMode(false);

                // weblayout is made focusable so that SetVisibility can request focus on it before
                // the WebView.
                weblayout = new FrameLayout(UnityPlayer.currentActivity.getApplicationContext());
                act.addContentView(weblayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                weblayout.setPadding(0, 0, 0, 0);
                weblayout.setFocusable(true);
                weblayout.setFocusableInTouchMode(true);
                

                // フッタ帯の設定
                if(footer == null){
                	//BaseLayout(フッタ)
                	footer = PluginLayout.MakeFooterLayout(act,gameObject);
                	footer.setFocusable(true);
                	footer.setFocusableInTouchMode(true);
                	footer.setVisibility(View.INVISIBLE);
                	
                	// The footer starts invisible; buildWebLayout clears and re-adds it on every
                	// rebuild.
                	weblayout.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
                }

                // The inflated layout must contain views tagged "backicon" and "transparent",
                // because both results are used without a null check.
                backButton = (ImageButton) (toplayout.findViewWithTag("backicon"));
                backButton.setVisibility(View.INVISIBLE);
                backButton.bringToFront();
                

                backButtonCollision = (ImageButton) (toplayout.findViewWithTag("transparent"));
                backButtonCollision.setVisibility(View.INVISIBLE);
                // Only the transparent overlay reacts to clicks, sending the goback command to
                // Unity; the icon itself is decoration.
                backButtonCollision.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                    	UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton", "appcommand://button=goback");
                    }
                });
                backButton.bringToFront();
                

                
                // 読み込み中表示のレイアウトの構築
                LoadingLayout.getInstance().Init(toplayout);
                toplayout.bringToFront();
            }
        });
    }
    
	
    /**
     * Returns the full path under external storage, or "" when storage is not mounted or mkdirs
     * throws.
     */
    private String CreateCacheDirectory(String dirName)
    {
        String cacheDirName = "";
        
        if(Environment.getExternalStorageState( ).equals( Environment.MEDIA_MOUNTED )) {
            String path = Environment.getExternalStorageDirectory().toString();
            cacheDirName = path + "/" + dirName; 
            try {
                File dir = new File( cacheDirName );
                dir.mkdirs();
            } catch( Exception e ) {
                DebugLog.e( "UnityPlugin", "CreateCacheDirectory()[%s] e: %s dirName : %s cacheDirName : %s"  , PartsType, e.toString(),dirName, cacheDirName); 
                cacheDirName = "";
            }
        }
        return cacheDirName;
    }
    
    
    /**
     * Blank page loaded into retired views and on movie commands; onPageStarted ignores it, and
     * onPageFinished only clears the touch lock for it.
     */
    static private String EMPTY_PAGE = "file:///android_asset/empty.html";
    
    
    /**
     * AddWebView must come first because it replaces curWebView, which InitWebView and
     * buildWebLayout then configure, using the shared params set by SetMargins.
     */
    private void CreateWebView() {

    	//生成
    	Activity a = UnityPlayer.currentActivity;
    	AddWebView(a);
    	InitWebView(curWebView);
    	buildWebLayout(curWebView, defaultwebviewparams, true);
    }


	/**
	 * Re-inserting at index 0 makes the child draw beneath its siblings, such as the footer; a
	 * detached view is left alone.
	 */
	public static void sendViewToBack(final View child) {
	    final ViewGroup parent = (ViewGroup)child.getParent();
	    if (null != parent) {
	        parent.removeView(child);
	        parent.addView(child, 0);
	    }
	}

	/**
	 * Runs after a real page finishes: the view becomes focusable, takes focus and is pushed
	 * behind the footer.
	 */
	private synchronized void loadFinishWebView(WebView wv)
	{
		if( wv != null )
		{

	    	// webView再表示のアニメーションを無し設定
	        wv.clearAnimation();
	        
	        // webViewをフォーカス可能に再設定
	        wv.setFocusable(true);
	    	wv.setFocusableInTouchMode(true);
	    	wv.requestFocus();
	        
	    	sendViewToBack(wv);
		}
	}

	/**
	 * Creates an anonymous WebView subclass with custom touch filtering; each view starts
	 * invisible and unfocusable until loadFinishWebView or the visibility calls change that.
	 */
	private void AddWebView(Activity a){
		WebView wv = new WebView(a) {
        	private int previousEvent;
        	@Override
        	public boolean onTouchEvent(final MotionEvent event) {
        		
        		if( event == null ) return false;
        		
        		// On each press the view scrolls one pixel down and straight back, so the net
        		// scroll position is unchanged.
        		if(event.getAction() == MotionEvent.ACTION_DOWN) {
	                int temp_ScrollY = getScrollY();
	                scrollTo(getScrollX(), getScrollY() + 1);
	                scrollTo(getScrollX(), temp_ScrollY);
        		}
        		
        		
    			
        		DebugLog.v( "UnityPlugin", "onTouchEvent() TouchEventLock:%s, isPlayingAnimation:%s, event.getAction():%s, previousEvent:%s", TouchEventLock, !LoadingLayout.getInstance().isPlayingAnimationIndicatorQuest(), event.getAction(), previousEvent);
            	// While locked, a press with no quest animation playing is forwarded to
            	// LoadingLayout on the UI thread.
            	if (TouchEventLock && 
            	        (!LoadingLayout.getInstance().isPlayingAnimationIndicatorQuest()) &&
			   			 event.getAction() == MotionEvent.ACTION_DOWN) {

                	Activity a = UnityPlayer.currentActivity;
                    a.runOnUiThread(new Runnable()
                    {
                        public void run()
                        {
                        	LoadingLayout.getInstance().onTouchIndicatorQuest();
                        }
                    });
                }
    			
    			// While locked, MOVE events always pass, and a DOWN passes only when the previous
    			// event was not a DOWN. Trace: previous UP, then DOWN, passes to super; MOVE
    			// passes; the following UP is swallowed; a second DOWN straight after a DOWN is
    			// swallowed.
    			if (TouchEventLock && 
    						(previousEvent == MotionEvent.ACTION_DOWN ||
    						 event.getAction() != MotionEvent.ACTION_DOWN) &&
    							   event.getAction() != MotionEvent.ACTION_MOVE)
    			{
    				DebugLog.d( "UnityPlugin", "onTouchEvent() ignore" );
    				previousEvent = event.getAction();
    				return true;
    			}
    			previousEvent = event.getAction();
        		
        		// The result of super is ignored, so the view claims every event it receives.
        		super.onTouchEvent(event);
        		return true;
        	}
        	};
        	wv.setVisibility(View.INVISIBLE);
        	wv.setFocusable(false);
        	wv.setFocusableInTouchMode(false);

    	// Consuming long clicks suppresses the WebView's default long-press handling.
    	wv.setOnLongClickListener(new View.OnLongClickListener() {
    	    public boolean onLongClick(View v) {
    	        return true;
    	    }
    	});

    	
        	// On API 14 to 16 the list is emptied, so webViewList then holds only the view being
        	// added.
        	if(Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT  && Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN){
        		// 手放す前のwebviewはbuildWebLayoutで外されるので、ここでdestroyする
        		if(curWebView != null) curWebView.destroy();
        		webViewList.clear();
        		DebugLog.d( "UnityPlugin", "AddWebView webViewList.clear()" );
        	}
        	

    	// When hardware acceleration is off, a software layer is requested. setLayerType is called
    	// by reflection, so any failure is only printed.
    	if (!SystemInfo.isEnabledHardwareAcceleration()) {
    		try {
    			Method method = View.class.getMethod("setLayerType", int.class, Paint.class);
    			if (method != null) method.invoke(wv, View.LAYER_TYPE_SOFTWARE, null);
    		} catch(Exception e) {
    			e.printStackTrace();
    		}
    	}

		// The new view becomes the current one, and it is tracked in the shared list for later
		// pruning.
		curWebView = wv;
		webViewList.add(wv);
    	wv.bringToFront();
	
    	DebugLog.d( "UnityPlugin", "AddWebView curWebView入れ替え" );
	}
   
	
	public void Destroy(){
	}
	
	
	/**
	 * Runs on the UI thread and stores the raw cookie string on the current game domain.
	 */
	public void PutCookie(String cookieStr)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String url = domainList[getBuildTarget()];
		    	WebClient.setCookieParam(url, cookieStr);  
			}
		});
	}
	/**
	 * Same as PutCookie, but it targets the connect domain for the current build target.
	 */
	public void PutCookieToConnect(String cookieStr)
	{
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				String url = connectDomainList[getBuildTarget()];
				WebClient.setCookieParam(url, cookieStr);
			}
		});
	}
	/**
	 * An empty url means the game domain of the current build target.
	 */
	public void ClearCookie(final String url, final String cookieKey){
		UnityPlayer.currentActivity.runOnUiThread(new Runnable()
		{
			public void run()
            {
				String url_ = url;
				if("".equals(url)) url_ = domainList[getBuildTarget()];
				WebClient.clearCookie(url_, cookieKey);
            }
        });
	}

    public void CancelLoad( )
    {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
            	if(curWebView != null) curWebView.stopLoading();
            }
        });
    }
	
    // WebViewに指定URLを描画させる
    public void LoadURL( final String url, final String gid, final String sid, final String bk)
    {
   	
    	
    	// Dispatch order, where the first match wins: the "view/" prefix (billing), any
    	// ".localhost" URL (app commands), the review and call-application paths (external
    	// intents), hosts outside both domains (loaded without their query), and finally game or
    	// connect pages, which get the viewer cookie and the bk parameter.
    	Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            public void run()
            {
            	
            	DebugLog.d( "UnityPlugin", "WebViewPlugin->LoadURL()[%s] url:%s, gid:%s", PartsType, url, gid);
            	
            	String[] exturl = url.split("\\?");

            	//BillingManager呼び出し　購入開始か、じゃなければ無視
            	if(url.startsWith("view/")){
	            	String UrlRepWithOutPrefix = url.replace("view/", "");
					String[] commandArray = UrlRepWithOutPrefix.split("\\?");
					// Only connectpayment.html is acted on; every other "view/" URL is dropped by
					// the return below. The product type defaults to "2".
					if(commandArray[0].equals("connectpayment.html")){
						String itemId = null;
						String itemTypeId = "2";
						// The query after '?' is split into pairs; for example
						// "productid=abc&producttypeid=1" leads to startBilling("abc", sid,
						// target, "1"), while productid "restore" calls restore instead.
						String[] paramArray = commandArray[1].split("&");
						for(String param : paramArray){
							String[] hashStr = param.split("=");
							if(hashStr[0].equals("productid")) itemId = hashStr[1];
							if(hashStr[0].equals("producttypeid")) itemTypeId = hashStr[1];
						}
		            	
						boolean isStartPayment;
						if(itemId != null){
							BillingManager manager = BillingManager.GetInstance();
							if(itemId.equals("restore")){
								isStartPayment = manager.restore(sid,getBuildTarget());
							}else{
								isStartPayment = manager.startBilling(itemId,sid,getBuildTarget(),itemTypeId);
							}
							// The indicator opens only when the billing manager reports that it
							// started.
							if(isStartPayment) OpenIndicator(url);
						}
					}
					return;
            	}else if(url.indexOf(".localhost") >= 0){
            		// execAppCommand matches the SCHEME prefixes; a ".localhost" URL with no
            		// matching prefix is simply not loaded.
            		WebClient.execAppCommand(url, "loadUrl");
            		return;
            	}else if (url.indexOf("http://" + domainList[getBuildTarget()] + "/review") >= 0){
            		//アプリレビュー用
                	try {
            			// The whole URL is decoded and handed to whatever app handles ACTION_VIEW;
            			// a decode failure is only printed.
            			String urlFull = URLDecoder.decode(url,"UTF-8").toString();
            			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFull));
            			UnityPlayer.currentActivity.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
            		return;
            	}else if (url.indexOf("http://" + domainList[getBuildTarget()] + "/call-application") >= 0){
                	try {
            			String urlFull = URLDecoder.decode(url,"UTF-8").toString();
            			Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(urlFull));
            			UnityPlayer.currentActivity.startActivity(intent);
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
            		return;
				}else if(exturl.length > 0 &&
							    exturl[0].indexOf(domainList[getBuildTarget()]) < 0 &&
								exturl[0].indexOf(connectDomainList[getBuildTarget()]) < 0){
					// Any URL whose part before '?' contains neither domain is loaded stripped of
					// its query and gets no bk or viewer cookie; for example ".../a?x=1" loads
					// ".../a".
					try {
						loadWWWUrl(exturl[0]);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
                	return;
                }
            	
            	
				// A non-blank gid is stored as the opensocial_viewer_id cookie on the game domain
				// before the page loads.
				if(gid != null && !gid.trim().equals("")){
					String url = domainList[getBuildTarget()];
					WebClient.setCookieParam(url, "opensocial_viewer_id",gid);
				}
            	try {
	                // bk is appended as a new query or an extra parameter: "/p" with bk "1"
	                // becomes "/p?bk=1", and "/p?a=2" becomes "/p?a=2&bk=1"; a null bk is appended
	                // as the text "null".
	                if (!url.contains("?")) {
						loadWWWUrl(url + "?bk=" + bk );
					} else {
						loadWWWUrl(url + "&bk=" + bk );
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
            }
        });
    }
    

    
    /**
     * Called on the UI thread, from LoadURL and from shouldOverrideUrlLoading. It builds a fresh
     * WebView under lockObject on every call, so older views remain in webViewList until
     * onPageStarted prunes them.
     */
    private synchronized void loadWWWUrl(String url) throws InterruptedException {
    	synchronized (lockObject)
    	{
    		CreateWebView();
    	}
    	
		DebugLog.d( "UnityPlugin", "loadWWWUrl()[%s] url :%s", PartsType,url);
    	
		
		if(IsUsedChromiumEngine())
		{
        	curWebView.setVisibility(View.INVISIBLE);
        	curWebView.clearView();
        	// On Chromium the new view is hidden and cleared before loading, and turning the
        	// drawing cache on and then off discards any cached bitmap; MyWebChromeClient reveals
        	// the view at 90 percent.
        	curWebView.setDrawingCacheEnabled(true);
        	curWebView.setDrawingCacheEnabled(false);
		}
        curWebView.stopLoading();
        
        // The JavaScript interface is attached or removed for this URL's host before the load
        // begins.
        AdaptJavascriptInterface(curWebView, url);
        curWebView.loadUrl(url);
    }
    
    //ＷｅｂＶｉｅｗのＪＳを実行する
    public synchronized void EvaluateJS(final String js)
    {
    	// The null check runs on the caller's thread, but the posted runnable reads curWebView
    	// again when it runs on the UI thread.
    	if(curWebView == null) return;
    	
    	Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
                // The script runs through the javascript: scheme, so "foo()" becomes
                // "javascript:foo()".
                curWebView.loadUrl("javascript:" + js);
            }
        });
    }

	/**
	 * Forwards every progress step to LoadingLayout, and on Chromium reveals a hidden view once
	 * progress reaches 90.
	 */
	protected class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int progress) {
			DebugLog.d( "UnityPlugin", "progress:%s", progress);
			LoadingLayout.getInstance().UpdateProgress(progress);

			if(view.getVisibility() == View.INVISIBLE
			   && WebViewPlugin.IsUsedChromiumEngine()
			   && progress >= 90){
		    	view.setVisibility(View.VISIBLE);
			}
		}
	};

    // WebViewの画面表示位置とサイズを設定する
    public void SetMargins(int offsetLeft, int offsetTop, int offsetRight, int offsetBottom)
    {
    	// Scroll bars default to enabled; the flag is only logged by the overload.
    	this.SetMargins(offsetLeft, offsetTop, offsetRight, offsetBottom, true);
    }

    // WebViewの画面表示位置とサイズを設定する
    public void SetMargins(int offsetLeft, int offsetTop, int offsetRight, int offsetBottom, boolean enableScrollBar)
    {
        // WebViewの描画位置設定パラメータ
        defaultwebviewparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.NO_GRAVITY);
        // Replacing the static params affects the current view at once, through a UI post, and
        // every WebView that buildWebLayout builds later; footer params already built do not
        // follow.
        defaultwebviewparams.setMargins(offsetLeft, offsetTop, offsetRight, offsetBottom);
    	if (curWebView != null) 
        {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable()  
	        {  
	            public void run() {  
	            	curWebView.setLayoutParams(defaultwebviewparams);
	            }
	        });
        }

    	DebugLog.d( "UnityPlugin", "SetMargins()[%s](%s, %s, %s, %s, %s)", PartsType, offsetLeft, offsetTop, offsetRight, offsetBottom, enableScrollBar);
    }
    
    
    /**
     * Clears weblayout, then re-adds the footer and the given view, sets scroll bars from the flag
     * and installs a focus-handling touch listener.
     */
    private void buildWebLayout(WebView view, FrameLayout.LayoutParams params, boolean enableScrollBar) {
    	weblayout.removeAllViewsInLayout();
		
        
        DebugLog.d( "UnityPlugin", "buildWebLayout removeAllViewsInLayout" );
    	// On API 14 and 15 the view goes in first and the footer after it, with bottom-anchored
    	// wrap-content params, so the footer draws above; this range stops before JELLY_BEAN,
    	// which is narrower than AddWebView's.
    	if(Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
    		view.setLayoutParams(params);
    		weblayout.addView(view, params);
    		footer.setFocusable(true);
        	footer.setFocusableInTouchMode(true);
        	footer.setVisibility(View.INVISIBLE);

        	if(defaultfooterparams == null) {
        	    defaultfooterparams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM);
        	    // On this branch defaultwebviewparams must already be set by SetMargins, because
        	    // its margins are read without a check.
        	    defaultfooterparams.setMargins(defaultwebviewparams.leftMargin, defaultwebviewparams.topMargin, defaultwebviewparams.rightMargin, defaultwebviewparams.bottomMargin);
            }
        	footer.setLayoutParams(defaultfooterparams);
        	weblayout.addView(footer);
        
    	}else{
    		// Elsewhere the full-size footer goes in first and the view is added on top of it.
    		weblayout.addView(footer, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM));
    		view.setLayoutParams(params);
        	weblayout.addView(view, params);
    	}
        
        if(enableScrollBar) {  
        	view.setVerticalScrollBarEnabled(true);
        	view.setHorizontalScrollBarEnabled(true);
        } else {  
        	view.setVerticalScrollBarEnabled(false);
        	view.setHorizontalScrollBarEnabled(false); 
        } 

        // For the main part, a press requests focus and a cancel clears it. For parts other than
        // main and footer, a MOVE is consumed when scroll bars are disabled; otherwise false lets
        // onTouchEvent run.
        view.setOnTouchListener(new View.OnTouchListener() {
        public boolean onTouch(View v, MotionEvent event) {

              if(event.getAction() == MotionEvent.ACTION_CANCEL) {
            	  if(PartsType == PARTS_WEB_ID_MAIN) v.clearFocus(); 
              } else if(event.getAction() == MotionEvent.ACTION_DOWN) {
            	  if(PartsType == PARTS_WEB_ID_MAIN) v.requestFocus(); 
              } else if(event.getAction() == MotionEvent.ACTION_MOVE &&
						PartsType != PARTS_WEB_ID_MAIN && PartsType != PARTS_WEB_ID_FOOTER) {
            	   if (enableScrollBar){
            		   return false;
            	   }else{
            		   return true;
            	   }
    			}
              return false;
    	}
  		});
    }
    
    
    /**
     * Static, so all instances share it: -1 means pending, 0 the negative button and 1 the
     * positive button; Unity polls it through the getter.
     */
    static int alert_window_result;
    public int GetAlertWindowResullt() { return alert_window_result;}
    
    public void SetAlertWindow(final String Title,
    						   final String messaeg, 
    						   final String negativeButtonMsg,
    						   final String PositiveBUttonMsg,
    						   final boolean cancel_able) {
    	// Reset before posting, so a poll reads -1 until a button is tapped; a cancelable dialog
    	// dismissed without a button leaves -1.
    	alert_window_result = -1;

    	Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
            	
		        // The body is a custom TextView: white 12sp text with 20-pixel padding on every
		        // side.
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a);
		        alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
		        alertDialogBuilder.setTitle(Title);
		        
		        TextView tV = new TextView(a); 
		        tV.setTextColor(Color.WHITE);
		        tV.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
		        tV.setText( messaeg);
		        tV.setPadding( 20, 20, 20, 20);
				 
				alertDialogBuilder.setView(tV); 

				 
				// ネガティブボタンの設定   
				alertDialogBuilder.setNegativeButton(negativeButtonMsg,   
				   new DialogInterface.OnClickListener() {   
				     public void onClick(DialogInterface dialog, int which) {  
				    	 alert_window_result = 0;
				     }   
				});   
				 
				// ポジティブボタンの設定   
				alertDialogBuilder.setPositiveButton(PositiveBUttonMsg,   
				   new DialogInterface.OnClickListener() {   
				     public void onClick(DialogInterface dialog, int which) {   
   		    	 		alert_window_result = 1;
				     }   
				});   
				 
				// 画面外タッチ、または戻るキーで閉じてよいか  
				alertDialogBuilder.setCancelable(cancel_able); 
				 
				// ダイアログの描画   
				AlertDialog alertDialog = alertDialogBuilder.create();   
				alertDialog.show();  

            }
        });
    }
    
    
    
    /**
     * The OK handler is empty, so alert_window_result stays -1 after this dialog.
     */
    public void SetAlertOkWindow(final String Title, final String messaeg) {
    	alert_window_result = -1;

    	Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable() {
            public void run() {
            	
		        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a);
		        alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
		        alertDialogBuilder.setTitle(Title);
				alertDialogBuilder.setMessage(messaeg);
				alertDialogBuilder.setPositiveButton("OK",   
						   new DialogInterface.OnClickListener() {   
						     public void onClick(DialogInterface dialog, int which) {   
						     }   
						});   
				 
				// 画面外タッチ、または戻るキーで閉じてよいか  
				alertDialogBuilder.setCancelable(false); 
				 
				// ダイアログの描画   
				AlertDialog alertDialog = alertDialogBuilder.create();   
				alertDialog.show();  

            }
        });
    }

	//ＨＡＬ有効・無効選択ウインドウ
    public void AlertHalSelect( ) {
    	
		// Below Honeycomb, Unity hears ha_nonsupport, and on API 14 or 15 it hears ha_off without
		// any dialog; other versions show the choice dialog.
		if(Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB){
			//対応していない
            UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton", "appcommand://button=ha_nonsupport");
        }else if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
        	//強制ＯＦＦ
            UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton", "appcommand://button=ha_off");
		}else{
	    	Activity a = UnityPlayer.currentActivity;
	        a.runOnUiThread(new Runnable() {
	            public void run() {
	            	
			        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(a);

			        alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
			        alertDialogBuilder.setTitle("高速化設定");
					alertDialogBuilder.setMessage(
						"高速化設定を利用すると強制終了する頻度が減少するなど\n" +
						"アプリのパフォーマンスが向上します\n" +
						"＊一部端末では、消費電力があがる可能性がございます\n" +
						"＊メニューのユーザー設定で、いつでも変更が可能です");
					// The negative button sends ha_on and the positive button sends ha_off;
					// because the dialog is not cancelable, one of them must be tapped.
					alertDialogBuilder.setNegativeButton("利用する",   
							   new DialogInterface.OnClickListener() {   
							     public void onClick(DialogInterface dialog, int which) {   
				                     UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton", "appcommand://button=ha_on");
							     }   
							});   
							 
					alertDialogBuilder.setPositiveButton(" 利用しない",   
							   new DialogInterface.OnClickListener() {   
							     public void onClick(DialogInterface dialog, int which) {   
					                 UnityPlayer.UnitySendMessage(GameObjectName, "CallFromButton", "appcommand://button=ha_off");
							     }   
							});   
					 
					// 画面外タッチ、または戻るキーで閉じてよいか  
					alertDialogBuilder.setCancelable(false); 
					 
					// ダイアログの描画   
					AlertDialog alertDialog = alertDialogBuilder.create();   
					alertDialog.show();  

	            }
	        });
		}
    }
    
    /**
     * Renders a WebView picture into an RGB_565 bitmap, stores it in MediaStore under "sephirot_"
     * plus a timestamp (year, month and day, time down to milliseconds), then tells Unity whether
     * it succeeded.
     */
    public void capture()
    {
        DebugLog.d( "UnityPlugin", "capture called");
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			public void run() {
				boolean isSucceeded = false;
				Bitmap bitmap = null;
				try {
					Picture picture = curWebView.capturePicture();
					// When the current view's picture has zero width, the first listed view with a
					// non-zero width is used; if none exists, createBitmap rejects the zero width,
					// and the catch reports failure.
					if(picture.getWidth()==0){
						// 幅が0なら他のWebViewから取得する
						for(int i = 0;i<webViewList.size();i++){
							picture = webViewList.get(i).capturePicture();
							if(picture.getWidth()!=0) break;
						}
					}
					bitmap = Bitmap.createBitmap(picture.getWidth(), picture.getHeight(), Bitmap.Config.RGB_565);
					Canvas canvas = new Canvas(bitmap);
					picture.draw(canvas);

					Date date = new Date();
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy'_'MMdd'_'HHmm'_'ssSSS", Locale.US);
					String name = "sephirot_" + sdf.format(date);
					MediaStore.Images.Media.insertImage(UnityPlayer.currentActivity.getContentResolver(), bitmap, name, null);
					isSucceeded = true;
				} catch(Exception e) {
					e.printStackTrace();
				} finally {
					// The bitmap is recycled after insertImage, whether or not saving succeeded.
					if(bitmap != null) bitmap.recycle();
				}

				// The result goes to Unity under lockObject, like every other message from this
				// class.
				synchronized (lockObject)
				{
					UnityPlayer.UnitySendMessage(GetGameObjectName(), isSucceeded ? "CallFromCaptureSucceeded" : "CallFromCaptureFailed", "");
					waitAfterSend();
				}
			}
		});
    }
    
    /**
     * Last requested visibility; AdaptWebViewVisibility re-applies it after a page finishes.
     */
    private boolean WebViewVisibility;
    /**
     * TouchEventLock is set at once on the caller's thread; the UI runnable passes it to
     * WebClient, which then ignores app commands while it is locked.
     */
    public void SetVisibility(final boolean visibility, final boolean eventLock)
    {
    	if(curWebView != null) 
    	{
    		TouchEventLock=eventLock;
    		Activity a = UnityPlayer.currentActivity;
	        a.runOnUiThread(new Runnable()
	        {
	            public void run() 
	            {
	            	DebugLog.d( "UnityPlugin", "SetVisibility()[%s] visibility=%s eventLock=%s" , PartsType, visibility, eventLock);

	            	WebClient.SetEventLock(TouchEventLock);
	            	
	            	WebViewVisibility = visibility;
	            	if(visibility)
	            	{
	            		curWebView.setVisibility(View.VISIBLE);
	            		weblayout.setBackgroundColor(Color.argb(0, 0, 0, 0));
	            		
	            		// webViewをフォーカス可能と表示処理の再実行を行う
	            		weblayout.requestFocus();
	            		try
	            		{
	            			curWebView.requestFocus();
	            		}
	            		catch( Exception e )
	            		{
	            			e.printStackTrace();
	            		}
	            	}
	            	else 
	            	{
	            		curWebView.setVisibility(View.INVISIBLE);
	            		// Only the footer part also hides the footer band.
	            		switch(PartsType){
	            		case PARTS_WEB_ID_FOOTER:
	    	            	if(footer != null) footer.setVisibility(View.GONE);
	            		}
	            	}
	            }
	        });
    	}
    }

    /**
     * Called after a page finishes; it only turns a view visible again and never hides one.
     */
    private void AdaptWebViewVisibility()
    {
    	if(WebViewVisibility)
    	{
    		DebugLog.d( "UnityPlugin", "AdaptWebViewVisibility()[%d] mWebView.setVisibility(View.VISIBLE)", PartsType);
    		if(curWebView != null) curWebView.setVisibility(View.VISIBLE);
    	}
    }
    
    /**
     * Any exception from looking up or launching the package is swallowed, so a failure is silent.
     */
    public void openPackage(String packageName) {

        DebugLog.d( "UnityPlugin", "open package - %s", packageName);

        final PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        
        try{
        	Intent intent = manager.getLaunchIntentForPackage(packageName);
            UnityPlayer.currentActivity.startActivity(intent);
        }catch(Exception e){
        }
    }
    
    /**
     * Clears the cache of every tracked view, disk files included, then closes the indicator.
     */
    public void clearWebViewCache(){
    	Activity a = UnityPlayer.currentActivity;
        a.runOnUiThread(new Runnable()
        {
            public void run() 
            {
                //キャッシュのクリア
                for(Iterator<WebView> iter = webViewList.iterator();iter.hasNext(); ) {
                	WebView view = iter.next();
                	view.clearCache(true);
                }
                CloseIndicator();
            }
            
        });
    }
    

    //WebViewクライアント
    class PluginWebViewClient extends WebViewClient 
    {
		//////////////////////////////////////////////////////////////////////////////
		//アプリコマンド
		// appcommand://button=【ボタン名】&state=【状態名】
		private final static String SCHEME_APPCOMMAND = "appcommand:";

		// メール送信モード|mailto▶mailtoの部分を消す
		private final static String SCHEME_MAIL = "http://sr.mailto.localhost:";

        // ツイッター連携|twitterto▶twitterの部分を消す
        private final static String SCHEME_TWITTER = "http://sr.twitterto.localhost:";
        
        // fb連携|facebookto▶facebooktoの部分を消す
        private final static String SCHEME_FACEBOOK = "http://sr.facebookto.localhost:";
        
        // LINE連携|lineto▶lineの部分を消す
        private final static String SCHEME_LINE = "http://sr.lineto.localhost:";

        // ブラウザ連携|browserto▶browsertoの部分を消す
        private final static String SCHEME_BROWSER = "http://sr.browserto.localhost:";

        // ストア連携|storeto▶storetoの部分を消す
        private final static String SCHEME_STORE = "http://sr.storeto.localhost:";

        // アプリ直接起動|direct▶directの部分を消す
        private final static String SCHEME_DIRECT = "http://sr.direct.localhost:";

        // コマンド連携||appcommand▶appcommandの部分を消す
        private final static String SCHEME_APPCOMMAND_HTTP = "http://sr.appcommand.localhost/";
        

        /**
         * enableCookie is true only for the main part. The lastOnPageStartedAppCommand and
         * lastOnReceivedErrorAppCommand fields detect one command arriving through two callbacks.
         * isReceivedError is set in onReceivedError and consumed in onPageFinished.
         */
        private boolean enableCookie = false;
       	private WebViewPlugin Parent = null;
        private boolean eventLock = false;
        private String lastOnPageStartedUrl = "";
        private String lastOnPageStartedAppCommand = "";
        private String lastOnReceivedErrorAppCommand = "";
        public String lastOnReceivedErrorUrl = "";
        private boolean isReceivedError = false;
        
		// コンストラクタ
		public PluginWebViewClient(WebViewPlugin p)
		{
			// Parent is this plugin, so each client reads its part type and object name from the
			// plugin that created it.
			Parent = p;
			// Only the main part starts cookie sync, accepts cookies and removes every existing
			// cookie, so its pages start with an empty cookie store.
			if( Parent.GetPartsType() == PARTS_WEB_ID_MAIN ) enableCookie = true;
			if( enableCookie ) {
				Activity a = UnityPlayer.currentActivity;
				CookieSyncManager.createInstance(a);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().setAcceptCookie(true);
		        // Cookieを削除対応
		        CookieManager.getInstance().removeAllCookie();
		        CookieSyncManager.getInstance().sync();
			}
	        
		}

		/**
		 * Returns true when the URL was handled, or ignored because of the lock, and false when no
		 * scheme matches, so the caller loads it normally.
		 */
		public boolean execAppCommand( String url, String from )
		{
			// While locked, every URL counts as handled, so shouldOverrideUrlLoading would block
			// navigation; it clears the lock before calling here for that reason.
			if( eventLock )
			{
				DebugLog.d("UnityPlugin", "execAppCommand canceled(EventLock=true):%s, from:%s", url, from);
				return true;
			}
			
			//アプリコマンド
			if( url.startsWith(SCHEME_APPCOMMAND) ||  url.startsWith(SCHEME_APPCOMMAND_HTTP)) {
				if( from.equals("onPageStarted") ) DebugLog.e( "UnityPlugin","execAppCommand[%s]from %s. lastUrl :%s cmdUrl :%s", Parent.GetPartsType(), from, lastOnPageStartedUrl, url);
			
				synchronized( lockObject )
				{
					if( from.equals("onPageStarted") ) {
						if( lastOnReceivedErrorAppCommand.equals(url) )
						{
							// onReceivedErrorで先にAppCommandが来た場合に、urlで判断する
							DebugLog.w( "UnityPlugin", "execAppCommand[%s]from %s. appCommand was proceeded onPageStarted(2). cmdUrl :%s", Parent.GetPartsType(), from, url);
							lastOnReceivedErrorAppCommand = "";
							return true;
						}
						lastOnPageStartedAppCommand = url;
					} else {
						if( lastOnPageStartedAppCommand.equals(url) ) {
							// 先にonPageStartedが来た場合に、urlで判断する
							DebugLog.w( "UnityPlugin","execAppCommand[%s]from %s. appCommand was proceeded onPageStarted. cmdUrl :%s" , Parent.GetPartsType(), from, url);
							lastOnPageStartedAppCommand = "";
							return true;
						}
					}


					lastOnReceivedErrorAppCommand = "";
					UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromUrl", url);
					
					// A load-finish message is also sent, except for calls from
					// shouldOverrideUrlLoading.
					if (!from.equals("shouldOverrideUrlLoading")) {
						Parent.SendLoadFinish(url);
					}

					waitAfterSend();
				}
				return true;
			}  else if (url.startsWith(SCHEME_MAIL)) {
				// メール送信候補選択の表示|mailto▶mailtoの部分を除去
				
				Intent intent = new Intent(Intent.ACTION_SEND);

				// For example, prefix plus "ADDR?subject=Hi%20there&body=Text" yields the
				// recipient "ADDR", the subject "Hi%20there" (decoded later to "Hi there") and the
				// body "Text"; ofs advances past each part and its separator.
				int ofs = SCHEME_MAIL.length();
				String address = url.substring(ofs);
				String subject = "";
				String body = "";
				int i = address.indexOf("?subject=");
				if( i>= 0 ){
					address = address.substring( 0, i );
					ofs +=  address.length() + "?subject=".length();
					subject = url.substring(ofs);
					i = subject.indexOf("&body=");
					if( i>= 0 ){
						subject = subject.substring( 0, i );
						ofs +=  subject.length() + "&body=".length();
						body = url.substring(ofs);
					}
				}
				// A trailing slash on the recipient is dropped, so "ADDR/" becomes "ADDR".
				if( address.endsWith("/") ){
					address = address.substring( 0, address.length()-1 );
				}
				// A decoding failure silently skips the remaining extras, but the chooser still
				// opens.
				intent.setType("plain/text");
				intent.putExtra(Intent.EXTRA_EMAIL, new String[]{address});
				try {
					intent.putExtra(Intent.EXTRA_SUBJECT,URLDecoder.decode(subject,"UTF-8").toString());
					intent.putExtra(Intent.EXTRA_TEXT, URLDecoder.decode(body,"UTF-8").toString());
				}catch(Exception e){
				}
	            UnityPlayer.currentActivity.startActivity(Intent.createChooser(intent, "Choose an application to open with :"));
				
				return true;
            	
			} else if (url.startsWith(SCHEME_BROWSER)) {
				// ブラウザでの起動|browserto▶browsertoの部分を除去
				String urlFull = "";
				// "s:" right after the prefix selects https; without it the URL becomes http. The
				// rest is URL-decoded and opened with ACTION_VIEW.
				if(url.startsWith(SCHEME_BROWSER + "s:")){
					urlFull = "https://";
					url = url.substring((SCHEME_BROWSER + "s:").length());
				}else{
					urlFull = "http://";
					url = url.substring(SCHEME_BROWSER.length());
				}
				try {
					urlFull += URLDecoder.decode(url,"UTF-8").toString();
	    			Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlFull));
	    			UnityPlayer.currentActivity.startActivity(intent);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				return true;
			} else if (url.startsWith(SCHEME_STORE)) {
				// ストアでの起動|storeto▶マーケットを起動後
	        	try {
	        		String packageName = url.substring(SCHEME_STORE.length());
					// The remainder becomes a market: URI, with "details/?" rewritten as
					// "details?"; for example "details/?id=pkg" becomes "details?id=pkg".
					Intent intent = new Intent( Intent.ACTION_VIEW, Uri.parse( "market://" + packageName.replace("details/?", "details?")));
					intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK );
					UnityPlayer.currentActivity.startActivity(intent);
				} catch (Exception e) { 
					e.printStackTrace();
				} 
				return true;
			} else if (url.startsWith(SCHEME_TWITTER)) {
				// SNS URLs go to Unity whole, through CallFromSNS; Unity does the parsing.
				synchronized( lockObject )
				{
					UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromSNS", url);
					waitAfterSend();
				}
				return true;
			} else if (url.startsWith(SCHEME_FACEBOOK)) {
				synchronized( lockObject )
				{
					UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromSNS", url);
					waitAfterSend();
				}
				return true;
			} else if (url.startsWith(SCHEME_LINE)) {
				// The last '/'-separated segment is taken as the message text and appended to a
				// fixed sharing web address that opens through ACTION_VIEW.
				String[] arrurl = url.split("/");
				String stmes = arrurl[arrurl.length - 1].toString();
									
				DebugLog.d("UnityPlugin", "sephidebug LINE will be booted soon...");

				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.naver.jp/msg/text/" + stmes));
				UnityPlayer.currentActivity.startActivity(intent);
				return true;
			}else if (url.startsWith(SCHEME_DIRECT)) {
				// アプリ直接起動|direct▶directの部分を消す
				String packageName = url.substring(SCHEME_DIRECT.length());
				try {
					// The package name is URL-decoded before launch; a decode failure does
					// nothing.
					String d_packageName = URLDecoder.decode(packageName,"UTF-8").toString();
					openPackage( d_packageName );
				} catch (UnsupportedEncodingException e) { 
					//Do nothing 
				} 
				 
				return true;  
			}
			return false;
		}
    	//URLをロードする直前に呼ばれる
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			// Each navigation the page starts clears the event lock, so execAppCommand below never
			// skips it.
			DebugLog.d( "UnityPlugin", "PluginWebViewClient->shouldOverrideUrlLoading[%s] :%s", Parent.GetPartsType(), url);

			WebClient.SetEventLock(false);
			
			// A movie command first blanks the current view with the empty page, then it is
			// processed as a normal command.
			if(url.indexOf("state=movie") > 0) Parent.curWebView.loadUrl(EMPTY_PAGE);
			
			
			synchronized( lockObject )
			{
				boolean ret =  execAppCommand( url, "shouldOverrideUrlLoading" );
				
				//web作りなおし
				if( Build.VERSION_CODES.ICE_CREAM_SANDWICH<=Build.VERSION.SDK_INT && Build.VERSION.SDK_INT<=Build.VERSION_CODES.JELLY_BEAN ) {
					DebugLog.d( "UnityPlugin", "shouldOverrideUrlLoading url:%s, lastOnPageStartedUrl:%s", url, lastOnPageStartedUrl);
					
					// On API 14 to 16, a non-command URL that differs from the last started URL is
					// loaded into a fresh WebView and the original navigation is cancelled.
					// lastOnPageStartedUrl is set first, so the same URL reaching here again is
					// not rebuilt twice.
					if(!ret && !url.equals(lastOnPageStartedUrl)){
						DebugLog.d( "UnityPlugin", "shouldOverrideUrlLoading webview作りなおし");
						
						try {
							view.stopLoading();

							lastOnPageStartedUrl = url;
							loadWWWUrl(url);
						}catch(Exception e){
							DebugLog.d( "UnityPlugin", "shouldOverrideUrlLoading webview作りなおし Exception");
							e.printStackTrace();
							// If the rebuild throws, ret (false here) lets the original view load
							// the URL itself.
							return ret;
						}
						return true;	//web作りなおしをしたので処理をキャンセル
					}
				}
				// For normal navigations the view's JavaScript interface is matched to the target
				// host before the load.
				if (!ret) AdaptJavascriptInterface(view, url);
				return ret;
			}
		}
		
		public void SetEventLock(boolean flag)
		{
			// Read by execAppCommand; SetVisibility sets it, and shouldOverrideUrlLoading and
			// onPageFinished clear it.
			eventLock = flag;

			DebugLog.d("UnityPlugin", "SetEventLock()%s", eventLock);
		}
		
		
		/**
		 * Null until this client sees its first non-empty page start; pruning other views begins
		 * only after that.
		 */
		String prevstartedurl;
		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			DebugLog.d( "UnityPlugin", "onPageStarted()[%s] %s", Parent.GetPartsType(), url);

			
			// Empty-page loads are skipped entirely: no indicator, no pruning and no Unity
			// message.
			if(url.indexOf("empty.html") >= 0) {
				DebugLog.d( "UnityPlugin", "onPageStarted() cancel %s", url);
				return;
			}

			WebViewPlugin.this.OpenIndicator(url);
			
			//後始末
			DebugLog.d( "UnityPlugin", "Detected WebView Stacks now :num:%s", webViewList.size());
			
			// With one view, it stays hidden on Chromium until progress allows, is shown
			// otherwise, and goes behind the footer.
			if(webViewList.size()==1)
			{
				if(IsUsedChromiumEngine()) webViewList.get(0).setVisibility(View.INVISIBLE);
				else webViewList.get(0).setVisibility(View.VISIBLE);
				sendViewToBack(webViewList.get(0));
	        }else{
	            		
	    		if (prevstartedurl != null){
	    			// Every other view stops loading and is set to GONE.
	    			for(int i=0;i<webViewList.size();i++) {
	    				if (!webViewList.get(i).equals(view)) {
	    					webViewList.get(i).stopLoading();
	    					webViewList.get(i).setVisibility(View.GONE);
	    				}
	    			}
	    		
			    	// On API 14 and 15 the other views stay listed, because AddWebView already
			    	// clears the list there.
			    	if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT  && Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN){
	            	}else{
	            		//古いのを消す
	            		for(Iterator<WebView> iter = webViewList.iterator();iter.hasNext(); ) {
	            			// Each other view is blanked, removed from the layout and from the
	            			// list through the iterator, detached from its clients and destroyed.
	            			WebView wv = iter.next();
	            			if (!view.equals(wv)) {
	            				wv.loadUrl(EMPTY_PAGE);
	            				
	            				weblayout.removeView(wv);
	            				
	            				iter.remove();
	            				DebugLog.d("WebViewPlugin", "Deleted 1 Stacked WebView");
	            				wv.stopLoading();
	            				wv.setWebChromeClient(null);
	            				wv.setWebViewClient(null);
	            				wv.destroy();
	            			}
	            		}
					}
		    	}
	    	}
            
            prevstartedurl = url;
            
            // The footer band is hidden at every page start.
            if(footer != null) footer.setVisibility(View.GONE);

            synchronized( lockObject )
            {
				// A non-command URL becomes the last started URL, clears any recorded error
				// command and is reported to Unity as a load start.
				if( !execAppCommand( url, "onPageStarted" ) ){
					lastOnPageStartedUrl = url;
		            lastOnReceivedErrorAppCommand = "";
		            Parent.SendLoadStart( url );
				}
            }
        }

		/**
		 * An error flagged in onReceivedError becomes a network-error message. An empty page only
		 * clears the touch lock. Otherwise the finished view becomes current, cookies go to Unity,
		 * focus is set, the indicator closes and, for non-command URLs, visibility is restored and
		 * a load finish is reported.
		 */
		@Override
		public synchronized void onPageFinished(WebView view, String url) {
			DebugLog.d( "UnityPlugin", "onPageFinished url:%s", url);
			
			if(IsUsedChromiumEngine()) view.setVisibility(View.VISIBLE);
			
			if( isReceivedError )
			{
				//エラーページやネットワークエラーなどの状態であれば本体にメッセージを送る
				isReceivedError = false;
				Parent.SendWebNetworkError();
			}
			else if( url.indexOf("empty.html") >= 0 )
			{
				WebViewPlugin.this.TouchEventLock = false;
			}
			else
			{
				// イベント受付処理へ変更
				WebClient.SetEventLock(false);

				// curWebViewの参照を読込完了したWebViewへ切り替え
				curWebView = view;
				
				synchronized( lockObject )
				{
					// All cookies for the URL go out as one header string; nothing is sent when
					// there are none.
					String cookie = GetCookie(url);
					if(cookie != null){
						DebugLog.d("UnityPlugin", "SendUnityCookie():%s", url );
						SendUnityCookie("cookieall",cookie);
					}
					
					loadFinishWebView(view);
					CloseIndicator();
					//Unityへアダプトさせる
					if( !url.startsWith(SCHEME_APPCOMMAND) &&  !url.startsWith(SCHEME_APPCOMMAND_HTTP)) 
					{
						Parent.AdaptWebViewVisibility();
						Parent.SendLoadFinish( url );
					}
				}
			}

		}
		
		/**
		 * WebView.destroy is posted to the main looper because finalize runs off the UI thread;
		 * the runnable keeps its own reference after curWebView is nulled.
		 */
		@Override
		protected void finalize() throws Throwable
		{
			DebugLog.d( "UnityPlugin", "[Java]method finalize is activated!!" );
			try{
				super.finalize();		// スーパークラスのfinalizeを実行する
			}finally
			{
				// プラグインごと捨てられたときだけ、webviewをUIスレッドでdestroyする
				final WebView wv = curWebView;
				if( WebClient == this && wv != null ) {
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						public void run() { wv.destroy(); }
					});
					curWebView = null;
				}
			}
		}

		

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl )
		{
			DebugLog.e( "UnityPlugin", "onReceivedError()[%s] errorCode=%s desc=%s url:%s" , Parent.GetPartsType(), errorCode, description,failingUrl);

			// A failing command URL is recorded for the dedupe in execAppCommand, and its view is
			// hidden, stopped and cleared; since isReceivedError stays false, no network error is
			// reported.
			if( failingUrl.startsWith(SCHEME_APPCOMMAND) ||  failingUrl.startsWith(SCHEME_APPCOMMAND_HTTP)) {
				//アプリコマンドでエラーになった場合はコマンドを記録し、WebViewを非表示にして読み込みを止める
				lastOnReceivedErrorAppCommand = failingUrl;
					
				if( view != null)
				{
					view.setVisibility(View.INVISIBLE);
				    view.stopLoading();
				    view.clearView();
				    view.setDrawingCacheEnabled(true);
				    view.setDrawingCacheEnabled(false);
					
				}
				
			}else{
				isReceivedError = true;
			}
			

	    }
		
		
		/**
		 * Syncs first so recent writes are visible; getCookie returns null when the URL has no
		 * cookies.
		 */
		public String GetCookie(String url){
	        CookieManager cm = CookieManager.getInstance();
            CookieSyncManager.getInstance().sync();
	        return cm.getCookie(url);
		}

		/**
		 * Joins key and value, so ("opensocial_viewer_id", "123") becomes
		 * "opensocial_viewer_id=123".
		 */
		void setCookieParam(String url, String cookieKey, String cookieParam){
			String cookieString = cookieKey + "=" + cookieParam;
			setCookieParam(url,cookieString);
		}

		
		/**
		 * Any URL containing the game domain is reduced to the bare domain, and the path is
		 * appended, so "a=1" is stored as "a=1; path=/;"; sync runs before and after the write.
		 */
		void setCookieParam(String url, String cookieString){
			String domain = domainList[getBuildTarget()];
			if(url.indexOf(domain) != -1) url = domain;
			
			CookieManager cm = CookieManager.getInstance();
			String s = cookieString + "; " + GetCookiePath();
			DebugLog.d( "UnityPlugin", "SetCookieParam() url:%s", url);
			CookieSyncManager.getInstance().sync();
			cm.setCookie(url, s);
            CookieSyncManager.getInstance().sync();
		}
		private String GetCookiePath(){
			return "path=/;";	//TODO:すべてpath=/でいいかどうか。
		}
		/**
		 * The key is cleared by writing an empty value with an expiry in the past, then expired
		 * cookies are purged.
		 */
		public void clearCookie(String url, String cookieKey){ //親からの指定
			CookieManager cm = CookieManager.getInstance();
			DebugLog.d( "UnityPlugin", "clear key:%s, url:%s", cookieKey, url);
			String param =  cookieKey + "=; expires=Fri, 01 Jan 1999 00:00:00 GMT";
			cm.setCookie(url, param);
			CookieSyncManager.getInstance().sync();
			CookieManager.getInstance().removeExpiredCookie();
		}
    }

}
