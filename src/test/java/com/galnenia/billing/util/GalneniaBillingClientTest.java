/*
 * Runs the billing wrapper against a BillingClient whose static setBuyerPays switch decides
 * whether a purchase gets paid. Results are read from the messages the wrapper sends to the game
 * object named Shop. Each test initializes a client with one in-app product and one subscription,
 * runs the looper, then waits for the message of each step: init, purchase, consume or
 * acknowledge. The last test passes no object name and instead reads the log that native callbacks
 * write.
 */
package com.galnenia.billing.util;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.galnenia.GameHost;

import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class GalneniaBillingClientTest extends GameHost {
    /**
     * JUnit builds a new instance for each test and the counter is static, so tests use gem1/vip1,
     * gem2/vip2 and so on. Purchases still owned from an earlier test are sent again on init (see
     * below), so shared ids would mix tests.
     */
    private static int products = 0;
    private final String gem = "gem" + (++products);
    /**
     * vip reads the counter after gem has bumped it, so both share one number.
     */
    private final String vip = "vip" + products;
    private final GalneniaBillingClient client = new GalneniaBillingClient("Shop");

    private void init(GalneniaBillingClient billing) throws InterruptedException {
        // The first array lists in-app products and the second subscriptions, matching the INAPP
        // and SUBS types used for purchases.
        billing.init(new String[] {gem}, new String[] {vip});
        idle();
    }

    @Test
    public void initLoadsEachProduct() throws Exception {
        init(client);
        assertEquals("", waitFor("onInit"));
        assertEquals(gem, client.getSkuDetails(gem).getProductId());
        // Subscription details carry an offer token, while an unknown id has no details.
        assertNotNull(client.getSkuDetails(vip).getSubscriptionOfferDetails().get(0).getOfferToken());
        assertNull(client.getSkuDetails("unknown"));
    }

    @Test
    public void anUnpaidPurchaseFails() throws Exception {
        init(client);
        // purchase returns true once the flow starts. An unpaid purchase then sends
        // onPurchaseFailure with code 1 and leaves nothing stored.
        assertTrue(client.purchase(gem, BillingClient.ProductType.INAPP, "player"));
        assertEquals("1", waitFor("onPurchaseFailure"));
        assertNull(client.getPurchase(gem));
        // A product without loaded details is refused at once with false.
        assertFalse(client.purchase("unknown", BillingClient.ProductType.INAPP, "player"));
    }

    @Test
    public void paidPurchasesAreConsumedAcknowledgedAndQueriedAgain() throws Exception {
        // The switch is static, so it is reset in finally for the other tests.
        BillingClient.setBuyerPays(true);
        try {
            init(client);
            assertTrue(client.purchase(gem, BillingClient.ProductType.INAPP, "player"));
            assertEquals(gem, waitFor("onPurchase"));
            Purchase gemPurchase = client.getPurchase(gem);
            assertNotNull(gemPurchase.getOrderId());
            client.consume(gemPurchase);
            assertEquals(gemPurchase.getPurchaseToken(), waitFor("onConsume"));

            assertTrue(client.purchase(vip, BillingClient.ProductType.SUBS, "player"));
            assertEquals(vip, waitFor("onPurchase"));
            client.acknowledgePurchase(client.getPurchase(vip));
            // The acknowledge result comes back through onConsume, with the callback name as its
            // data.
            assertEquals("onAcknowledgePurchaseResponse", waitFor("onConsume"));
            assertTrue(client.getPurchase(vip).isAcknowledged());

            // A consumed purchase is gone; an owned one is sent again on the next init.
            client.consume(gemPurchase);
            // Consuming the same purchase twice fails, and the failure message carries its token.
            assertEquals(gemPurchase.getPurchaseToken(), waitFor("onConsumeFailure"));
            GalneniaBillingClient later = new GalneniaBillingClient("Shop");
            init(later);
            // A new client's init sends the owned subscription again but not the consumed gem.
            assertEquals(vip, waitFor("onPurchase"));
            assertNull(later.getPurchase(gem));
        } finally {
            BillingClient.setBuyerPays(false);
        }
    }

    @Test
    public void disposeEndsTheConnection() throws Exception {
        init(client);
        waitFor("onInit");
        client.dispose();
        // After dispose, both lookups return null.
        assertNull(client.getSkuDetails(gem));
        assertNull(client.getPurchase(gem));
        assertTrue(ShadowLog.getLogsForTag("BillingClient").stream().anyMatch(item -> item.msg.equals("connection ended")));
    }

    @Test
    public void withoutAUnityObjectMessagesGoToTheNativeEngine() throws Exception {
        // The engine loads its own library, which registers the native callbacks.
        System.load(System.getProperty("native.lib"));
        // Without an object name, messages go to the native engine, which logs "nativeonInit "
        // with the empty init data after the space.
        init(new GalneniaBillingClient(null));
        await(() -> ShadowLog.getLogsForTag("BillingNative").stream().anyMatch(item -> item.msg.equals("nativeonInit ")));
    }
}
