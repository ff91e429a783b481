package com.google.ads;

/**
 * Stand-in for the legacy AdMob SDK's ad request (not served by any registry); it asks for nothing.
 */
public class AdRequest {
}
