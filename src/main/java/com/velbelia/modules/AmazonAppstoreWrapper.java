/*
 * Bridges an in-app purchase library to native code: a lazily created singleton forwards
 * initialize, product loading, purchase and restore requests to the library. Its listener turns
 * connection, purchase and product-info callbacks into Native.store* calls tagged with NAME. A set
 * of SKUs still awaiting product data is shared: loadProducts adds to it and requests data, and
 * the listener removes each SKU once it loads and asks again for the rest after a successful
 * connection. Activity lifecycle calls are passed straight through to the library.
 */
package com.velbelia.modules;

import android.app.Activity;
import android.os.Bundle;

import com.velbelia.application.Log;
import com.velbelia.application.Native;
import com.yl.devkit.android.thirdparty.AmazonAppstore;
import com.yl.devkit.android.thirdparty.AmazonAppstoreListener;
import com.yl.devkit.android.thirdparty.AmazonAppstoreProduct;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import junit.framework.Assert;

public class AmazonAppstoreWrapper extends Module implements StoreInterface
{
	/**
	 * Created on the first getInstance call and reused after that.
	 */
	private static AmazonAppstoreWrapper mInstance = null;

	public static AmazonAppstoreWrapper getInstance()
	{
		if (mInstance == null)
		{
			mInstance = new AmazonAppstoreWrapper();
		}

		return mInstance;
	}

	public static final String NAME = "AmazonAppstore";

	private static final String TAG = "AmazonAppstoreWrapper";

	private AmazonAppstore mAmazonAppstore;
	/**
	 * SKUs requested but not yet reported loaded. The set persists across loadProducts calls, so a
	 * later call asks again for earlier SKUs that never loaded.
	 */
	private HashSet<String> mProductsToLoad;

	private AmazonAppstoreWrapper()
	{
		mAmazonAppstore = AmazonAppstore.getInstance();

		mAmazonAppstore.setListener(new AmazonAppstoreListener()
		{
			public void onConnected(boolean succeed)
			{
				if (succeed)
				{
					// Asks again for requests made before the connection came up. This is skipped
					// once every requested SKU has loaded.
					if (!mProductsToLoad.isEmpty())
					{
						mAmazonAppstore.getProductData(mProductsToLoad);
					}

					Log.d(TAG, "Connection complete.");
				}
				else
				{
					Log.e(TAG, "Connection failure.");
				}
			}

			public void onProductBuyed(boolean succeed, AmazonAppstoreProduct product)
			{
				if (succeed)
				{
					String sku = product.getSku();

					Log.d(TAG, "Product purchased:"
						+ "\n  sku: " + sku);

					Native.storeOnProductPurchased(AmazonAppstoreWrapper.NAME, true, sku);
				}
				else
				{
					Log.e(TAG, "Product not purchased.");

					// A failed purchase carries no product, so native code gets null instead of a
					// SKU.
					Native.storeOnProductPurchased(AmazonAppstoreWrapper.NAME, false, null);
				}
			}

			public void onProductInfoLoaded(boolean succeed, AmazonAppstoreProduct product)
			{
				if (succeed)
				{
					String sku = product.getSku();
					String title = product.getTitle();
					String description = product.getDescription();
					String price = product.getPrice();

					// Only successful loads shrink the pending set; a failed load leaves its SKU
					// to be requested again.
					mProductsToLoad.remove(sku);

					Log.d(TAG, "Product loaded:"
						+ "\n  sku: " + sku
						+ "\n  title: " + title
						+ "\n  description: " + description
						+ "\n  price: " + price);

					Native.storeOnProductLoaded(AmazonAppstoreWrapper.NAME, true, sku, title, description, price);
				}
				else
				{
					Log.e(TAG, "Product not loaded.");

					Native.storeOnProductLoaded(AmazonAppstoreWrapper.NAME, false, null, null, null, null);
				}
			}
		});

		mProductsToLoad = new HashSet<String>();
	}

	public boolean initialize(Activity activity)
	{
		Assert.assertNotNull(activity);

		Log.i(TAG, "initialize()");

		boolean result = true;

		if (!mAmazonAppstore.initialize(activity))
		{
			result = false;

			Log.e(TAG, "Initialization error.");
		}
		else
		{
			// Native code is told only on success. A failed initialization is reported solely
			// through the return value and the log.
			Native.storeOnInitialized(NAME, true);

			Log.d(TAG, "Initialized.");
		}

		return result;
	}

	@Override
	public void loadProducts(String[] productIds, boolean[] productConsumable)
	{
		Assert.assertNotNull(productIds);
		Assert.assertNotSame(productIds.length, 0);

		Assert.assertNotNull(productConsumable);
		Assert.assertNotSame(productConsumable.length, 0);

		// The consumable flags are checked only for matching length here; they are not passed on
		// to the library.
		Assert.assertEquals(productIds.length, productConsumable.length);

		{
			String buffer = "loadProducts()";

			for (String element : productIds)
			{
				buffer += "\n  " + element;
			}

			Log.i(TAG, buffer);
		}

		List<String> productsToRequest = Arrays.asList(productIds);
		// Adding to a set drops duplicates. For example, loading {a, b} and then {b, c} with
		// nothing loaded yet leaves {a, b, c} pending, and all three are requested.
		mProductsToLoad.addAll(productsToRequest);

		mAmazonAppstore.getProductData(mProductsToLoad);
	}

	public void onCreate(Activity activity, Bundle savedInstanceState)
	{
		Assert.assertNotNull(activity);

		mAmazonAppstore.onCreate(activity, savedInstanceState);
	}

	public void onDestroy()
	{
		mAmazonAppstore.onDestroy();
	}

	public void onResume()
	{
		mAmazonAppstore.onResume();
	}

	@Override
	public void purchaseProduct(String productId, boolean productConsumable)
	{
		Assert.assertNotNull(productId);
		Assert.assertFalse(productId.isEmpty());

		Log.i(TAG, "purchaseProduct()"
			+ "\n  id: " + productId);

		// A false return is reported as a failure at once. Otherwise the outcome arrives later
		// through onProductBuyed.
		if (!mAmazonAppstore.purchase(productId))
		{
			Native.storeOnProductPurchased(NAME, false, null);

			Log.e(TAG, "Purchase error.");
		}
	}

	@Override
	public void restorePurchases()
	{
		Log.i(TAG, "restorePurchases()");

		ArrayList<String> restoredProducts = new ArrayList<String>();

		// Restoration scans the products the library returns and keeps only those marked as
		// bought.
		for(AmazonAppstoreProduct p : mAmazonAppstore.getProducts())
		{
			if (p.isBuyed())
			{
				String sku = p.getSku();
				restoredProducts.add(sku);

				Log.d(TAG, "Purchase restored:"
					+ "\n  sku: " + sku);
			}
		}

		// Finding no bought products is reported as success=false with a null array.
		if (restoredProducts.isEmpty())
		{
			Native.storeOnPurchasesRestored(NAME, false, null);

			Log.d(TAG, "Any purchases not found.");
		}
		else
		{
			Native.storeOnPurchasesRestored(NAME, true, restoredProducts.toArray(new String[restoredProducts.size()]));

			Log.d(TAG, "All purchases are restored.");
		}
	}
}
