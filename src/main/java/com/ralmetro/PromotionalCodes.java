package com.ralmetro;

import android.content.SharedPreferences;

public class PromotionalCodes
{
	protected static SharedPreferences settings;
	protected static SharedPreferences.Editor editor;
	
	
	private static String kHZUniqueDeviceID      = "UniqueDeviceID";
	private static String kHZMyPromoCode         = "MyPromoCode";
	private static String kHZMyPromoCodeTimeStamp= "MyPromoCodeTimeStamp";
	private static String kHZReceivedCodes       = "ReceivedCodes";
	private static String kHZReceivedCodesCount  = "ReceivedCodesCount";
	private static String kHZTotalFreeHuntsUsed  = "TotalFreeHuntsUsed";
	

	private static int UDIDCharsToUseInCode= 5;
	
	protected static String[] receivedCodes;
	
	public static void setSharedPreferences(SharedPreferences _settings)
	{
		PromotionalCodes.settings= _settings;
		PromotionalCodes.editor  = PromotionalCodes.settings.edit();
		
		//If no UDID string, then set it
		if (PromotionalCodes.settings.getString(kHZUniqueDeviceID, null) == null)
		{
			String uniqueID = "";
			
			while(uniqueID.length() < 12)
				uniqueID = ""+(Math.random()*1000000) + (Math.random()*1000000);

			PromotionalCodes.editor.putString(kHZUniqueDeviceID, uniqueID);
			PromotionalCodes.editor.commit();
		}
	}
	
	
	//***************  Generation & (de)coding of numeric promo codes **********************

	//first value is between 1-9
	//then second (the seed) between 0-9
	//then the rest are the numbers
	//then checkdigit
	public static String simpleEncode(String digits)
	{
		int firstVal = 1+(int)(Math.random()*9);
		int seedVal  = 0+(int)(Math.random()*10);
		
		int checkSum=0;
		for(int i=0; i< digits.length(); ++i)
			checkSum += digits.charAt(i) - 48; //ascii numbers start at 48 so subtract this

		int checkDigit= 9-(checkSum%10);
		
		StringBuffer sb= new StringBuffer();
		sb.append("H");               // call H + 2 digits
		sb.append((char)(firstVal+48));
		sb.append((char)(seedVal+48));

		for(int i=0; i< digits.length(); ++i)
		{
			int c= digits.charAt(i)-48;             //the original digit
			c +=   seedVal; //add the seed
			
			int m1= firstVal*(i+1); //multiply the return index by first val
			int m2= checkDigit*(i+2); //multiply the index by the check digit
			c +=   (m1+m2);
			c = c%10; //modulus by ten, so we stay within range
			
			sb.append((char)(c+48)); // add new digit to the code
		}

		sb.append((char)(checkDigit+48));
		
		return sb.toString();
	}
	

	//turns an encoded code back into its digits
	public static String simpleDecode(String enteredCode)
	{
		if (enteredCode == null || enteredCode.length() < 3) //first value, seed and check digit
			return "invalidCode";
		
		//strip characters other than numbers entered before the code (such as the leading H)
		while (enteredCode.length()>0 && (enteredCode.charAt(0)<'0' || enteredCode.charAt(0)>'9')){
			enteredCode=enteredCode.substring(1);
		}
		
		if (enteredCode.length() < 3) //first value, seed and check digit
			return "invalidCode";
		
		int firstVal =    enteredCode.charAt(0)-48;
		int seed     =   enteredCode.charAt(1)-48;
		int checkDigit =   enteredCode.charAt(enteredCode.length()-1)-48;
		
		StringBuffer sb= new StringBuffer();
		for(int i=0; i< enteredCode.length()-3; ++i)
		{
			int c= enteredCode.charAt(i+2)-48; //original code, subtract ascii start digit
			c -=   seed;                //remove the seed
			
			int m= (firstVal*(i+1))+(checkDigit*(i+2));
			c -=   m;
			c  =   c%10;
			
			//check for negative numbers
			if (c < 0)
				sb.append((char)(c+10+48));         //if negative number, add ten, then add the ascii start point
			else
				sb.append((char)(c+48));                    //otherwise, just add (because of modulus, won't be greater than 10
		}

		int calcedCheck= 0;
		for(int i=0; i< sb.length(); ++i)
			calcedCheck += ((int)(sb.charAt(i)))-48;

		calcedCheck = 9-(calcedCheck%10);
		if (checkDigit != calcedCheck)
			return "invalidCode";

		return sb.toString();
	}
	
