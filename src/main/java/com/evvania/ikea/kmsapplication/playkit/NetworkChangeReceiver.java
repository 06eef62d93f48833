package com.evvania.ikea.kmsapplication.playkit;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Receiver of the connectivity changes: tells its subclass whether the device is online after each change.
 * {@link #isInternetOn(Context)} answers the same question at any time.
 */
public abstract class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Reports the state after the broadcast, whatever its action, not what changed.
        onNetworkChange(isInternetOn(context));
    }

    protected abstract void onNetworkChange(boolean isInternetOn);

    public static boolean isInternetOn(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network, or one not yet connected, counts as offline.
        return networkInfo != null && networkInfo.isConnected();
    }
}
