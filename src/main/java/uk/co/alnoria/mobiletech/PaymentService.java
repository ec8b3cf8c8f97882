package uk.co.alnoria.mobiletech;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Base64;

import com.android.vending.billing.IInAppBillingService;

import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Single wrapper around the Play in-app billing service for "inapp" products. The static entry
 * points forward to the one instance made by Init, so every public call except IsVGPPurchase needs
 * Init to have run first.
 */
public class PaymentService implements ServiceConnection
{
	private static String 				TAG = "MT_PaymentService";
	
	private static PaymentService 		instance = null;
	
	// reference to application context
	private Context				 		m_context 			= null;
	
	// listener for payment updates etc.
	private IPaymentListener			m_paymentListener 	= null;
	
	// if the product id string is non empty its saying that we attempted
	// to purchase an item but didn't receive confirmation of the
	// purchase completing. It's the users responsibility to check
	// whether the purchase was made successfully.
	public static boolean				m_isPurchaseActivityShowing = false;
	/**
	 * Set to "" when a purchase starts and holds product_id only between launching the purchase
	 * screen and receiving its result.
	 */
	private String 						m_currentPurchasingProductId;
	
	// the service that provides access to the android in app purchases functionality
	private IInAppBillingService 		m_iapBillingService = null;
	
	// is the service ready to be used?
	boolean 							m_isReady = false;
	
	// what version of the android In App Billing API do we want to use
	private static final int 			k_API_VERSION = 3;
		
	// prefered content type
	private static final String 		k_IN_APP = "inapp";
	
	/**
	 * Counts connections since construction. 0 means onServiceConnected has not run yet.
	 */
	private int							m_nSuccessfulConnections;
	
	public PaymentService(Context context, IPaymentListener listener)
	{
		m_context 			= context;
		m_paymentListener 	= listener;
		m_nSuccessfulConnections = 0;
		
		// try to startup the in app billing service through the android
		// play store
		Intent iapIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
		iapIntent.setPackage("com.android.vending");
		
		// attempt to start the service
		m_context.startService(iapIntent);
		// Binding is asynchronous, so m_iapBillingService stays null until onServiceConnected
		// runs. Calls made straight after construction find no service.
		m_context.bindService(iapIntent, this, Context.BIND_AUTO_CREATE);
	}
	
	//-----------------------------------------------------------------------------------------------
	// ServiceConnection methods 
	//-----------------------------------------------------------------------------------------------
	@Override
	public void onServiceConnected(ComponentName name, IBinder service)
	{	
		// inform the listener that the service is now active
		boolean isInitialConnection = (m_nSuccessfulConnections == 0);
		
		// The listener hears of the connection before m_iapBillingService is set. Billing calls
		// made from inside this callback still see the previous reference, which is null on the
		// first connection.
		m_paymentListener.onServiceConnected(isInitialConnection);
		
		// get access to the iap billing services
		m_iapBillingService = IInAppBillingService.Stub.asInterface(service);
		
		// increment our connection count
		++m_nSuccessfulConnections;
		
		MTLog.Debug(TAG, "PaymentService.onServiceConnected");
	}

	/**
	 * m_currentPurchasingProductId is left unchanged here, so the log below shows any purchase
	 * still awaiting a result.
	 */
	@Override
	public void onServiceDisconnected(ComponentName name)
	{		
		// clear the iap service reference
		m_iapBillingService = null;
		
		// inform listeners that our iap service has been disconnected
		m_paymentListener.onServiceDisconnected();
		
		MTLog.Debug(TAG, "PaymentService.onServiceDisconnected");
		MTLog.Debug(TAG, "Payment service disconnected, current transaction: " + m_currentPurchasingProductId);
	}
	
	//-----------------------------------------------------------------------------------------------
	// Private methods 
	//-----------------------------------------------------------------------------------------------
	
