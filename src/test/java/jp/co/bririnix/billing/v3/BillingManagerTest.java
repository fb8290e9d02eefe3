/*
 * Drives BillingManager end to end under Robolectric. Each test loads the payment page through
 * WebViewPlugin, answers the store screen as the store would, then checks the result dialog, the
 * close message that reaches Unity and the purchases left owned in IabHelper. setUp points
 * debug_domain at a freshly started GameServer, builds a new Game, empties the owned list and
 * initializes BillingManager and the plugin, so no test sees another test's purchases or flow.
 */
package jp.co.bririnix.billing.v3;

import static jp.co.bririnix.example.Game.unityMessages;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.Purchase;

import example.game.GameServer;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import jp.co.bririnix.example.Game;

import net.talveren.unitywebview.WebViewPlugin;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class BillingManagerTest {
	private static final String STONE = "jp.co.bririnix.sephi.stone120";
	private static final String CLOSE = "WebViewObject.CallFromPaymentClose";
	private GameServer server;
	private Game game;
	private WebViewPlugin plugin;

	@Before
	public void setUp() throws Exception {
		server = GameServer.start(0);
		Game.setDebugDomain(server.domain());
		game = new Game();
		owned().clear();
		BillingManager.GetInstance().initilalize("PUBLIC_KEY");
		plugin = new WebViewPlugin();
		plugin.Init("WebViewObject", 0);
		game.idle();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@SuppressWarnings("unchecked")
	private static List<Purchase> owned() throws Exception {
		// sOwned is private and static in IabHelper, so reflection is used to read and clear the
		// owned purchases.
		java.lang.reflect.Field f = IabHelper.class.getDeclaredField("sOwned");
		f.setAccessible(true);
		return (List<Purchase>) f.get(null);
	}

	private void open(String query, String sid) {
		plugin.LoadURL("view/connectpayment.html?" + query, "", sid, "1");
	}

	/** Waits for the store's purchase screen that the page opened. */
	private ShadowActivity.IntentForResult purchaseScreen(String query) throws Exception {
		open(query, "s1");
		ShadowActivity activity = shadowOf((Activity) game.activity);
		// Polls up to 200 times with 50 ms sleeps, about ten seconds, because the page reaches the
		// store screen through work on other threads.
		for (int i = 0; i < 200; i++) {
			game.idle();
			ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
			if (screen != null) return screen;
			Thread.sleep(50);
		}
		throw new AssertionError("no purchase screen");
	}

	private static String purchaseJson(String sku, String payload) {
		return "{\"orderId\":\"GPA.1\",\"productId\":\"" + sku + "\",\"developerPayload\":\"" + payload
				+ "\",\"purchaseToken\":\"token-" + payload + "\"}";
	}

	/** Answers the purchase screen as the store does after the user paid. */
	private void pay(ShadowActivity.IntentForResult screen, String payload) {
		Intent data = new Intent();
		// The purchase JSON echoes the sku the screen asked for and the given payload. Passing the
		// screen's own developerPayload imitates a valid purchase; any other payload gives a
		// mismatched one.
		data.putExtra("INAPP_PURCHASE_DATA", purchaseJson(screen.intent.getStringExtra("sku"), payload));
		data.putExtra("INAPP_DATA_SIGNATURE", "sig");
		shadowOf((Activity) game.activity).receiveResult(screen.intent, Activity.RESULT_OK, data);
	}

	/** Presses OK on the result dialog and gives its message and what Unity got. */
	private String ok() throws Exception {
		AlertDialog d = game.waitForDialog();
		assertNotNull("no dialog", d);
		String message = shadowOf(d).getMessage().toString();
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		game.idle();
		// Joins the dialog text and lastClose; e.g. a success dialog followed by
		// CallFromPaymentClose(1) gives "購入が成功しました -> (1)".
		return message + " -> " + lastClose();
	}

	private static String lastClose() {
		String close = null;
		// Keeps the latest matching message, so an earlier flow in the same test does not hide the
		// newest close; null when no close reached Unity.
		for (String m : unityMessages()) if (m.startsWith(CLOSE)) close = m.substring(CLOSE.length());
		return close;
	}

	private String nonce() throws Exception {
		// Asks the server for a payment id as the page would, so the restore test owns purchases
		// whose payload the server issued.
		HttpURLConnection c = (HttpURLConnection) new URL("http://" + server.domain() + "/api/payment/nonce_v3").openConnection();
		c.setDoOutput(true);
		OutputStream out = c.getOutputStream();
		out.write("session_id=s1&product_id=x".getBytes("UTF-8"));
		out.close();
		// The \A delimiter makes Scanner return the whole body as one token.
		return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("paymentId");
	}

	@Test
	public void paidPurchaseIsTakenByTheServerAndConsumed() throws Exception {
		ShadowActivity.IntentForResult screen = purchaseScreen("productid=" + STONE + "&producttypeid=2");
		pay(screen, screen.intent.getStringExtra("developerPayload"));
		assertEquals("購入が成功しました -> (1)", ok());
		assertTrue(unityMessages().contains("WebViewObject.CallFromPaymentFinishByStore(product=" + STONE + "&price=120)"));
		assertTrue(owned().isEmpty());
	}

	@Test
	public void restoreSendsEachOwnedPurchaseThenConsumesThemAll() throws Exception {
		IabHelper.addOwnedPurchase(new Purchase("inapp", purchaseJson(STONE, nonce()), "sig"));
		IabHelper.addOwnedPurchase(new Purchase("inapp", purchaseJson(STONE, nonce()), "sig"));
		open("productid=restore", "s1");
		assertEquals("未処理の決済を反映しました -> (1)", ok());
		int accepted = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("BillingManager")) {
			// Counts the BillingManager log lines for accepted transaction results; two owned
			// purchases must give two.
			if (item.msg.startsWith("TrasactionAPI Result [1]:{\"respondFlag\":\"1\"}")) accepted++;
		}
		assertEquals(2, accepted);
		assertTrue(owned().isEmpty());
	}

	@Test
	public void failuresEndInTheirDialogs() throws Exception {
		ShadowActivity.IntentForResult screen = purchaseScreen("productid=" + STONE + "&producttypeid=2");
		shadowOf((Activity) game.activity).receiveResult(screen.intent, Activity.RESULT_CANCELED, null);
		assertEquals("購入をキャンセルしました -> (2)", ok());

		// An empty session id is expected to end in the failure dialog with code 10.
		open("productid=" + STONE + "&producttypeid=2", "");
		assertEquals("通信に失敗しました(10) -> (0)", ok());

		// With no producttypeid and a payload the app never issued, the purchase is refused as
		// invalid and stays owned, so the list is cleared before the next step.
		screen = purchaseScreen("productid=" + STONE);
		pay(screen, "P999");
		assertEquals("アイテムが不正です -> (0)", ok());
		assertEquals(1, owned().size());
		owned().clear();

		open("productid=jp.co.bririnix.sephi.unknown&producttypeid=2", "s1");
		assertEquals("決済情報取得に失敗しました -> (0)", ok());

		open("productid=restore", "s1");
		// A restore with nothing owned still closes, with empty parentheses.
		assertEquals("未処理の決済はありませんでした -> ()", ok());
	}

	@Test
	public void serverRefusalOfTheTransaction() throws Exception {
		// The test product skips the payload check, so the server sees a payload it never issued.
		ShadowActivity.IntentForResult screen = purchaseScreen("productid=android.test.purchased");
		pay(screen, "P999");
		// The refusal opens its own dialog, and the plain failure dialog over it.
		assertEquals("通信に失敗しました -> (0)", ok());
		assertEquals("通信に失敗しました(20) -> (0)", ok());
		assertTrue(unityMessages().contains("WebViewObject.CallFromPaymentFinishByStore(product=android.test.purchased&price=10)"));
	}

	@Test
	public void testProductIsConsumedWithoutADialog() throws Exception {
		ShadowActivity.IntentForResult screen = purchaseScreen("productid=android.test.purchased&producttypeid=2");
		pay(screen, screen.intent.getStringExtra("developerPayload"));
		// No dialog comes to wait for, so this polls up to 100 times, about five seconds, until
		// the purchase is consumed.
		for (int i = 0; i < 100 && !owned().isEmpty(); i++) {
			game.idle();
			Thread.sleep(50);
		}
		assertTrue(owned().isEmpty());
		assertNull(lastClose());
	}

	@Test
	public void subscriptionIsLeftUnconsumed() throws Exception {
		ShadowActivity.IntentForResult screen = purchaseScreen("productid=jp.co.bririnix.sephi.monthly&producttypeid=1");
		// producttypeid 1 is expected to open the store screen as a subscription.
		assertEquals("subs", screen.intent.getStringExtra("itemType"));
		pay(screen, screen.intent.getStringExtra("developerPayload"));
		assertEquals("購入が成功しました -> (1)", ok());
		assertTrue(unityMessages().contains("WebViewObject.CallFromPaymentFinishByStore(product=jp.co.bririnix.sephi.monthly&price=480)"));
		assertEquals(1, owned().size());
	}

	@Test
	public void oneFlowAtATime() throws Exception {
		BillingManager manager = BillingManager.GetInstance();
		assertTrue(manager.startBilling(STONE, "s1", 2, "2"));
		// While the first flow is still open, a second purchase and a restore are both refused.
		assertFalse(manager.startBilling(STONE, "s1", 2, "2"));
		assertFalse(manager.restore("s1", 2));

		// With the instance reset no flow is open, so a result for request code 10001 is not
		// claimed and would fall to the activity's default handling.
		Game.setStatic(BillingManager.class, "instance", null);
		assertFalse(BillingManager.GetInstance().handleActivityResult(10001, Activity.RESULT_OK, new Intent()));
	}
}
