/* Stand-in for the player SDK's ad model: no ads are rebuilt, so it is never filled. */
package com.ximalaya.ting.android.opensdk.model.advertis;

public class AdvertisList {
}