	private boolean _isBillingSupported()
	{
		// Only response 0 counts as supported. Any other code, or a RemoteException, gives false.
		// The service reference is not checked for null here.
		boolean result = false;
		
        try
        {
            int response = m_iapBillingService.isBillingSupported(k_API_VERSION, m_context.getPackageName(), k_IN_APP);
            
            if (response == 0)
            {
            	result = true;
            }
            else
            {
            	result = false;
            }
        }
        catch (RemoteException e) 
        {
			e.printStackTrace();
		}
        
        return result;
	}

	/**
	 * True only when there is an active network and one ping succeeds. The caller is blocked until
	 * the ping process exits.
	 */
	private boolean _hasInternetConnection()
	{
		ConnectivityManager connectivity_manager = (ConnectivityManager) m_context.getSystemService(Context.CONNECTIVITY_SERVICE);
	    NetworkInfo net_info = connectivity_manager.getActiveNetworkInfo();
	    boolean canPing = false;
	    
	    try
	    {
		    // we have to also ensure we can ping google's server (the ping.host property names another)
		    String host = System.getProperty("ping.host", "www.google.com");
		    Process p1 = java.lang.Runtime.getRuntime().exec("ping -c 1 " + host);
		    int result = p1.waitFor();
		    
		    MTLog.Debug(TAG, "_hasInternetConnection ping " + host + " result: " + result);
		    
		    if(0 == result)
		    	canPing = true;
	    }
	    catch (InterruptedException e)
	    {
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
	    
	    // An interrupted or failed ping leaves canPing false, so the result is false even with an
	    // active network.
	    return net_info != null && canPing;
	}
	
	/**
	 * Returns the DETAILS_LIST JSON strings for the given ids. Returns null on a non-zero response
	 * code or a RemoteException.
	 */
	private String[] _getProductInfoArray(String [] itemcodeList)
	{
		MTLog.Debug(TAG, "_getProductInfoArray");
		
		String [] product_info_array = null;
		
		try
		{
			ArrayList<String> skuList = new ArrayList<String> ();
			
			for(int i = 0; i < itemcodeList.length; ++i)
			{
				MTLog.Debug(TAG, "Attempting to get product information for: " + itemcodeList[i]);
				skuList.add(itemcodeList[i]);
			}
			
			// need to put the sku list into a bundle so it can be passed to the getSKUdetails method
			Bundle querySkus = new Bundle();
			querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
			
			MTLog.Debug(TAG, "Get sku details " + m_context.getPackageName() + " type: " + k_IN_APP);
			
			Bundle skuDetails = m_iapBillingService.getSkuDetails(k_API_VERSION, m_context.getPackageName(), k_IN_APP, querySkus);
			
			int response = skuDetails.getInt("RESPONSE_CODE");
			
			MTLog.Debug(TAG, "response code IAB " + response);
			MTLog.Debug(TAG, "Bundle: " + skuDetails);
			
			if (response == 0)
			{
				ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");
				
				product_info_array = new String [responseList.size()];
				product_info_array = responseList.toArray(product_info_array);
				
				for (String thisResponse : responseList)
				{
	                		MTLog.Debug(TAG, thisResponse);
				}
			}	
		} 
		catch (RemoteException e)
		{
			MTLog.Error(TAG, "Remote Exception in PaymentService._getProductInfoArray");
			e.printStackTrace();
		}
		
		return(product_info_array); 
	}
	
	private void _purchaseProduct(String product_id)
	{
		MTLog.Debug(TAG, "_purchaseProduct " + product_id);
		
		if(null == m_iapBillingService)
		{
			MTLog.Error(TAG, "m_iapBillingService == null. No service connection, purchase failed");
			m_paymentListener.onPurchaseFailed();
			return;
		}
		
		// Cleared before the request, so a refused buy intent leaves it empty.
		m_currentPurchasingProductId = "";
		
        Bundle buyIntentBundle;
		try
		{
			MTLog.Debug(TAG, "Attempting to send buy intent for product id: " + product_id);
			
			buyIntentBundle = m_iapBillingService.getBuyIntent(k_API_VERSION, m_context.getPackageName(), product_id, k_IN_APP , "developerPayloadString");
			
			MTLog.Debug(TAG, "Buy intent response " + buyIntentBundle.getInt("RESPONSE_CODE"));
			
			// set a flag to say the payment dialog is showing, so that we can inform the user
			// to check their transaction status upon a focus change event.
			MTLog.Debug(TAG, "SETTING m_isPurchaseActivityShowing to true");
			// Set before the response code is checked, so it becomes true even when the buy intent
			// is refused.
			m_isPurchaseActivityShowing = true;
			
			if(buyIntentBundle.getInt("RESPONSE_CODE") == 0)
			{
				// The purchase screen reports back through the activity with request code 4321.
				// _onActivityResult does not check the request code. m_context must be an
				// Activity.
				PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
				
		        ((Activity)m_context).startIntentSenderForResult(pendingIntent.getIntentSender(),
		        												  4321, 
		        												  new Intent(),
		        												  0,
		        												  0,
		        												  0);
		     
		        // Recorded only after the purchase screen started without an exception.
		        m_currentPurchasingProductId = product_id;
			}
			else if(buyIntentBundle.getInt("RESPONSE_CODE") == 7)
			{
		          // Response 7 means already owned. The owned copy is consumed before the listener
		          // is told. Other non-zero codes and exceptions reach no listener callback.
		          MTLog.Debug(TAG, "Item already purchased");
		          
		          // should consume first
		          _consumeProductByProductId(product_id);
		          
		          m_paymentListener.onPurchaseOwned();
		    }
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}	
		catch (IntentSender.SendIntentException e)
		{
			e.printStackTrace();
		}
	}
	
	private void _restorePurchases()
	{
		MTLog.Debug(TAG, "_restorePurchases");
		if(!instance._hasInternetConnection())
		{
			m_paymentListener.onRestoreFailed();
		}
		else
		{
			try
			{
				// A null continuation token asks for the first page. continuationToken is read but
				// not passed back, so the listener gets only the items in this one response.
				Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
				
				int response = ownedItems.getInt("RESPONSE_CODE");
				
				if (response == 0)
				{
				   // This list holds product ids, so onRestoreSuccess receives ids and their
				   // count, not purchase JSON.
				   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
				   String continuationToken = ownedItems.getString("INAPP_CONTINUATION_TOKEN");
			
				   // condense the owned skus into an array of strings
				   String[] productInfos = new String[ownedSkus.size()];
				   productInfos = ownedSkus.toArray(productInfos);
				   
				   // inform the user that the item has been restored
				   m_paymentListener.onRestoreSuccess(productInfos, ownedSkus.size());
				} 
				else
				{
					m_paymentListener.onRestoreFailed();
				}
			}
			catch (RemoteException e)
			{
				e.printStackTrace();
				
				m_paymentListener.onRestoreFailed();
			}
		}
	}
	
	/**
	 * The consume response is only logged. Only a missing service reaches the listener, and it
	 * does so as onPurchaseFailed.
	 */
	private void _consumeProductByToken(String token)
	{
		if(null == m_iapBillingService)
		{
			MTLog.Error(TAG, "m_iapBillingService == null. No service connection, purchase failed");
			m_paymentListener.onPurchaseFailed();
			return;
		}
		MTLog.Debug(TAG, "_consumeProductByToken token: " + token);
		// need to send purchase token to consume
		try
		{
			int response = m_iapBillingService.consumePurchase(k_API_VERSION, m_context.getPackageName(), token);
			
			MTLog.Debug(TAG, "Consume RESPONSE " + response);
		}
		catch (RemoteException e)
		{
			e.printStackTrace();
		}	
	}
	
	private void _consumeProductByProductId(String product_id)
	{
		MTLog.Debug(TAG, "consumeProduct: " + product_id);
		
		// A null token, meaning no matching owned item, is still passed on to consume.
		String token = _getPurchaseToken(product_id);
		_consumeProductByToken(token);
	}
	
	/**
	 * Returns the purchaseToken of the first owned purchase whose JSON text contains product_id
	 * anywhere, or null. The match is a substring test: id "gem" also matches the JSON for
	 * "gem_pack".
	 */
	private String _getPurchaseToken(String product_id)
	{
		String token = null;
		
		MTLog.Debug(TAG, "get purchase token " + product_id);
		
		try
		{
			Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
			ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
			
			String thisItemDetails = null;
			
			for(String item : ownedSkus)
			{
				MTLog.Debug(TAG, "Get purchases item: " + item);
				
				if(item.contains(product_id))
				{
					thisItemDetails = item;
					break;
				}
			}
			
			// if we find the item in the list of owned items then extract the item
			if(thisItemDetails != null)
			{
				JSONObject data = new JSONObject(thisItemDetails);
				token = data.getString("purchaseToken");
			}
			
		} 
		catch (RemoteException e)
		{
			e.printStackTrace();
		}
		catch (JSONException e)
		{
			e.printStackTrace();
		}
		
		return token;
	}
	
	/**
	 * data must be non-null because its extras are read first. With no service, onPurchaseFailed
	 * is reported whatever the result.
	 */
	private void _onActivityResult(int requestCode, int resultCode, Intent data)
	{
		int responseCode = data.getIntExtra("RESPONSE_CODE", 0);
		String purchaseData = data.getStringExtra("INAPP_PURCHASE_DATA");
		String dataSignature = data.getStringExtra("INAPP_DATA_SIGNATURE");
		
		// if we have no iap billing service
		if(null == m_iapBillingService)
		{
			MTLog.Error(TAG, "m_iapBillingService == null. No service connection, purchase failed");
			m_paymentListener.onPurchaseFailed();
			m_isPurchaseActivityShowing = false;
			m_currentPurchasingProductId = "";
		}
		else
		{
			MTLog.Debug(TAG, "PURCHASE ACTIVITY RESULT");
			MTLog.Debug(TAG, "" + requestCode);
			MTLog.Debug(TAG, "" + resultCode);
			MTLog.Debug(TAG, "" + purchaseData);
			MTLog.Debug(TAG, "" + dataSignature);
			MTLog.Debug(TAG, "m_currentPurchasingProductId: " + m_currentPurchasingProductId);
			
			// no longer showing purchase activity
			MTLog.Debug(TAG, "SETTING m_isPurchaseActivityShowing to false");
			m_isPurchaseActivityShowing = false;
			
			// if the result was OK and we've got purchase data
			if(resultCode == Activity.RESULT_OK && purchaseData != null)
			{		
		    	JSONObject jo;
				try
				{
					jo = new JSONObject(purchaseData);
					
					String sku = jo.getString("productId");
					String orderId = jo.getString("orderId");
					
					String token = jo.getString("purchaseToken");
					
					MTLog.Debug(TAG, "Product id: " + sku + " with token:" + token);
					
					// Consumed before the listener is told, and the consume result is not checked,
					// so onPurchaseSuccess fires even if consuming fails.
					_consumeProductByToken(token);
					
					// The purchase JSON is Base64 encoded using the platform default charset.
					// Base64.DEFAULT breaks lines every 76 characters. The signature is passed as
					// received.
					m_paymentListener.onPurchaseSuccess(sku, Base64.encodeToString(purchaseData.getBytes(), Base64.DEFAULT), dataSignature);
				} 
				catch (JSONException e)
				{
					MTLog.Debug(TAG, "Failed to parse purchase data.");
					
					// inform the user that the purchase failed if there was a JSONException (this should never occur!)
					MTLog.Debug(TAG, "Purchase failed");
					e.printStackTrace();
					
					m_paymentListener.onPurchaseFailed();
				}
			}
			else
			{
				if(resultCode != Activity.RESULT_OK)
				{
					// inform the user that the purchase was cancelled if the resultCode is not RESULT_OK
					MTLog.Debug(TAG, "Purchase cancelled");
					m_paymentListener.onPurchaseCancelled();
				}
				else
				{
					// inform the user that the purchase failed if there was no purchase data (this should never occur...)
					MTLog.Debug(TAG, "Purchase failed");
					m_paymentListener.onPurchaseFailed();
				}
			}
			
			// Cleared for every result that reaches this branch.
			m_currentPurchasingProductId = "";
		}
	}
	
	// stops the android iap service and unbinds from it
	private void _stop()
	{
		MTLog.Debug(TAG, "_stop");
		instance.m_context.stopService(new Intent(m_context, PaymentService.class));
		instance.m_context.unbindService(instance);
	}
	
	/**
	 * Finds owned but unconsumed purchases, fetches their details and shows them in a dialog on
	 * the UI thread. Nothing is consumed until OK is tapped.
	 */
	private void _checkPendingPurchase()
	{
		MTLog.Debug(TAG, "_checkPendingPurchase");
			
		if (instance._hasInternetConnection()==false)
		{
			MTLog.Debug(TAG, "no internet connection");
		}
		else
		{
			try 
			{
				Bundle ownedItems = m_iapBillingService.getPurchases(k_API_VERSION, m_context.getPackageName(), k_IN_APP, null);
				
				int response = ownedItems.getInt("RESPONSE_CODE");
				
				if (response == 0)
				{
					if(ownedItems != null)
					{
						// all pending purchases reported here are shown to the user and then consumed
					   ArrayList<String> ownedSkus = ownedItems.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
					   
					   MTLog.Debug(TAG, "owned Skus: " + ownedSkus.toString());
					   MTLog.Debug(TAG, "INAPP_PURCHASE_DATA_LIST " +ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST").toString());
					   
					   ArrayList<String> skuList = new ArrayList<String> ();
					   for(String sku : ownedSkus)
					   {
						   MTLog.Debug(TAG, "Attempting to get product information for: " + sku);
						   MTLog.Debug(TAG, "Skip restore coin doubler");
						   skuList.add(sku);
					   }
					   
					   // need to put the sku list into a bundle so it can be passed to the getSKUdetails method
						if(skuList.size() > 0)
						{
							
					        Bundle querySkus = new Bundle();
							querySkus.putStringArrayList("ITEM_ID_LIST", skuList);
							// Declared final so the UI-thread Runnable below can read it.
							final Bundle skuBundle = m_iapBillingService.getSkuDetails(k_API_VERSION, m_context.getPackageName(), k_IN_APP, querySkus);
							final int resp_code = skuBundle.getInt("RESPONSE_CODE");
							MTLog.Debug(TAG, "response code IAB " + resp_code);
							MTLog.Debug(TAG, "" + skuBundle);
							MTLog.Debug(TAG, "" + skuBundle.getStringArrayList("DETAILS_LIST"));	
							
							if (resp_code == 0)
							{
								((Activity)m_context).runOnUiThread(new Runnable()
								{
									@Override
									public void run()
									{
										ArrayList<String> skuDetailsArray = skuBundle.getStringArrayList("DETAILS_LIST");
										_showPendingItemsToUser(skuDetailsArray);
									}
								});
							}
							else
							{
								MTLog.Error(TAG, "Problem retrieving product SKUs in _checkPendingPurchases");
							}
						}
					}
					else
					{
						MTLog.Debug(TAG, "no owned items");
					}
				}
					
			} catch (RemoteException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Titles that are empty, or come from JSON that fails to parse, are left out of the message.
	 * m_context must be an Activity to host the dialog.
	 */
	private void _showPendingItemsToUser(final ArrayList<String> skuDetailsArray)
	{
		MTLog.Debug(TAG, "_showPendingItemsToUser " + skuDetailsArray.toString());
		
		String message = "The following items will be credited to your account:";
		
		for(String skuDetail : skuDetailsArray)
		{
			JSONObject jsonSkuDetailResponse;
			try 
			{
				jsonSkuDetailResponse = new JSONObject(skuDetail);
				
				String title = jsonSkuDetailResponse.getString("title");
	  			
				if((title != null) && (title.length() > 0))
				{
					message += "\n" + title;
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		
		new AlertDialog.Builder(m_context).setTitle("You have pending transactions!").setMessage(message).setNeutralButton(
			"OK", new DialogInterface.OnClickListener()
			{
			  public void onClick(DialogInterface dialog, int which)
			  {
				  // products is sized to every detail entry, but entries with bad JSON or an empty
				  // productId are skipped. With 3 entries and one unparsable, products holds 2 ids
				  // and a null, and 3 is still passed, so the listener must allow null slots.
				  int productArraySize = skuDetailsArray.size();
				  String [] products = new String[productArraySize];
				  int productIndex = 0;
				  
				  for(String skuDetail : skuDetailsArray)
				  {
					  JSONObject jsonSkuDetailResponse;
					try 
					{
						jsonSkuDetailResponse = new JSONObject(skuDetail);
						
						String productId = jsonSkuDetailResponse.getString("productId");
					  	
						if((productId != null) && (productId.length() > 0))
						{
							products[productIndex++] = productId;
							// Each consume makes its own getPurchases call from inside the click
							// handler.
							_consumeProductByProductId(productId);
						}
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
				  
				m_paymentListener.onConsumedPendingProducts(products, productArraySize);
			  }
			}
		).show();
	}
	
	//-----------------------------------------------------------------------------------------------
	// Public methods 
	//-----------------------------------------------------------------------------------------------
	
	public static void Init(Context context, IPaymentListener listener)
	{
		// Checked only when assertions are enabled.
		assert instance == null;
		
		MTLog.Debug(TAG, "PaymentService.Init");
		instance = new PaymentService(context, listener);
	}
	
	/**
	 * Run once, after Init. instance is null afterwards, so any later static call except Init and
	 * IsVGPPurchase throws NullPointerException.
	 */
	public static void Destroy()
	{
		MTLog.Debug(TAG, "Destroy");
				
		// stop the iap service
		instance._stop();
		
		// null the context
		instance.m_context 	= null;
		
		// delete our instance
		instance = null;
	}
	
	public static boolean CanMakePayments()
	{
        // Billing support is queried only when the connectivity check, including its ping,
        // succeeds.
        return instance._hasInternetConnection() && instance._isBillingSupported();
	}
	
	public static String [] GetProductInfoArray(String [] itemcodeList)
	{
		MTLog.Debug(TAG, "GetProductInfoArray");
		
		assert instance == null;
		
		return instance._getProductInfoArray(itemcodeList);
	}
	
	public static void RestorePurchases()
	{
		instance._restorePurchases();
	}
	
	public static void PurchaseProduct(String product_id)
	{
		MTLog.Debug(TAG, "PurchaseProduct " + product_id);
		instance._purchaseProduct(product_id);
	}
	
	public static void OnActivityResult(int requestCode, int resultCode, Intent data)
	{
		MTLog.Debug(TAG, "OnActivityResult");
		instance._onActivityResult(requestCode, resultCode, data);
	}
	
	/**
	 * Case-insensitive substring test, so "Pack_VGP_1" gives true. A null purchaseId throws. Needs
	 * no Init.
	 */
	public static boolean IsVGPPurchase(String purchaseId)
	{
		MTLog.Debug (TAG, "IsVGPPurchase: " + purchaseId + " " + (purchaseId.toLowerCase().contains("vgp")));
		return purchaseId.toLowerCase().contains("vgp");
	}
	
	public static void CheckPendingPurchases()
	{
		instance._checkPendingPurchase();
	}
	
	public static boolean HasInternetConnection ()
	{
		return instance._hasInternetConnection();
	}
}
