/*
 * Unchecked exception meaning a requested page does not exist, thrown for unusable error-view
 * names.
 */
package com.cydetro.core.exception;

public class PageNotFoundException extends RuntimeException {
	private static final long serialVersionUID = -7857689740403579595L;
	
	public PageNotFoundException(String msg){
		super(msg);
	}
	
	public PageNotFoundException(String msg, Throwable t){
		super(msg,t);
	}
}
