/*
 * Shows the membership store screen, where four buttons start in-app purchases or subscriptions
 * through a BillingProcessor. Each completed purchase is recorded as a boolean flag in the shared
 * preferences file named by PREFS_NAME. The hunt purchase button is shown only when the launching
 * intent carries a non-null huntID extra. A second billing path also runs here: a static
 * MyPurchaseObserver is registered with ResponseHandler from onStart to onStop, and this screen
 * closes when that observer reports RESULT_OK. onActivityResult hands results to the processor so
 * that it can call back onProductPurchased or onBillingError.
 */
package com.ralmetro;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.dorberen.util.Util;
import com.dorberen.util.ViewUtil;

public class Membership extends Activity implements View.OnClickListener, MyPurchaseObserver.OnRequestPurchaseResponseListener,BillingProcessor.IBillingHandler{
	
	protected View btn_buyhunt;
	protected View btn_gold;
	protected View btn_silver;
	protected View btn_bronze;
	protected SharedPreferences settings;
	protected SharedPreferences.Editor editor;

	public static final String PREFS_NAME = "MyPrefsFile";
	private static String TAG;
	/**
	 * These three are static, so every instance of this activity shares them; they are built once,
	 * by the first onCreate that finds mHandler null, and reused after that.
	 */
	private static Handler mHandler;
	private static MyPurchaseObserver mMyPurchaseObserver;
	private static BillingService mBillingService;
	private BillingProcessor bp;
	private String huntID;
	/**
	 * Guards optimiseLayoutForScreenSize so the scale is applied once per activity instance rather
	 * than on every onResume.
	 */
	private boolean layoutHasBeenOptimisedForScreenSize = false;
	

	/**
	 * Makes the layout nice and big on larger screens.
	 */
	protected void optimiseLayoutForScreenSize()
	{
		if ( layoutHasBeenOptimisedForScreenSize ) return;
		
		LinearLayout layout = (LinearLayout) findViewById( R.id.membershipActivityLayout );	
		float scale = ViewUtil.calculateXScale( getResources() );
		System.out.println( "Scaling membership layout by: " + scale );
		ViewUtil.scaleAll( layout, scale, scale );	
		layoutHasBeenOptimisedForScreenSize = true;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.membership);

		// The processor is created before the click listeners are attached, so it exists by the
		// time any button press reaches onClick.
		bp = new BillingProcessor(this, null, this);

		btn_buyhunt = findViewById(R.id.btn_buyhunt);
		btn_buyhunt.setOnClickListener(this);
		
		btn_gold = findViewById(R.id.btn_gold);
		btn_gold.setOnClickListener(this);
		
		btn_silver = findViewById(R.id.btn_silver);
		btn_silver.setOnClickListener(this);
		
		btn_bronze = findViewById(R.id.btn_bronze);
		btn_bronze.setOnClickListener(this);

		// When the extra is absent or null, huntID stays null and the hunt button keeps the
		// visibility set by the layout.
		if (getIntent().hasExtra("huntID")){
			huntID = getIntent().getExtras().getString("huntID");
			if(huntID!=null){
				btn_buyhunt.setVisibility(View.VISIBLE);	
			}
		}

		settings       = getSharedPreferences(PREFS_NAME,0);
		editor         = settings.edit();
		LinearLayout v = (LinearLayout) findViewById(R.id.membershipActivityLayout);
		// The classic background is used when the classicskin key has never been written, because
		// the default is true.
		if(settings.getBoolean("classicskin", true)){
			v.setBackgroundDrawable(Consts.getBackgroundImage(this,true));
		} else {
			v.setBackgroundDrawable(Consts.getBackgroundImage(this,false));
		}

