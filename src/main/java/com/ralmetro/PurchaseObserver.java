package com.ralmetro;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the answers of the billing service. An activity registers its observer with
 * ResponseHandler while it is started; ResponseHandler posts each answer on the observer's Handler,
 * so the callbacks run on that Handler's thread (the UI thread for a Handler made there).
 */
public abstract class PurchaseObserver {
	private final Handler mHandler;

	/**
	 * @param activity the activity that shows the answers
	 * @param handler the answers are posted on this Handler
	 */
	public PurchaseObserver(Activity activity, Handler handler) {
		mHandler = handler;
	}

	/**
	 * Whether billing of the given type (e.g. "inapp", "subs") is supported on this device.
	 */
	public abstract void onBillingSupported(boolean supported, String type);

	/**
	 * An item's purchase state changed, e.g. it was bought or refunded. quantity is how many of the
	 * item are now owned.
	 */
	public abstract void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload);

	/**
	 * The billing service's answer to a purchase request.
	 */
	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	/**
	 * The billing service's answer to a request to restore the previous purchases.
	 */
	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	void postRestoreTransactionsResponse(final BillingService.RestoreTransactions request, final Consts.ResponseCode responseCode) {
		mHandler.post(new Runnable() {
			public void run() {
				onRestoreTransactionsResponse(request, responseCode);
			}
		});
	}
}
