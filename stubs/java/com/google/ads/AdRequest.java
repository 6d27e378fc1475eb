/* Stand-in for the AdMob SDK's AdRequest: no ad service is asked. */
package com.google.ads;

public class AdRequest {
}
