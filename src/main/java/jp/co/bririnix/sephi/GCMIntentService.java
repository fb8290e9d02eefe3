/*
 * Bridges push-messaging callbacks to the Unity game and posts a status-bar notification.
 * Registration and unregistration IDs, and decoded message text, are forwarded through
 * sendUnityMessage to the Unity object whose name GCMNotification.Initialize stored. In onMessage,
 * the "message" extra is Base64-decoded and parsed as JSON to get noticeMessage and pushId. Only a
 * non-empty noticeMessage produces a notification, built by one of two builders depending on API
 * level. Tapping the notification opens the activity named in GCMUtility, with pushId attached as
 * an extra.
 */
package jp.co.bririnix.sephi;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.unity3d.player.UnityPlayer;

import jp.co.bririnix.util.Base64;
import jp.co.bririnix.util.Base64DecoderException;
import jp.co.bririnix.util.JSONParam;

public class GCMIntentService extends GCMBaseIntentService
{
	/**
	 * 	const value
	 */
	public static final int UNITY_FUNC_TYPE_REGISTERED 			= 0;
	public static final int UNITY_FUNC_TYPE_UNREGISTERED 			= 1;
	public static final int UNITY_FUNC_TYPE_RECEIVE_MESSAGE 		= 2;
	public static final int UNITY_FUNC_TYPE_RECEIVE_ERROR 			= 3;
	/**
	 * These are the Unity-side method names; sendUnityMessage picks one from the matching type
	 * code above.
	 */
	public static final String UNITY_FUNC_NAME_REGISTERED 			= "registered";
	public static final String UNITY_FUNC_NAME_UNREGISTERED 		= "unregistered";
	public static final String UNITY_FUNC_NAME_RECEIVE_MESSAGE 	= "receiveMessage";
	public static final String UNITY_FUNC_NAME_RECEIVE_ERROR 		= "receiveError";

	/**
	 *	コンストラクタ
	 */
	public GCMIntentService()
	{
		// プロジェクト番号をPUSHに登録
		super( GCMUtility.SENDER_ID );
	}

	/**
	 *	エラー受信
	 */
	@Override
	protected void onError( Context _context, String _errorId )
	{
	}

