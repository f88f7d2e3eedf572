/*
 * Stand-in for the Facebook Audience Network SDK (not served).
 */
package com.facebook.ads;

public class AdError {
}
