/*
 * Drives several loading indicators over a Unity Android activity. They are a plain animated
 * indicator, a page progress image strip, a fading indicator with "Loading N%" text, and a
 * full-screen quest overlay showing a stage image and a random hint. Init must run first: on the
 * UI thread it finds views by tag in the given layout, inflates and adds the overlay, and builds
 * the animations. Later calls post their view changes through runOnUiThread. CloseIndicator first
 * waits out a minimum display time for the quest overlay, then hides every indicator and fades out
 * the new one.
 */
package net.talveren.unitywebview;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.unity3d.player.UnityPlayer;

import java.util.Random;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.SystemInfo;
import jp.co.bririnix.util.ResUtil;

public class LoadingLayout {

	/**
	 * Created eagerly when the class loads; the constructor is private, so getInstance is the only
	 * way in.
	 */
	private static LoadingLayout instance = new LoadingLayout();
	
	// クエストでの待ち時間
	int QUEST_WAIT_MSEC = 1500;
	
	/**
	 * インスタンス取得
	 */

	public static LoadingLayout getInstance()
	{
		return instance;
	}

	/**
	 * Sendの後の待ち処理
	 */
	public void waitAfterSend()
	{
		// スレッドを譲る
		Thread.yield();
	}
	
	
	//------- インジケータ制御用 ---------//
	private AnimationDrawable IndicatorAnimation;	/** インジケータのアニメーション */
	/**
	 * Tagged "loadingicon" in the top layout; Init gives it the "loading" AnimationDrawable.
	 */
	private ImageView IndicatorView;

	/** クエスト時ロード画面のクエスト表示部の各種設定 **/
	// アニメーション実行中フラグ.他の処理からアニメーション実行中にアクセスしない様にするためのフラグ
	private boolean isPlayingAnimationIndicatorQuest; 
	// 表示画像ID帳
	static final String[] index_table = {
		"stage_01","stage_02","stage_03","stage_04","stage_05","stage_06","stage_07","stage_08","stage_09","stage_10",
		"stage_11","stage_12","stage_13","stage_14","stage_15","stage_16","stage_17","stage_18","stage_19","stage_20",
		"stage_21","stage_22","stage_23","stage_24","stage_25","stage_26","stage_27","stage_28","stage_29","stage_30",
		"stage_31","stage_32","stage_33","stage_34","stage_35","stage_36","stage_37","stage_38","stage_39","stage_40",
		"stage_41","stage_42","stage_43","stage_44","stage_45","stage_46","stage_47","stage_48","stage_49","stage_50",
		"stage_51","stage_52","stage_53","stage_54","stage_55","stage_56","stage_57","stage_58","stage_59","stage_60",
		"stage_61","stage_62","stage_63","stage_64"
	};
	// 画像
	ImageView imageViewBg, imageViewAnm;
	// テクスチャーイメージ
	Bitmap bitmapBg, bitmapAnim;
	// クエスト画面用アニメーションGroup(Alpha + Scale)
	AnimationSet animationSet;

	// クエストインジケータのbadge
	private ImageView questloadingMarkView;
	/**
	 * Rebuilt from the "loading_quest_mark" animation on each OpenIndicatorQuest, so
	 * CloseIndicator stops whichever instance is current.
	 */
	private AnimationDrawable questloadingMarkAnimation;

	// クエストインジケータのトークオブジェクト
	private FrameLayout questloadingLayout;

	// クエストインジケータ:テキスト(ヒント)
	private TextView questtextView;

	// クエストインジケータ:クエスト名表示ボックス
	private TextView nameplatetextView;

	// クエストインジケータ:ＧＯＯＤＬＯＡＤ画像
	private ImageView questloadingText;
	private AnimationDrawable questloadingTextAnimation;

	// インデックス
	private int imageIndex = -1;

	// ロード開始(CloseIndicatorをが完了と定義)タイムを取得する
	public long loadstarttime = 0;
	/**
	 * Set when OpenIndicatorQuest shows the overlay; CloseIndicator uses it to close the overlay
	 * once and then clears it.
	 */
	boolean indicatorQuest = false;
	
