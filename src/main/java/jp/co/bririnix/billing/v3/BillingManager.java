/*
 * Runs in-app purchases and restores for a Unity player by linking the IabHelper billing client to
 * the shared EaTransactionManager, which talks to a server. A purchase first fetches and caches
 * the item price if needed, then asks the server for a payment id, launches the store flow with
 * that id as payload, sends the signed receipt back to the server and finally consumes the item. A
 * restore lists owned purchases, sends each receipt to the server one at a time and then consumes
 * them all in one batch. The isPlaying flag allows one flow at a time, and each flow ends in a
 * modal dialog whose OK button reports a result code to Unity.
 */
package jp.co.bririnix.billing.v3;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.SkuDetails;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

import jp.co.bririnix.debug.DebugLog;
import jp.co.bririnix.ea.EaTransactionManager;

import net.talveren.unitywebview.WebViewPlugin;

import org.json.JSONException;
import org.json.JSONObject;

public class BillingManager {
	public static final String TAG = "BillingManager";
	/**
	 * Lazily created single instance; GetInstance builds it on first call and returns the same
	 * object afterwards.
	 */
	private static BillingManager instance = null;

	public static BillingManager GetInstance() {
		if (instance == null) {
			instance = new BillingManager();
		}
		return instance;
	}

	private String base64EncodedPublicKey = null;
	private Activity activity = null;
	private IabHelper mHelper = null;
	/**
	 * Set when a purchase or restore starts and cleared by the dialog's OK button or by an
	 * inventory query failure; while true, startBilling and restore refuse to start.
	 */
	private boolean isPlaying = false;

	private String mItemId = null;
	private String mItemTypeId = null;
	private String mItemType = null;
	private String mSessionId = null;
	/**
	 * Item id to price text, filled from store SKU details and never cleared by ClearParams, so
	 * later purchases of the same item skip the detail query.
	 */
	private Hashtable<String, String> mPriceTable = new Hashtable<String, String>();
	/**
	 * Passed on to EaTransactionManager with every request; ClearParams does not reset it.
	 */
	private int mTarget;

	private static final boolean DEBUG_RESTORE = false;
	private List<Purchase> resetPurchases;
	/**
	 * Non-null only during a restore; receivedTransactionMassage uses this to tell a restore
	 * response from a purchase response.
	 */
	private List<Purchase> restorePurchases;
	/**
	 * Position in restorePurchases of the receipt currently sent to the server.
	 */
	private int restorePurchaseIndex;
	/**
	 * Payment id returned by the nonce request; sent as the developer payload and checked against
	 * the purchase's payload afterwards.
	 */
	private String mPaymentId;
	private String mSignedData;
	private String mSignature;
	/**
	 * One-shot callbacks: each is set just before a consume call and set to null after it runs
	 * once.
	 */
	private OnAppFinishedConsumeListener mAppConsumeFinishedListener = null;
	private OnAppFinishedConsumeMultiListener mAppConsumeMultiFinishedListener = null;

	/**
	 * Purchase whose receipt was last sent to the server; finishAppPurchase consumes it.
	 */
	private Purchase mCurrentPurchase;

	private Handler mStartHandler;
	private Handler mTransactionHandler;
	private Handler mRestoreHander;

	/**
	 * Request code given to launchPurchaseFlow; IabHelper only handles activity results that carry
	 * it.
	 */
	private static final int RC_REQUEST = 10001;

	/**
	 * Codes sent to Unity with CallFromPaymentClose; RESULT_CODE_NONE sends an empty string
	 * instead.
	 */
	private static final int RESULT_CODE_NONE = -1;
	private static final int RESULT_CODE_FAILED = 0;
	private static final int RESULT_CODE_SUCCESS = 1;
	private static final int RESULT_CODE_USER_CANCEL = 2;
	private static final String TITLE_SUCCESS = "購入成功";
	private static final String TITLE_FAILED = "購入失敗";
	private static final String TITLE_UNSUPPORTED = "失敗";
	private static final String TITLE_COMMON_ERROR = "エラー";
	private static final String TITLE_USER_CANCELED = "キャンセル";
	private static final String TITLE_PURCHASE_ERROR = "購入失敗";

