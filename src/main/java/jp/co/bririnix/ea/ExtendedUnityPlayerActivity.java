package jp.co.bririnix.ea;

import android.content.Intent;

import com.unity3d.player.UnityPlayerActivity;

import jp.co.bririnix.billing.v3.BillingManager;
import jp.co.bririnix.sephi.GCMNotification;
import jp.co.bririnix.sephi.GCMUtility;

/**
 * The game's activity: Unity's player with the Play purchase screen's answer handed to
 * BillingManager, and a notification tap's push id handed to GCMNotification.
 */
public class ExtendedUnityPlayerActivity extends UnityPlayerActivity {

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (!BillingManager.GetInstance().handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	// 起動中に通知から開かれた場合
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		GCMNotification notification = GCMNotification.GetInstance();
		if (notification != null) {
			notification.SetPushID(intent.getStringExtra(GCMUtility.KEY_PUSH_ID));
		}
	}
}
