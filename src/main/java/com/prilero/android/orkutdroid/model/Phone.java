package com.prilero.android.orkutdroid.model;

/**
 * The model class that represents a phone number
 * 
 */
public final class Phone {

	private String type = null;
	
	private String number = null;
	
	
	/**
	 * @return the phone number
	 */
	public final String getNumber(){
		return number;
	}
	
	
	/**
	 * @return the type of the phone
	 */
	public final String getType() {
		return type;
	}

	
	/**
	 * Constructor to create a new <code>Phone</code> object
	 * 
	 * @param type	the type of the phone
	 * @param number	the phone number
	 */
	public Phone(String type, String number) {
		// Stored as passed with no checks. Null stays null, and neither value can be changed
		// later.
		this.type = type;
		this.number = number;
	}
}