	private static final String MESSAGE_USER_CANCELED = "購入をキャンセルしました";
	private static final String MESSAGE_PURCHASE_ERROR = "購入に失敗しました\n時間をおいて、再度購入をお試しください\n\n時間をおいても解決されない場合、Google様へ直接お問い合わせ下さい";
	private static final String MESSAGE_SUCCESS = "購入が成功しました";
	private static final String MESSAGE_FAILED = "通信に失敗しました";
	private static final String MESSAGE_UNSUPPORTED = "アプリ内課金に対応していません";
	private static final String MESSAGE_ITEM_BREAK = "アイテムが不正です";
	private static final String MESSAGE_RESTORE_LIST_FAILED = "決済情報取得に失敗しました";
	private static final String MESSAGE_RESTORE_SUCCESS = "未処理の決済を反映しました";
	private static final String MESSAGE_RESTORE_NONE = "未処理の決済はありませんでした";
	private static final String MESSAGE_DEBUG_RESTORE = "リストアデバッグのため、ポイント追加を中断しました";

	private static final String TEST_PRODUCT = "android.test.purchased";
	private static final String TEST_PRICE = "10";

	/**
	 * Appended to the failure message in parentheses so the failing step can be told apart.
	 */
	private static final int FAILED_CODE_DEFAULT = -1;
	private static final int FAILED_CODE_START_API_RESPONSE = 10;
	private static final int FAILED_CODE_START_API_TRY = 11;
	private static final int FAILED_CODE_TRANSACTION_API_RESPONSE = 20;
	private static final int FAILED_CODE_TRANSACTION_API_TRY = 11;

	/**
	 * Takes Unity's current activity, so the instance must first be created after that activity
	 * exists.
	 */
	public BillingManager() {
		activity = UnityPlayer.currentActivity;
	}

