package com.evvania.ikea.kmsapplication.activities;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.webkit.MimeTypeMap;

import com.evvania.ikea.kmsapplication.PortalTestBase;
import com.evvania.ikea.kmsapplication.fragments.HomeFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uploading media from the home screen: pick a file, name it, upload it in the background
 */
public class UploadTest extends PortalTestBase {

    @Before
    public void deviceWithGalleryFiles() {
        // what a device's system holds: the storage permission granted, the file types known
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("jpg", "image/jpeg");
        shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("wav", "audio/x-wav");
    }

    /** Picks a file from the gallery for the upload button of that kind */
    private void pick(String uploadButton, File file) {
        waitFor("the upload button", () -> mApp.find("fab") != null);
        ((View) ReflectionHelpers.getField(mApp.find("fab"), "mMenuButton")).performClick();
        // the menu opens its buttons one after the other
        play(Duration.ofSeconds(1));
        tap(uploadButton);
        shadowOf(mApp.top()).callOnActivityResult(HomeFragment.GET_MEDIA_INTENT, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(file)));
        mApp.step();
    }

    private static byte[] download(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    @Test
    public void anImageIsUploadedWithItsTitleAndShowsInMyMedia() throws Exception {
        File image = new File(RuntimeEnvironment.getApplication().getFilesDir(), "office.jpg");
        byte[] bytes = new byte[3000];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) i;
        }
        Files.write(image.toPath(), bytes);
        connect(portalUrl());
        signIn("alice", "alice-pass");
        waitForScreen(HomeActivity.class);

        pick("upload_image_fab", image);
        waitForScreen(UploadActivity.class);
        // no title, no upload
        assertFalse(mApp.find("upload_button").isEnabled());
        mApp.type("title_edit_text", "Our new office");
        tap("upload_button");
        waitForScreen(HomeActivity.class);

        // My Media's whole list, as the portal has it now
        tap("user_icon");
        waitForScreen(MyPageActivity.class);
        waitFor("My Media", () -> mApp.find("playlist_more#1") != null);
        tap("playlist_more#1");
        waitForScreen(MyMediaEntryListActivity.class);
        waitFor("the new entry", () -> mApp.find("Our new office") != null);
        assertArrayEquals(bytes, download(portalUrl() + "/p/1234567/playManifest/entryId/0_upl00001/format/url/protocol/http/a.jpg"));
    }
}
