// Stand-in for Google Mobile Ads, which no registry here serves: no ads are fetched or shown.
package com.google.android.gms.ads;

/** Never made: the stand-in's loads do not fail. */
public class LoadAdError extends AdError {
}
