/*
 * Lists stored photos and videos in date groups through a PhotoVideoListAdapter that is fed by a
 * PhotoVideoManager. When the view is created, a wait dialog shows and a background thread polls
 * the manager until it has loaded. The thread then sends MSG_UPDATE_DATE to the handler, which
 * refills the list on the handler's thread. The All, Video and Photo buttons swap the adapter's
 * list and record the filter in mCurrentView, so a delete can reload the same filter. The choose
 * button switches the header into selection mode: Home becomes select-all and the video button
 * becomes a "Delete(n)" counter. The back key, the cancel button or a delete after select-all
 * restores the normal header.
 */
package pribetra.inview.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.DSE.smartlive.R;
import com.zf.iosdialog.widget.ActionSheetDialog;

import java.util.Iterator;

import pribetra.inview.activity.MainActivity;
import pribetra.inview.common.AppConfig;
import pribetra.inview.common.DatePhotoBucket;
import pribetra.inview.common.PhotoBucket;
import pribetra.inview.common.PhotoVideoListAdapter;
import pribetra.inview.common.PhotoVideoManager;
import pribetra.inview.common.WaitDialog;

/**
 * Shows the stored photos and videos.
 */
public class PhotoVideoMgrPreviewFragment extends Fragment {

    /**
     * Message codes handled by the handler that initHandler builds: one reloads the list after
     * loading finishes, the other refreshes the delete counter.
     */
    public static final int MSG_UPDATE_DATE = 1;
    public static final int MSG_CLICK_GRID = 2;

    private TextView mHome;
    private FrameLayout mPhotoVideoView;
    private TextView mChooseButton = null;
    private TextView mImageManage = null;
    private TextView mPhotoButton = null;
    private TextView mVideoButton = null;
    private TextView mAllButton = null;
    private ImageView mDeleteView = null;
    private RelativeLayout.LayoutParams mHomelp = null;
    private ListView mListView = null;
    private TextView mNoPhotoVideo;

    private PhotoVideoManager mPhotoVideoManager = null;
    private PhotoVideoListAdapter mListAdapter = null;
    /**
     * Active filter: 0 means all, 1 means videos and 2 means photos, matching the cases in the
     * delete listener's reload switch.
     */
    private int mCurrentView = 0;
    /**
     * True while the header is in selection mode; HomeClickListener uses it to choose between
     * select-all and the activity toggle.
     */
    private boolean mIsChooseMode = false;
    /**
     * True after Home selected everything; a delete in this state also leaves selection mode.
     */
    private boolean mIsChooseAll = false;
    private int mViewId = 0;
    /**
     * Holds the result of the last count made by getSelectedPhotoandVideoCount.
     */
    private int mSelectedCount = 0;

    private Handler mUpdateDateHandler = null;
    private WaitDialog m_objWaitDialog = null;
    private Context mContext;

    private Boolean isSelecteAll = false;
    private Boolean isDeleteAll = false;

    /**
     * Builds the manager at once from the given context, so onAttach leaves it in place.
     */
    public PhotoVideoMgrPreviewFragment(Context context, int pViewId) {
        mContext = context;
        mViewId = pViewId;
        mPhotoVideoManager = new PhotoVideoManager(mContext);

        initHandler();
    }

    /**
     * Leaves the context and manager null; onAttach fills both from the activity.
     */
    public PhotoVideoMgrPreviewFragment() {
        initHandler();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Only takes the activity as context when no context was passed in, so a context from the
        // two-argument constructor is kept.
        if (mContext == null) {
            mContext = activity;
            mPhotoVideoManager = new PhotoVideoManager(mContext);
        }
    }

