/*
 * Scans the app's external files folder for files whose lower-cased names end in a listed photo or
 * video extension, sorts them newest first by modification time and groups them by day. One scan
 * builds three lists together (all files, photos only, videos only), each a fresh list stored into
 * a volatile field at the end. The constructor starts the first scan on a background thread and
 * sets mIsInit once it returns; callers poll isInit before reading. updateData is synchronized, so
 * a manual refresh never interleaves with the initial scan.
 */
package pribetra.inview.common;

import android.content.Context;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Reads the photos and videos kept in the app's external files folder, grouped by day.
 */
public class PhotoVideoManager {

    /**
     * Compared with endsWith after lower-casing the name, so "a.JPG" counts as a photo.
     */
    private static final String[] PHOTO_TYPES = { ".jpg", ".jpeg", ".png" };
    private static final String[] VIDEO_TYPES = { ".mp4", ".3gp", ".avi" };

    private File mFolder;
    private volatile boolean mIsInit = false;
    private volatile List<DatePhotoBucket> mAllBucketList = new ArrayList<DatePhotoBucket>();
    private volatile List<DatePhotoBucket> mPhotoBucketList = new ArrayList<DatePhotoBucket>();
    private volatile List<DatePhotoBucket> mVideoBucketList = new ArrayList<DatePhotoBucket>();

    public PhotoVideoManager(Context context) {
        // getExternalFilesDir gives null when that storage is unavailable, and updateData then
        // yields three empty lists.
        mFolder = context.getExternalFilesDir(null);
        new Thread() {
            @Override
            public void run() {
                updateData();
                mIsInit = true;
            }
        }.start();
    }

    public boolean isInit() {
        return mIsInit;
    }

    public List<DatePhotoBucket> getAllBucketList() {
        return mAllBucketList;
    }

    public List<DatePhotoBucket> getPhotoBucketList() {
        return mPhotoBucketList;
    }

    public List<DatePhotoBucket> getVideoBucketList() {
        return mVideoBucketList;
    }

    public synchronized void updateData() {
        // A null folder and a failed listFiles are both treated as an empty folder.
        File[] objFiles = mFolder == null ? null : mFolder.listFiles();
        List<File> objMedia = new ArrayList<File>();
        for (File objFile : objFiles == null ? new File[0] : objFiles) {
            String strName = objFile.getName().toLowerCase(Locale.US);
            // Directories and files with other extensions, such as "f.txt", are skipped.
            if (objFile.isFile() && (hasType(strName, PHOTO_TYPES) || hasType(strName, VIDEO_TYPES))) {
                objMedia.add(objFile);
            }
        }
        Collections.sort(objMedia, new Comparator<File>() {
            @Override
            public int compare(File lhs, File rhs) {
                // Arguments are swapped so the newest file comes first; Collections.sort is
                // stable, so equal times keep the listing order.
                return Long.compare(rhs.lastModified(), lhs.lastModified());
            }
        });

        // Formats in the default time zone, so a file at 23:30 and one at 00:30 the next day fall
        // into two days.
        SimpleDateFormat objFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        List<DatePhotoBucket> objAll = new ArrayList<DatePhotoBucket>();
        List<DatePhotoBucket> objPhotos = new ArrayList<DatePhotoBucket>();
        List<DatePhotoBucket> objVideos = new ArrayList<DatePhotoBucket>();
        // Because the files arrive newest first, all files of one day are adjacent, which addToDay
        // relies on.
        for (File objFile : objMedia) {
            String strDate = objFormat.format(new Date(objFile.lastModified()));
            boolean bVideo = hasType(objFile.getName().toLowerCase(Locale.US), VIDEO_TYPES);
            addToDay(objAll, strDate, new PhotoBucket(objFile.getPath(), bVideo));
            // A separate PhotoBucket goes into the filtered list, so selecting a file in the All
            // view does not mark it in the Photo or Video view.
            addToDay(bVideo ? objVideos : objPhotos, strDate, new PhotoBucket(objFile.getPath(), bVideo));
        }
        // The three fields are written one after another, so a reader between the writes can see
        // the new all list with the old photo and video lists.
        mAllBucketList = objAll;
        mPhotoBucketList = objPhotos;
        mVideoBucketList = objVideos;
    }

    /**
     * Returns false for an empty type array; the first matching suffix wins.
     */
    private static boolean hasType(String pName, String[] pTypes) {
        for (String strType : pTypes) {
            if (pName.endsWith(strType)) {
                return true;
            }
        }
        return false;
    }

    private static void addToDay(List<DatePhotoBucket> pDays, String pDate, PhotoBucket pBucket) {
        // Only the last day is compared: dates 12-02, 12-02, 12-01 give two days, while 12-02,
        // 12-01, 12-02 would give three.
        DatePhotoBucket objDay = pDays.isEmpty() ? null : pDays.get(pDays.size() - 1);
        if (objDay == null || !objDay.getDate().equals(pDate)) {
            objDay = new DatePhotoBucket(pDate);
            pDays.add(objDay);
        }
        objDay.getPhotoBucketList().add(pBucket);
    }
}
