/*
 * Stand-in for AMap's map SDK initializer, written from this project's callers (GaoDeMapFragment1,
 * GaoDeMapFragment, GaoDeMapUtil). The stand-in map shows and sends nothing, so the privacy
 * consent it is told of guards nothing.
 */
package com.amap.api.maps;

import android.content.Context;

public final class MapsInitializer {

    private MapsInitializer() {
    }

    public static void updatePrivacyShow(Context context, boolean isContains, boolean isShow) {
    }

    public static void updatePrivacyAgree(Context context, boolean isAgree) {
    }
}
