/*
 * Holds the Unity-facing push state. Initialize must run first: it records this object as the
 * singleton and stores the Unity object name that GCMIntentService sends to. It then checks device
 * and manifest support, reads any stored registration ID, and requests registration if there is
 * none. Finally, it captures the push_id extra from the launching intent. Any exception during
 * setup is swallowed.
 */
package jp.co.bririnix.sephi;

import android.app.Activity;

import com.google.android.gcm.GCMRegistrar;
import com.unity3d.player.UnityPlayer;

public class GCMNotification 
{
	private static GCMNotification instance = null;
	public static GCMNotification GetInstance(){
		return instance;
	}
	public static String unityObjectName = null;
	public String pushId = null;

	private String registrationId = "";

	public String Initialize( String _unityObjName )
	{
		instance = this;

		unityObjectName = _unityObjName;
		Activity activity = UnityPlayer.currentActivity;

		// 端末の通知機能を使用するためのルーチンを実行
		// 例外が発生した場合は、端末が対応していないのでフォロー
		try {
			// 端末がGCM機能をサポートしているかチェック
			GCMRegistrar.checkDevice( activity );

			// すでにAndroidManifest.xmlに設定されているかチェック
			GCMRegistrar.checkManifest( activity );

			// 通知ID取得
			registrationId = GCMRegistrar.getRegistrationId( activity );
			// register is asynchronous, so an empty ID is returned here and the real one arrives
			// later through onRegistered.
			if ( registrationId.equals( "" ) ) {
				// 通知IDが取れなければ、デバイス登録
				GCMRegistrar.register( activity, GCMUtility.SENDER_ID);
			}
		} catch (Exception ex) {
		}

		// 通知から開かれた場合の処理
		pushId = activity.getIntent().getStringExtra( GCMUtility.KEY_PUSH_ID );

		return registrationId;
	}

	public void SetPushID(String id){
		pushId = id;
	}

	public String GetPushID(){
		return pushId;
	}

	public boolean HasPushID(){
		return ( pushId != null );
	}

	public void ClearPushID(){
		pushId = null;
	}
}
