/*
 * Checked exception with optional public errorCode and errorMsg fields, which stay null under the
 * first two constructors.
 */
package com.evribex.error;

public class ResponseError extends Exception{

	private static final long serialVersionUID = -6050624131628578326L;
	public String errorCode = null;
	public String errorMsg = null;
	public ResponseError(){
		super("Response Error");
	}

	public ResponseError(String str){
		super(str);
	}
	
	/**
	 * The same text becomes both the exception message and errorMsg.
	 */
	public ResponseError(String errorMsg, String errorCode){
		super(errorMsg);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
	
	public ResponseError(String str, String errorCode, String errorMsg){
		super(str);
		this.errorCode = errorCode;
		this.errorMsg = errorMsg;
	}
}
