/*
 * Routes page events from a plugin WebView to Unity. URLs starting with special localhost-style
 * prefixes are taken over as app commands or as mail, browser, store, LINE, SNS or package-launch
 * requests instead of being loaded. The page start, finish and error callbacks share fields that
 * record the last started URL and the last command, so that a command seen by two callbacks
 * reaches Unity once. URLs listed in a bundled JSON asset hand off to a Unity scene. The static
 * lockObject serializes command dispatch across instances.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import jp.co.bririnix.debug.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

public class BasePluginWebViewClient extends WebViewClient {

	public static final String SCHEME_APPCOMMAND = "appcommand:";
	public static final String SCHEME_APPCOMMAND_HTTP = "http://sr.appcommand.localhost/";
	/**
	 * Prefixes for the non-command intercepts; the text after each prefix is the payload, parsed
	 * per prefix in execAppCommand.
	 */
	private static final String SCHEME_DIRECT="http://sr.direct.localhost:";
	private static final String SCHEME_LINE="http://sr.lineto.localhost:";
	private static final String SCHEME_FACEBOOK="http://sr.facebookto.localhost:";
	private static final String SCHEME_TWITTER="http://sr.twitterto.localhost:";
	private static final String SCHEME_STORE="http://sr.storeto.localhost:";
	private static final String SCHEME_BROWSER="http://sr.browserto.localhost:";
	private static final String SCHEME_MAIL="http://sr.mailto.localhost:";
	private static final String UNITY_SCENE_JSON = "json/native_scene_url.json";
	/**
	 * Static, so it is shared by every client; it is held around each Unity send so that the
	 * duplicate-tracking fields change one thread at a time.
	 */
	public static Object lockObject = new Object();
	protected boolean enableCookie = false;
	protected BaseWebViewPlugin Parent = null;				// WebViewPlugin
	/**
	 * While true, execAppCommand returns false without acting on any URL.
	 */
	protected boolean eventLock = false;
	protected String lastOnPageStartedUrl = "";
	/**
	 * A command already dispatched from onPageStarted; the same URL arriving afterwards from
	 * another source is dropped once, and the field is cleared.
	 */
	protected String lastOnPageStartedAppCommand = "";
	/**
	 * A command URL whose load failed; the next onPageStarted for that URL is dropped once.
	 */
	protected String lastOnReceivedErrorAppCommand = "";
	public String lastOnReceivedErrorUrl = "";
	/**
	 * Set when onPageStarted hands off to a Unity scene; while it is set, SendLoadStart is
	 * suppressed.
	 */
	protected boolean isStartedUnityScene = false;
	/**
	 * Set by onReceivedError for non-command URLs and consumed by the next onPageFinished.
	 */
	protected boolean isReceivedError = false;
	/**
	 * Stays null until the first real onPageStarted, so that first start never hides the other
	 * WebViews.
	 */
	String prevstartedurl;

	/**
	 * Static map from scene name to URL substrings, loaded lazily once from the asset.
	 */
	static HashMap<String, List<String>> unitySceneUrlTable = null;

	/**
	 * Cookies are enabled, and wiped, only for parts type 0; other types leave the cookie store
	 * untouched.
	 */
	public BasePluginWebViewClient(BaseWebViewPlugin p) {
		Parent = p;
		if (Parent.GetPartsType() == 0) {	// ゲームパーツのみ
			enableCookie = true;
		}
		if (enableCookie){
			// Android4.4以下は、webviewの古いAPIを使う
			// 生成時点でcookieはすべてクリアされ、持ち越せない。
			Activity activity = UnityPlayer.currentActivity;
			// Below the OS 5.0 level, the legacy CookieSyncManager must be created before use and
			// synced to persist the clear; newer builds use removeAllCookies followed by flush.
			if (Build.VERSION.SDK_INT < Parent.BUILD_OS_5_0) {
				CookieSyncManager.createInstance(activity);
				CookieSyncManager.getInstance().startSync();
				CookieManager.getInstance().setAcceptCookie(true);
				CookieManager.getInstance().removeAllCookie();
				CookieSyncManager.getInstance().sync();
			} else {
				CookieManager.getInstance().setAcceptCookie(true);
				CookieManager.getInstance().removeAllCookies(null);
				CookieManager.getInstance().flush();
			}
		}
	}

	/**
	 * SendMessageでメッセージを送信した後に呼び出す
	 * OS毎に動作が異なる場合は、このメソッドをOSバージョン毎にオーバーライドすることで個別に対応する。
	 */
	public void waitAfterSend(){
		Thread.yield();
	}

	// コマンド文字列から特殊コマンドチェック
	// 発見した場合は、Unityにコマンドを送信
	public boolean execAppCommand(String url,String from){
		// Returns true when the URL is consumed, either handled or dropped as a duplicate, and
		// false when the caller should treat it as an ordinary page.
		if(eventLock){	// シーン遷移中は発動させない
			DebugLog.d("UnityPlugin", "execAppCommand canceled(EventLock=true):%s, from:%s", url, from);
			return false;
		}
		// gree command
		if (!url.startsWith(BasePluginWebViewClient.SCHEME_APPCOMMAND) && !url.startsWith(BasePluginWebViewClient.SCHEME_APPCOMMAND_HTTP) ) {
			if(url.startsWith(SCHEME_MAIL)){
				Intent intent = new Intent(android.content.Intent.ACTION_SEND);
				String body = "";
				String subject="";
				String eMailTo = "";
				int num=SCHEME_MAIL.length();
				int num2=0;
				eMailTo = url.substring(num);
				num2=eMailTo.indexOf("?subject=");
				if(num2 >= 0){
					eMailTo = eMailTo.substring( 0,num2);
					num = num + eMailTo.length() + "?subject=".length();
					subject = url.substring(num);
					num2=subject.indexOf("&body=");
					if(num2 >= 0){
						subject = subject.substring(0,num2);
						num = num + subject.length() + "&body=".length();
						body = url.substring(num);
					}
				}
				if(eMailTo.endsWith("/")){
					eMailTo =  eMailTo.substring(0,eMailTo.length()-1);
				}
				intent.setType("plain/text");
				intent.putExtra(intent.EXTRA_EMAIL, new String[]{eMailTo});
				// Subject and body are percent-decoded; any decode failure silently skips the
				// remaining extras, but the chooser still opens.
				try{
					intent.putExtra(intent.EXTRA_SUBJECT, URLDecoder.decode(subject,"UTF-8").toString());
					intent.putExtra(intent.EXTRA_TEXT, URLDecoder.decode(body,"UTF-8").toString());
				}catch(Exception e){
				}
				Intent chooserIntent = Intent.createChooser(intent, "Choose an application to open with :");
				UnityPlayer.currentActivity.startActivity(chooserIntent);
			}else if(url.startsWith(SCHEME_BROWSER)){
				Intent intent=null;
				String scheme = "https://";
				String encodeUrl="";
				if (url.startsWith(SCHEME_BROWSER + "s:")){
					encodeUrl = url.substring((SCHEME_BROWSER + "s:").length());
				}else{
					scheme = "http://";
					encodeUrl = url.substring(SCHEME_BROWSER.length());
				}
		        try {
					url = scheme +URLDecoder.decode(encodeUrl,"UTF-8").toString();
		            intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
					UnityPlayer.currentActivity.startActivity(intent);
		        } catch (UnsupportedEncodingException e) {
		            e.printStackTrace();
		        }
			}else if(url.startsWith(SCHEME_STORE)){
				try{
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://"+url.substring(SCHEME_STORE.length()).replace("details/?","details?")));
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					UnityPlayer.currentActivity.startActivity(intent);
				}catch(Exception e) {
					e.printStackTrace();
				}
			}else if(url.startsWith(SCHEME_TWITTER)){
				// Twitter and Facebook URLs are forwarded whole to Unity's CallFromSNS under the
				// shared lock, followed by waitAfterSend.
				synchronized (lockObject){
					// SNSからの呼び出しは同期処理
					UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromSNS", url);
					waitAfterSend();
				}
			}else if(url.startsWith(SCHEME_FACEBOOK)){
				synchronized (lockObject){
					// SNSからの呼び出しは同期処理
					UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromSNS", url);
					waitAfterSend();
				}
			}else if(url.startsWith(SCHEME_LINE)){
				// Only the last "/"-separated segment is kept as the message, and it is appended
				// without decoding.
				String urlPaths[] = url.split("/");
				String message = urlPaths[(urlPaths.length)-1].toString();
				DebugLog.d("UnityPlugin", "sephidebug LINE will be booted soon...");
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://line.naver.jp/msg/text/" + message));
				UnityPlayer.currentActivity.startActivity(intent);
			}else if(url.startsWith(SCHEME_DIRECT)){
				//urlからパッケージ名を取得
				String packageName=url.substring(SCHEME_DIRECT.length());
				//文字列のデコード（日本語対応）
		        try {
					// A decode failure skips the launch silently.
					packageName = URLDecoder.decode(packageName,"UTF-8").toString();
			        openPackage(packageName);
		        } catch (UnsupportedEncodingException e) {
		        }
			}else{
				// Any other URL is not a command, so returning false lets the caller load it
				// normally.
				return false;
			}
		}else{
			if (from.equals("onPageStarted")) {
				DebugLog.e("UnityPlugin", "execAppCommand[%s]from %s. lastUrl :%s cmdUrl :%s",Parent.GetPartsType(), from, lastOnPageStartedUrl, url);
			}
			// From sources other than onPageStarted, a match with the recorded onPageStarted
			// command clears it and returns true without messaging Unity. From onPageStarted, a
			// match with the recorded error command is cleared and dropped the same way; otherwise
			// onPageStarted records its URL.
			synchronized (lockObject){
				if(!from.equals("onPageStarted")){
					if(lastOnPageStartedAppCommand.equals(url)){
						//既にonPageStartedからの呼び出しが来ているから、2重に呼び出さない
						DebugLog.w("UnityPlugin", "execAppCommand[%s]from %s. appCommand was proceeded onPageStarted. cmdUrl :%s",Parent.GetPartsType(), from, url);
						lastOnPageStartedAppCommand = "";
						return true;
					}
                } else if(lastOnReceivedErrorAppCommand.equals(url)){
                        //既にonReceivedErrorで受けたコマンドは2重に呼び出さない
                        DebugLog.w("UnityPlugin", "execAppCommand[%s]from %s. appCommand was proceeded onPageStarted(2). cmdUrl :%s",Parent.GetPartsType(), from, url);
                        lastOnReceivedErrorAppCommand = "";
                        return true;
                } else {
						// 2重呼び出しをチェックするため保持
						lastOnPageStartedAppCommand = url;
				}

				// Clearing the error record once a command actually goes out means it suppresses
				// at most one following onPageStarted.
				lastOnReceivedErrorAppCommand = "";
				//コマンドは送信
				UnityPlayer.UnitySendMessage(Parent.GetGameObjectName(), "CallFromUrl", url);
				//loadFinishは送信
				if(!from.equals("shouldOverrideUrlLoading")){
					Parent.SendLoadFinish(url);
				}
				waitAfterSend();
			}
		}
		return true;
	}
	// WebViewでページ遷移させる場合の処理
	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		DebugLog.d("UnityPlugin", "PluginWebViewClient->shouldOverrideUrlLoading[%s] :%s",Parent.GetPartsType(), url);
		// Each navigation request clears eventLock first, so a lock set for a transition cannot
		// block commands found here.
		SetEventLock(false);
		String unitySceneName = GetUnitySceneNameByURL(url);
		// "state=movie" counts only past index 0. Such URLs blank the current WebView and still go
		// through command dispatch, whereas scene URLs go straight to Unity and are consumed.
		if (url.indexOf("state=movie") > 0) {
			Parent.curWebView.loadUrl(BaseWebViewPlugin.EMPTY_PAGE);
		}else if(unitySceneName != null){
			Parent.SendNativeSceneStart(unitySceneName, url);
			return true;
		}
		boolean ret;
		synchronized (lockObject) {
			ret = execAppCommand(url,"shouldOverrideUrlLoading");
			if (Build.VERSION.SDK_INT >= BaseWebViewPlugin.BUILD_OS_4_0_3 && Build.VERSION.SDK_INT < BaseWebViewPlugin.BUILD_OS_4_2) {
				// 該当OSでは、urlが前回のonPageStartedと異なる場合にwebviewを作り直して読み込む
				DebugLog.d("UnityPlugin", "shouldOverrideUrlLoading url:%s, lastOnPageStartedUrl:%s",url, lastOnPageStartedUrl);
				// Only URLs that are not commands and differ from the last started URL are
				// rerouted. Recording the URL before loadWWWUrl stops a repeat request for it from
				// rerouting again. Returning true keeps the WebView from loading the URL itself;
				// if an exception occurs, ret stays false and the normal load proceeds.
				if (!ret && !(url.equals(lastOnPageStartedUrl))) {
					DebugLog.d("UnityPlugin", "shouldOverrideUrlLoading webview\u4f5c\u308a\u76f4\u3057");
					try {
						view.stopLoading();
						this.lastOnPageStartedUrl = url;
						Parent.loadWWWUrl(url);
						ret = true;
					} catch (Exception e) {
						DebugLog.d("UnityPlugin", "shouldOverrideUrlLoading webview\u4f5c\u308a\u76f4\u3057 Exception");
						e.printStackTrace();
					}
				}
			}
		}
		return ret;
	}
	/**
	 * Cleared by shouldOverrideUrlLoading and by a normal onPageFinished.
	 */
	public void SetEventLock(boolean flag){
		// 画面遷移時にWebView側で全てのイベントを拾わないようにするロックをかける
		eventLock = flag;
		DebugLog.d("UnityPlugin", "SetEventLock()%s", eventLock);
	}

	/**
	 * Any exception while looking up or starting the launch intent is swallowed, so an unknown
	 * package does nothing visible.
	 */
	public void openPackage(String packageName){
		DebugLog.d("UnityPlugin", "open package - %s", packageName);
		//パッケージマネージャーからアプリを起動する
        PackageManager manager = UnityPlayer.currentActivity.getPackageManager();
        try{
            Intent launch = manager.getLaunchIntentForPackage(packageName);
            UnityPlayer.currentActivity.startActivity(launch);
        }catch(Exception e){
        }
	}

	// 画面遷移などの開始のコールバック
	@Override
	public void onPageStarted(WebView view, String url, Bitmap favicon) {
		DebugLog.d("UnityPlugin", "onPageStarted()[%s] %s",Parent.GetPartsType(), url);
		// about:blank, which this class loads to clear a view, and any URL containing empty.html
		// are ignored entirely: no indicator, no hiding and no command check.
		if (url.indexOf("empty.html") >= 0 || url.equals("about:blank")) {
			DebugLog.d("UnityPlugin", "onPageStarted() cancel %s", url);
			return;
		}
		Parent.OpenIndicator(url);
		DebugLog.d("UnityPlugin", "Detected WebView Stacks now :num:%s", BaseWebViewPlugin.webViewList.size());
		// 他のwebviewの読み込みを止めて非表示にする
		if(Parent.webViewList.size()!=1 && prevstartedurl!=null){
			for(int i=0; i< Parent.webViewList.size(); i++){
				if(!(Parent.webViewList.get(i).equals(view))){
					Parent.webViewList.get(i).stopLoading();
					Parent.webViewList.get(i).setVisibility(View.GONE);
				}
			}
		}
		prevstartedurl = url;
		if (Parent.footer != null) {
			Parent.footer.setVisibility(View.GONE);
		}
		// 特殊コマンドチェック
		synchronized (lockObject) {
			// A URL that is not consumed as a command becomes lastOnPageStartedUrl and resets the
			// error record; it is then either handed to a Unity scene or reported as a load start.
			if (!execAppCommand(url,"onPageStarted")) {
				this.lastOnPageStartedUrl = url;
				//新しいurl読み込みなので、初期化
				lastOnReceivedErrorAppCommand = "";
				String unitySceneName = GetUnitySceneNameByURL(url);
				if(unitySceneName != null){
					Parent.SendNativeSceneStart(unitySceneName, url);
					// Unityシーンへ移るため、webviewを隠して読み込みを止める
					isStartedUnityScene = true;
					// isStartedUnityScene stays true until the next non-blank onPageFinished,
					// because the about:blank finish only clears TouchEventLock; until then
					// SendLoadStart is suppressed.
					view.setVisibility(View.INVISIBLE);
					view.stopLoading();
					view.loadUrl("about:blank");
					view.setDrawingCacheEnabled(true);
					view.setDrawingCacheEnabled(false);
				}else if(isStartedUnityScene == false){
					Parent.SendLoadStart(url);
				}
			}
		}
	}

	// 画面遷移などの終了のコールバック
	@Override
	public synchronized void onPageFinished(WebView view, String url) {
		DebugLog.d("UnityPlugin", "onPageFinished url:%s", url);
		// A pending non-command error overrides everything: it is reported as a network error and
		// cleared, with no load-finish or indicator handling.
		if (isReceivedError) {
			isReceivedError = false;
			Parent.SendWebNetworkError();
		} else if (url.indexOf("empty.html") >= 0 || url.equals("about:blank")) {
			// 空ページではタッチロックのみ解除する
			Parent.TouchEventLock = false;
		} else {
			// The first real page finish after a scene hand-off only clears the flag.
			if (isStartedUnityScene == true) {
				// Unityシーン開始時のページ終了はloadfinishを送らない
				isStartedUnityScene = false;
			} else {
				// For a normal finish, the lock is released, this view becomes current and all
				// cookies for the URL go to Unity. After that the view is marked finished and the
				// indicator closed; command URLs skip the visibility update and SendLoadFinish.
				SetEventLock(false);
				Parent.curWebView = view;
				synchronized (lockObject) {
					String allcookie = GetCookie(url);
					if(allcookie !=null){
						DebugLog.d("UnityPlugin", "SendUnityCookie():%s, cookie:%s", url, allcookie);
						Parent.SendUnityCookie("cookieall", allcookie);
					}
					Parent.loadFinishWebView(view);
					Parent.CloseIndicator();
					if (!url.startsWith(BasePluginWebViewClient.SCHEME_APPCOMMAND) && !url.startsWith(SCHEME_APPCOMMAND_HTTP)){
						Parent.AdaptWebViewVisibility();
						Parent.SendLoadFinish(url);
					}
				}
			}
		}
	}

	/*
	 * superの結果にかかわらずwebviewの後始末をするようにfinallyを設定
	 * Parentごと捨てられたとき(まだParentのクライアントのとき)だけ、ParentのwebviewをUIスレッドでdestroyする。
	 * 差し替えられた後のParentのwebviewは新しいクライアントのもの
	 */
	@Override
	protected void finalize() throws Throwable {
		DebugLog.d("UnityPlugin", "[Java]method finalize is activated!!");
		try {
			super.finalize();
		} finally {
			final WebView wv = Parent.curWebView;
			// The identity check keeps a replaced client from destroying a WebView that now
			// belongs to its successor. Destroy is posted to the main looper because finalize runs
			// on the finalizer thread.
			if (Parent.WebClient == this && wv != null) {
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					public void run() { wv.destroy(); }
				});
				Parent.curWebView = null;
			}
		}
	}
	// 画面遷移などのエラー発生時のコールバック
	@Override
	public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		DebugLog.e("UnityPlugin", "onReceivedError()[%s] errorCode=%s desc=%s url:%s",Parent.GetPartsType(), errorCode, description, failingUrl);
		// コマンドが送られているとき
		if (failingUrl.startsWith(BasePluginWebViewClient.SCHEME_APPCOMMAND) || failingUrl.startsWith(SCHEME_APPCOMMAND_HTTP)) {
			//コマンドの重複送信抑止保持
			lastOnReceivedErrorAppCommand = failingUrl;
			if(view!=null){
				view.setVisibility(View.INVISIBLE);
				view.stopLoading();
				view.loadUrl("about:blank");
				view.setDrawingCacheEnabled(true);
				view.setDrawingCacheEnabled(false);
			}
		} else {
			isReceivedError = true;
		}
	}

	/**
	 * Syncs or flushes before reading so recent writes are visible; getCookie returns all cookies
	 * for the URL as one string, or null when there are none.
	 */
	public String GetCookie(String url) {
		CookieManager cc = CookieManager.getInstance();
		if (Build.VERSION.SDK_INT < Parent.BUILD_OS_5_0) {
			CookieSyncManager.getInstance().sync();
		} else {
			cc.flush();
		}

		return cc.getCookie(url);
	}
	/**
	 * Joins key and value as "key=value" and delegates.
	 */
	void setCookieParam(String url, String CookieKey, String CookieParam){
        String cookieurl= CookieKey+"="+CookieParam;
        setCookieParam(url, cookieurl);
	}
	void setCookieParam(String url, String cookieurl){
        // The cookie goes to the game domain when the URL contains it, otherwise to the URL
        // itself; for example, "k=v" becomes "k=v; path=/;".
        String urlbase = Parent.getGameDomain();
        if( -1 == url.indexOf( urlbase )) {
            urlbase = url;
        }
        String cookieStr = cookieurl + "; " + GetCookiePath();
		DebugLog.d("UnityPlugin", "SetCookieParam() url:%s set-cookie:%s", urlbase, cookieStr);
        CookieManager cookieman = CookieManager.getInstance();
		// Before OS 5.0 the store is synced both before and after setCookie; newer builds flush
		// after the write.
		if (Build.VERSION.SDK_INT < Parent.BUILD_OS_5_0) {
			CookieSyncManager.getInstance().sync();
			cookieman.setCookie(urlbase, cookieStr);
            CookieSyncManager.getInstance().sync();
		} else {
			cookieman.setCookie(urlbase, cookieStr);
			cookieman.flush();
		}
		DebugLog.d("UnityPlugin", "SetCookieParam() url:%s cookie-all:%s", urlbase, cookieman.getCookie(urlbase));
	}
	private String GetCookiePath(){
		return "path=/;";
	}
	// Cookie clear、指定url、key で
	public void clearCookie(String url, String cookieKey){
		CookieManager cookieman = CookieManager.getInstance();
		DebugLog.d("UnityPlugin", "clear key:%s, url:%s", cookieKey, url);
		DebugLog.d("UnityPlugin", "[clear before]cookie-all:%s", cookieman.getCookie(url));
		// 期限切れにして破棄させる
		String cookieOption = cookieKey + "=; expires=Fri, 01 Jan 1999 00:00:00 GMT";
		cookieman.setCookie(url, cookieOption);
		if (Build.VERSION.SDK_INT < Parent.BUILD_OS_5_0) {
			CookieSyncManager.getInstance().sync();
			CookieManager.getInstance().removeExpiredCookie();
		} else {
			cookieman.flush();
		}
		DebugLog.d("UnityPlugin", "[clear after]cookie-all:%s", cookieman.getCookie(url));
	}
	private String GetUnitySceneNameByURL(String url){
		DebugLog.d("UnityPlugin", "GetUnitySceneNameByURL:" + url);
		// Matching is substring containment in HashMap order, so when a URL matches several
		// scenes, which one is returned is unspecified.
		if(unitySceneUrlTable == null){
			LoadUnitySceneSettings();
			DebugLog.d("UnityPlugin", "LoadUnitySceneSettings");
		}
		for(Map.Entry<String, List<String>> entry : unitySceneUrlTable.entrySet()){
			for(String nativeSceneUrl: entry.getValue()){
				DebugLog.d("UnityPlugin", "NativeSceneUrl:" + nativeSceneUrl);
				if( -1 != url.indexOf(nativeSceneUrl)) {
					return entry.getKey();
				}
			}
		}
		return null;
	}
	private void LoadUnitySceneSettings() {
		DebugLog.d("UnityPlugin", "LoadUnitySceneSettings:Start");
		// Assigned before reading, so any failure below still leaves an empty, non-null table and
		// the asset is never reread.
		unitySceneUrlTable = new HashMap<String, List<String>>();
		Activity activity = UnityPlayer.currentActivity;
		InputStream is = null;
		StringBuilder sb = new StringBuilder();
		BufferedReader br = null;
		Exception error = null;

		// The whole asset is read into one string; any read or close error is logged and leaves
		// the table empty.
		try {
			is = activity.getApplicationContext().getAssets()
					.open(UNITY_SCENE_JSON);
			br = new BufferedReader(new InputStreamReader(is));
			String str = "";
			while ((str = br.readLine()) != null) {
				sb.append(str + "\n");
			}
		} catch (Exception e) {
			error = e;
		} finally {
			try {
				if (br != null) {
					br.close();
				}
				if (is != null) {
					is.close();
				}
			} catch (Exception e) {
				error = e;
			}
		}
		if (error != null) {
			DebugLog.w("UnityPlugin", "[BasePluginWebViewClient] LoadUnitySceneSettings Error:" + error.getMessage());
			return;
		}
		try {
			// Each key is a scene name mapped to an array of URL substrings, so
			// {"SceneA":["/a/","/b/"]} gives SceneA -> [/a/, /b/]. A parse error partway through
			// keeps the entries already stored.
			JSONObject json = new JSONObject(sb.toString());
			Iterator<String> it = json.keys();
			while (it.hasNext()) {
				String text = it.next();
				JSONArray jArray = json.getJSONArray(text);
				List<String> urlList = new ArrayList<String>();
				for(int i=0;i<jArray.length();i++){
					urlList.add(jArray.get(i).toString());
				}
				unitySceneUrlTable.put(text, urlList);
			}
		} catch (Exception e) {
			DebugLog.d("UnityPlugin", "[BasePluginWebViewClient] JsonParseError : " + e.getMessage());
		}
	}
}
