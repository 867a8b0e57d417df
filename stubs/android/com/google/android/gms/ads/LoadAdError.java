/* Stand-in for Google Mobile Ads' LoadAdError (an ad service, not had here). */
package com.google.android.gms.ads;

public final class LoadAdError {
}