	public static String generateCodeValidForDays(int daysValid)
	{
		String code= "";

		//day number counted from the app's own reference day
		int daysSinceInception= (int)((System.currentTimeMillis()/(1000*60*60*24))-2900-11323);
		daysSinceInception += daysValid;
		String code_encode = settings.getString(kHZUniqueDeviceID, null).substring(0, UDIDCharsToUseInCode)+daysSinceInception;
		code= simpleEncode(code_encode);
		
		return code;
	}

	boolean decodeCode(String enteredCode)
	{
	    System.out.println("Code: " + enteredCode);
	  
		String decodedString= simpleDecode(enteredCode);

	    System.out.println("Decoded: " + decodedString);
		if (decodedString == null || decodedString.length()==0 || decodedString.equalsIgnoreCase("invalidCode"))
			return false;

		//the digits after the UDID part are the day number the code is valid until
		int dayNumber=0;
		int multiplier=1;
		for(int j=decodedString.length()-1; j>=UDIDCharsToUseInCode; j--) 
		{
			dayNumber +=  multiplier* ((decodedString.charAt(j)) -48);
			multiplier*= 10;
		}
		System.out.println("Days in code: " + dayNumber);
		
		int currentDay = (int)((System.currentTimeMillis()/(1000*60*60*24))-2900-11323);

		if (dayNumber < currentDay)
			return false; //code expired
		
		return true;
	}
	
	public static boolean isValidCode(String enteredCode)
	{
		try
		{
			String decodedString= simpleDecode(enteredCode);

			if (decodedString == null || decodedString.length()==0 || decodedString.equalsIgnoreCase("invalidCode"))
				return false;
		}
		catch (Exception e)
		{
			System.err.println("Error: " + e.getMessage());
			e.printStackTrace();
			return false;
		}
		
		return true;
	}
	
	public static boolean hasExpired(String enteredCode)
	{
		String decodedString= simpleDecode(enteredCode);
		if (decodedString == null || decodedString.length()==0 || decodedString.equalsIgnoreCase("invalidCode"))
			return true;

		int dayNumber=0;
		int multiplier=1;
		for(int j=decodedString.length()-1; j>=UDIDCharsToUseInCode; j--) 
		{
			dayNumber +=  multiplier* ((decodedString.charAt(j)) -48);
			multiplier*= 10;
		}
		
		
		
		int currentDay = (int)((System.currentTimeMillis()/(1000*60*60*24))-2900-11323);
		System.out.println("Code valid until day: "+dayNumber);
		System.out.println("Current day: "+currentDay);
		if( dayNumber < currentDay )
			return true;
		else
			return false;
	}
	
	public static boolean isOutsideWindow( String enteredCode, int windowDays )
	{
		String decodedString= simpleDecode(enteredCode);
		if (decodedString==null || decodedString.length()==0 || decodedString.equalsIgnoreCase("invalidCode"))
			return true;
		
		int dayNumber=0;
		int multiplier=1;
		for(int j=decodedString.length()-1; j>=UDIDCharsToUseInCode; j--) 
		{
			dayNumber +=  multiplier* ((decodedString.charAt(j)) -48);
			multiplier*= 10;
		}

		int currentDay = (int)((System.currentTimeMillis()/(1000*60*60*24))-2900-11323);
		
		if (dayNumber<currentDay || dayNumber > currentDay+windowDays)
			return true;
		
		return false;
	}

	//*********** Manage List of codes that have already been received ***********

	private static void setMyCode(String newCode)
	{
		editor.putString(kHZMyPromoCode, newCode);
		editor.putInt(kHZMyPromoCodeTimeStamp, (int)(System.currentTimeMillis()/1000));
		editor.commit();
	}

	private static int myCodeTimeStamp()
	{
		return settings.getInt(kHZMyPromoCodeTimeStamp, -1);
	}

	private static String myCode()
	{
		return settings.getString(kHZMyPromoCode, null);
	}

