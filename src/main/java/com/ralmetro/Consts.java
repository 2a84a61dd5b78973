package com.ralmetro;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;

import com.dorberen.util.ImageUtil;

/**
 * Constants shared across the app: the in-app billing enums, the release time, the billing service
 * in use, and the skin's background and foreground images.
 */
public class Consts {

	/**
	 * The state of a purchase. The names are those of the billing library's
	 * com.anjlab.android.iab.v3.PurchaseState, so Membership converts between the two with
	 * valueOf(state.name()).
	 */
	public enum PurchaseState {
		PurchasedSuccessfully,
		Canceled,
		Refunded,
		SubscriptionExpired
	}

	/**
	 * The response codes of in-app billing (version 2), in the order of their numeric values
	 * (RESULT_OK is 0).
	 */
	public enum ResponseCode {
		RESULT_OK,
		RESULT_USER_CANCELED,
		RESULT_SERVICE_UNAVAILABLE,
		RESULT_BILLING_UNAVAILABLE,
		RESULT_ITEM_UNAVAILABLE,
		RESULT_DEVELOPER_ERROR,
		RESULT_ERROR
	}

	/**
	 * When this release was made, in epoch seconds (2017-01-01 00:00:00 UTC). The images bundled
	 * with the app are current up to this time, so until the first update the server's images
	 * count as new only when they changed after it.
	 */
	public static final int RELEASE_TIME = 1483228800;

	private static BillingService sBillingService;

	public static void setBillingService(BillingService billingService) {
		sBillingService = billingService;
	}

	/**
	 * The billing service Home set up, or null before that.
	 */
	public static BillingService getBillingService() {
		return sBillingService;
	}

	/**
	 * The screen background of the classic (parchment) or modern skin.
	 */
	public static Drawable getBackgroundImage(Context context, boolean classic) {
		return ContextCompat.getDrawable(context, classic ? R.drawable.background : R.drawable.modern_background);
	}

	/**
	 * The background of the hunt creator's screens in the classic or modern skin.
	 */
	public static Drawable getCreatorBackgroundImage(Context context, boolean classic) {
		return ContextCompat.getDrawable(context, classic ? R.drawable.background_create : R.drawable.modern_background_create);
	}

	/**
	 * The image of the drawable with the given name, e.g. "horizontal_scroll" or "reward_hat".
	 */
	public static Bitmap getForegroundImage(Context context, String name) {
		return ImageUtil.getResource(context, name);
	}
}
