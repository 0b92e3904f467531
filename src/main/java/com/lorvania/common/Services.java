/*
 * Holds a service name string as a shared constant.
 */
package com.lorvania.common;

public class Services {
	public static final String SHOWING_SERVICE = "wygsglService";
}