	//--- マイページ用 --------//
	private ImageView IndicatorViewMypage;
	private ImageView IndicatorViewMypage2;
	private AnimationDrawable IndicatorAnimationMypage;
	private static final String LOADING_MESSAGE = "Loading";
	/**
	 * Sixteen frames; UpdateProgress picks one from the percentage, reaching the last frame at
	 * 60%.
	 */
	static final String[] imageIndicatorMypage = {
		"loading_status1","loading_status2","loading_status3","loading_status4","loading_status5","loading_status6","loading_status7",
		"loading_status8","loading_status9","loading_status10","loading_status11","loading_status12","loading_status13","loading_status14","loading_status15","loading_status16"
	};
	
	/** プログレス値 **/
	int currentPercent;
	//------- マイページ用 ---------//

	//------- システム情報表示  ------//
	private SystemInfo systemInfo = null;
	
	
	//--  newIndicator用 ----//
	final int indicatorFadeTime = 500;
	/**
	 * True from StartIndicator until NewCloseIndicator; the delayed hide reads it so a restart
	 * during the fade-out keeps the indicator on screen.
	 */
	private boolean  indicatorDispFlag = false;
	private ImageView newLoadIndicator;
	private AnimationDrawable newLoadIndicatorAnim;
	private TextView newIndicatorText;
	private Handler newIndicatorTextHandler = null;
	/**
	 * Kept in a field so the posted UI runnable reads the newest value when it runs, not the one
	 * captured at posting.
	 */
	private int  newIndicatorProgress = 0;
	
	
	/**
	 * インジケータを開く
	 */
	public void OpenIndicator()
	{
		Activity activity = UnityPlayer.currentActivity;

		if (IndicatorView != null && IndicatorAnimation != null) {
			DebugLog.d("UnityPlugin", "OpenIndicator");

			activity.runOnUiThread(new Runnable() {
				public void run() {
					// The plain indicator is not shown while the page progress image is visible,
					// so the two never overlap.
					if (IndicatorViewMypage.getVisibility() != View.VISIBLE) {
						IndicatorView.setVisibility(View.VISIBLE);
						IndicatorAnimation.start();
					}
				}
			});
		}
		else {
			DebugLog.d("UnityPlugin", "OpenIndicator null");
		}
		
	}
	public void OpenIndicatorMypage(){
		
		
		// マイページ用インジケータ表示 
		Activity activity = UnityPlayer.currentActivity;
		
		if(IndicatorViewMypage==null)
		{
			return;
		}

		activity.runOnUiThread(new Runnable() {
			public void run() {
				// Resets the strip to its first frame, the 0% image, every time it opens.
				int progressId = ResUtil.getResourceID(imageIndicatorMypage[0]);
				Drawable image = UnityPlayer.currentActivity.getResources().getDrawable(progressId);
				IndicatorViewMypage.setImageDrawable(image);
				IndicatorViewMypage.setVisibility(View.VISIBLE);
				IndicatorViewMypage2.setVisibility(View.VISIBLE);
				IndicatorAnimationMypage.start();
				// Hides the plain indicator so only the page indicator is visible.
				IndicatorView.setVisibility(View.INVISIBLE);
			}
		});
	
		
	}
	
