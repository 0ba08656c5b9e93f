/*
 * Bridges the Play Billing Library to a game. init connects a BillingClient, and refresh then
 * loads product details for the given in-app and subscription ids into m_ProductMap. After that it
 * reports onInit and calls queryPurchases, which fills m_PurchaseMap with owned purchases.
 * purchase launches the billing flow for a product already in m_ProductMap, and the result comes
 * back through onPurchasesUpdated, which records and reports each purchased product. Asynchronous
 * results leave through sendMessage, either to a named Unity object or to the native callbacks.
 * init must run before refresh, purchase, queryPurchases, consume, acknowledgePurchase or dispose,
 * since it creates the client and both maps.
 */
package com.galnenia.billing.util;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.unity3d.player.UnityPlayer;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Registered as the purchases-updated listener when init builds the client, and passed as the
 * acknowledge listener in acknowledgePurchase, so both library callbacks arrive on this object.
 */
public class GalneniaBillingClient implements PurchasesUpdatedListener, AcknowledgePurchaseResponseListener {
	/**
	 * Logged on every init call, whatever enableDebugLog holds.
	 */
	private static final String  VERSION = "5.1.1";
	private static final String  TAG = "GalneniaBillingClient";
	/**
	 * Gates only debugLog; the version line in init goes straight to Log.d and is not affected.
	 */
	private boolean enableDebugLog = true;

	/**
	 * Each name is both the method name passed to UnitySendMessage and a switch key in
	 * sendMessage, so it must match a receiver method on the Unity side and a case there.
	 */
	private static final String METHOD_INIT = "onInit";
	private static final String METHOD_INIT_FAILURE = "onInitFailure";
	private static final String METHOD_REQUEST_FAILURE = "onRequestFailure";
	private static final String METHOD_REFRESH_FAILURE = "onRefreshFailure";
	private static final String METHOD_PURCHASE = "onPurchase";
	private static final String METHOD_PURCHASE_FAILURE = "onPurchaseFailure";
	private static final String METHOD_CONSUME = "onConsume";
	private static final String METHOD_CONSUME_FAILURE = "onConsumeFailure";

	/**
	 * Null or empty selects the native callback route in sendMessage; dispose sets it back to
	 * null.
	 */
	private String unityObjectName = null;
	private BillingClient m_billingClient;
	/**
	 * Optional context from init. When null, UnityPlayer.currentActivity is used both to build the
	 * client and to launch the billing flow. When set, purchase casts it to Activity, so it must
	 * be one.
	 */
	Context m_UEmainActivity;
	/**
	 * One map holds both in-app and subscription details keyed by product id, so a later put with
	 * the same id replaces the earlier entry.
	 */
	HashMap<String,ProductDetails>	m_ProductMap;
	/**
	 * Keyed by product id, each value being the Purchase that contains it. A purchase covering
	 * several products appears under each of its ids, and a later purchase of the same id replaces
	 * the entry.
	 */
	HashMap<String,Purchase>	m_PurchaseMap;

	/**
	 * Drops the message when either argument is null, so callers with no payload pass an empty
	 * string, as refresh does for onInit.
	 */
	private void sendMessage(final String methodName, final String message) {
		if(null == methodName || null == message){
			return;
		}

		// Without a Unity receiver, forward to the native callbacks instead
		if(null == unityObjectName || unityObjectName.isEmpty()){
			// A method name without a case here is ignored on the native route.
			switch(methodName) {
				case METHOD_INIT: {
					nativeonInit(message);
					break;
				}
				case METHOD_INIT_FAILURE: {
					nativeonInitFailure(message);
					break;
				}
				case METHOD_REQUEST_FAILURE: {
					nativeonRequestFailure(message);
					break;
				}
				case METHOD_REFRESH_FAILURE: {
					nativeonRefreshFailure(message);
					break;
				}
				case METHOD_PURCHASE: {
					nativeonPurchase(message);
					break;
				}
				case METHOD_PURCHASE_FAILURE: {
					nativeonPurchaseFailure(message);
					break;
				}
				case METHOD_CONSUME: {
					nativeonConsume(message);
					break;
				}
				case METHOD_CONSUME_FAILURE: {
					nativeonConsumeFailure(message);
					break;
				}
			}
			return;
		}

		// Delivers message as the single string argument of methodName on the GameObject named
		// unityObjectName.
		UnityPlayer.UnitySendMessage(unityObjectName, methodName, message);
	}

