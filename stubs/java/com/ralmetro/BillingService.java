/*
 * Stand-in for com.ralmetro.BillingService, the client of Google Play in-app billing version 2
 * (the MarketBillingService that the app binds to), which no registry serves and this host lacks.
 * Only the members the app uses.
 *
 * It answers as the real client does for a player who pays nothing: each request is answered a
 * moment later (posted on the main thread, as the market's broadcast would arrive), through
 * ResponseHandler to the registered PurchaseObserver. Restoring transactions is answered RESULT_OK with nothing restored, so no
 * purchase state ever changes.
 */
package com.ralmetro;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class BillingService {
	private Context mContext;
	private Handler mHandler;

	/**
	 * A request to buy one product.
	 */
	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/**
	 * A request to restore the previous purchases of this user.
	 */
	public static class RestoreTransactions {
	}

	public void setContext(Context context) {
		mContext = context;
		mHandler = new Handler(Looper.getMainLooper());
	}

	/**
	 * Asks to restore the previous purchases. Answered RESULT_OK, with no purchase to restore.
	 * @return true if the request was sent (a context is set)
	 */
	public boolean restoreTransactions() {
		if (mContext == null) {
			return false;
		}
		final RestoreTransactions request = new RestoreTransactions();
		mHandler.post(new Runnable() {
			public void run() {
				ResponseHandler.responseCodeReceived(request, Consts.ResponseCode.RESULT_OK);
			}
		});
		return true;
	}

	/**
	 * Lets go of the connection to the market service. As in the real client, a later request
	 * connects again; there is no connection here, so nothing to release.
	 */
	public void unbind() {
	}
}
