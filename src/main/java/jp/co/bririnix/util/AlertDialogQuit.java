/*
 * Shows a quit confirmation over the Unity activity. The quit button sends CallFromButton with a
 * quit command to the named game object and then finishes the activity; cancel only closes the
 * dialog.
 */
package jp.co.bririnix.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.unity3d.player.UnityPlayer;

//終了確認ダイアログ
public class AlertDialogQuit {
	private String gameObjectName;

	public AlertDialogQuit(String _gameObjectName) {
		gameObjectName = _gameObjectName;
	}

	public void Dialog() {
		final Activity activity = UnityPlayer.currentActivity;
		// The dialog is built inside runOnUiThread because Android dialogs need the UI thread.
		activity.runOnUiThread(new Runnable() {
			public void run() {
				AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
				// ResUtil gives 0 when no drawable named app_icon exists, which leaves the dialog
				// without an icon.
				alertDialogBuilder.setIcon(ResUtil.getResourceID("app_icon"));
				alertDialogBuilder.setTitle("終了確認");
				alertDialogBuilder.setMessage("アプリを終了しますか？");
				alertDialogBuilder.setPositiveButton("終了する", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						UnityPlayer.UnitySendMessage(gameObjectName, "CallFromButton", "appcommand://button=quit");
						activity.finish();
					}
				});
				alertDialogBuilder.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
				// 画面外タッチ、または戻るキーで閉じない
				alertDialogBuilder.setCancelable(false);
				alertDialogBuilder.create().show();
			}
		});
	}
}
