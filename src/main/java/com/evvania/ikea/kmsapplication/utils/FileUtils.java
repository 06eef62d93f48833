/*
 * Gathers static file helpers: caching Serializable objects as files under the app cache
 * directory, clearing a directory, turning a content, file or document Uri into a filesystem path,
 * and sorting media into audio, video or image. The cache helpers share one naming scheme, so a
 * name written by saveObjectToFile is read back by getObjectFromFile and removed by
 * deleteObjectFile using the same filename. getPath picks a branch by Uri authority and scheme,
 * and for provider-backed Uris it reads the _data column through getDataColumn. Both getMediaType
 * overloads end in getMediaTypeByMimeType, one starting from the resolver's MIME type and one from
 * the file extension.
 */
package com.evvania.ikea.kmsapplication.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

public class FileUtils {

    /**
     * Serializes obj with Java serialization into the cache file for filename. Any failure,
     * including a non-serializable field in the object graph, is only logged, so callers get no
     * signal that nothing was written.
     */
    public static void saveObjectToFile(String filename , Serializable obj, Context context){
        try {
            Log.d("FileUtils","saveObjectToFile filename = "+filename);
            FileOutputStream fos = new FileOutputStream(context.getCacheDir()+"\\"+filename);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(obj);
            oos.close();
        }catch (Exception e){
            Log.d("FileUtils","saveObjectToFile",e);
        }
    }

