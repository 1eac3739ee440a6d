/*
 * Backs a list in which each row is one day: a date label over a GridLayout with one cell per
 * file, showing a thumbnail, a video marker and a selection icon. Selection is kept on the
 * PhotoBucket objects themselves, so select all, the selected count and deleteFile all walk the
 * same nested lists the rows are built from. A cell tap changes selection only while select status
 * is on, and then sends MSG_CLICK_GRID to the registered handler. None of the setters redraw
 * anything; icons change only when getView binds the row again.
 */
package pribetra.inview.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Handler;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.DSE.smartlive.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import pribetra.inview.fragment.PhotoVideoMgrPreviewFragment;

/**
 * One row per day: the day's date and a grid of that day's photos and videos.
 */
public class PhotoVideoListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<DatePhotoBucket> mBuckets = new ArrayList<DatePhotoBucket>();
    private Handler mHandler = null;
    private boolean mIsSelectStatus = false;
    /**
     * Cell edge in pixels, read once from R.dimen.grid_cell_size; loadThumbnail divides by it to
     * choose the sample size.
     */
    private int mCellSize;

    public PhotoVideoListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        mCellSize = context.getResources().getDimensionPixelSize(R.dimen.grid_cell_size);
    }

    /**
     * Keeps the given list itself rather than a copy and calls no notifyDataSetChanged, so the
     * caller must refresh the list view.
     */
    public void setPhotoBucketList(List<DatePhotoBucket> pBuckets) {
        mBuckets = pBuckets;
    }

    public List<DatePhotoBucket> getBuckets() {
        return mBuckets;
    }

    /**
     * A tap in select status sends through this handler, so it has to be registered before select
     * status is turned on.
     */
    public void registerHandler(Handler pHandler) {
        mHandler = pHandler;
    }

    /**
     * Only rows bound after this call show or hide their selection icons.
     */
    public void setSelectStatus(boolean pIsSelectStatus) {
        mIsSelectStatus = pIsSelectStatus;
    }

    public void setSelectAll() {
        setAllSelect(true);
    }

    public void cancelSelectAll() {
        setAllSelect(false);
    }

    /**
     * Sets the flag on every file of every day in the current list, including rows not on screen.
     */
    private void setAllSelect(boolean pIsSelect) {
        for (DatePhotoBucket objDay : mBuckets) {
            for (PhotoBucket objBucket : objDay.getPhotoBucketList()) {
                objBucket.setSelect(pIsSelect);
            }
        }
    }

    /**
     * Result order follows the stored order: days as listed, then files within each day.
     */
    private List<PhotoBucket> getSelected() {
        List<PhotoBucket> objSelected = new ArrayList<PhotoBucket>();
        for (DatePhotoBucket objDay : mBuckets) {
            for (PhotoBucket objBucket : objDay.getPhotoBucketList()) {
                if (objBucket.isSelect()) {
                    objSelected.add(objBucket);
                }
            }
        }
        return objSelected;
    }

    public boolean hasSelected() {
        // Builds the full selected list just to test it for emptiness.
        return !getSelected().isEmpty();
    }

    /**
     * Deletes every selected file of the list shown. Returns true only when something was
     * selected and all of it was deleted.
     */
    public boolean deleteFile() {
        // The adapter's lists are not changed here; deleted entries stay until the caller supplies
        // new lists.
        List<PhotoBucket> objSelected = getSelected();
        // An empty selection returns false without touching any file.
        boolean bDeleted = !objSelected.isEmpty();
        for (PhotoBucket objBucket : objSelected) {
            // The compound &= always evaluates its right side, so every selected file is tried
            // even after a failure; with two files where the first delete gives true and the
            // second false, the result is true & false = false.
            bDeleted &= new File(objBucket.getPath()).delete();
        }
        return bDeleted;
    }

    @Override
    public int getCount() {
        return mBuckets.size();
    }

    @Override
    public Object getItem(int position) {
        return mBuckets.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // The row view is reused, but its grid is cleared and every cell is inflated again below,
        // so cells are never recycled and thumbnails are decoded on each bind.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.photovideo_list_item, parent, false);
        }
        DatePhotoBucket objDay = mBuckets.get(position);
        ((TextView) convertView.findViewById(R.id.item_date)).setText(objDay.getDate());

        GridLayout objGrid = (GridLayout) convertView.findViewById(R.id.item_grid);
        objGrid.removeAllViews();
        for (final PhotoBucket objBucket : objDay.getPhotoBucketList()) {
            View objCell = mInflater.inflate(R.layout.photovideo_grid_item, objGrid, false);
            final ImageView objSelect = (ImageView) objCell.findViewById(R.id.grid_select);
            ImageView objImage = (ImageView) objCell.findViewById(R.id.grid_image);
            // Decoding runs synchronously on the thread calling getView; a null result falls back
            // to the placeholder image.
            Bitmap objThumbnail = loadThumbnail(objBucket);
            if (objThumbnail != null) {
                objImage.setImageBitmap(objThumbnail);
            } else {
                objImage.setImageResource(R.drawable.thumb_placeholder);
            }
            objCell.findViewById(R.id.grid_video).setVisibility(objBucket.isVideo() ? View.VISIBLE : View.GONE);
            // The file name as content description is what the tests use to find and tap a cell
            // and what the Launcher prints in brackets.
            objCell.setContentDescription(new File(objBucket.getPath()).getName());
            showSelect(objSelect, objBucket);

            objCell.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Outside select status a tap does nothing and sends no message.
                    if (mIsSelectStatus) {
                        objBucket.setSelect(!objBucket.isSelect());
                        // Only this cell's icon is redrawn; other rows keep what they showed.
                        showSelect(objSelect, objBucket);
                        mHandler.sendEmptyMessage(PhotoVideoMgrPreviewFragment.MSG_CLICK_GRID);
                    }
                }
            });
            objGrid.addView(objCell);
        }
        return convertView;
    }

    private void showSelect(ImageView pSelect, PhotoBucket pBucket) {
        // The icon is hidden outside select status but still reflects the stored flag.
        pSelect.setVisibility(mIsSelectStatus ? View.VISIBLE : View.GONE);
        pSelect.setImageResource(pBucket.isSelect() ? R.drawable.select_on : R.drawable.select_off);
    }

    private Bitmap loadThumbnail(PhotoBucket pBucket) {
        if (pBucket.isVideo()) {
            // Video frames come from ThumbnailUtils at MINI_KIND size; it can return null, which
            // getView replaces with the placeholder.
            return ThumbnailUtils.createVideoThumbnail(pBucket.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
        }
        BitmapFactory.Options objOptions = new BitmapFactory.Options();
        // With inJustDecodeBounds set, the first decode only fills outWidth and outHeight and
        // allocates no pixels.
        objOptions.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(pBucket.getPath(), objOptions);
        // The shorter side divided by the cell size, at least 1: a 4000x3000 photo with 200 px
        // cells gives 3000 / 200 = 15, which BitmapFactory rounds down to the power of two 8,
        // decoding 500x375. An undecodable file leaves the sizes at -1, the max turns that into 1,
        // and the second decode returns null.
        objOptions.inSampleSize = Math.max(1, Math.min(objOptions.outWidth, objOptions.outHeight) / mCellSize);
        objOptions.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(pBucket.getPath(), objOptions);
    }
}