    private void debugLog(String str){
        if (enableDebugLog){
            Log.d(TAG, str);
        }
    }

	/**
	 * Implemented in native code; sendMessage reaches these only when no Unity object name is set.
	 */
	public native void nativeonInit(String message);
	public native void nativeonInitFailure(String message);
	public native void nativeonRequestFailure(String message);
	public native void nativeonRefreshFailure(String message);
	public native void nativeonPurchase(String message);
	public native void nativeonPurchaseFailure(String message);
	public native void nativeonConsume(String message);
	public native void nativeonConsumeFailure(String message);

	/**
	 * Only stores the receiver name; no client or maps exist until init. Pass null or an empty
	 * name to use the native callbacks.
	 */
	public GalneniaBillingClient(String objectName) {
		unityObjectName = objectName;
	}

	
	/**
	 * Ends the connection and drops both caches. Clearing the maps requires init to have run,
	 * since init creates them. Afterwards the getters return null, and any later message goes to
	 * the native route because unityObjectName is null.
	 */
	public void dispose() {
		if(m_billingClient != null) {
			m_billingClient.endConnection();
			m_billingClient = null;
		}

		m_ProductMap.clear();
		m_ProductMap = null;

		m_PurchaseMap.clear();
		m_PurchaseMap = null;

		unityObjectName = null;
	}

    public void setDebugLoggingFlag(boolean enableFlag){
        enableDebugLog = enableFlag;
    }

	
	/**
	 * Leaves the context null, so the three-argument init falls back to
	 * UnityPlayer.currentActivity.
	 */
	public void init(final String[] inapp_items, final String[] subscribe_items) {
		init(inapp_items,subscribe_items,null);
	}

