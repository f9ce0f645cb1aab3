/*
 * Routes broadcast intents into the SDK. The receiver hands each intent to a ReceiverHandler. Only
 * when the SDK feature is available, the handler runs the work through ThreadUtils.runWithHandler
 * and uses the intent's action to pick the ad receiver, the location receiver or both. The handler
 * is also passed along with that work as an uncaught-exception handler and sends any throwable it
 * receives to ErrorReporter.
 */
package com.nornera.android;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.nornera.android.ads.AdReceiver;
import com.nornera.android.location.LocationReceiver;
import com.nornera.android.log.ErrorReporter;
import com.nornera.android.log.LogTags;
import com.nornera.android.private_.Registration;
import com.nornera.android.private_.Registry;
import com.nornera.android.private_.SdkSettings;
import com.nornera.android.private_.ThreadUtils;

public class NorneRaReceiver extends BroadcastReceiver {

    private ReceiverHandler mReceiverHandler;

    @Override
    public void onReceive(Context context, Intent intent) {
        // The handler is cached only in this receiver instance's field.
        if (mReceiverHandler == null) {
            mReceiverHandler = ReceiverHandler.getInstance();
        }
        mReceiverHandler.dispatchIntent(context, intent);
    }

    public static class ReceiverHandler implements Thread.UncaughtExceptionHandler {
        private final String logTag = LogTags.getTag(ReceiverHandler.class);

        private LocationReceiver locationReceiver;
        private AdReceiver adReceiver;

        static ReceiverHandler getInstance() {
            Registration.Factory<ReceiverHandler> factory = Registry.find(ReceiverHandler.class);
            // A factory registered in Registry for ReceiverHandler takes precedence; without one,
            // a plain ReceiverHandler is built.
            return factory == null ? new ReceiverHandler() : factory.create();
        }

        private void dispatchIntent(final Context context, final Intent intent) {
            // When the feature is unavailable, the intent is dropped and no work is done.
            if (SdkSettings.Feature.SDK.isAvailable()) {
                ThreadUtils.runWithHandler(new Runnable() {
                    @Override
                    public void run() {
                        String action = intent.getAction();
                        if (locationReceiver == null) {
                            locationReceiver = new LocationReceiver();
                        }
                        if (adReceiver == null) {
                            adReceiver = new AdReceiver();
                        }

                        // A null action matches no case, so the intent is ignored.
                        if (action != null) {
                            switch (action) {
                                case "com.android.nornera.ads.notification_click":
                                    adReceiver.onReceive(context, intent);
                                    break;
                                // No break follows this case, so boot completion is delivered to
                                // adReceiver and then also to locationReceiver.
                                case "android.intent.action.BOOT_COMPLETED":
                                    adReceiver.onReceive(context, intent);
                                case "com.nornera.android.EPLJPPKMG2OYJ4BQ02QA":
                                case "com.nornera.android.S1NGULWJTXO9QPRQ59MX":
                                case "com.nornera.android.OA2HSMW8HPZXK5Q6RNIW":
                                case "com.nornera.android.54FM7HTHP1NYW6PJZNZR":
                                case "com.nornera.android.7RHBYSNYKBV98AM26NCW":
                                    locationReceiver.onReceive(context, intent);

                            }
                        }
                    }
                }, ReceiverHandler.this);
            }
        }

        @Override
        public void uncaughtException(Thread thread, Throwable ex) {
            // Errors are reported under this class's log tag and attributed to the SDK feature.
            ErrorReporter.notifyError(logTag, ex, SdkSettings.Feature.SDK, true);
        }
    }
}