	/**
	 *	メッセージを受け取った
	 */
	@Override
	protected void onMessage( Context _context, Intent _intent )
	{
		// 文字列を取得
		String message = _intent.getStringExtra( "message" );
		
		// Both values start empty, so a payload that fails to decode still sends an empty string
		// to Unity and skips the notification.
		String noticeMessage = "";
		String pushId = "";
		try {
			// The decoded bytes are turned into text with the platform default charset before JSON
			// parsing.
			String str = new String( Base64.decode( message ) );
			
			JSONParam json = new JSONParam( str );
			noticeMessage = json.getResponseData( "noticeMessage" );
			pushId = json.getResponseData( "pushId" );
		} catch ( Base64DecoderException e ) {
			// The text is reset even if it was already read before a later step failed, so a
			// partly parsed payload never raises a notification.
			noticeMessage = "";
		} catch ( Exception e ) {
			noticeMessage = "";
		}

		// Unityにメッセージを送信
		try {
			// UnitySendMessage is a native method, so it throws UnsatisfiedLinkError when the
			// Unity library isn't loaded in this process. That error is swallowed so the
			// notification below is still posted.
			sendUnityMessage( UNITY_FUNC_TYPE_RECEIVE_MESSAGE, noticeMessage );
		} catch (UnsatisfiedLinkError e) {
		}

		if ( noticeMessage.length() > 0 ) {
			NotificationManager nm = ( NotificationManager )_context.getSystemService( Context.NOTIFICATION_SERVICE );

			Notification not = null;
			// On API 21 and above, the compat builder is used with a separate alpha small icon and
			// a bitmap large icon. Older versions use the legacy constructor.
			if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
				not = createNotificationApiLevel21( _context, noticeMessage, pushId );
			} else {
				not = createNotification( _context, noticeMessage, pushId );
			}

			// The fixed ID (50) makes each new push replace the previous notification instead of
			// adding another.
			nm.notify( GCMUtility.NOTIFICATION_ID, not );
		}
	}

	/**
	 *	登録完了
	 */
	@Override
	protected void onRegistered( Context _context, String _registrationId )
	{
		// Unityにメッセージを送信
		try {
			sendUnityMessage( UNITY_FUNC_TYPE_REGISTERED, _registrationId );
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 *	登録解除完了
	 */
	@Override
	protected void onUnregistered( Context _context, String _registrationId )
	{
		// Unityにメッセージを送信
		try {
			sendUnityMessage( UNITY_FUNC_TYPE_UNREGISTERED, _registrationId );
		} catch (UnsatisfiedLinkError e) {
		}
	}

	/**
	 *	Unityにメッセージを送信する
	 */
	private void sendUnityMessage( int _type, String _message )
	{
		// An unknown type code leaves the name empty, and the check below then sends nothing.
		String funcName = "";
		switch( _type ) {
		case UNITY_FUNC_TYPE_REGISTERED: 			funcName = GCMIntentService.UNITY_FUNC_NAME_REGISTERED;			break;
		case UNITY_FUNC_TYPE_UNREGISTERED: 			funcName = GCMIntentService.UNITY_FUNC_NAME_UNREGISTERED;		break;
		case UNITY_FUNC_TYPE_RECEIVE_MESSAGE: 		funcName = GCMIntentService.UNITY_FUNC_NAME_RECEIVE_MESSAGE;	break;
		case UNITY_FUNC_TYPE_RECEIVE_ERROR: 		funcName = GCMIntentService.UNITY_FUNC_NAME_RECEIVE_ERROR;		break;
		}

		if ( funcName.equals( "" ) == false ) {
			UnityPlayer.UnitySendMessage( GCMNotification.unityObjectName, funcName, _message );
		}
	}

	/**
	 *	通知を生成
	 */
	private Notification createNotification(Context _context, String _message, String _pushId)
	{
		// アプリアイコン
		// The drawable is looked up by name, and getIdentifier returns 0 if it is absent from the
		// package.
		int icon = getResources().getIdentifier( "icon_notification" , "drawable", GCMUtility.PACKAGE_NAME);

        // The ticker text is the app name followed by a fixed suffix.
        Notification not = new Notification(
                                                    icon,																//アイコン
                                                    GCMUtility.APPLICATION_NAME + "から通知情報が届きました",			//ステータスバーに表示されるテキスト
                                                    System.currentTimeMillis()																//通知発行時刻
                                                    );
        
        String activityClassName = GetActivityName();
        String packageName = GCMUtility.PACKAGE_NAME;

	    // The MAIN/LAUNCHER pair and SINGLE_TOP|CLEAR_TOP let an already running instance of the
	    // activity take the intent through onNewIntent, rather than stacking a new copy.
	    Intent intent = new Intent().setClassName(packageName, activityClassName);
	    intent.setAction(Intent.ACTION_MAIN);
	    intent.addCategory(Intent.CATEGORY_LAUNCHER);
	    intent.addFlags(
			    Intent.FLAG_ACTIVITY_SINGLE_TOP
		    	       | Intent.FLAG_ACTIVITY_CLEAR_TOP
		    	       );
	    intent.putExtra(GCMUtility.KEY_PUSH_ID, _pushId);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
        // extras. As a result, the latest push ID wins.
        PendingIntent contentIntent = PendingIntent.getActivity(
                                                        _context.getApplicationContext(),
                                                        0,
                                                        intent,
                                                        PendingIntent.FLAG_UPDATE_CURRENT
                                                        );
        not.setLatestEventInfo(_context.getApplicationContext(),							// Context
					                    GCMUtility.APPLICATION_NAME,                                    // タイトル
					                    _message,                                                       // テキスト
					                    contentIntent                                                   // コンテンツへのintent
					                    );
        
        // Assignment replaces any existing flags, leaving only auto-cancel, which removes the
        // notification when it is tapped.
        not.flags = Notification.FLAG_AUTO_CANCEL; //自動消去
        
        return not;    
	}

	private String GetActivityName(){
		return GCMUtility.ACTIVITY_NAME;
	}

	/**
	 * Unlike the legacy path, this intent sets no action, category or flags; it only names the
	 * class and carries the push ID.
	 */
	private Notification createNotificationApiLevel21(Context _context, String message, String _pushId){
		// アプリ側PackageName
		String packageName = GCMUtility.PACKAGE_NAME;
		// アプリ名表示用
		String titleName = GCMUtility.APPLICATION_NAME;

		// アイコン
		int iconSmallId = getResources().getIdentifier( "icon_notification_alpha" , "drawable", packageName );
		// getIdentifier returns 0 when no drawable of that name exists in the package.
		int iconLargeId = getResources().getIdentifier( "icon_notification_l", "drawable", packageName );

		// Intentの作成
		Intent intent = new Intent().setClassName( packageName, GetActivityName() );
		// PUSH IDの設定
		intent.putExtra( GCMUtility.KEY_PUSH_ID, _pushId );
		PendingIntent contentIntent = PendingIntent.getActivity( _context.getApplicationContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT );
		
		// Bitmap化
		Bitmap largeIcon = BitmapFactory.decodeResource(this.getResources(), iconLargeId);

		// 通知発行
		NotificationCompat.Builder builder = new NotificationCompat.Builder( _context.getApplicationContext() );
		builder.setContentIntent( contentIntent );
		builder.setTicker( titleName + "から通知情報が届きました" );
		builder.setSmallIcon( iconSmallId );
		builder.setContentTitle( titleName );
		builder.setContentText( message );
		builder.setLargeIcon( largeIcon );
		builder.setWhen( System.currentTimeMillis() );

		builder.setAutoCancel(true);
		
		return builder.build();
	}

}
