/*
 * Fetches one page of galleries per intent. onHandleIntent builds a filter from the "page" extra
 * (default 0) with PAGE_SIZE items and asks the SDK galleries controller for that page. The
 * service is itself the listener and forwards each page or failure to GalleriesDataFetcher, which
 * decides whether to request the next page.
 */
package com.evvania.ikea.kmsapplication.services;

import android.app.IntentService;
import android.content.Intent;

import com.evvania.ikea.kmssdk.Controllers.KMSGalleriesController;
import com.evvania.ikea.kmssdk.KMS;
import com.evvania.ikea.kmssdk.Models.KMSFilter;
import com.evvania.ikea.kmssdk.Models.ListResponse.KMSGalleriesList;

public class GalleriesIntentService extends IntentService implements KMSGalleriesController.OnGetGalleryListListener {

    /**
     * Number of items requested per page; GalleriesDataFetcher keeps asking for pages until its
     * cached count reaches the reported total.
     */
    public static final int PAGE_SIZE = 500;

    private KMS mKms;
    private KMSGalleriesController galleriesController;
    private KMSFilter mFilter;

    private KMSGalleriesList allGalleries = null;


    public GalleriesIntentService() {
        super("GalleriesIntentService");
    }

    public GalleriesIntentService(String name) {
        super(name);
    }

    @Override
    protected void onHandleIntent(Intent intent) {


        mFilter = new KMSFilter();

        int page = intent.getIntExtra("page", 0);
        mFilter.setPage(page);

        mFilter.setPageSize(PAGE_SIZE);

        getGalleries();
    }

    @Override
    public void onGetGalleryListCompleted(KMSGalleriesList result) {
        // The service is passed as the context, and the fetcher takes the application from it.
        GalleriesDataFetcher.getInstance().dataLoadComplete(result, this);
    }

    @Override
    public void onGetGalleryListFailed() {
        GalleriesDataFetcher.getInstance().dataLoadFailed();
    }

    private void getGalleries() {
        mKms = KMS.getInstance(this);
        galleriesController = mKms.getGalleriesController();

        // With no controller, the failure is reported directly, which clears the fetcher's partial
        // list and page counter.
        if (galleriesController != null) {
            galleriesController.getGalleriesList(mFilter, this);

        } else {
            GalleriesDataFetcher.getInstance().dataLoadFailed();
        }
    }
}
