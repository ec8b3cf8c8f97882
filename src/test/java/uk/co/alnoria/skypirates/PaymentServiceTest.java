/*
 * Robolectric tests of the payment flow against an in-process billing service registered for the
 * store's bind intent. setUp fills a two-product catalogue. Each test then launches MainActivity
 * so the service binds, drives PaymentService's static calls, and checks what the store still owns
 * and what reached the game and listener logs.
 */
package uk.co.alnoria.skypirates;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.util.Base64;

import com.android.vending.billing.InAppBillingService;

import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import uk.co.alnoria.mobiletech.PaymentService;

@RunWith(RobolectricTestRunner.class)
public class PaymentServiceTest {
	/**
	 * The exact intent the billing client is expected to bind with; only a match gets the test's
	 * service back.
	 */
	private static final Intent BIND = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
	private Application app;
	private InAppBillingService store;
	private MainActivity activity;

	@Before
	public void setUp() throws Exception {
		// The restore test expects success while ping.host is localhost and failure once it names
		// a host that cannot be reached.
		System.setProperty("ping.host", "localhost");
		app = RuntimeEnvironment.getApplication();
		store = new InAppBillingService(app);
		store.addProduct("gold_100", "100 Gold", "0.99");
		store.addProduct("treasure_map", "Treasure Map", "1.99");
	}

	private void launch(InAppBillingService service) {
		// Passing null registers no binder for the bind intent, as
		// purchaseFailsWithoutStoreService needs.
		shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(BIND, new ComponentName("com.android.vending", "InAppBillingService"), service);
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Idling lets the posted onServiceConnected run before the test calls PaymentService.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private List<String> owned() {
		return store.getPurchases(3, app.getPackageName(), "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	}

	private String lastGameCall() {
		List<String> log = MainActivityTest.log("game");
		return log.get(log.size() - 1);
	}

	@Test
	public void purchaseSucceedsIsCancelledOrIsAlreadyOwned() throws Exception {
		launch(store);
		PaymentService.PurchaseProduct("gold_100");
		// 4321 is the request code the buy screen must be started with, and its result is fed back
		// under the same code.
		assertEquals(4321, shadowOf(activity).getLastIntentSenderRequest().requestCode);
		Intent result = store.completePurchase("gold_100");
		shadowOf(activity).callOnActivityResult(4321, Activity.RESULT_OK, result);
		// A successful purchase is consumed at once, so nothing stays owned.
		assertTrue(owned().isEmpty());
		String data = result.getStringExtra("INAPP_PURCHASE_DATA");
		// The game gets the purchase data Base64-encoded with DEFAULT flags, which add line
		// breaks, while the signature passes through as the store encoded it.
		assertEquals("JNIPurchaseSuccess gold_100 " + Base64.encodeToString(data.getBytes(), Base64.DEFAULT)
			+ " " + result.getStringExtra("INAPP_DATA_SIGNATURE"), lastGameCall());

		PaymentService.PurchaseProduct("gold_100");
		shadowOf(activity).callOnActivityResult(4321, Activity.RESULT_CANCELED, new Intent().putExtra("RESPONSE_CODE", 1));
		assertEquals("JNIPurchaseCancelled", lastGameCall());

		// Owning treasure_map before buying makes getBuyIntent answer ITEM_ALREADY_OWNED; that
		// purchase is expected to be consumed and onPurchaseOwned logged.
		store.completePurchase("treasure_map");
		PaymentService.PurchaseProduct("treasure_map");
		assertTrue(owned().isEmpty());
		assertTrue(MainActivityTest.log("MT_PaymentListener").contains("onPurchaseOwned"));
	}

	@Test
	public void purchaseFailsWithoutStoreService() {
		launch(null);
		PaymentService.PurchaseProduct("gold_100");
		assertEquals("JNIPurchaseFailed", lastGameCall());
	}

	@Test
	public void storeInformation() throws Exception {
		launch(store);
		assertTrue(PaymentService.CanMakePayments());
		String[] info = PaymentService.GetProductInfoArray(new String[] {"gold_100", "treasure_map"});
		assertEquals("100 Gold", new JSONObject(info[0]).getString("title"));
		assertEquals("1.99", new JSONObject(info[1]).getString("price"));
		// An id in the uk.co.alnoria.VGP_ form is expected to count as VGP, a plain sku not.
		assertTrue(PaymentService.IsVGPPurchase("uk.co.alnoria.VGP_Gold"));
		assertFalse(PaymentService.IsVGPPurchase("gold_100"));
	}

	@Test
	public void restoreSucceedsOnlyWhenTheHostAnswers() throws Exception {
		launch(store);
		store.completePurchase("gold_100");
		store.completePurchase("treasure_map");
		PaymentService.RestorePurchases();
		assertTrue(MainActivityTest.log("MT_PaymentListener").contains("onRestoreSuccess"));

		// A host under .invalid never resolves, so the second restore is expected to fail.
		System.setProperty("ping.host", "unreachable.invalid");
		PaymentService.RestorePurchases();
		assertTrue(MainActivityTest.log("MT_PaymentListener").contains("onRestoreFailed"));
	}

	@Test
	public void pendingPurchasesAreShownAndConsumed() throws Exception {
		launch(store);
		store.completePurchase("gold_100");
		store.completePurchase("treasure_map");
		// Two items bought but not consumed make the check show a dialog listing their titles in
		// purchase order.
		PaymentService.CheckPendingPurchases();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("You have pending transactions!", shadowOf(dialog).getTitle());
		assertEquals("The following items will be credited to your account:\n100 Gold\nTreasure Map", shadowOf(dialog).getMessage());
		// Confirming consumes both and reports them to the game as a count followed by the ids.
		dialog.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(owned().isEmpty());
		assertEquals("JNIConsumedPendingProducts 2 gold_100 treasure_map", lastGameCall());
	}

	@Test
	public void destroyUnbindsTheStoreService() {
		launch(store);
		PaymentService.Destroy();
		assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
	}
}
