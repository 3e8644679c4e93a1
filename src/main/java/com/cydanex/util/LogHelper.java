/*
 * Gives a static logText hook that view code calls with exception text.
 */
package com.cydanex.util;

public class LogHelper {
	public static void logText(String info) {
	}

}