	public void StartIndicator()
	{
		Activity activity = UnityPlayer.currentActivity;
	
		// Set before posting, so a delayed hide still pending from NewCloseIndicator sees it and
		// leaves the indicator showing.
		indicatorDispFlag = true;

		if ( newLoadIndicator!= null && newLoadIndicatorAnim != null && indicatorDispFlag == true) {
			DebugLog.d("UnityPlugin", "OpenIndicator");

			activity.runOnUiThread(new Runnable() {
				public void run() {
					if (IndicatorViewMypage.getVisibility() != View.VISIBLE) {
						// Fades in only from hidden; a repeat call while visible skips the fade
						// and just restarts the frames.
						if (newLoadIndicator.getVisibility() != View.VISIBLE) {
							AlphaAnimation fadein_01 = new AlphaAnimation(0.0f, 1.0f);
							fadein_01.setDuration(indicatorFadeTime);
							newLoadIndicator.startAnimation(fadein_01);

							AlphaAnimation fadein_02 = new AlphaAnimation(0.0f, 1.0f);
							fadein_02.setDuration(indicatorFadeTime);
							// The text starts fading in 1000 ms after the icon, so the icon
							// appears first.
							fadein_02.setStartOffset(1000);
							newIndicatorText.startAnimation(fadein_02);

						}

						newLoadIndicator.setVisibility(View.VISIBLE);
						newLoadIndicatorAnim.start();


						newIndicatorText.setVisibility(View.VISIBLE);
						// The text restarts at 0% on each start, until SetIndicatorProgress
						// updates it.
						String buf = "Loading 0%";
						newIndicatorText.setText(buf);
			}
				}
			});

		}
		else {
			DebugLog.d("UnityPlugin", "OpenIndicator null");
		}
	}
	
	/**
	 * インジケータを閉じる
	 */
	public void CloseIndicator()
	{
		// The quest overlay is closed first; CloseIndicatorQuest can sleep on this calling thread
		// until QUEST_WAIT_MSEC has passed since it opened.
		if( indicatorQuest )
		{
			getInstance().CloseIndicatorQuest();
			indicatorQuest = false;
		}
		
		Activity activity = UnityPlayer.currentActivity;
		
		if (IndicatorView != null && IndicatorAnimation != null) {
			DebugLog.d("UnityPlugin", "CloseIndicator");
			activity.runOnUiThread(new Runnable() {
				public void run() {
					IndicatorView.setVisibility(View.INVISIBLE);
					IndicatorAnimation.stop(); // アニメーション終了
					//マイページ用
					IndicatorViewMypage.setVisibility(View.INVISIBLE);
					IndicatorViewMypage2.setVisibility(View.INVISIBLE);
					IndicatorAnimationMypage.stop();
					
					// 全画面ロード終了時に全画面ロード関連のアニメーションを全て停止する
					if( questloadingMarkAnimation != null)
						questloadingMarkAnimation.stop();
					if( questloadingTextAnimation != null )
						questloadingTextAnimation.stop();

					if( questloadingLayout != null)
						questloadingLayout.setVisibility(View.INVISIBLE);
				}
			});
					
		}
		
		// Runs whether or not the plain indicator exists, so the new indicator is always asked to
		// close.
		NewCloseIndicator();

	}