		// Only the first onCreate in the process builds these, so the observer keeps the
		// preferences and listener of the instance that created it.
		if(mHandler == null){
			mHandler = new Handler();
			mMyPurchaseObserver = new MyPurchaseObserver(this, mHandler,settings);
			mMyPurchaseObserver.setOnRequestPurchaseResponseListener(this);
			mBillingService = new BillingService(); 
			mBillingService.setContext(this);
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.membership, menu);
		return true;
	}

	@Override
	protected void onResume(){
		super.onResume();

		optimiseLayoutForScreenSize();

		LinearLayout v = (LinearLayout) findViewById(R.id.membershipActivityLayout);
		// The skin is applied again on every resume, so a skin changed elsewhere while this screen
		// was hidden takes effect on return.
		if(settings.getBoolean("classicskin", true)){
			v.setBackgroundDrawable(Consts.getBackgroundImage(this,true));
		} else {
			v.setBackgroundDrawable(Consts.getBackgroundImage(this,false));
		}
	}

	@Override
	protected void onStart(){
		super.onStart();
		// Paired with the unregister in onStop, so the observer receives ResponseHandler callbacks
		// while the screen is started.
		ResponseHandler.register(mMyPurchaseObserver);
		
	}

	@Override
	protected void onStop(){
		super.onStop();        
		ResponseHandler.unregister(mMyPurchaseObserver);
	}

	@Override
	public void onClick(View target) {
		// Registers again before each purchase attempt, in addition to the registration made in
		// onStart.
		ResponseHandler.register(mMyPurchaseObserver);
		if (target == btn_buyhunt) {
			System.out.println("Print btn_buyhunt : " + huntID);
			bp.getPurchaseTransactionDetails(huntID);
			// purchase returns false when the request cannot be started; the user is then shown a
			// toast with the product id appended.
			if(!bp.purchase(this, huntID))
			{
				  Toast.makeText(getApplicationContext(), "unable to purchase the product"+ huntID, Toast.LENGTH_LONG).show();

			}

		} else if (target == btn_gold) {
			System.out.println("Print btn_gold : " + btn_gold);
			
			// Gold is bought as a one-time product, while silver and bronze go through subscribe.
			bp.purchase(this, "membership_gold");

		} else if (target == btn_silver) {
			 System.out.println("Print btn_silver : " + btn_buyhunt);
			bp.subscribe(this, "membership_silver");

		} else if (target == btn_bronze) {
			 System.out.println("Print btn_silver : " + btn_buyhunt);

			bp.subscribe(this, "membership_bronze_all_new");

		} 
	}


	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase request,Consts.ResponseCode responseCode) {
		// Any other response code leaves the screen open, so the user can try again.
		if(responseCode==Consts.ResponseCode.RESULT_OK){
			finish();
		}
	}
	
	  @Override
	  public void onProductPurchased(String productId, TransactionDetails details) {
		  
		  System.out.println("in the product purchased "+ productId);
		  System.out.println("in the product purchased "+ details.purchaseInfo);
		  System.out.println("in the product purchased "+ details.toString());
		  System.out.println("in the product purchased "+ details.purchaseTime);
		  // The three membership ids only set their preference flag. Any other id, such as a hunt,
		  // is first stored in PurchaseDatabase with the order id, state, time and payload parsed
		  // from the purchase data.
		  if(productId.equals("membership_bronze_all_new")||productId.equals("membership_gold")||productId.equals("membership_silver"))
		  {

			  providePurchasedContent(productId);
		  }else
		  {PurchaseDatabase mPurchaseDatabase = new PurchaseDatabase(this);
		  // Converts the library's purchase-state enum to Consts.PurchaseState by constant name,
		  // so both enums must use the same names or valueOf throws IllegalArgumentException.
		  Consts.PurchaseState purchaseState = Consts.PurchaseState.valueOf(details.purchaseInfo.parseResponseData().purchaseState.name());
		  mPurchaseDatabase.updatePurchase(details.orderId, productId, purchaseState, details.purchaseTime.getTime(),details.purchaseInfo.parseResponseData().developerPayload);
		  providePurchasedContent(productId);
		  // A new database helper is opened for each purchase, so it is closed here once the row
		  // is written.
		  mPurchaseDatabase.close();
		  }
	  }
	  @Override
	  public void onPurchaseHistoryRestored() {
	  }

	  @Override
	  public void onBillingError(int errorCode, Throwable error) {
		  
		  
		  // A toast appears only when a throwable with a non-null localized message arrives; an
		  // errorCode on its own gives the user no feedback.
		  if(error!=null)
		  {error.getMessage();
		  String message = error.getLocalizedMessage();
		  error.getMessage();
		  error.toString();
		  if(message!=null)
		  	Toast.makeText(getApplicationContext(), "Error in purchasing "+ message, Toast.LENGTH_LONG).show();
		  }
	  }

	  @Override
	  public void onBillingInitialized() {
	  }

	  @Override
	    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	        // handleActivityResult returns false for results that are not part of the billing
	        // flow; only those go to the superclass and are shown in a toast.
	        if (!bp.handleActivityResult(requestCode, resultCode, data)) {
	            super.onActivityResult(requestCode, resultCode, data);
	            Toast.makeText(getApplicationContext(), "result code "+resultCode +"  data "+ data, Toast.LENGTH_LONG).show();
	        }
	    }

	  @Override
	  public void onDestroy() {
	      // The processor is released before the shared static billing service is unbound.
	      if (bp != null) 
	          bp.release();
	      mBillingService.unbind();
	      super.onDestroy();
	  }
	  /**
	   * Maps a product id to the preference key it unlocks. The test id sets allfree, the three
	   * membership ids set a key equal to the id, and any other id is treated as a hunt and sets
	   * the id plus "paid", so hunt42 becomes hunt42paid. The final commit writes synchronously,
	   * so other screens reading the file afterwards see the flag.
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
	


}
