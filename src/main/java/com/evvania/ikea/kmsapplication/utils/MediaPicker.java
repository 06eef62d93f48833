/*
 * Builds a chooser Intent for picking or capturing an image, audio clip or video, and turns the
 * activity result back into a media Uri. getPickMediaIntent must run before getMediaUriFromResult.
 * It stores the listener and, for images, the Uri of the file the camera is told to write, both in
 * static fields that the result method reads. These static fields hold one pending request at a
 * time, so a second call replaces the first call's file and listener.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.util.Log;

import com.evvania.ikea.kmsapplication.R;
import com.evvania.ikea.kmsapplication.interfaces.OnGetVideoListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class MediaPicker {


    /**
     * File Uri of the latest camera output file, returned when the result looks like a camera
     * capture.
     */
    private static Uri imagePath;
    private static final String TAG = "MediaPicker";
    private static final String IMAGE_NAME = "_Image.jpg";
    private static OnGetVideoListener mListener;

    /**
     * Adds a pick intent only when useCustomUI is set, and a capture intent for image and video
     * but not for audio. Each intent is expanded into one copy per app that can handle it.
     */
    public static Intent getPickMediaIntent(Context context, boolean useCustomUI,
                                            FileUtils.MediaType mediaType, OnGetVideoListener listener) {
        List<Intent> targetIntents = new ArrayList<Intent>();
        Intent chooserIntent = null;
        String chooserTitle = "";
        Intent intent;
        String action;

        switch (mediaType) {
            case IMAGE:

                if (useCustomUI) {
                    action = Intent.ACTION_PICK;
                    intent = new Intent(action, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    targetIntents = addIntentsToList(context, targetIntents, intent);
                }

                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                setNewImageFile(context, intent);
                targetIntents = addIntentsToList(context, targetIntents, intent);
                chooserTitle = context.getString(R.string.image_upload_chooser_title);
                break;
            case AUDIO:

                if (useCustomUI) {
                    action = Intent.ACTION_PICK;
                    intent = new Intent(action, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    targetIntents = addIntentsToList(context, targetIntents, intent);
                }

                chooserTitle = context.getString(R.string.audio_upload_chooser_title);
                break;
            case VIDEO:

                if (useCustomUI) {
                    action = Intent.ACTION_PICK;
                    intent = new Intent(action, MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
                    intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                    targetIntents = addIntentsToList(context, targetIntents, intent);
                }

                action = MediaStore.ACTION_VIDEO_CAPTURE;
                intent = new Intent(action);
                targetIntents = addIntentsToList(context, targetIntents, intent);
                chooserTitle = context.getString(R.string.video_upload_chooser_title);
                break;
        }
        // The last targeted intent becomes the chooser's main target and the rest are offered as
        // initial intents; with three intents, the third is the main one. When no app can handle
        // any of them, the method returns null.
        if (targetIntents.size() > 0) {
            chooserIntent = Intent.createChooser(targetIntents.remove(targetIntents.size() - 1),
                    chooserTitle);
            chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                    targetIntents.toArray(new Parcelable[]{}));
        }
         MediaPicker.mListener = listener;
        return chooserIntent;
    }

    /**
     * Copies the intent once per resolving activity, pins each copy to that activity's package and
     * appends it to list, which is also returned.
     */
    private static List<Intent> addIntentsToList(Context context, List<Intent> list, Intent intent) {
        List<ResolveInfo> resInfo = context.getPackageManager().queryIntentActivities(intent, 0);
        for (ResolveInfo resolveInfo : resInfo) {
            String packageName = resolveInfo.activityInfo.packageName;
            Intent targetedIntent = new Intent(intent);
            targetedIntent.setPackage(packageName);
            list.add(targetedIntent);
            Log.d(TAG, "Intent: " + intent.getAction() + " package: " + packageName);
        }
        return list;
    }


    public static Uri getMediaUriFromResult(Context context, int resultCode, Intent intent) {
        Uri selectedMedia = null;
        if (resultCode == Activity.RESULT_OK) {

            // The result is treated as a camera capture when there is no data Uri or the data ends
            // with _Image.jpg; in that case imagePath is returned instead of the data.
            boolean isCamera = (intent == null || intent.getData() == null ||
                    intent.getData().toString().endsWith(IMAGE_NAME));

            if (isCamera) {
                selectedMedia = imagePath;
            } else {
                selectedMedia = intent.getData();
            }

            Log.d(TAG, "selectedMedia: " + selectedMedia);
        }
        // The listener is told even when the result is not RESULT_OK, and then it receives null.
        if (mListener != null) {
            mListener.OnGetMediaFinished(selectedMedia);
        }

        return selectedMedia;
    }

/////////////////////////////////Private methods for capturing photo from camera//////////////////////////////////

    private static void setNewImageFile(Context context, Intent captureIntent) {
        // setFlags replaces the flags, so the write grant overrides the read grant until addFlags
        // below adds read back, leaving both.
        captureIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.setFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

        // The file name is the current time in milliseconds followed by _Image.jpg, which is the
        // suffix getMediaUriFromResult looks for.
        File file = new File(Utils.getUploadMediaPath(context),
                System.currentTimeMillis() + IMAGE_NAME);
        createFile(file);
        // The camera app receives this content Uri for writing, while imagePath keeps a file Uri
        // to the same file for the result.
        Uri fileUri = FileProvider.getUriForFile(context, "com.evvania.ikea.kmsapplication", file);

        imagePath = Uri.fromFile(file);
        captureIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        captureIntent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
    }

    /**
     * A failure to create the file is only printed, and the capture intent is still used.
     */
    private static void createFile(File file) {

        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

    }
}
