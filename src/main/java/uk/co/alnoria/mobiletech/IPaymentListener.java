/*
 * Callbacks that report billing outcomes back to whoever implements them: the service link coming
 * and going, how a single purchase ended, and batches of item ids with a count for restores and
 * pending consumptions.
 */
package uk.co.alnoria.mobiletech;

//--------------------------------------------------------------------------------------------
public interface IPaymentListener
//--------------------------------------------------------------------------------------------
{
	void onPurchaseOwned();
	void onServiceConnected(boolean isFirstTime);
	void onServiceDisconnected();
	void onRestoreSuccess(String[] itemIds, int totalItems);
	void onRestoreFailed();
	void onPurchaseSuccess(String itemId, String purchaseData, String signature);
	void onPurchaseCancelled();
	void onPurchaseFailed();
	void onConsumedPendingProducts(String[] itemIds, int totalItems);
}