    private void initHandler() {

        // A Handler built without a Looper argument is bound to the thread that runs the
        // constructor, so messages from the polling thread are handled there.
        mUpdateDateHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.what) {
                case MSG_UPDATE_DATE:
                    // Always reloads the full list, whatever filter is selected, then closes the
                    // wait dialog shown in onCreateView.
                    mListAdapter.setPhotoBucketList(mPhotoVideoManager.getAllBucketList());
                    mListView.setAdapter(mListAdapter);
                    m_objWaitDialog.cancel();
                    break;
                case MSG_CLICK_GRID:
                    // The delete counter is recomputed from the adapter's current selection.
                    setDeleteTextCount();
                    break;
                default:
                    break;
                }
            }
        };

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The views must be found before listeners are attached and before the adapter is bound to
        // the list view.
        initViewsById(inflater);
        initViewsListener();

        mListAdapter = new PhotoVideoListAdapter(mContext);
        // Fills the list with whatever the manager holds now, which may be empty before loading
        // ends, so the empty view can show meanwhile.
        mListAdapter.setPhotoBucketList(mPhotoVideoManager.getAllBucketList());
        mListView.setAdapter(mListAdapter);
        mListView.setEmptyView(mNoPhotoVideo);

        // Registering the handler gives the adapter a way to post MSG_CLICK_GRID and
        // MSG_UPDATE_DATE back to this fragment.
        mListAdapter.registerHandler(mUpdateDateHandler);

        // The All filter is highlighted first, matching the initial mCurrentView of 0.
        mAllButton.setTextColor(getResources().getColor(R.color.main_text_color));

        m_objWaitDialog = new WaitDialog(mContext, com.zf.iosdialog.R.string.TK_Loading);
        m_objWaitDialog.show();
        // Wait in the background until the manager has loaded its data, then refresh the list
        new Thread() {
            @Override
            public void run() {
                // Checks every 400 ms with no time limit; an interrupt is only printed and the
                // loop goes on until isInit returns true.
                while (!mPhotoVideoManager.isInit()) {
                    try {
                        Thread.sleep(400);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // The list is not touched here; the message hands the reload to the handler's
                // thread.
                Message objMsg = new Message();
                objMsg.what = MSG_UPDATE_DATE;
                mUpdateDateHandler.sendMessage(objMsg);
            };
        }.start();

        return mPhotoVideoView;
    }

    @SuppressLint("InflateParams")
    private void initViewsById(LayoutInflater inflater) {
        // Inflating with a null parent leaves the root FrameLayout without parent layout params.
        mPhotoVideoView = (FrameLayout) inflater.inflate(R.layout.photovideomanager, null);

        mHome = (TextView) mPhotoVideoView.findViewById(R.id.home_button);
        mChooseButton = (TextView) mPhotoVideoView.findViewById(R.id.choose_button);
        mImageManage = (TextView) mPhotoVideoView.findViewById(R.id.pic_vi_man);
        mPhotoButton = (TextView) mPhotoVideoView.findViewById(R.id.photo_button);
        mVideoButton = (TextView) mPhotoVideoView.findViewById(R.id.video_button);
        mAllButton = (TextView) mPhotoVideoView.findViewById(R.id.all_button);
        mListView = (ListView) mPhotoVideoView.findViewById(R.id.griditem_list);
        mDeleteView = (ImageView) mPhotoVideoView.findViewById(R.id.delete_text);

        // The Home button's layout params are saved here so that leaving selection mode can
        // restore its position.
        mHomelp = (RelativeLayout.LayoutParams) mHome.getLayoutParams();

        mNoPhotoVideo = (TextView) mPhotoVideoView.findViewById(R.id.photovideo_empty_view);

		// With background images enabled, the top bar and the whole view get drawables; otherwise
		// the view gets a plain theme color.
		if(AppConfig.isSettingBgImg()){
		    RelativeLayout m_SubView = (RelativeLayout) mPhotoVideoView.findViewById(R.id.photoVM_top);
		    m_SubView.setBackgroundResource(R.drawable.common_toolbar);
		    mPhotoVideoView.setBackgroundResource(R.drawable.common_background);
		}else{
			mPhotoVideoView.setBackgroundResource(R.color.theme_background_color);
		}

        // Under the same setting, the bottom bar also gets the toolbar drawable.
        if(AppConfig.isSettingBgImg()){
		    RelativeLayout m_SubView = (RelativeLayout) mPhotoVideoView.findViewById(R.id.bottom_bar);
		    m_SubView.setBackgroundResource(R.drawable.common_toolbar);
		    mPhotoVideoView.setBackgroundResource(R.drawable.common_background);
		}
    }

    private void initViewsListener() {
        mChooseButton.setOnClickListener(new ChoiceClickListener());
        mHome.setOnClickListener(new HomeClickListener());
        mPhotoButton.setOnClickListener(new PhotoClickListener());
        mVideoButton.setOnClickListener(new VideoClickListener());
        mAllButton.setOnClickListener(new AllClickListener());
        mDeleteView.setOnClickListener(new DeleteClickListener());
    }

    /**
     * Returns true only when back is pressed in selection mode, after restoring the normal header
     * and clearing the adapter's selection; otherwise it returns false so the caller can handle
     * the key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bRet = false;
        // Selection mode is detected by the choose button showing the Cancel text, not by
        // mIsChooseMode.
        if (keyCode == KeyEvent.KEYCODE_BACK && mChooseButton.getText().equals(getString(R.string.TK_Cancel))) {
            bRet = true;

            mIsChooseMode = false;
            mIsChooseAll = false;
            mChooseButton.setText(com.zf.iosdialog.R.string.TK_Select);

            mHome.setLayoutParams(mHomelp);
            mHome.setBackgroundResource(R.drawable.nav_button_home_default2x);
            mHome.setText(null);

            mImageManage.setText(R.string.TK_Images);

            mDeleteView.setVisibility(View.GONE);

            // Re-centres the video button, which selection mode had placed to the right of the
            // delete icon.
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
            lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            mVideoButton.setLayoutParams(lp);
            mVideoButton.setText(com.zf.iosdialog.R.string.TK_Video);

            mPhotoButton.setVisibility(View.VISIBLE);
            mAllButton.setVisibility(View.VISIBLE);
            // Clears all selections and turns off selection display before the list is redrawn.
            mListAdapter.cancelSelectAll();
            mListAdapter.setSelectStatus(false);
            mListAdapter.notifyDataSetChanged();
        }

        return bRet;
    }

    /**
     * Shows only photo buckets and records filter 2 so that a later delete reloads photos.
     */
    private class PhotoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            mPhotoButton.setTextColor(getResources().getColor(R.color.main_text_color));
            mVideoButton.setTextColor(getResources().getColor(R.color.theme_text_color));
            mAllButton.setTextColor(getResources().getColor(R.color.theme_text_color));

            mListAdapter.setPhotoBucketList(mPhotoVideoManager.getPhotoBucketList());
            mListAdapter.notifyDataSetChanged();

            mCurrentView = 2;

        }

    }

    private class VideoClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // In selection mode this button shows "Delete(n)", so the text check fails and clicks
            // do nothing.
            if (mVideoButton.getText().equals(getResources().getString(com.zf.iosdialog.R.string.TK_Video))) {
                mPhotoButton.setTextColor(getResources().getColor(R.color.theme_text_color));
                mVideoButton.setTextColor(getResources().getColor(R.color.main_text_color));
                mAllButton.setTextColor(getResources().getColor(R.color.theme_text_color));

                mListAdapter.setPhotoBucketList(mPhotoVideoManager.getVideoBucketList());
                mListAdapter.notifyDataSetChanged();

                mCurrentView = 1;
            }
        }

    }

    /**
     * Restores the unfiltered list and records filter 0.
     */
    private class AllClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {

            mPhotoButton.setTextColor(getResources().getColor(R.color.theme_text_color));
            mVideoButton.setTextColor(getResources().getColor(R.color.theme_text_color));
            mAllButton.setTextColor(getResources().getColor(R.color.main_text_color));

            mListAdapter.setPhotoBucketList(mPhotoVideoManager.getAllBucketList());
            mListAdapter.notifyDataSetChanged();

            mCurrentView = 0;

        }
    }

    private class ChoiceClickListener implements View.OnClickListener {

        @Override
        public void onClick(View pView) {
            // The button's text decides the action: Select enters selection mode, and any other
            // text leaves it.
            if (mChooseButton.getText().equals(getResources().getString(com.zf.iosdialog.R.string.TK_Select))) {

                mIsChooseMode = true;

                mHome.setBackgroundResource(0);
                mHome.setText(com.zf.iosdialog.R.string.TK_SelectAll);

                RelativeLayout.LayoutParams homelp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                homelp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                // Only the saved left margin is copied, so the text label keeps the icon's
                // horizontal offset while being vertically centred.
                homelp.leftMargin = mHomelp.leftMargin;
                mHome.setLayoutParams(homelp);

                mImageManage.setText(R.string.TK_ChooseImage);

                mChooseButton.setText(R.string.TK_Cancel);

                mDeleteView.setVisibility(View.VISIBLE);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                lp.addRule(RelativeLayout.RIGHT_OF, mDeleteView.getId());
                lp.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                mVideoButton.setLayoutParams(lp);
                // The counter starts at zero because no item is selected on entry.
                mVideoButton.setText(getString(com.zf.iosdialog.R.string.TK_Delete) + "(" + 0 + ")");

                mPhotoButton.setVisibility(View.GONE);
                mAllButton.setVisibility(View.GONE);

                // Tells the adapter to display items as selectable.
                mListAdapter.setSelectStatus(true);

            } else {

            	// The header is reset on the UI thread. The adapter's selection is cleared later on
            	// the UI thread, and the list is then redrawn.
            	initDelete();
            	mUpdateDateHandler.post(new Runnable() {
    				
    				@Override
    				public void run() {
    					mListAdapter.cancelSelectAll();
    					mListAdapter.setSelectStatus(false);
    					mUpdateDateHandler.post(new Runnable() {
    						
    						@Override
    						public void run() {
    							mListAdapter.notifyDataSetChanged();
    						}
    					});
    				}
    			});
            }
        }

    }

    private class HomeClickListener implements View.OnClickListener {

        @Override
        public void onClick(View pView) {
            // In selection mode Home toggles select-all; otherwise it calls toggle on the hosting
            // MainActivity, if that is the host.
            if (mIsChooseMode) {
                if (!mIsChooseAll) {
                    mIsChooseAll = true;
                    mHome.setText(R.string.TK_ChooseCancel);
                    mListAdapter.setSelectAll();
                    // The count is taken after setSelectAll, so the label shows the total number
                    // of selected items.
                    setDeleteTextCount();
                    mListAdapter.notifyDataSetChanged();
                } else {
                    mIsChooseAll = false;
                    mHome.setText(com.zf.iosdialog.R.string.TK_SelectAll);
                    // Zero is written directly because cancelSelectAll clears every selection.
                    mVideoButton.setText(getString(com.zf.iosdialog.R.string.TK_Delete) + "(" + 0 + ")");
                    mListAdapter.cancelSelectAll();
                    mListAdapter.notifyDataSetChanged();
                }
            } else if (getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity) getActivity()).toggle();
            }
        }

    }

    /**
     * Deletes the adapter's selected files after the user confirms in an action sheet.
     */
    private class DeleteClickListener implements View.OnClickListener {

        @Override
        public void onClick(View v) {
            // With nothing selected, the click is ignored and no dialog opens.
            if (mListAdapter.hasSelected()) {
                ActionSheetDialog objDeleteDialog = new ActionSheetDialog(getActivity());
                objDeleteDialog.builder();
                // The sheet cannot be dismissed by back or an outside touch, only through its
                // items.
                objDeleteDialog.setCancelable(false);
                objDeleteDialog.setCanceledOnTouchOutside(false);
                objDeleteDialog.addSheetItem(getString(com.zf.iosdialog.R.string.TK_Delete), ActionSheetDialog.SheetItemColor.Red,
                    new ActionSheetDialog.OnSheetItemClickListener() {

                    @Override
                    public void onClick(int which) {
                        // After deleting, the manager reloads its data and the adapter gets the
                        // list for the active filter; for example, with mCurrentView 1 the video
                        // list is reloaded.
                        boolean bDelete = mListAdapter.deleteFile();
                        mPhotoVideoManager.updateData();
                        switch (mCurrentView) {
                        case 0:
                            mListAdapter.setPhotoBucketList(mPhotoVideoManager.getAllBucketList());
                            break;

                        case 1:
                            mListAdapter.setPhotoBucketList(mPhotoVideoManager.getVideoBucketList());
                            break;

                        case 2:
                            mListAdapter.setPhotoBucketList(mPhotoVideoManager.getPhotoBucketList());
                            break;
                        default:
                            break;
                        }
                        mListAdapter.notifyDataSetChanged();
                        if (bDelete) {
                            Toast.makeText(getActivity(), getString(com.zf.iosdialog.R.string.TK_DeleteSucceed), Toast.LENGTH_SHORT)
                                .show();
                            // The counter is reset to zero only when deleteFile reports success.
                            mVideoButton.setText(getString(com.zf.iosdialog.R.string.TK_Delete) + "(" + 0 + ")");
                        }
                        // Only a delete after select-all leaves selection mode; after a partial
                        // selection the header stays in selection mode.
                        if (mIsChooseAll) {
                        	initDelete();
                        	mListAdapter.setSelectStatus(false);
                        }
                    }
                }).show();

            }
        }
    }

	/**
	 * Restores the normal header and clears both mode flags, but leaves the adapter alone; callers
	 * reset the adapter's selection themselves.
	 */
	private void initDelete() {
		mIsChooseMode = false;
		mChooseButton.setText(com.zf.iosdialog.R.string.TK_Select);
		
		mHome.setLayoutParams(mHomelp);
		mHome.setBackgroundResource(R.drawable.nav_button_home_default2x);
		mHome.setText("");
		
		mImageManage.setText(R.string.TK_Images);
		
		mDeleteView.setVisibility(View.GONE);
		
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mVideoButton.setLayoutParams(lp);
		mVideoButton.setText(com.zf.iosdialog.R.string.TK_Video);
		
		mPhotoButton.setVisibility(View.VISIBLE);
		mAllButton.setVisibility(View.VISIBLE);
		
		mIsChooseAll = false;
	}

    /**
     * Redraws the list each time the fragment resumes, using the adapter's current list.
     */
    @Override
    public void onResume() {
        super.onResume();
        mListAdapter.notifyDataSetChanged();
    }

    /**
     * Walks every date group in the adapter's current list and counts each PhotoBucket whose
     * isSelect is true; for example, groups with 3 and 1 selected items give 4.
     */
    public int getSelectedPhotoandVideoCount() {
        mSelectedCount = 0;
        Iterator<DatePhotoBucket> iter = mListAdapter.getBuckets().iterator();
        while (iter.hasNext()) {
            DatePhotoBucket objPhotoBuckets = iter.next();
            Iterator<PhotoBucket> it = objPhotoBuckets.getPhotoBucketList().iterator();
            while (it.hasNext()) {
                PhotoBucket objBucket = it.next();
                if (objBucket.isSelect()) {
                    mSelectedCount += 1;
                }
            }
        }
        return mSelectedCount;
    }

    /**
     * Writes "Delete(n)" using a fresh count; this label text is what makes VideoClickListener
     * ignore clicks.
     */
    public void setDeleteTextCount() {
        mVideoButton.setText(getString(com.zf.iosdialog.R.string.TK_Delete) + "(" + getSelectedPhotoandVideoCount() + ")");
    }

}
