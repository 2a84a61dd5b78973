/*
 * Turns billing callbacks into boolean flags in the preferences given to the constructor: a
 * successful purchase state sets the product's flag, and any other state clears it.
 * Purchase-request responses are logged. A developer-error response asks the billing service held
 * by Consts to restore transactions, and each response is then passed to the registered listener
 * if one is set. Exceptions in both callbacks are caught and logged, so they stay inside the
 * callback.
 */
package com.ralmetro;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.widget.Toast;

import com.dorberen.util.Util;

class MyPurchaseObserver extends PurchaseObserver{
    private static final String TAG = "MyPurchaseObserver";
    private SharedPreferences settings;
    private SharedPreferences.Editor editor;
	private OnRequestPurchaseResponseListener listener;

	public MyPurchaseObserver(Activity activity, Handler handler,SharedPreferences prefs) {
		super(activity, handler);
		settings = prefs;
		// A single editor is created here and reused by every later write; each write path ends
		// with commit.
		editor = prefs.edit();
	}

	/**
	 * Uses the same key mapping as the purchase activity: allfree for the test id, the id itself
	 * for the three memberships, and the id plus "paid" for anything else, which is treated as a
	 * hunt.
	 */
	private void providePurchasedContent(String itemId) {
		if (itemId == null) {
			Util.log(TAG, "providePurchasedContent received null itemId");
			return;
		}
		if(itemId.equals("android.test.purchased")){
			Util.log(TAG, "Providing purchase: "+itemId);
			Toast.makeText(
					Util.getApplicationContext(),
					"Providing " + itemId,
					Toast.LENGTH_LONG).show();
			editor.putBoolean("allfree", true);
		}else if(itemId.equals("membership_bronze_all_new")){
			Util.log(TAG, "Providing purchase: "+itemId);
			Toast.makeText(
					Util.getApplicationContext(),
					"Installing Bronze Membership",
					Toast.LENGTH_LONG).show();
			editor.putBoolean(itemId, true);
		}else if(itemId.equals("membership_silver")){
			Util.log(TAG, "Providing purchase: "+itemId);
			Toast.makeText(
					Util.getApplicationContext(),
					"Installing Silver Membership",
					Toast.LENGTH_LONG).show();
			editor.putBoolean(itemId, true);
		}else if(itemId.equals("membership_gold")){
			Util.log(TAG, "Providing purchase: "+itemId);
			Toast.makeText(
					Util.getApplicationContext(),
					"Installing Gold Membership ",
					Toast.LENGTH_LONG).show();
			editor.putBoolean(itemId, true);
		}else{
			Util.log(TAG, "Providing purchase: "+itemId);
			Toast.makeText(
					Util.getApplicationContext(),
					"Installing hunt: " + itemId,
					Toast.LENGTH_LONG).show();
			editor.putBoolean(itemId+"paid", true);
		}
		editor.commit();
	}
	
	/**
	 * Mirrors providePurchasedContent but writes false to the same key, so an item reported in a
	 * non-successful state is locked again; for example, hunt7 clears hunt7paid.
	 */
	private void removePurchasedContent(String itemId) {
		if (itemId == null) {
			Util.log(TAG, "removePurchasedContent received null itemId");
			return;
		}
		if(itemId.equals("android.test.purchased")){
			Util.log(TAG, "Removing purchase: "+itemId);
			editor.putBoolean("allfree", false);
		}else if(itemId.equals("membership_silver")||itemId.equals("membership_bronze_all_new")||itemId.equals("membership_gold")){
			Util.log(TAG, "Removing purchase: "+itemId);
			editor.putBoolean(itemId, false);
		}else{
			Util.log(TAG, "Removing purchase: "+itemId);
			editor.putBoolean(itemId+"paid", false);
		}
		editor.commit();
	}

	@Override
	public void onBillingSupported(boolean supported, String type) {
	}

	@Override
	public void onPurchaseStateChange(Consts.PurchaseState purchaseState,
			String itemId, int quantity, long purchaseTime,
			String developerPayload) {
		try{
			Util.log(TAG, "Received onPurchaseStateChange() for: "+itemId+" purchaseState: "+purchaseState);
			// Any state other than PurchasedSuccessfully removes the content.
			if (purchaseState == Consts.PurchaseState.PurchasedSuccessfully) {
				providePurchasedContent(itemId);
			} else {
				removePurchasedContent(itemId);
			}

		}catch(Exception e){
			Util.logException("MyPurchaseObserver", e, true);
		}
	}

	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode) {
		try{
			Util.log(TAG, "Received onRequestPurchaseResponse() for: "+request.mProductId+" code: "+responseCode);
			// restoreTransactions is requested only when Consts currently holds a billing service;
			// otherwise the developer error is just logged.
			if (responseCode == Consts.ResponseCode.RESULT_DEVELOPER_ERROR) {
				if(Consts.getBillingService()!=null){
					Util.log(TAG, "Requesting restore transactions");
					Consts.getBillingService().restoreTransactions();
				}
			}
			// The listener is optional; when none is set, the response is only logged.
			if(listener !=null)
				listener.onRequestPurchaseResponse(request, responseCode);

		}catch(Exception e){
			Util.logException("MyPurchaseObserver", e, true);
		}	
	}

	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode) {
		// Restore responses trigger no action, whatever the code.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			
		} else {
			
		}
	}
	/**
	 * Lets an activity react to purchase responses, for example by closing once the code is
	 * RESULT_OK.
	 */
	public interface OnRequestPurchaseResponseListener {  
	    void onRequestPurchaseResponse (BillingService.RequestPurchase request, Consts.ResponseCode responseCode);
	}
	public OnRequestPurchaseResponseListener geOnRequestPurchaseResponseListener(){
		return listener;
	}
	public void setOnRequestPurchaseResponseListener(OnRequestPurchaseResponseListener listener){
		this.listener = listener;
	}

}
