/* Stand-in for the Facebook SDK's SessionDefaultAudience. */
package com.facebook;

public enum SessionDefaultAudience {
	ONLY_ME
}
