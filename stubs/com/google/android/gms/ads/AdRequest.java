/*
 * Stand-in for the Mobile Ads SDK, which no registry here serves: a request that no network
 * fills; noFill delivers that answer to a listener on the main thread.
 */
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

public class AdRequest {

    public static final int ERROR_CODE_NO_FILL = 3;

    public static class Builder {
        public Builder tagForChildDirectedTreatment(boolean childDirected) {
            return this;
        }

        public Builder addTestDevice(String deviceId) {
            return this;
        }

        public AdRequest build() {
            return new AdRequest();
        }
    }

    interface Target {
        AdListener listener();
    }

    static void noFill(final Target target) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (target.listener() != null) target.listener().onAdFailedToLoad(ERROR_CODE_NO_FILL);
            }
        });
    }
}
