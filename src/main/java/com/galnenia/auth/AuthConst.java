/*
 * Holds shared integer timing values as public constants, with no state or behavior.
 */
package com.galnenia.auth;

public class AuthConst {

	public static final int TIMEOUT_VALUE = 5000;

	//待ちcount1秒//
	public static final int WAITFORSERVER  = 1000;

}
