// Stand-in for the Play store's in-app billing as the billing sample's IabHelper drives it.
// The store works in memory: the products it sells come from products.json beside this file,
// and it owns nothing until a purchase screen is answered with a purchase or a caller adds one
// with addOwnedPurchase. Nothing answers the purchase screen by itself.
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED = 8;
	public static final int IABHELPER_BAD_RESPONSE = -1002;
	public static final int IABHELPER_USER_CANCELLED = -1005;
	public static final int IABHELPER_UNKNOWN_PURCHASE_RESPONSE = -1006;

	public static final String ACTION_PURCHASE = "com.android.vending.billing.PURCHASE";
	public static final String RESPONSE_INAPP_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String RESPONSE_INAPP_SIGNATURE = "INAPP_DATA_SIGNATURE";

	/** What the store owns for this user, across helpers, as on a device. */
	private static final List<Purchase> sOwned = new ArrayList<Purchase>();

	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final List<SkuDetails> mCatalog = new ArrayList<SkuDetails>();
	private boolean mDebugLog;
	private int mRequestCode;
	private String mPurchasingItemType;
	private OnIabPurchaseFinishedListener mPurchaseListener;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public interface OnConsumeFinishedListener {
		void onConsumeFinished(Purchase purchase, IabResult result);
	}

	public interface OnConsumeMultiFinishedListener {
		void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
		try {
			InputStream in = IabHelper.class.getResourceAsStream("products.json");
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			in.close();
			JSONArray products = new JSONArray(out.toString("UTF-8"));
			for (int i = 0; i < products.length(); i++) {
				JSONObject p = products.getJSONObject(i);
				mCatalog.add(new SkuDetails(p.getString("productId"), p.getString("price")));
			}
		} catch (Exception e) {
			throw new IllegalStateException("products.json is unreadable", e);
		}
	}

	/** The user buys outside this app: the store now owns the purchase. */
	public static void addOwnedPurchase(Purchase purchase) {
		synchronized (sOwned) {
			sOwned.add(purchase);
		}
	}

	public void enableDebugLogging(boolean enable) {
		mDebugLog = enable;
	}

	public void startSetup(OnIabSetupFinishedListener listener) {
		listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
	}

	public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	public void queryInventoryAsync(final boolean querySkuDetails, final List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory();
		synchronized (sOwned) {
			for (Purchase p : sOwned) {
				inv.addPurchase(p);
			}
		}
		if (querySkuDetails && moreSkus != null) {
			for (SkuDetails d : mCatalog) {
				if (moreSkus.contains(d.getSku())) {
					inv.addSkuDetails(d);
				}
			}
		}
		mMainHandler.post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	/** Opens the store's purchase screen; its answer comes back through handleActivityResult. */
	public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode,
			OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		mPurchasingItemType = itemType;
		mPurchaseListener = listener;
		Intent intent = new Intent(ACTION_PURCHASE);
		intent.putExtra("sku", sku);
		intent.putExtra("itemType", itemType);
		intent.putExtra("developerPayload", extraData);
		act.startActivityForResult(intent, requestCode);
	}

	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != mRequestCode || mPurchaseListener == null) {
			return false;
		}
		OnIabPurchaseFinishedListener listener = mPurchaseListener;
		mPurchaseListener = null;
		String purchaseData = data == null ? null : data.getStringExtra(RESPONSE_INAPP_PURCHASE_DATA);
		String signature = data == null ? null : data.getStringExtra(RESPONSE_INAPP_SIGNATURE);
		if (resultCode == Activity.RESULT_OK && purchaseData != null && signature != null) {
			Purchase purchase;
			try {
				purchase = new Purchase(mPurchasingItemType, purchaseData, signature);
			} catch (Exception e) {
				listener.onIabPurchaseFinished(new IabResult(IABHELPER_BAD_RESPONSE, "Failed to parse purchase data."), null);
				return true;
			}
			addOwnedPurchase(purchase);
			listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
		} else if (resultCode == Activity.RESULT_CANCELED) {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_USER_CANCELLED, "User canceled."), null);
		} else {
			listener.onIabPurchaseFinished(new IabResult(IABHELPER_UNKNOWN_PURCHASE_RESPONSE, "Unknown purchase response."), null);
		}
		return true;
	}

	public void consumeAsync(final Purchase purchase, final OnConsumeFinishedListener listener) {
		final IabResult result = consume(purchase);
		if (listener != null) {
			mMainHandler.post(new Runnable() {
				public void run() {
					listener.onConsumeFinished(purchase, result);
				}
			});
		}
	}

	public void consumeAsync(final List<Purchase> purchases, final OnConsumeMultiFinishedListener listener) {
		final List<IabResult> results = new ArrayList<IabResult>();
		for (Purchase p : purchases) {
			results.add(consume(p));
		}
		if (listener != null) {
			mMainHandler.post(new Runnable() {
				public void run() {
					listener.onConsumeMultiFinished(purchases, results);
				}
			});
		}
	}

	private IabResult consume(Purchase purchase) {
		synchronized (sOwned) {
			if (sOwned.remove(purchase)) {
				return new IabResult(BILLING_RESPONSE_RESULT_OK, "Successful consume of sku " + purchase);
			}
		}
		return new IabResult(BILLING_RESPONSE_RESULT_ITEM_NOT_OWNED, "Item not owned: " + purchase);
	}
}
