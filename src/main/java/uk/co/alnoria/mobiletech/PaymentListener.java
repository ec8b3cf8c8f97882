/*
 * Receives purchase callbacks through IPaymentListener. Service and restore events are only
 * logged, while purchase success, cancel, failure and consumed pending products are handed to
 * native code through the JNI methods below.
 */
package uk.co.alnoria.mobiletech;

//--------------------------------------------------------------------------------------------
public class PaymentListener implements IPaymentListener
//--------------------------------------------------------------------------------------------
{
	private String TAG = "MT_PaymentListener";
	
	@Override
	public void onPurchaseOwned() { 
		MTLog.Debug(TAG, "onPurchaseOwned");
	}
	
	@Override
	public void onServiceConnected(boolean isFirstTime) { 
		MTLog.Debug(TAG, "onServiceConnected");
	}
	
	@Override
	public void onServiceDisconnected() { 
		MTLog.Debug(TAG, "onServiceDisconnected");
	}
	
	@Override
	public void onRestoreSuccess(String[] itemIds, int totalItems) { 
		MTLog.Debug(TAG, "onRestoreSuccess");
	}
	
	@Override
	public void onRestoreFailed() {
		MTLog.Debug(TAG, "onRestoreFailed");
	}
	
	@Override
	public void onPurchaseSuccess(String itemId, String purchaseData, String signature) { 
		// The purchase data and signature pass to native code unchanged; nothing is checked on the
		// Java side.
		JNIPurchaseSuccess(itemId, purchaseData, signature);
	}
	
	@Override
	public void onPurchaseCancelled() {
		JNIPurchaseCancelled();
	}
	
	@Override
	public void onPurchaseFailed() {
		JNIPurchaseFailed();
	}
	
	@Override
	public void onConsumedPendingProducts(String[] itemIds, int totalItems) {
		// totalItems goes through as given and is not checked against itemIds.length.
		JNIConsumedPendingProducts(itemIds, totalItems);
	}
	
	//--------------------------------------------------------------------------------------------
	// Payment JNI callbacks
	//--------------------------------------------------------------------------------------------
	public native void JNIPurchaseSuccess(String itemId, String purchaseData, String signature);
	/**
	 * These native methods, like the one above, must be bound by a loaded library before first
	 * use, or the call throws UnsatisfiedLinkError.
	 */
	public native void JNIPurchaseCancelled();
	public native void JNIPurchaseFailed();
	public native void JNIConsumedPendingProducts(String[] pendingList, int pendingSize);

}
