/*
 * Receives billing callbacks: purchase failure, cancellation and success go straight to native
 * code, while the other events are only logged.
 */
package uk.co.alnoria.skypirates;

import uk.co.alnoria.mobiletech.IPaymentListener;
import uk.co.alnoria.mobiletech.MTLog;

public class PaymentListener implements IPaymentListener
{
	private String TAG = "MT_PaymentListener";

	@Override
	public void onPurchaseOwned()
	{
		MTLog.Debug(TAG, "onPurchaseOwned");
	}

	@Override
	public void onServiceConnected(boolean p_isFirstConnection)
	{
		MTLog.Debug(TAG, "onServiceConnected");
	}

	@Override
	public void onServiceDisconnected()
	{
		MTLog.Debug(TAG, "onServiceDisconnected");
	}

	@Override
	public native void onPurchaseFailed();
	
	@Override
	public native void onPurchaseCancelled();
	
	@Override
	public native void onPurchaseSuccess(String p_productId, String p_purchaseData, String p_signature);

	@Override
	public void onConsumedPendingProducts(String[] p_productIds, int p_itemCount)
	{
		MTLog.Debug(TAG, "onConsumedPendingProducts");
	}

	/**
	 * Restored product ids are logged here and are not forwarded to native code.
	 */
	@Override
	public void onRestoreSuccess(String[] p_productIds, int p_itemCount)
	{
		MTLog.Debug(TAG, "onRestoreSuccess");
	}

	@Override
	public void onRestoreFailed()
	{
		MTLog.Debug(TAG, "onRestoreFailed");
	}
}
