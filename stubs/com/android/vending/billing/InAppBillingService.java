// Stand-in for the store's billing service. It answers unpaid: it owns nothing and sells nothing
// until a test's own calls fill its catalogue and complete a purchase, which it signs with a key
// made here.
package com.android.vending.billing;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Base64;

import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppBillingService extends IInAppBillingService.Stub {
	private static final int OK = 0, BILLING_UNAVAILABLE = 3, ITEM_UNAVAILABLE = 4,
		ITEM_ALREADY_OWNED = 7, ITEM_NOT_OWNED = 8;
	private final Context context;
	private final KeyPair key;
	private final Map<String, String> catalogue = new LinkedHashMap<>(); // sku -> details JSON
	private final Map<String, String> owned = new LinkedHashMap<>(); // sku -> purchase data JSON
	private int orders;

	public InAppBillingService(Context context) throws GeneralSecurityException {
		this.context = context;
		key = KeyPairGenerator.getInstance("RSA").generateKeyPair();
	}

	public void addProduct(String sku, String title, String price) throws JSONException {
		catalogue.put(sku, new JSONObject().put("productId", sku).put("title", title).put("price", price).toString());
	}

	/** The user pays on the store's buy screen: the sku is owned, and this is the screen's result. */
	public Intent completePurchase(String sku) throws JSONException, GeneralSecurityException {
		String data = new JSONObject().put("productId", sku).put("orderId", "order." + ++orders)
			.put("purchaseToken", UUID.randomUUID().toString()).toString();
		owned.put(sku, data);
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(key.getPrivate());
		signer.update(data.getBytes());
		return new Intent().putExtra("RESPONSE_CODE", OK).putExtra("INAPP_PURCHASE_DATA", data)
			.putExtra("INAPP_DATA_SIGNATURE", Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
	}

	@Override
	public int isBillingSupported(int apiVersion, String packageName, String type) {
		return apiVersion == 3 && "inapp".equals(type) ? OK : BILLING_UNAVAILABLE;
	}

	@Override
	public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
		ArrayList<String> details = new ArrayList<>();
		for (String sku : skusBundle.getStringArrayList("ITEM_ID_LIST")) {
			if (catalogue.containsKey(sku)) {
				details.add(catalogue.get(sku));
			}
		}
		Bundle result = response(OK);
		result.putStringArrayList("DETAILS_LIST", details);
		return result;
	}

	@Override
	public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
		if (owned.containsKey(sku)) {
			return response(ITEM_ALREADY_OWNED);
		}
		if (!catalogue.containsKey(sku)) {
			return response(ITEM_UNAVAILABLE);
		}
		Intent buy = new Intent("com.android.vending.billing.PURCHASE").putExtra("productId", sku);
		Bundle result = response(OK);
		result.putParcelable("BUY_INTENT", PendingIntent.getActivity(context, 0, buy, PendingIntent.FLAG_IMMUTABLE));
		return result;
	}

	@Override
	public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
		Bundle result = response(OK);
		// Unlike the real billing service, no INAPP_DATA_SIGNATURE_LIST comes back, and
		// continuationToken is ignored, so every owned item arrives in one page.
		result.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<>(owned.keySet()));
		result.putStringArrayList("INAPP_PURCHASE_DATA_LIST", new ArrayList<>(owned.values()));
		return result;
	}

	@Override
	public int consumePurchase(int apiVersion, String packageName, String purchaseToken) {
		// Any owned purchase whose data contains the token as a substring is removed; the real
		// service consumes by exact token.
		boolean consumed = purchaseToken != null && owned.values().removeIf(data -> data.contains(purchaseToken));
		return consumed ? OK : ITEM_NOT_OWNED;
	}

	private static Bundle response(int code) {
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", code);
		return bundle;
	}
}