	/**
	 * Must run before startBilling or restore. Store setup finishes asynchronously and its result
	 * is not checked.
	 */
	public void initilalize(String _base64EncodedPublicKey) {
		base64EncodedPublicKey = _base64EncodedPublicKey;
		mHelper = new IabHelper(activity, base64EncodedPublicKey);
		mHelper.enableDebugLogging(false);

		// Setup failures are ignored here.
		mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				if (!result.isSuccess()) {
				}
			}
		});

		// Handlers made with no Looper argument bind to the calling thread's Looper.
		// EaTransactionManager delivers server responses through whichever one was set last.
		mStartHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				receivedStartMassage(msg);
			}
		};
		mTransactionHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				receivedTransactionMassage(msg);
			}
		};
		mRestoreHander = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				receivedTransactionMassage(msg);
			}
		};
	}

	/**
	 * Returns false without doing anything while another flow is running; otherwise it stores the
	 * request and starts either the nonce request or a price lookup. The type id must not be null.
	 */
	public boolean startBilling(String _productId, String _sessionId,
			int _target, String _productTypeId) {
		if (isPlaying) {
			return false;
		}
		ClearParams();

		mItemId = _productId;
		mItemTypeId = _productTypeId;
		mSessionId = _sessionId;
		mTarget = _target;

		// Type id "2" selects a one-time in-app item; any other value is treated as a
		// subscription.
		if (mItemTypeId.equals("2"))
			mItemType = "inapp";
		else
			mItemType = "subs";

		// A cached price goes straight to the nonce request; otherwise mDetailInventoryListener
		// fetches the price and then calls StartPayment.
		if (mPriceTable.containsKey(mItemId)) {
			StartPayment();
		} else {
			StartRequestItemDetail(mItemId);
		}
		// Set after the async call has only been started; its callbacks arrive later on the
		// Looper, so they see the flag already set.
		isPlaying = true;
		return true;
	}

	/**
	 * Sets the start handler before sending the request, so the nonce response reaches
	 * receivedStartMassage.
	 */
	private void StartPayment() {
		DebugLog.d(TAG, "StartPayment");

		EaTransactionManager etm = EaTransactionManager.GetInstance();
		etm.SetHander(mStartHandler);
		etm.SetSessionId(mSessionId);
		etm.SetTarget(mTarget);
		etm.RequestNonceV3(mItemId, mItemTypeId);
	}

	/**
	 * Queries SKU details for this one id only; the result arrives in mDetailInventoryListener.
	 */
	private void StartRequestItemDetail(String _id) {
		DebugLog.d(TAG, "StartRequestItemDetail");
		List<String> _itemIds = new ArrayList<String>();
		_itemIds.add(_id);
		mHelper.queryInventoryAsync(true, _itemIds, mDetailInventoryListener);
	}

	/**
	 * Returns false if a flow is running or initilalize was never called; otherwise it lists owned
	 * purchases, and mGotInventoryListener continues the restore.
	 */
	public boolean restore(String _sessionId, int _target) {
		if (isPlaying) {
			return false;
		}
		ClearParams();

		mSessionId = _sessionId;
		mTarget = _target;

		if (mHelper != null) {
			mHelper.queryInventoryAsync(mGotInventoryListener);
			isPlaying = true;
			return true;
		}
		return false;
	}

	/**
	 * Must be forwarded from the activity's onActivityResult so the purchase flow can complete.
	 * Returns false when there is no helper or the result was not for the purchase request.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode,
			Intent data) {
		boolean resultFlg;
		if (mHelper != null) {
			resultFlg = mHelper.handleActivityResult(requestCode, resultCode,
					data);
		} else {
			resultFlg = false;
		}
		return resultFlg;
	}

	/**
	 * Resets the data for one flow, but leaves mTarget, the price table and mCurrentPurchase as
	 * they are.
	 */
	private void ClearParams() {
		mPaymentId = null;
		mSignedData = null;
		mSignature = null;
		mItemId = null;
		mItemTypeId = null;
		mItemType = null;
		mSessionId = null;
		restorePurchaseIndex = 0;
		restorePurchases = null;
	}

	/**
	 * Consumes every owned purchase in one batch with no server step; the batch listener clears
	 * resetPurchases once all succeed.
	 */
	private void resetIventoryPurchase(Inventory inv) {
		resetPurchases = inv.getAllPurchases();
		if (resetPurchases != null && resetPurchases.size() > 0) {
			mHelper.consumeAsync(resetPurchases,
					mConsumeMultiFinishedListener);
		}
	}

	/**
	 * Sends only the first receipt here; each later one is sent from receivedTransactionMassage
	 * through requestNextRestorePurchase after the server accepts the one before it.
	 */
	private void restoreInventoryPurchase(Inventory inv) {
		DebugLog.d(TAG, "restoreInventoryPurchase");
		restorePurchases = inv.getAllPurchases();
		if (restorePurchases != null && restorePurchases.size() > 0) {
			restorePurchaseIndex = 0;
			Purchase nextPurchase = restorePurchases
					.get(restorePurchaseIndex);
			requestPaymentRestore(nextPurchase);

		} else {
			restorePurchases = null;
			openResultAleartDialog("", MESSAGE_RESTORE_NONE,
					RESULT_CODE_NONE);
		}
	}

	/**
	 * Verifies the developer payload of a purchase.
	 */
	boolean verifyDeveloperPayload(Purchase p) {
		// True only when the purchase is non-null and its payload equals mPaymentId from the nonce
		// response, which is null until that response arrives.
		boolean resultFlg = false;
		if (p != null) {
			String payload = p.getDeveloperPayload();
			if (payload != null && payload.equals(mPaymentId)) {
				resultFlg = true;
			}
		}
		return resultFlg;
	}

	// ///////////////////////////////////////////////////////////////
	// StartAPI
	// ///////////////////////////////////////////////////////////////
	private void receivedStartMassage(Message msg) {
		// The response body is read from the shared manager, not from the message; msg.what
		// carries only the status.
		EaTransactionManager etm = EaTransactionManager.GetInstance();
		String res = etm.GetResponse();
		DebugLog.d(TAG, "NonceAPI Result [%s]:%s", msg.what, res);

		JSONObject jo;
		// Only status 1 is handled; any other value is ignored.
		switch (msg.what) {
		case 1:
			try {
				jo = new JSONObject(res);
				if (jo.getString("respondFlag").equals("1")) {
					mPaymentId = jo.getString("paymentId");
					// Passing mPaymentId as the payload lets verifyDeveloperPayload match the
					// finished purchase to this request; the result arrives in
					// mPurchaseFinishedListener after handleActivityResult.
					mHelper.launchPurchaseFlow(activity, mItemId, mItemType,
							RC_REQUEST, mPurchaseFinishedListener, mPaymentId);
				} else {
					openResultFailedDialog(FAILED_CODE_START_API_RESPONSE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				openResultFailedDialog(FAILED_CODE_START_API_TRY);
			}
			break;
		}
	}

	// ///////////////////////////////////////////////////////////////
	// PurchaseFlow
	// ///////////////////////////////////////////////////////////////
	// Callback for when a purchase is finished
	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		// A title or message set here means failure and shows a dialog; if neither is set, the
		// purchase is reported to Unity and its receipt goes to the server.
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
			DebugLog.d(TAG, "Purchase finished:%s, purchase:%s",
					result, purchase);
			String alertTitle = null;
			String alertMessage = null;
			int resultCode = RESULT_CODE_FAILED;
	
			// Order matters: the test product skips both the failure check and the payload check,
			// so it always goes on to the server step.
			if (mHelper == null) {
				return;
			} else if (mItemId.equals(TEST_PRODUCT)) {
				// The test product skips the error checks.
			} else if (result.isFailure()) {
				DebugLog.d(TAG, "failure code - %s", result.getResponse());
				switch (result.getResponse()) {
				// The user's cancel yields RESULT_CODE_USER_CANCEL; every other failure yields
				// RESULT_CODE_FAILED.
				case IabHelper.IABHELPER_USER_CANCELLED:
					alertTitle = TITLE_USER_CANCELED;
					alertMessage = MESSAGE_USER_CANCELED;
					resultCode = RESULT_CODE_USER_CANCEL;
					break;
				default:
					alertTitle = TITLE_PURCHASE_ERROR;
					alertMessage = MESSAGE_PURCHASE_ERROR;
					resultCode = RESULT_CODE_FAILED;
					break;
				}
			} else if (!verifyDeveloperPayload(purchase)) {
				alertTitle = TITLE_COMMON_ERROR;
				alertMessage = MESSAGE_ITEM_BREAK;
				resultCode = RESULT_CODE_FAILED;
			}
	
			if (alertTitle != null || alertMessage != null) {
				openResultAleartDialog(alertTitle, alertMessage, resultCode);
			} else {
	
				String price;
				// Falls back to "0" if no price was cached for the item.
				if (mPriceTable.containsKey(mItemId)) {
					price = mPriceTable.get(mItemId);
				} else {
					price = "0";
				}
				// For example, item "gem100" with a cached price "120" gives
				// "product=gem100&price=120".
				String unityParam = "product=" + mItemId + "&price=" + price;
				UnityPlayer.UnitySendMessage("WebViewObject",
						"CallFromPaymentFinishByStore", unityParam);
	
				// The server response arrives in receivedTransactionMassage through
				// mTransactionHandler.
				requestPaymentTransaction(purchase);
			}
		}
	};


	// ///////////////////////////////////////////////////////////////
	// DetailInventory
	// ///////////////////////////////////////////////////////////////
	// Listener that's called when the item detail query finishes
	private IabHelper.QueryInventoryFinishedListener mDetailInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// Second step of a purchase when no price was cached; on success it always calls
		// StartPayment, and on failure it ends the flow with a dialog.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure() && !mItemId.equals(TEST_PRODUCT)) {
				openResultAleartDialog(TITLE_COMMON_ERROR,
						MESSAGE_RESTORE_LIST_FAILED, RESULT_CODE_FAILED);
				isPlaying = false;
				return;
			}

			DebugLog.d(TAG, "Item Detail Query inventory was successful.");

			// For the test product the query result is ignored, because the branch below does not
			// use d.
			SkuDetails d = inv.getSkuDetails(mItemId);

			if (mItemId.equals(TEST_PRODUCT)) {
				if (!mPriceTable.containsKey(mItemId))
					mPriceTable.put(mItemId, TEST_PRICE);

				StartPayment();
			} else {

				if (d != null) {
					String price = d.getPrice();
					// Strips backslashes and full-width yen signs so only the number is kept, for
					// example "￥120" becomes "120".
					price = price.replace("\\", "").replace("￥", "");
					DebugLog.d(TAG, "Item Price " + mItemId + " : "
							+ price);

					// The first price stored for an item is kept; later lookups do not replace it.
					if (!mPriceTable.containsKey(mItemId))
						mPriceTable.put(mItemId, price);

					StartPayment();
				} else {
					openResultAleartDialog(TITLE_COMMON_ERROR,
							MESSAGE_RESTORE_LIST_FAILED, RESULT_CODE_FAILED);
					isPlaying = false;
				}
			}
		}
	};

	// ///////////////////////////////////////////////////////////////
	// RestoreInventory
	// ///////////////////////////////////////////////////////////////
	// Listener that's called when we finish querying the items and
	// subscriptions we own
	private IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
		// First step of a restore; a failure shows a dialog and clears isPlaying.
		public void onQueryInventoryFinished(IabResult result, Inventory inv) {
			// Have we been disposed of in the meantime? If so, quit.
			if (mHelper == null)
				return;

			if (result.isFailure()) {
				openResultAleartDialog(TITLE_COMMON_ERROR,
						MESSAGE_RESTORE_LIST_FAILED, RESULT_CODE_FAILED);
				isPlaying = false;
				return;
			}

			DebugLog.d(TAG, "Query inventory was successful.");

			restoreInventoryPurchase(inv);
		}
	};

	// ///////////////////////////////////////////////////////////////
	// ConsumeFlow
	// ///////////////////////////////////////////////////////////////
	public interface OnAppFinishedConsumeListener {
		public void onFinished(boolean isSuccess);
	}

	// Called when consumption is complete
	IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
		// Passes success or failure to the one-shot app listener and then clears it, so that
		// listener runs only for the consume it was set for.
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			DebugLog.d(TAG, "Consumption finished. Purchase:%s, result:%s",
					purchase, result);

			// if we were disposed of in the meantime, quit.
			if (mHelper == null) {
				return;
			}

			boolean resultFlg = false;
			if (result.isSuccess()) {
				resultFlg = true;
				DebugLog.d(TAG, "Consumption successful. Provisioning.");
			}

			if (mAppConsumeFinishedListener != null) {
				mAppConsumeFinishedListener.onFinished(resultFlg);
				mAppConsumeFinishedListener = null;
			}

			DebugLog.d(TAG, "End consumption flow.");
		}
	};

	// ///////////////////////////////////////////////////////////////
	// ConsumeMultiFlow
	// ///////////////////////////////////////////////////////////////
	public interface OnAppFinishedConsumeMultiListener {
		public void onFinished(boolean isSuccess);
	}

	// Called when consumption is complete
	IabHelper.OnConsumeMultiFinishedListener mConsumeMultiFinishedListener = new IabHelper.OnConsumeMultiFinishedListener() {
		@Override
		public void onConsumeMultiFinished(List<Purchase> purchases,
				List<IabResult> results) {
			// Results are paired with purchases by position, so index moves forward with every
			// item.
			int index = 0;
			int okCount = 0;
			for (Purchase purchase : purchases) {
				IabResult result = results.get(index);
				DebugLog.d(TAG,
						"Consumption finished. Purchase:%s, result:%s",
						purchase, result);

				// if we were disposed of in the meantime, quit.
				if (mHelper == null) {
					return;
				}

				if (result.isSuccess()) {
					okCount++;
					DebugLog.d(TAG,
							"Consumption successful. Provisioning.");
				}
				index++;
			}

			boolean resultFlg = false;
			// Success needs every consume to succeed: 3 purchases with 2 successes gives false. An
			// empty list gives 0 == 0 and so true.
			if (okCount == purchases.size()) {
				resultFlg = true;
				if (resetPurchases != null) {
					resetPurchases = null;
				}
			}

			if (mAppConsumeMultiFinishedListener != null) {
				mAppConsumeMultiFinishedListener.onFinished(resultFlg);
				mAppConsumeMultiFinishedListener = null;
			}

			DebugLog.d(TAG, "End multi consumption flow.");
		}
	};

	// ///////////////////////////////////////////////////////////////
	// Transaction
	// ///////////////////////////////////////////////////////////////
	private void receivedTransactionMassage(Message msg) {
		// Serves both the purchase handler and the restore handler. Status -1 and any unhandled
		// status fall through to the default failure dialog at the end.
		EaTransactionManager etm = EaTransactionManager.GetInstance();
		String res = etm.GetResponse();
		DebugLog.d(TAG, "TrasactionAPI Result [%s]:%s", msg.what, res);

		String alertTitle = TITLE_FAILED;
		String alertMessage = MESSAGE_FAILED;
		int resultCode = RESULT_CODE_FAILED;

		switch (msg.what) {
		case -1:
			alertTitle = TITLE_UNSUPPORTED;
			alertMessage = MESSAGE_UNSUPPORTED;
			break;
		case 1:
			JSONObject jo;
			try {
				jo = new JSONObject(res);
				if (jo.getString("respondFlag").equals("1")) {
					// A non-null restore list means this response is for a restore receipt, so it
					// either sends the next one or, after the last, consumes all of them.
					if (restorePurchases != null) {
						boolean resultFlg = requestNextRestorePurchase();
						if (!resultFlg)
							finishAppRestore();
					} else {
						finishAppPurchase();
					}
					// Returns early so success does not also show the default failure dialog
					// below; the flow's own dialog comes later from the consume callbacks.
					return;
				} else {
					openResultFailedDialog(FAILED_CODE_TRANSACTION_API_RESPONSE);
				}
			} catch (JSONException e) {
				e.printStackTrace();
				openResultFailedDialog(FAILED_CODE_TRANSACTION_API_TRY);
			}
			break;
		}

		openResultAleartDialog(alertTitle, alertMessage, resultCode);
	}

	/**
	 * Moves the index forward and sends the next receipt. It returns false once the index passes
	 * the list end, for example after index 2 of 3 purchases.
	 */
	private boolean requestNextRestorePurchase() {
		boolean resultFlg = false;
		if (restorePurchases != null) {
			restorePurchaseIndex++;
			if (restorePurchaseIndex < restorePurchases.size()) {
				DebugLog.d(TAG, "start requestNextRestorePurchase");
				Purchase nextPurchase = restorePurchases
						.get(restorePurchaseIndex);
				requestPaymentRestore(nextPurchase);
				resultFlg = true;
			}

		}
		return resultFlg;
	}

	private void requestPaymentTransaction(Purchase purchase) {
		// Keeps copies of the receipt JSON and its signature; the handler is set before StartV3 so
		// the response goes to receivedTransactionMassage.
		mSignedData = new String(purchase.getOriginalJson());
		mSignature = new String(purchase.getSignature());

		EaTransactionManager etm = EaTransactionManager.GetInstance();
		etm.SetHander(mTransactionHandler);
		etm.SetSessionId(mSessionId);
		etm.SetTarget(mTarget);
		etm.StartV3(mSignedData, mSignature);

		// Stored so finishAppPurchase can consume this purchase after the server accepts it.
		mCurrentPurchase = purchase;
	}

	/**
	 * Same as requestPaymentTransaction, but it uses the restore handler and the server's restore
	 * call.
	 */
	private void requestPaymentRestore(Purchase purchase) {
		mSignedData = new String(purchase.getOriginalJson());
		mSignature = new String(purchase.getSignature());

		EaTransactionManager etm = EaTransactionManager.GetInstance();
		etm.SetHander(mRestoreHander);
		etm.SetSessionId(mSessionId);
		etm.SetTarget(mTarget);
		etm.restoreV3(mSignedData, mSignature);

		mCurrentPurchase = purchase;
	}

	/**
	 * For example, code 20 shows the failure message followed by "(20)"; Unity always gets
	 * RESULT_CODE_FAILED.
	 */
	private void openResultFailedDialog(final int resultCode) {
		String alertTitle = TITLE_FAILED;
		String alertMessage = MESSAGE_FAILED + "(" + resultCode + ")";

		openResultAleartDialog(alertTitle, alertMessage, RESULT_CODE_FAILED);
	}

	private void openResultAleartDialog(String alretTitle, String alertMessage,
			final int resultCode) {

		// The dialog cannot be cancelled, so OK is the only way to close it, to report to Unity
		// and to clear isPlaying.
		AlertDialog.Builder alert = new AlertDialog.Builder(activity);

		alert.setTitle(alretTitle);
		alert.setMessage(alertMessage);
		alert.setPositiveButton(" O K ", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Sends the message and clears the flag while holding the web view plugin's lock
				// object.
				synchronized (WebViewPlugin.lockObject) {
					String strCode = "";
					if (resultCode != RESULT_CODE_NONE) {
						strCode = Integer.toString(resultCode);
					}
					UnityPlayer.UnitySendMessage("WebViewObject",
							"CallFromPaymentClose", strCode);
					isPlaying = false;
				}
			}
		});
		alert.setCancelable(false);
		alert.show();
	}

	/**
	 * Last step of a purchase after the server accepts the receipt; the test product is consumed
	 * without a listener.
	 */
	private void finishAppPurchase() {
		if (mItemId.equals(TEST_PRODUCT)) {
			DebugLog.d(TAG, "finishAppPurchase : Test");
			mHelper.consumeAsync(mCurrentPurchase, null);
		} else {
			mAppConsumeFinishedListener = new OnAppFinishedConsumeListener() {
				@Override
				public void onFinished(boolean isSuccess) {
					String alertTitle = TITLE_PURCHASE_ERROR;
					String alertMessage = MESSAGE_FAILED;
					int resultCode = RESULT_CODE_FAILED;
					if (isSuccess) {
						alertTitle = TITLE_SUCCESS;
						alertMessage = MESSAGE_SUCCESS;
						resultCode = RESULT_CODE_SUCCESS;
					}

					openResultAleartDialog(alertTitle, alertMessage,
							resultCode);
				}
			};

			// In-app items are consumed before the result dialog; subscriptions are not consumed
			// and report success at once.
			if (mItemType.equals("inapp")) {
				mHelper.consumeAsync(mCurrentPurchase, mConsumeFinishedListener);
			} else {
				mAppConsumeFinishedListener.onFinished(true);
				mAppConsumeFinishedListener = null;

			}
		}
	}

	/**
	 * Last step of a restore: all restored purchases are consumed in one batch, and the listener
	 * shows a success dialog only if every consume succeeded.
	 */
	private void finishAppRestore() {
		mAppConsumeMultiFinishedListener = new OnAppFinishedConsumeMultiListener() {
			@Override
			public void onFinished(boolean isSuccess) {
				// Clears the restore list before the dialog, so a later transaction response is
				// treated as a purchase again.
				restorePurchases = null;
				String alertTitle = TITLE_PURCHASE_ERROR;
				String alertMessage = MESSAGE_FAILED;
				int resultCode = RESULT_CODE_FAILED;
				if (isSuccess) {
					alertTitle = TITLE_SUCCESS;
					alertMessage = MESSAGE_RESTORE_SUCCESS;
					resultCode = RESULT_CODE_SUCCESS;
				}

				mCurrentPurchase = null;

				openResultAleartDialog(alertTitle, alertMessage,
						resultCode);
			}
		};
		mHelper.consumeAsync(restorePurchases, mConsumeMultiFinishedListener);
	}

}
