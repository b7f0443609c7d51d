/* Stand-in for the analytics SDK: an analytics service, not rebuilt; it reports nothing. */
package com.tencent.stat;

import android.app.Application;

public class StatService {
    public static void registerActivityLifecycleCallbacks(Application application) {
    }
}
