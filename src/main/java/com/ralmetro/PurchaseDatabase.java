package com.ralmetro;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The history of in-app purchases, kept in the app's private "purchase.db": table "history", one
 * row per order (orderId, state as a PurchaseState name, productId, purchaseTime in milliseconds,
 * developerPayload). Close it when done.
 */
public class PurchaseDatabase extends SQLiteOpenHelper {
	private static final String DATABASE_NAME = "purchase.db";
	private static final int DATABASE_VERSION = 1;

	private static final String HISTORY_TABLE_NAME = "history";
	private static final String HISTORY_ORDER_ID_COL = "orderId";
	private static final String HISTORY_STATE_COL = "state";
	private static final String HISTORY_PRODUCT_ID_COL = "productId";
	private static final String HISTORY_PURCHASE_TIME_COL = "purchaseTime";
	private static final String HISTORY_DEVELOPER_PAYLOAD_COL = "developerPayload";

	public PurchaseDatabase(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE " + HISTORY_TABLE_NAME + " ("
				+ HISTORY_ORDER_ID_COL + " TEXT PRIMARY KEY, "
				+ HISTORY_STATE_COL + " TEXT, "
				+ HISTORY_PRODUCT_ID_COL + " TEXT, "
				+ HISTORY_PURCHASE_TIME_COL + " INTEGER, "
				+ HISTORY_DEVELOPER_PAYLOAD_COL + " TEXT)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

	/**
	 * Records an order's purchase state, replacing what was recorded for the same order before.
	 */
	public synchronized void updatePurchase(String orderId, String productId,
			Consts.PurchaseState purchaseState, long purchaseTime, String developerPayload) {
		SQLiteDatabase db = getWritableDatabase();
		ContentValues values = new ContentValues();
		values.put(HISTORY_ORDER_ID_COL, orderId);
		values.put(HISTORY_STATE_COL, purchaseState.name());
		values.put(HISTORY_PRODUCT_ID_COL, productId);
		values.put(HISTORY_PURCHASE_TIME_COL, purchaseTime);
		values.put(HISTORY_DEVELOPER_PAYLOAD_COL, developerPayload);
		db.insertWithOnConflict(HISTORY_TABLE_NAME, null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}
}
