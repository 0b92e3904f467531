/* Stand-in for xUtils 2 (com.lidroid.xutils), which no registry here serves. */
package com.lidroid.xutils.view;

/**
 * Only the String type that the app uses.
 */
public enum ResType {
	String
}
