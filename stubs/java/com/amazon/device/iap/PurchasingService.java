// Stand-in for the Amazon in-app purchasing service. Requests are answered at once through the
// registered listener; purchases fail (unpaid) unless a test has set the service paid.
package com.amazon.device.iap;

import android.content.Context;

import com.amazon.device.iap.model.Product;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class PurchasingService {

    private static final Map<String, Product> catalog = new HashMap<String, Product>();
    private static final List<Receipt> receipts = new ArrayList<Receipt>();
    private static boolean paid = false;
    private static PurchasingListener listener;

    private PurchasingService() {
    }

    // Puts a product on sale.
    public static void addToCatalog(Product product) {
        catalog.put(product.getSku(), product);
    }

    // Whether purchases are paid for; until set, every purchase of a catalog product fails.
    public static void setPaid(boolean isPaid) {
        paid = isPaid;
    }

    public static void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
    }

    /**
     * Answers at once on the caller's thread and returns nothing, whereas the Amazon SDK returns a
     * RequestId and answers later.
     */
    public static void getUserData() {
        if (listener != null) {
            listener.onUserDataResponse(
                    new UserDataResponse(UserDataResponse.RequestStatus.SUCCESSFUL));
        }
    }

    /**
     * Ignores reset and always sends every receipt with hasMore false, whereas Amazon sends only
     * changes since the last call unless reset is true.
     */
    public static void getPurchaseUpdates(boolean reset) {
        if (listener != null) {
            listener.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(
                    PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL,
                    new ArrayList<Receipt>(receipts), false));
        }
    }

    public static void getProductData(Set<String> skus) {
        Map<String, Product> products = new HashMap<String, Product>();
        for (String sku : skus) {
            if (catalog.containsKey(sku)) {
                products.put(sku, catalog.get(sku));
            }
        }
        if (listener != null) {
            listener.onProductDataResponse(
                    new ProductDataResponse(ProductDataResponse.RequestStatus.SUCCESSFUL, products));
        }
    }

    public static void purchase(String sku) {
        PurchaseResponse response;
        Product product = catalog.get(sku);
        if (product == null) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.INVALID_SKU, null);
        } else if (!paid) {
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.FAILED, null);
        } else {
            Receipt receipt = new Receipt(sku, product.getProductType());
            receipts.add(receipt);
            response = new PurchaseResponse(PurchaseResponse.RequestStatus.SUCCESSFUL, receipt);
        }
        if (listener != null) {
            listener.onPurchaseResponse(response);
        }
    }
}
