package com.ralmetro;

import android.content.Context;

/**
 * Passes the billing service's answers to the registered PurchaseObserver, posted on its Handler.
 * Only one observer is registered at a time: the one of the activity in front. An answer that
 * arrives while none is registered is dropped (a purchase is still recorded in the database).
 */
public class ResponseHandler {
	private static PurchaseObserver sPurchaseObserver;

	public static synchronized void register(PurchaseObserver observer) {
		sPurchaseObserver = observer;
	}

	/**
	 * Unregisters the observer if it is the registered one, so an activity that stops after another
	 * one started does not unregister that one's observer.
	 */
	public static synchronized void unregister(PurchaseObserver observer) {
		if (sPurchaseObserver == observer) {
			sPurchaseObserver = null;
		}
	}

	/**
	 * A purchase state changed: records it in the purchase database and tells the observer, with
	 * the quantity of the item now owned.
	 */
	public static void purchaseResponse(Context context, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String developerPayload) {
		PurchaseDatabase db = new PurchaseDatabase(context);
		int quantity;
		try {
			quantity = db.updatePurchase(orderId, productId, purchaseState, purchaseTime, developerPayload);
		} finally {
			db.close();
		}
		synchronized (ResponseHandler.class) {
			if (sPurchaseObserver != null) {
				sPurchaseObserver.postPurchaseStateChange(purchaseState, productId, quantity, purchaseTime, developerPayload);
			}
		}
	}

	/**
	 * The billing service answered a purchase request.
	 */
	public static synchronized void responseCodeReceived(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRequestPurchaseResponse(request, responseCode);
		}
	}

	/**
	 * The billing service answered a request to restore the previous purchases.
	 */
	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