	/**
	 * Recreates both maps, then builds a client with pending purchases enabled and this object as
	 * its listener, and connects. Nothing is reported until the connection callback runs.
	 */
	public void init(final String[] inapp_items, final String[] subscribe_items,Context mainActivity) {
		Log.d(TAG, "init GalneniaBilling version: " + VERSION);

		m_ProductMap = new HashMap<String,ProductDetails>();
		m_PurchaseMap = new HashMap<String,Purchase>();

		m_UEmainActivity = mainActivity;

		if(m_UEmainActivity == null) {
			m_billingClient = BillingClient.newBuilder(UnityPlayer.currentActivity)
									.enablePendingPurchases()
									.setListener(this)          //PurchasesUpdatedListener
									.build();
		}else{
			m_billingClient = BillingClient.newBuilder(m_UEmainActivity)
									.enablePendingPurchases()
									.setListener(this)          //PurchasesUpdatedListener
									.build();
		}

		// On a successful setup the same id arrays flow into refresh, whose completion sends
		// onInit. A failed setup sends onInitFailure with the code as text, e.g. "3" for
		// BillingResponseCode.BILLING_UNAVAILABLE.
		m_billingClient.startConnection(new BillingClientStateListener() {
			@Override
			public void onBillingSetupFinished(BillingResult billingResult) {
				debugLog("onBillingSetupFinished ResponseCode = " + billingResult.getResponseCode());
				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					refresh(inapp_items, subscribe_items);
				} else {
					sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
				}
			}
			@Override
			public void onBillingServiceDisconnected() {
				// A disconnect is reported as an init failure carrying the text
				// onBillingServiceDisconnected instead of a numeric code.
				debugLog("onBillingServiceDisconnected");
				sendMessage(METHOD_INIT_FAILURE, "onBillingServiceDisconnected");
			}
		});
	}

	
	/**
	 * Chains up to two product-detail queries. The subscription query starts only from the in-app
	 * query's OK callback, so onInit is sent once, after both succeed, and is followed by
	 * queryPurchases. The three branches cover in-app items present, only subscriptions, and
	 * neither. With neither, onInit and queryPurchases happen at once. A non-OK response sends
	 * onInitFailure with the code and stops the chain, leaving any in-app details that already
	 * arrived in m_ProductMap.
	 */
	public void refresh(final String[] inapp_items, final String[] subscribe_items) {
		debugLog("refresh");

		// Clearing first drops products that left the lists; purchases are re-read at the end.
		// Until the queries finish, purchase and the getters see empty maps.
		m_ProductMap.clear();
		m_PurchaseMap.clear();

		if(inapp_items != null && inapp_items.length > 0) {
			debugLog("refresh querySkuDetails inapp item");

			List<QueryProductDetailsParams.Product> list = new ArrayList<>(inapp_items.length);

			for (String item : inapp_items) {
				debugLog("refresh add inapp item = " + item);

				list.add(
						QueryProductDetailsParams.Product.newBuilder()
								.setProductId(item)
								.setProductType(BillingClient.ProductType.INAPP)
								.build());
			}

			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
					.setProductList(list)
					.build();

			m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
				@Override
				public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
					debugLog("refresh onSkuDetailsResponse inapp item ResponseCode = " + billingResult.getResponseCode());
					if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

						if (skuDetailsList != null ) {
							for(ProductDetails skuDetails : skuDetailsList) {
								debugLog("refresh onSkuDetailsResponse inapp item m_SkuMap put " + skuDetails.getProductId());
								m_ProductMap.put(skuDetails.getProductId(),skuDetails);
							}
						}

						// Nested inside the in-app callback so the two queries run in sequence and
						// one onInit covers both.
						if(subscribe_items != null && subscribe_items.length > 0) {
							debugLog("refresh querySkuDetails subs item");

							List<QueryProductDetailsParams.Product> list = new ArrayList<>(subscribe_items.length);

							for (String item : subscribe_items) {
								debugLog("refresh add subs item = " + item);

								list.add(
										QueryProductDetailsParams.Product.newBuilder()
												.setProductId(item)
												.setProductType(BillingClient.ProductType.SUBS)
												.build());
							}

							QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
									.setProductList(list)
									.build();

							m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
								@Override
								public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
									debugLog("refresh onSkuDetailsResponse subs item ResponseCode = " + billingResult.getResponseCode());
									if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

										if (skuDetailsList != null ) {
											for(ProductDetails skuDetails : skuDetailsList) {
												debugLog("refresh onSkuDetailsResponse subs item m_SkuMap put " + skuDetails.getProductId());
												m_ProductMap.put(skuDetails.getProductId(),skuDetails);
											}

											}
										// Sent whether or not any details came back; an id with no
										// returned details simply has no map entry, and
										// getSkuDetails returns null for it.
										sendMessage(METHOD_INIT,"");

										// Because this follows onInit, onPurchase messages for
										// already-owned items reach the receiver after onInit.
										queryPurchases();
									}else {
										sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
									}
								}
							});
						}else {
							sendMessage(METHOD_INIT,"");

							queryPurchases();
						}
					}else {
						sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
					}
					}
			});
		}else if(subscribe_items != null && subscribe_items.length > 0) {
			debugLog("refresh querySkuDetails subs item");

			List<QueryProductDetailsParams.Product> list = new ArrayList<>(subscribe_items.length);

			for (String item : subscribe_items) {
				debugLog("refresh add subs item = " + item);

				list.add(
						QueryProductDetailsParams.Product.newBuilder()
								.setProductId(item)
								.setProductType(BillingClient.ProductType.SUBS)
								.build());
			}

			QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder()
					.setProductList(list)
					.build();

			m_billingClient.queryProductDetailsAsync(params, new ProductDetailsResponseListener() {
						@Override
						public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> skuDetailsList) {
							debugLog("refresh onSkuDetailsResponse subs item ResponseCode = " + billingResult.getResponseCode());
							if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

								if (skuDetailsList != null) {
									for(ProductDetails skuDetails : skuDetailsList) {
										debugLog("refresh onSkuDetailsResponse subs item m_SkuMap put " + skuDetails.getProductId());
										m_ProductMap.put(skuDetails.getProductId(),skuDetails);
									}
								}
								sendMessage(METHOD_INIT,"");

								queryPurchases();
							}else {
								sendMessage(METHOD_INIT_FAILURE, String.valueOf(billingResult.getResponseCode()));
							}
						}
					});
				}else {
			// With both lists null or empty, no details are loaded, but owned purchases are still
			// queried.
			sendMessage(METHOD_INIT,"");

			queryPurchases();
				}
			}
	
	/**
	 * Returns true only when the launch itself succeeded; the purchase outcome arrives later in
	 * onPurchasesUpdated. Returns false with no message when init has not run, the sku has no
	 * details from refresh, or the launch result is not OK.
	 */
	public boolean purchase(final String sku,final String type, String accountID) {
		debugLog("purchase sku = " + sku);

		if(m_ProductMap != null) {
			ProductDetails skuDetails = m_ProductMap.get(sku);
			if(skuDetails != null) {
				debugLog("purchase get skuDetails = " + skuDetails.getProductId());

				List<BillingFlowParams.ProductDetailsParams> list = new ArrayList<>();

				// Any type other than BillingClient.ProductType.INAPP, whose value is "inapp", is
				// treated as a subscription.
				if(type.equals(BillingClient.ProductType.INAPP)){
					list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(skuDetails)
							.build());
				}else{
					// Takes the first subscription offer in the order the library returns them, so
					// that offer is the one bought.
					String offerToken = skuDetails.getSubscriptionOfferDetails().get(0).getOfferToken();
					debugLog("purchase offerToken = " + offerToken);

					list.add(BillingFlowParams.ProductDetailsParams.newBuilder()
							.setProductDetails(skuDetails)
							.setOfferToken(offerToken)	// set this method for subs only
							.build());
				}

				// accountID is passed as both the account and the profile identifier.
				BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
						.setProductDetailsParamsList(list)
						.setObfuscatedAccountId(accountID)
						.setObfuscatedProfileId(accountID)
						.build();

				BillingResult billingResult;

				// Same context choice as init: the Unity activity unless one was supplied.
				if(m_UEmainActivity == null) {
					billingResult = m_billingClient.launchBillingFlow(UnityPlayer.currentActivity, billingFlowParams);
				} else {
					billingResult = m_billingClient.launchBillingFlow((Activity)m_UEmainActivity, billingFlowParams);
				}

				debugLog("purchase ResponseCode = " + billingResult.getResponseCode());

				if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
					return true;
				}

			}
		}
		
		return false;
	}

	/**
	 * Library callback after a billing flow or other purchase change. Only PURCHASED purchases are
	 * recorded and reported, once per product id: a purchase of products "a" and "b" sends
	 * onPurchase "a", then onPurchase "b". Pending purchases are skipped without any message. A
	 * non-OK code, e.g. "1" for USER_CANCELED, or an OK result with a null list sends
	 * onPurchaseFailure with the code as text.
	 */
	@Override
	public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
		debugLog("onPurchasesUpdated ResponseCode = " + billingResult.getResponseCode());

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
			for (Purchase purchase : purchases) {
				debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());

				if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
					for (int i = 0; i < purchase.getProducts().size(); i++) {
						debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
						debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
						debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));

						m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
						sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
					}
				}
			}

		}else{
			sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
		}
	}
	
	/**
	 * Issues the in-app and subscription queries together without waiting, so their callbacks may
	 * run in either order, and each adds to m_PurchaseMap without clearing it. Each owned
	 * PURCHASED product sends onPurchase exactly as a new purchase does, so the message alone does
	 * not tell a restore from a fresh buy.
	 */
	public void queryPurchases() {
		debugLog("queryPurchases");


		//inapp purchase
		m_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.INAPP)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						debugLog("queryPurchases ResponseCode = " + billingResult.getResponseCode());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

							if (purchases != null) {
								debugLog("queryPurchases purchases = " + purchases.size());

								for (Purchase purchase : purchases) {
									debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());

									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										for (int i = 0; i < purchase.getProducts().size(); i++) {
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
											debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));

											m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
											sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
										}
									}
								}
							}
						}else{
							// A query failure uses onPurchaseFailure, the same name a failed
							// billing flow uses.
							sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
						}
					}
				}
		);

		//subscription purchase
		m_billingClient.queryPurchasesAsync(
				QueryPurchasesParams.newBuilder()
						.setProductType(BillingClient.ProductType.SUBS)
						.build(),
				new PurchasesResponseListener() {
					@Override
					public void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases) {
						debugLog("queryPurchases ResponseCode = " + billingResult.getResponseCode());
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {

							if (purchases != null) {

								debugLog("queryPurchases purchases = " + purchases.size());
								for (Purchase purchase : purchases) {
									debugLog("onPurchasesUpdated purchase state = " + purchase.getPurchaseState());

									if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
										for (int i = 0; i < purchase.getProducts().size(); i++) {
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getProducts());
											debugLog("onPurchasesUpdated m_PurchaseMap put purchase = " + purchase.getOrderId());
											debugLog("onPurchasesUpdated send sku = " + purchase.getProducts().get(i));

											m_PurchaseMap.put(purchase.getProducts().get(i), purchase);
											sendMessage(METHOD_PURCHASE, purchase.getProducts().get(i));
										}
									}
								}
							}
						}else{
							sendMessage(METHOD_PURCHASE_FAILURE, String.valueOf(billingResult.getResponseCode()));
						}
					}
				}
		);
	}
	
	/**
	 * Consumes by the purchase's token. The entry stays in m_PurchaseMap, so getPurchase still
	 * returns it until the next refresh clears the map.
	 */
	public void consume(final Purchase purchase) {
		debugLog("consume getOrderId = " + purchase.getOrderId());
		debugLog("consume purchase state = " + purchase.getPurchaseState());

		ConsumeParams consumeParams =
				ConsumeParams.newBuilder()
						.setPurchaseToken(purchase.getPurchaseToken())
						.build();

		m_billingClient.consumeAsync(consumeParams,
				new ConsumeResponseListener() {
					@Override
					public void onConsumeResponse(BillingResult billingResult, String outToken) {
						// Both outcomes send the token the library returns, not the product id, so
						// the receiver must match results by token.
						if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
							sendMessage(METHOD_CONSUME, outToken);
						}else {
							sendMessage(METHOD_CONSUME_FAILURE, outToken);
						}
					}
				});
	}

	/**
	 * Acknowledgement reuses the onConsume and onConsumeFailure names. Success sends the fixed
	 * text onAcknowledgePurchaseResponse instead of a token, so it can be told apart from a
	 * consume; failure sends the numeric code.
	 */
	@Override
	public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
		debugLog("onAcknowledgePurchaseResponse ResponseCode = " + billingResult.getResponseCode());

		if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
			sendMessage(METHOD_CONSUME, "onAcknowledgePurchaseResponse");
		}else {
			sendMessage(METHOD_CONSUME_FAILURE, String.valueOf(billingResult.getResponseCode()));
		}
	}

	/**
	 * An already acknowledged purchase sends no request and therefore no message. Otherwise the
	 * result arrives in onAcknowledgePurchaseResponse, since this object is the listener.
	 */
	public void acknowledgePurchase(final Purchase purchase) {
		debugLog("acknowledgePurchase getOrderId = " + purchase.getOrderId());
		debugLog("acknowledgePurchase purchase state = " + purchase.getPurchaseState());

		if (!purchase.isAcknowledged()) {
			AcknowledgePurchaseParams acknowledgePurchaseParams =
					AcknowledgePurchaseParams.newBuilder()
							.setPurchaseToken(purchase.getPurchaseToken())
							.build();
			m_billingClient.acknowledgePurchase(acknowledgePurchaseParams, this);
		}
	}
	
	/**
	 * Returns the cached Purchase for a product id. Returns null before init, after dispose, or
	 * when the id was not seen in the PURCHASED state since the last refresh.
	 */
	public Purchase getPurchase(String id) {
		debugLog("getPurchase sku = " + id);

		if(m_PurchaseMap != null) {
			if(m_PurchaseMap.containsKey(id)) {
				debugLog("getPurchase found sku = " + id);

				return m_PurchaseMap.get(id);
			}
		}

		return null;
	}

	
	/**
	 * Returns details that refresh loaded for this id. Returns null before init, after dispose,
	 * while refresh is still querying, or when the store returned nothing for the id.
	 */
	public ProductDetails getSkuDetails(String id) {
		debugLog("SkuDetails sku = " + id);

		if(m_ProductMap != null) {
			if(m_ProductMap.containsKey(id)) {
				debugLog("SkuDetails found sku = " + id);

				return m_ProductMap.get(id);
			}
		}

		return null;
	}




}
