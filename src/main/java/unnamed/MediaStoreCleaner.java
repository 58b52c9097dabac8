/*
 * Deletes MediaStore rows for given file paths, picking the content URI by FileType and sending
 * one delete per path in a single batch. A lazily created singleton holds the application context
 * and its ContentResolver. prepare caches the storage file paths from StorageUtil, while refresh
 * and release do nothing.
 */
package unnamed;

import android.annotation.TargetApi;
import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;

import com.hi.security.function.clean.file.FileType;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * <br>类描述: 通过MediaStore清除图片、视频、音频、文档
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class MediaStoreCleaner extends BasePresenter {

    /**
     * Assigned only inside getInstance, which also fills its context and resolver.
     */
    private static MediaStoreCleaner sInstance;
    
    private static final String[] mimeTypes = new String[] {"text/plain", "application/pdf", "application/msword",
            "application/vnd.ms-excel"}; //文档类型， txt, pdf, doc, xls
    
    private Context mContext;
    private ContentResolver mResolver;
    /**
     * Null until prepare has run.
     */
    private Set<String> mFilePaths;
    
    /**
     * Synchronized so concurrent first calls build a single instance, and its context and resolver
     * are set before any caller receives it.
     */
    public static synchronized MediaStoreCleaner getInstance() {
        // Created on first use with the application context
        if (sInstance == null) {
            sInstance = new MediaStoreCleaner();
            sInstance.mContext = com.hi.security.application.SecurityApplication.getAppContext();
            sInstance.mResolver = sInstance.mContext.getContentResolver();
        }
        return sInstance;
    }
    
    /**
     * Returns null for types with no mapping or when the lookup throws, including an Error;
     * DOCUMENT and COMPRESSION both map to the generic external Files URI.
     */
    private Uri getContentUri(FileType fileType) {
        Uri contentUri = null;
        try {
            switch (fileType) {
                case IMAGE:
                    contentUri = MediaStore.Images.Media.getContentUri("external");
                    break;
                case VIDEO:
                    contentUri = MediaStore.Video.Media.getContentUri("external");
                    break;
                case MUSIC:
                    contentUri = MediaStore.Audio.Media.getContentUri("external");
                    break;
                case DOCUMENT:
                case COMPRESSION:
                	contentUri = MediaStore.Files.getContentUri("external");
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {
            e.printStackTrace();
        }
        return contentUri;
    }
    
    /**
     * Does nothing for an unmapped type or a null or empty list. Each withSelection call replaces
     * the reused builder's selection before build, so each operation deletes rows whose DATA
     * column equals one path; e.g. two paths give two delete operations in one applyBatch. Batch
     * failures are printed and swallowed, so the caller gets no signal.
     */
    public void deleteFiles(FileType fileType, List<String> filePathlList) {
        Uri contentUri = getContentUri(fileType);
        if (contentUri != null && filePathlList != null && filePathlList.size() != 0) {
            ContentProviderOperation.Builder builder = ContentProviderOperation.newDelete(contentUri);
            ArrayList<ContentProviderOperation> list = new ArrayList<ContentProviderOperation>();
            for (String filepath : filePathlList) {
                builder.withSelection(MediaStore.MediaColumns.DATA + "=?", new String[] {filepath});
                list.add(builder.build());
            }
            try {
                mResolver.applyBatch(contentUri.getAuthority(), list);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void prepare() {
        mFilePaths = StorageUtil.getFilePaths(mContext);
    }

    @Override
    public void refresh() {

    }

    @Override
    public void release() {

    }
}
