/*
 * Drives each store module through the Java.store* calls and checks, after each step, the callback
 * lines that frame() returns. The Google Play test fills the IabHelper stub's catalog and finishes
 * each purchase by answering the activity the stub starts: a cancelled result gives a failed
 * purchase, and an OK result whose data names the same SKU gives a successful one. The Amazon test
 * runs with the GooglePlay module removed from ModuleManager and the stub's paid flag switched on
 * between two purchases, and restores both in finally.
 */
package com.velbelia.modules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Price;
import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductType;
import com.android.vending.util.IabHelper;
import com.velbelia.application.Host;
import com.velbelia.application.Java;

import org.junit.Test;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Currency;
import java.util.HashSet;

/** The two stores, each from its Java.storeInitialize* through products, purchases and restore. */
public class StoreTest extends Host {

    @Test
    public void googlePlaySellsOnlyWhatThePurchaseScreenReportsPaid() throws Exception {
        install("com.android.vending");
        IabHelper.addToCatalog("noads", "inapp", "NoAds", "Removes-ads", "$1.99");
        IabHelper.addToCatalog("gems", "inapp", "Gems", "A-bag", "$0.99");

        Java.storeInitializeGooglePlay("publicKey");
        assertNotNull(ModuleManager.instance().find("GooglePlay"));
        assertEquals(lines("StoreOnInitialized GooglePlay true"), frame());

        Java.storeLoadProducts(new String[] { "noads", "gems" }, new boolean[] { false, true });
        // Compared as sets, so the order of the two product lines and the frame marker is not
        // checked.
        assertEquals(new HashSet<String>(Arrays.asList(
                "StoreOnProductLoaded GooglePlay true noads NoAds Removes-ads $1.99",
                "StoreOnProductLoaded GooglePlay true gems Gems A-bag $0.99",
                "OnDrawFrame")), new HashSet<String>(frame()));

        Java.storePurchaseProduct("noads", false);
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals("noads", screen.getStringExtra("ITEM_ID"));
        // A cancelled screen must give a failed purchase with null in place of the SKU.
        shadowOf(activity).receiveResult(screen, Activity.RESULT_CANCELED, null);
        assertEquals(lines("StoreOnProductPurchased GooglePlay false null"), frame());

        // Each purchase is answered before the next starts because the stub keeps only one pending
        // SKU and listener, and a second launch would overwrite the first.
        Java.storePurchaseProduct("noads", false);
        pay("noads");
        Java.storePurchaseProduct("gems", true);
        pay("gems");
        assertEquals(lines("StoreOnProductPurchased GooglePlay true noads",
                "StoreOnProductPurchased GooglePlay true gems"), frame());

        // The consumable was consumed at once; what is owned is restored.
        Java.storeRestorePurchases();
        assertEquals(lines("StoreOnPurchasesRestored GooglePlay true [noads]"), frame());
    }

    /** The purchase screen's answer when the user pays: only a test gives it. */
    private void pay(String sku) {
        Intent screen = shadowOf(activity).getNextStartedActivityForResult().intent;
        // The productId must equal the pending SKU, or the stub's boughtSku check turns even
        // RESULT_OK into a failed purchase.
        Intent data = new Intent().putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"" + sku + "\"}");
        shadowOf(activity).receiveResult(screen, Activity.RESULT_OK, data);
    }

    @Test
    public void amazonAppstoreServesWhenNoGooglePlayIsRegistered() throws Exception {
        install("com.amazon.venezia");
        PurchasingService.addToCatalog(new Product("sword", ProductType.ENTITLED, "Sword", "Sharp",
                new Price(new BigDecimal("1.99"), Currency.getInstance("USD"))));
        // Kept so that finally can re-register it; when find gives null, nothing is put back.
        Module googlePlay = ModuleManager.instance().find("GooglePlay");
        ModuleManager.instance().remove("GooglePlay");
        try {
            Java.storeInitializeAmazonAppstore();
            assertNotNull(ModuleManager.instance().find("AmazonAppstore"));
            assertEquals(lines("StoreOnInitialized AmazonAppstore true"), frame());

            Java.storeLoadProducts(new String[] { "sword" }, new boolean[] { false });
            // The stub gives value 1.99 with currency USD, and the expected line shows them as
            // 1.99$.
            assertEquals(lines("StoreOnProductLoaded AmazonAppstore true sword Sword Sharp 1.99$"), frame());

            // Still unpaid, so the stub answers FAILED, which gives the false null line; once
            // paid, the second purchase adds a receipt that the restore then reports.
            Java.storePurchaseProduct("sword", false);
            PurchasingService.setPaid(true);
            Java.storePurchaseProduct("sword", false);
            Java.storeRestorePurchases();
            assertEquals(lines("StoreOnProductPurchased AmazonAppstore false null",
                    "StoreOnProductPurchased AmazonAppstore true sword",
                    "StoreOnPurchasesRestored AmazonAppstore true [sword]"), frame());
        } finally {
            // Paid is static in the stub, so it is reset here and later purchases fail again by
            // default.
            PurchasingService.setPaid(false);
            if (googlePlay != null) {
                ModuleManager.instance().Add("GooglePlay", googlePlay);
            }
        }
    }
}
