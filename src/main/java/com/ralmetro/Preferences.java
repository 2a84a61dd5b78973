/*
 * Keeps a process-wide singleton over the shared preferences file Prefs, with typed getters and
 * setters for an id, an l_id, an image, a last-update integer and a message. getInstance must be
 * called before any getter or setter, because it opens the file on its first call; later calls
 * reuse that file whatever context they pass. Each setter commits synchronously.
 */
package com.ralmetro;

import android.content.Context;
import android.content.SharedPreferences;

public class Preferences {
	
	private static final String PREFERENCE_FILE ="Prefs";
	
	private static final String ID= "_id";
	private static final String L_ID= "l_id";
	private static final String IMAGE= "image";	
	private static final String LastUpdate= "lastupdate";
	private static final String Message= "msg";
	
	/**
	 * Both fields are static: they are set on the first getInstance call and kept for the life of
	 * the process.
	 */
	private static Preferences preference=null;

	private static SharedPreferences sharedPreferences=null; 


	public static Preferences getInstance(Context context) {
		if(preference==null){
			preference= new Preferences();
		}
		if(sharedPreferences == null){
			sharedPreferences = context.getSharedPreferences(PREFERENCE_FILE, 0);
		}
		return preference;
	}

	
	public void setID(String id){
		System.out.println("Set Default fuel >> "+id);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(ID, id);
		edit.commit();
	}

	public String getID(){
		// Returns an empty string until setID has stored a value.
		return sharedPreferences.getString(ID, "");
	}

	public void setLID(String id){
		System.out.println("Set Default fuel >> "+id);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(L_ID, id);
		edit.commit();
	}
	
	public String getLID(){
		return sharedPreferences.getString(L_ID, "");
	}
	
	public void setImage(String id){
		System.out.println("Set Default fuel >> "+id);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(IMAGE, id);
		edit.commit();
	}
	
	public String getImage(){
		
		return sharedPreferences.getString( IMAGE , "");
	}

	public void setLastUpdate(int id){
		System.out.println("Set Default fuel >> "+id);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putInt(LastUpdate, id);
		edit.commit();
	}
	
	public int getLastUpdate(){
		
		// Returns 0 when no last-update value has been stored.
		return sharedPreferences.getInt(LastUpdate , 0);
	}
	
	public void setMessage(String id){
		System.out.println("Set Default fuel >> "+id);
		SharedPreferences.Editor edit = sharedPreferences.edit();
		edit.putString(Message, id);
		edit.commit();
	}
	
	public String getMessage(){
		
		// Unlike the other string getters, an unset message returns null, so callers must check
		// for null.
		return sharedPreferences.getString( Message , null);
	}
	
}
