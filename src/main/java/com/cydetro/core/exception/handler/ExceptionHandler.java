/*
 * Throws advice that prints a banner and the stack trace of any Exception from an advised method.
 * It does not swallow the exception.
 */
package com.cydetro.core.exception.handler;

import org.springframework.aop.ThrowsAdvice;

public class ExceptionHandler implements ThrowsAdvice{

	/**
	 * The single-argument form matches every Exception. Spring rethrows the original exception
	 * after this returns.
	 */
	public void afterThrowing(Exception e) throws Throwable {
		System.out.println("####################################出异常了####################################");
		e.printStackTrace();
	}
}
