/*
 * Groups the media entries of one day under its date text; the getter hands out the list itself,
 * so callers fill it in place.
 */
package pribetra.inview.common;

import java.util.ArrayList;
import java.util.List;

public class DatePhotoBucket {

    private String mDate;
    private List<PhotoBucket> mPhotoBucketList = new ArrayList<PhotoBucket>();

    public DatePhotoBucket(String pDate) {
        mDate = pDate;
    }

    public String getDate() {
        return mDate;
    }

    public List<PhotoBucket> getPhotoBucketList() {
        return mPhotoBucketList;
    }
}