	//reuse my stored code while it is recent enough,
	//otherwise generate a new one as the old one should be thrown away
	public static String getMyValidCode()
	{
		int timeStampAsInt= myCodeTimeStamp();
		
		//if was set previously and is still recent then just return that
		if (timeStampAsInt > 0 && System.currentTimeMillis()/1000 < timeStampAsInt + (long)((60*60*12)))
		{
			return myCode();
		}
		else
		{
			String newCode= generateCodeValidForDays(2);
			setMyCode(newCode);   //Stuff the short code that I will pass around
			return newCode;            //return it
		}
	}
	
	
	//********** Handle Message Tracking Used Codes **********
	public static String[] receivedCodes(){
	
		if (receivedCodes==null){ //if haven't yet loaded up array
			int loadCount=settings.getInt(kHZReceivedCodesCount, 0);
			receivedCodes= new String[loadCount];
			
			for (int j=0; j< loadCount; ++j){
				receivedCodes[j]= settings.getString(kHZReceivedCodes+(j), null);

			}
		}
			
		return receivedCodes;
	}
	
	public static int receivedCodesCount(){
		return settings.getInt(kHZReceivedCodesCount, 0);
	}
	
	public static boolean haveReceivedCodeFromSameUserBefore(String decodedReceivedCode)
	{
		if (receivedCodesCount()==0) 
			return false;

		decodedReceivedCode = simpleDecode(decodedReceivedCode);

		decodedReceivedCode= decodedReceivedCode.substring(0, UDIDCharsToUseInCode);
		for (int j=0; j< receivedCodesCount(); ++j) 
		{
			String receivedListCode = simpleDecode(receivedCodes()[j]);    

			String inviterUserId= receivedListCode.substring(0,  UDIDCharsToUseInCode);
			if (decodedReceivedCode.equalsIgnoreCase(inviterUserId))
			{
				return true;
			}
		}
		return false;
	}
	
	public static boolean isCodeFromThisUser(String decodedReceivedCode)
	{
	    
		decodedReceivedCode = simpleDecode(decodedReceivedCode);

	    if ( settings.getString(kHZUniqueDeviceID, null).substring(0, UDIDCharsToUseInCode).equalsIgnoreCase(	    		 decodedReceivedCode.substring(0, UDIDCharsToUseInCode) ) )
			{
				return true;
			}
			return false;
		}
	
	public static void addReceivedCode(String recCode)
	{
		int currentCount= settings.getInt(kHZReceivedCodesCount, 0);
		
		editor.putString(kHZReceivedCodes+currentCount, recCode);
		editor.putInt(kHZReceivedCodesCount, currentCount+1);
		editor.commit();
		
		//copy the existing array and append the new code instead of reloading everything
		String[] tempArray= new String[currentCount+1];
		for (int o=0; o< currentCount; ++o)
			tempArray[o]= receivedCodes()[o];
		
		tempArray[currentCount]= recCode;
		
		receivedCodes = tempArray;
	}
	
	public static int totalFreeHuntsEarned()
	{
		return calcTotalFreeHuntsEarned(receivedCodesCount());
	}
	
	public static int totalFreeHuntsUsed()
	{
		return settings.getInt(kHZTotalFreeHuntsUsed, 0);
	}
	
	public static int totalFreeHuntsAvailable()
	{
		return totalFreeHuntsEarned()-totalFreeHuntsUsed();
	}
	
	public static void incrementTotalFreeHuntsUsed()
	{
		editor.putInt(kHZTotalFreeHuntsUsed, totalFreeHuntsUsed() +1);
		editor.commit();
	}
	
  public static int totalCodesNeeded()
  {
    return calcTotalCodesNeeded(receivedCodesCount());
  }
  
	public static int calcTotalCodesNeeded(int numUsed)
	{
		int currently=0;
		for(int i=1; currently<=numUsed; ++i)
		{
			currently += i; 
		}
		return currently-numUsed; 
	}
  
	public static int calcTotalFreeHuntsEarned(int numUsed)
	{
		int total=  0;
		int earned=  0;
		for(int i=1; total<=numUsed; ++i){
			earned                  += 1;
			total                   += i; //each further free hunt costs one more code
		}

		return earned -1; //the first step is reached with zero codes, so it doesn't count
	}
}
