/*
 * Integer codes for call kinds, passed as message arguments and as lookup selectors.
 */
package org.wellaren.tool.lazydial.basic;

public class DialType {

	public static final int RECENT_IN = 1;

	public static final int RECENT_OUT = 2;

	public static final int MOST_OUT = 3;

	public static final int MOST_IN = 4;

	public static final int FAVORITE = 5;
}