	/**
	 * インジケータを閉じる(New)
	 */
	public void NewCloseIndicator()
	{
		Activity activity = UnityPlayer.currentActivity;
		if (newLoadIndicator != null && newLoadIndicatorAnim != null)
		{
			activity.runOnUiThread(new Runnable() {
				public void run() {

					// フェードアウトを設定する
					AlphaAnimation fadeout_01 = new AlphaAnimation(1.0f, 0.0f);
					fadeout_01.setDuration(indicatorFadeTime);
					// One AlphaAnimation object is started on both views so icon and text fade out
					// in step.
					newLoadIndicator.startAnimation(fadeout_01);
					newIndicatorText.startAnimation(fadeout_01);

					// The hide waits the full fade time (500 ms), so the views are not made
					// invisible mid-fade.
					new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
						@Override
						public void run() {
							// その間にStartIndicatorが呼ばれていれば、表示したままにする
							if (indicatorDispFlag) return;

							//　フェードアウトが終了するまで待って、アニメーション終了
							newLoadIndicator.setVisibility(View.INVISIBLE);
							newLoadIndicatorAnim.stop(); // アニメーション終了

							newIndicatorText.setVisibility(View.INVISIBLE);

							// Dropping the handler reference is all this does; nothing in the
							// shown code posts to it.
							if (newIndicatorTextHandler != null) {
								newIndicatorTextHandler = null;

							}
						}
					}, indicatorFadeTime);
				}
			});

		}

		// Cleared at once on the calling thread, before the delayed check runs; a StartIndicator
		// within the next 500 ms sets it back and cancels the hide.
		indicatorDispFlag = false;
	}


	/**
	 * インジケータのProgressを設定する
	 */
	public void SetIndicatorProgress(final int progress)
	{

		newIndicatorProgress = progress;

		Activity activity = UnityPlayer.currentActivity;
		
		if (newLoadIndicator != null && newLoadIndicatorAnim != null) {

			activity.runOnUiThread(new Runnable() {
				public void run() {

					// A progress of 42 shows "Loading 42%".
					String buf = LOADING_MESSAGE + " " + newIndicatorProgress + "%";
					newIndicatorText.setText(buf);

				}
			});

		}
		
	}

	
	/**
	 * ステージIDの取得
	 * @param current_url
	 * @return ステージID
	 */
	private int getStageId(String current_url)
	{
		int ret_id = -1;

		// Turning '?' into '&' lets the path and every query pair split the same way. For example
		// ".../quest/execute?qa=3&x=1" gives ".../quest/execute", "qa=3" and "x=1", and "qa=3"
		// yields 2.
		String param[] = (current_url.replaceAll("\\?","&")).split("&");
		for(String s: param)
		{
			String paramstr[] =  s.split("=");
			if(paramstr[0].equals("qa"))
			{
				// qa counts from 1 and the table from 0. A value that is not an integer makes
				// Integer.valueOf throw NumberFormatException.
				ret_id = (Integer.valueOf(paramstr[1])-1);
				break;
			}
		}
		
		DebugLog.d("UnityPlugin", "quest/execute ret_id:%s", ret_id);


		// Only 0..63 map to a table entry, so qa=0 or qa=65 both give -1.
		if( ret_id<0 || index_table.length <= ret_id)
			ret_id = -1;

		return ret_id;
	
	}

	/**
	 * 画像IDの取得
	 * @param stage_id
	 * @return 画像ID
	 */
	private int getStageImageId(int stage_id)
	{
		// Maps a 0-based stage index to the drawable resource ID of its table entry; a negative
		// index gives 0.
		return stage_id>=0&&index_table.length>=stage_id ?
				ResUtil.getResourceID(index_table[stage_id]):(0);
	}

	/**
	 * Builds the quest background animation, which OpenIndicatorQuest starts. The image scales from
	 * 1.15x to 1.5x around its centre while fading from 1.0 to 0.1 alpha. Requires
	 * questloadingLayout to be inflated.
	 */
	private void animbginit(){

		// The overlay starts hidden; OpenIndicatorQuest shows it.
		questloadingLayout.setVisibility(View.INVISIBLE);

		isPlayingAnimationIndicatorQuest = false;
		// アニメーションセットの設定
		ScaleAnimation scaleanim = new ScaleAnimation(
				1.15f, 1.5f,//X の倍率
				1.15f, 1.5f,//Y の倍率
				Animation.RELATIVE_TO_SELF,  0.5f,
				Animation.RELATIVE_TO_SELF,  0.5f
				);
		scaleanim.setDuration(500);
		scaleanim.setFillAfter(false);
		scaleanim.setRepeatMode(Animation.RESTART);
		// When the scale part ends, the animated copy is hidden and the busy flag cleared, leaving
		// only the still background image.
		scaleanim.setAnimationListener(new Animation.AnimationListener() {
			@Override public void onAnimationEnd(Animation animation) {
				if( imageViewAnm != null )
				{
					imageViewAnm.setVisibility(View.INVISIBLE);
				}
				// アニメーション終了で実行フラグを下す.
				isPlayingAnimationIndicatorQuest = false;
			}
			@Override public void onAnimationRepeat(Animation animation) {}
			@Override public void onAnimationStart(Animation animation) {}
		});

		AlphaAnimation alphaanim = new AlphaAnimation(1.0f,0.1f);
		alphaanim.setDuration(500);
		alphaanim.setRepeatMode(Animation.RESTART);


		// Passing false lets each child keep its own interpolator while the set fixes the shared
		// duration.
		animationSet = new AnimationSet(false);
		animationSet.addAnimation(alphaanim);
		animationSet.addAnimation(scaleanim);
		animationSet.setDuration(500);


	}

	// アニメーション実行中フラグ取得
	public boolean isPlayingAnimationIndicatorQuest(){
		return isPlayingAnimationIndicatorQuest;
	}
	/**
	 * Recycles the previous stage bitmaps before decoding new ones. The first call after Init,
	 * when both views are null, looks the views up by tag instead. Each view gets its own decoded
	 * copy, so recycling one never touches the bitmap the other shows.
	 */
	private void setStageImage()	{
		if( imageViewBg != null ){
			if (bitmapBg != null) bitmapBg.recycle();
			bitmapBg = null;
			imageViewBg.setImageDrawable(null);
		}else{
			imageViewBg =(ImageView) questloadingLayout.findViewWithTag("bgtabview");
		}
		if( imageViewAnm != null ){
			if (bitmapAnim != null) bitmapAnim.recycle();
			bitmapAnim = null;
			imageViewAnm.setImageDrawable(null);
		}else{
			imageViewAnm =(ImageView) questloadingLayout.findViewWithTag("animtagview");
		}
		DebugLog.d("UnityPlugin", "quest/execute imageIndex:%s", imageIndex);
		// An index of -1, set for event URLs, leaves both views empty.
		if(imageIndex != -1){
			Resources r = UnityPlayer.currentActivity.getResources();
			bitmapBg = BitmapFactory.decodeResource(r,getStageImageId(imageIndex));
			imageViewBg.setImageBitmap(bitmapBg);
			bitmapAnim = BitmapFactory.decodeResource(r,getStageImageId(imageIndex));
			imageViewAnm.setImageBitmap(bitmapAnim);
		}
	}

	// コンストラクタ
	private LoadingLayout()
	{
	}

	/*
	 * 初期化処理
	 */
	public void Init(final LinearLayout toplayout)
	{
		
		
		isPlayingAnimationIndicatorQuest    = false;
		DebugLog.d("UnityPlugin", "LoadingLayout Init");

		final Activity activity = UnityPlayer.currentActivity;
		// All view work runs on the UI thread, so Init can return before the views exist; calls
		// made in that gap find null fields.
		activity.runOnUiThread(new Runnable() {
			public void run() {

				
				
				IndicatorView = (ImageView) toplayout.findViewWithTag("loadingicon");
				IndicatorView.setVisibility(View.INVISIBLE);
				int anim_id = ResUtil.getResourceID("loading", "anim");
				IndicatorAnimation = (AnimationDrawable) UnityPlayer.currentActivity.getResources().getDrawable(anim_id);	//アニメーションの取得
				IndicatorView.setImageDrawable(IndicatorAnimation);
				
				IndicatorViewMypage = (ImageView) toplayout.findViewWithTag("Progressicon");
				IndicatorViewMypage.setVisibility(View.INVISIBLE);
				IndicatorViewMypage2 = (ImageView) toplayout.findViewWithTag("IndicatorLoading");
				IndicatorViewMypage2.setVisibility(View.INVISIBLE);
				
				anim_id = ResUtil.getResourceID("indicator", "anim");
				IndicatorAnimationMypage = (AnimationDrawable) UnityPlayer.currentActivity.getResources().getDrawable(anim_id);	//アニメーションの取得
				IndicatorViewMypage2.setImageDrawable(IndicatorAnimationMypage);
				
				//----- 以下、全画面ローディング画面関連の処理
				currentPercent = 100;
				// currentPercent was set to 100 just before, so this 0 differs and UpdateProgress
				// really shows the first frame.
				UpdateProgress(0);

				// トークオブジェクト(親)の読み込み(quest2.xml)
				questloadingLayout = (FrameLayout)activity.getLayoutInflater().inflate(ResUtil.getResourceID("quest2", "layout"), null);
				// Added on top of the activity content, over the Unity view and the top layout.
				activity.addContentView(questloadingLayout,new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.FILL_PARENT, 
						ViewGroup.LayoutParams.FILL_PARENT));

				questloadingLayout.setPadding(0, 0, 0, 0);
				// setStageImage looks its views up again in the new layout
				imageViewBg = null;
				imageViewAnm = null;

				// ヒント表示のViewを取得
				questloadingMarkView = (ImageView) questloadingLayout.findViewWithTag("questloadingmark");
				questtextView = (TextView) questloadingLayout.findViewWithTag("questhint");

				systemInfo = new SystemInfo();

				// サイズ調整
				Resources r = UnityPlayer.currentActivity.getResources();
				DisplayMetrics dm = r.getDisplayMetrics();

				// Text sizes follow screen height in dp. For 1920 px at density 3 that is 640 dp,
				// giving a hint font of about 13.3 and a nameplate font of about 17.3.
				final float screen_height_dp = (dm.heightPixels / dm.density);

				final float fontsize=screen_height_dp/48f;

				questtextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,fontsize);


				// クエスト名用プレートを調整する
				nameplatetextView = (TextView) questloadingLayout.findViewWithTag("nameplate");
				final float nameplate_fontsize=screen_height_dp/37f;

				nameplatetextView.setTextSize(TypedValue.COMPLEX_UNIT_DIP,nameplate_fontsize);


				// Needs questloadingLayout, so it runs only after the overlay is inflated.
				animbginit();

				newLoadIndicator = (ImageView) toplayout.findViewWithTag("newLoadIndicator");
				newLoadIndicator.setVisibility(View.INVISIBLE);
				anim_id = ResUtil.getResourceID("newindicator", "anim");
				newLoadIndicatorAnim = (AnimationDrawable) UnityPlayer.currentActivity.getResources().getDrawable(anim_id);	//アニメーションの取得
				newLoadIndicator.setImageDrawable(newLoadIndicatorAnim);

				newIndicatorText = (TextView)toplayout.findViewWithTag("newIndicatorText");
				newIndicatorText.setText(LOADING_MESSAGE);
				newIndicatorText.setTextColor(Color.WHITE);
				newIndicatorText.setVisibility(View.INVISIBLE);	

			}
		});

		}

	// QuestIndicatorのマージンをセットする
	public void setRootMargins(int left, int top, int right, int bottom){
		if (questloadingLayout != null)
		{
			// Fresh fill-parent params replace the old ones on every call, so margins do not add
			// up.
			FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);

			l.setMargins(left, top, right, bottom);

			questloadingLayout.setLayoutParams(l);
		}
	}
	
	
	/**
	 * 指定されたパーセンテージでプログレスバーを更新します。
	 * @param percent	プログレスの％
	 */
	public void UpdateProgress(final int percent)
	{
		// Repeating the same percentage does nothing; this also keeps SetIndicatorProgress from
		// being called again with it.
		if(currentPercent != percent)
		{
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new Runnable() {
				public void run() {
				//マイページ用処理
				int index = (int) ((imageIndicatorMypage.length-1)*(percent/60.0f));
					if(index >= imageIndicatorMypage.length){
						index = imageIndicatorMypage.length-1;
					}
					

					//画像更新
					int progressId = ResUtil.getResourceID(imageIndicatorMypage[index]);
					Drawable image = UnityPlayer.currentActivity.getResources().getDrawable(progressId);
					IndicatorViewMypage.setImageDrawable(image);
				}
			});
			// Updated on the calling thread, before the posted frame change runs.
			currentPercent = percent;
			SetIndicatorProgress(currentPercent);
		}
	}

	// Indicatorを触った時の処理
	public void onTouchIndicatorQuest(){
		Random rnd = new Random();
		// Requires Init to have run, since questtextView is set only there.
		int txtnum = rnd.nextInt(QuestMessages.arrMessages.length);

		questtextView.setText(QuestMessages.arrMessages[txtnum]);
	}

	/**
	 * Shows the overlay only when the URL contains one of the five execute paths and returns true;
	 * any other URL returns false and changes nothing.
	 */
	public boolean OpenIndicatorQuest(String url,FrameLayout.LayoutParams defaultwebviewparams){
		DebugLog.d("UnityPlugin", "OpenIndicatorQuest");
		
		
		//--------- STG画面表示 ------------//
		boolean ret = false;

			if(url.indexOf( "quest/execute") >= 0
					|| url.indexOf( "/event_raid-boss-dungeon/execute") >= 0
					|| url.indexOf( "/event_dungeon/execute") >= 0
					|| url.indexOf( "/event_mission/execute") >= 0
					|| url.indexOf( "/event_team-raid-boss-dungeon/execute") >= 0)
			{
				ret = true;
				indicatorQuest = true;
				//--- 通常処理 -------/
				loadstarttime = System.currentTimeMillis();

				// イメージIndexの取得 

				if (url.indexOf("quest/execute") >= 0)
				{
					int index = getStageId(url);
					// For a quest URL without a valid qa, the previous stage index is kept and its
					// image reused.
					if (index != -1)
					{
						imageIndex = index;
					}
				}
				else
				{
					imageIndex = -1;
				}
				// The overlay takes the web view's default layout params, so it covers the same
				// area.
				questloadingLayout.setLayoutParams(defaultwebviewparams);
				// questloadingLayoutの表示
				questloadingLayout.setVisibility(View.VISIBLE);
				// Viewを前面に持ってくる
				questloadingLayout.bringToFront();

				// Viewの初期化
				final int anim_id = ResUtil.getResourceID("loading_quest_mark", "anim");
				questloadingMarkAnimation = (AnimationDrawable) UnityPlayer.currentActivity.getResources().getDrawable(anim_id);	//アニメーションの取得
				questloadingMarkView.setImageDrawable(questloadingMarkAnimation);

				// アニメーション文字位置の設定

				float paddingScale = 0.097f;

				// Indents the mark by 9.7% of the width reported by SystemInfo; a width of 1080
				// gives 104 px after truncation.
				float paddingLeft = systemInfo.getWidth()*paddingScale;

				questloadingMarkView.setPadding((int)paddingLeft,0,0,0);

				final Activity activity = UnityPlayer.currentActivity;
				activity.runOnUiThread(new Runnable() {
					public void run() {
						setStageImage();
						// 終わるとimageViewAnmを隠し、実行フラグを下ろす
						imageViewAnm.setVisibility(View.VISIBLE);
						imageViewAnm.startAnimation(animationSet);
						// 表示するテキストセット
						if (questloadingMarkView!=null && questloadingMarkAnimation!=null)
						{
							questloadingMarkAnimation.start();
							Random rnd = new Random();
							int txtnum = rnd.nextInt(QuestMessages.arrMessages.length);
							questtextView.setText(QuestMessages.arrMessages[txtnum]);
						}
					}
				});
				
				// Cleared again by the scale animation's end listener or by CloseIndicatorQuest.
				isPlayingAnimationIndicatorQuest = true;
			}
			
		return ret;
	}
	
	private void CloseIndicatorQuest(){
		
		// Keeps the overlay up for at least 1500 ms. Opened 400 ms ago, it sleeps 1100 ms; opened
		// 2000 ms ago, the offset is -500 and there is no sleep.
		final long offsetmsec = QUEST_WAIT_MSEC -(System.currentTimeMillis() - loadstarttime);
		if ( 0 < offsetmsec )
		{
			try {
				DebugLog.d("UnityPlugin", "CloseIndicatorQuest():sleep(%s)", offsetmsec);
				Thread.sleep(offsetmsec);
			} catch (Exception e) {
			}
		}

		// 全画面ロード画面を非表示にする
		if( questloadingLayout != null)
		{
			Activity activity = UnityPlayer.currentActivity;
			activity.runOnUiThread(new Runnable() {
				public void run() {

					// バックグランドIMGを透明にしてから、非表示にする
					if( imageViewAnm != null )
					{
						// Stops the set at once, so the end listener may not run; the flag is
						// cleared here instead.
						imageViewAnm.clearAnimation();
						imageViewAnm.setVisibility(View.INVISIBLE);
						isPlayingAnimationIndicatorQuest = false;
					}

					// Hiding the whole overlay also hides the static background and the hint text.
					questloadingLayout.setVisibility(View.INVISIBLE);
				}
			});
		}
		

		
	}

}
