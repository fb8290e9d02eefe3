/*
 * Holds the constants shared by the push code: the sender ID used for registration, the
 * notification ID, the package and activity opened on tap, and the push-ID extra key.
 */
package jp.co.bririnix.sephi;

public class GCMUtility {
	// システムのアプリ名（通知欄に表示されるアプリ名を設定）
	public static final String APPLICATION_NAME = "セフィロト";

	// プロジェクト番号
	public static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	// 通知ID
	public static final int NOTIFICATION_ID = 50;
	
	// アプリ側PackageName
	public static final String PACKAGE_NAME = "jp.co.bririnix.sephi";
	public static final String ACTIVITY_NAME = "jp.co.bririnix.ea.ExtendedUnityPlayerActivity";
	
	// PUSH IDの設定
	public static final String KEY_PUSH_ID = "push_id";
	
	public static final String TAG = "GCMNotification";
}
