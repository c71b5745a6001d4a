/*
 * Checked exception carrying the fixed message "Incorrect Password" and no other state.
 */
package com.evribex.error;

public class IncorrectPasswordError extends Exception{

	private static final long serialVersionUID = -6889579168088129787L;
	public IncorrectPasswordError(){
		super("Incorrect Password");
	}
	
}
