/*
 * Object exposed to page JavaScript whose call method forwards each message string unchanged to
 * the Unity game object named at construction, as a CallFromJS message.
 */
package net.talveren.unitywebview;

import android.webkit.JavascriptInterface;

import com.unity3d.player.UnityPlayer;

import jp.co.bririnix.debug.DebugLog;

// JavaScriptからのイベントコールバック用
public class BaseWebViewPluginInterface {
	private String mGameObject;

	public BaseWebViewPluginInterface(String gameObject) {
		mGameObject = gameObject;
	}
	@JavascriptInterface
	public void call(String message) {
		DebugLog.d("UnityPlugin", ">>Init WebViewPluginInterface call -> [%s]", message);
		UnityPlayer.UnitySendMessage(mGameObject, "CallFromJS", message);
	}
}
