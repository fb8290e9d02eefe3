/*
 * Keeps a static layout mode and turns it into side margins. Mode 1 centres a 9:16 column with
 * equal gaps left and right; any other mode leaves no gap. setLayoutMode must run before
 * GetRootLayoutParams for the margins to match the mode. The footer is inflated from the menu
 * layout, and every button in it, at any depth, reports its tag to a Unity object.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.util.ResUtil;

/**
 * The area the game draws in, by layout mode (0 the whole screen, 1 a 9:16 area centred between
 * side gaps), and the footer menu.
 */
public class PluginLayout {
	private static int layoutMode = 0;

	// 簡易表示モードでの左右の隙間の幅
	private static int getBlankWidth() {
		if (layoutMode != 1) return 0;
		SystemInfo systemInfo = new SystemInfo();
		float screenW = systemInfo.getWidth();
		// The width of a 9:16 column at full height, capped at the screen width. E.g. a 1920×1080
		// screen gives r = 1080/16*9 = 607.5 and a gap of (int)1312.5 >> 1 = 656 px per side,
		// while a 1080×1920 screen gives r = 1080 and no gap.
		float r = systemInfo.getHeight() / 16f * 9;
		if (r > screenW) r = screenW;
		return ((int)(screenW - r)) >> 1;
	}

	/**
	 * モードを保持し、WebViewのレイアウトをその描画領域に合わせる
	 */
	public static void setLayoutMode(int mode, FrameLayout.LayoutParams webViewParams) {
		layoutMode = mode;
		if (webViewParams != null) {
			int blankW = getBlankWidth();
			// Adds the gap to the margins already on the params rather than replacing them.
			webViewParams.setMargins(webViewParams.leftMargin + blankW, webViewParams.topMargin,
					webViewParams.rightMargin + blankW, webViewParams.bottomMargin);
		}
	}

	/**
	 * 描画領域のレイアウト(フッターを開く位置)
	 */
	public static FrameLayout.LayoutParams GetRootLayoutParams() {
		int blankW = getBlankWidth();
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
		params.setMargins(blankW, 0, blankW, 0);
		return params;
	}

	/**
	 * フッターメニュー(layout "menu")。各ボタンはタグ名をCallFromButtonでUnityへ送る
	 */
	public static LinearLayout MakeFooterLayout(Activity activity, final String gameObject) {
		LinearLayout footer = (LinearLayout) activity.getLayoutInflater().inflate(ResUtil.getResourceID("menu", "layout"), null);
		setButtonListeners(footer, gameObject);
		return footer;
	}

	private static void setButtonListeners(ViewGroup group, final String gameObject) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof Button || child instanceof ImageButton) {
				final Object tag = child.getTag();
				child.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						UnityPlayer.UnitySendMessage(gameObject, "CallFromButton", "appcommand://button=" + tag);
					}
				});
			} else if (child instanceof ViewGroup) {
				setButtonListeners((ViewGroup) child, gameObject);
			}
		}
	}
}
