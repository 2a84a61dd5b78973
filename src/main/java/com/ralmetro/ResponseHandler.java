package com.ralmetro;

/**
 * Passes the billing service's answers to the registered PurchaseObserver, posted on its Handler.
 * Only one observer is registered at a time: the one of the activity in front. An answer that
 * arrives while none is registered is dropped.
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
	 * The billing service answered a request to restore the previous purchases.
	 */
	public static synchronized void responseCodeReceived(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		if (sPurchaseObserver != null) {
			sPurchaseObserver.postRestoreTransactionsResponse(request, responseCode);
		}
	}
}