    /**
     * Returns null when the file does not exist and also when reading or deserializing fails, so
     * null can mean either missing or unreadable. The stream is closed in finally whether or not
     * readObject succeeded.
     */
    public static Serializable getObjectFromFile(String filename , Context context){
        Log.d("FileUtils","getObjectFromFile filename = "+filename);
        Serializable obj=null;
        ObjectInputStream ois =null;
        try{
            String path = context.getCacheDir()+"\\"+filename;
            File f = new File(path);
            if(f.exists()) {
                FileInputStream fis = new FileInputStream(path);
                ois =  new ObjectInputStream(fis);
                obj = (Serializable) ois.readObject();
            }
        }catch (Exception e){
            Log.d("FileUtils","getObjectFromFile",e);
        }finally {
            if(ois !=null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    Log.d("FileUtils","getObjectFromFile",e);
                }
            }
        }
        return obj;
    }

    /**
     * The boolean result of delete is ignored, so a missing file is not treated as an error.
     */
    public static void deleteObjectFile(String filename , Context context){
        try {
            Log.d("FileUtils","deleteObjectFile filename = "+filename);
            File file = new File(context.getCacheDir()+"\\"+filename);
            file.delete();
        }catch (Exception e){
            Log.d("FileUtils","deleteObjectFile",e);
        }

    }

    /**
     * Deletes only the direct children of path. A child directory that still holds files is not
     * removed, because File.delete fails on non-empty directories. Does nothing when path is not a
     * directory.
     */
    public static void cleanDirectory(String path) {
        File dir = new File(path);
        if(dir.isDirectory())
            for(String file : dir.list())
                new File(dir, file).delete();
    }

    @SuppressLint("NewApi")

    public static String getPath(Context context, Uri uri) {
        // Returns null for a null context, a null uri or a Uri whose string form is empty.
        if (context == null || uri == null || TextUtils.isEmpty(uri.toString())){
            return null;
        }
        String selection = null;
        String[] selectionArgs = null;
        // Document Uris are only recognized on KitKat and later. A document Uri from an authority
        // not handled below falls through to the final return null rather than to the content
        // branch.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && DocumentsContract.isDocumentUri(context, uri)){
            if (isExternalStorageDocument(uri)){
                final String docId = DocumentsContract.getDocumentId(uri);
                // A document id such as primary:DCIM/a.jpg splits into primary and DCIM/a.jpg and
                // yields the external storage root plus /DCIM/a.jpg; any other volume ends in
                // null.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0])){
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
                }
            } else if (isDownloadsDocument(uri)){
                final String id = DocumentsContract.getDocumentId(uri);
                final Uri contentUri;
                // Download document ids are expected to be numeric row ids. A non-numeric id makes
                // Long.valueOf throw, and the method then returns null.
                try {
                    contentUri = ContentUris.withAppendedId(
                            Uri.parse("content://downloads/public_downloads"), Long.valueOf(id));
                } catch (NumberFormatException e) {
                    return null;
                }
                return getDataColumn(context, contentUri, null, null);
            } else if (isMediaDocument(uri)){
                final String docId = DocumentsContract.getDocumentId(uri);
                // A media document id such as image:42 gives type image and row id 42, which
                // becomes the _id selection against the images table. Any type other than image,
                // video or audio returns null.
                final String[] split = docId.split(":");
                final String type = split[0];
                Uri contentUri = null;
                if ("image".equals(type)){
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)){
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)){
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }
                if (contentUri == null) {
                    return null;
                }

                selection = "_id=?";
                selectionArgs = new String[] {
                        split[1]
                };
                return getDataColumn(context, contentUri, selection, selectionArgs);
            }
        }else if ("content".equalsIgnoreCase(uri.getScheme())){
            // For this authority the last path segment is returned as the path, without a query.
            if (isGooglePhotosUri(uri)){
                return uri.getLastPathSegment();
            }
            return getDataColumn(context, uri, null, null);
        }
        else if ("file".equalsIgnoreCase(uri.getScheme())){
            return uri.getPath();
        }
        return null;
    }
    /**
     * Uses the resolver's MIME type for content Uris and the path's extension for file Uris; any
     * other scheme yields null.
     */
    public static MediaType getMediaType(Uri fileUri, Activity activity){
        if (fileUri == null || activity == null) return null;
        String scheme = fileUri.getScheme();
        MediaType ret = null;
        if(scheme.equals("content")){
            ret = getMediaTypeByMimeType(activity.getContentResolver().getType(fileUri));
        }else if(scheme.equals("file")){
            ret = getMediaType(fileUri.getPath());
        }
        return ret;
    }

    public static MediaType getMediaType(String path){
        if (!TextUtils.isEmpty(path)){
            String extension = "";
            // Takes the text after the last dot, so /sdcard/clip.final.mp4 gives mp4. A path
            // without a dot, or one ending in a dot, gives no extension and returns null.
            int i = path.lastIndexOf('.');
            if (i != -1) {
                extension = path.substring(i + 1);
            }
            if(!TextUtils.isEmpty(extension)){
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                String type = mime.getMimeTypeFromExtension(extension);
                return getMediaTypeByMimeType(type);
            }
        }
        return null;
    }
    /**
     * Matches on the lowercased MIME prefix, so video/mp4 gives VIDEO and image/png gives IMAGE.
     * application/ogg is counted as audio even though its prefix is not. Null, empty or other
     * types give null.
     */
    private static MediaType getMediaTypeByMimeType(String type){

        if (!TextUtils.isEmpty(type)){
            type = type.toLowerCase();
            if(type.startsWith("video")){
                return MediaType.VIDEO;
            }else if(type.startsWith("audio") || type.equals("application/ogg")){
                return MediaType.AUDIO;
            }else if(type.startsWith("image")){
                return MediaType.IMAGE;
            }
        }
        return null;
    }
    private static boolean isGooglePhotosUri(Uri uri) {
        return "com.google.android.apps.photos.content".equals(uri.getAuthority());
    }
    private static boolean isExternalStorageDocument(@NonNull Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(@NonNull Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isMediaDocument(@NonNull Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    /**
     * Reads the _data column of the first row matching the query, or returns null when the query
     * returns no cursor or no rows. A result without that column makes getColumnIndexOrThrow throw
     * out of this method. The cursor is closed in every case.
     */
    private static String getDataColumn(@NonNull Context context, Uri uri, String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};

        try {
            cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()){
                final int index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(index);
            }
        } finally {
            if (cursor != null){
                cursor.close();
            }
        }

        return null;
    }

    public enum MediaType{
        AUDIO,VIDEO,IMAGE
    }
}
