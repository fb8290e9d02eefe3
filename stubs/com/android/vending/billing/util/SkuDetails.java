// Stand-in for the Play billing sample's SkuDetails: a product the store sells, with its price.
package com.android.vending.billing.util;

public class SkuDetails {
	private final String mSku;
	private final String mPrice;

	SkuDetails(String sku, String price) {
		mSku = sku;
		mPrice = price;
	}

	String getSku() {
		return mSku;
	}

	public String getPrice() {
		return mPrice;
	}
}
