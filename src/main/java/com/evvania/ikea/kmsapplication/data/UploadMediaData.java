package com.evvania.ikea.kmsapplication.data;

/**
 * A media file being uploaded by UploadMediaService, shown with its progress in My Media
 */
public class UploadMediaData {

    private String mId;
    private String mFilename;
    private String mTitle;
    /**
     * A new upload starts at 0; setProgress takes whatever value the service reports.
     */
    private int mProgress = 0;

    public String getId() {
        return mId;
    }

    public void setId(String id) {
        mId = id;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setFilename(String filename) {
        mFilename = filename;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public int getProgress() {
        return mProgress;
    }

    public void setProgress(int progress) {
        mProgress = progress;
    }
}
