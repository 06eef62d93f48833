/*
 * Started service that refuses binding; its only behaviour is sending resource lookups through a
 * TranslatedStringsResources wrapper, created on first use and kept for the life of the instance.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.os.IBinder;

import com.evvania.ikea.kmsapplication.utils.TranslatedStringsResources;

public class KMSService extends Service {

    private Resources mResource;

    @Override
    public Resources getResources() {
        if (mResource == null) {
            mResource = new TranslatedStringsResources(this, super.getResources());
            return mResource;
        } else {
            return mResource;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means no client can bind to this service.
        return null;
    }
}
