/*
 * Describes one media file by path and by photo or video kind, plus a selection flag that starts
 * false and is the only field that changes after construction.
 */
package pribetra.inview.common;

public class PhotoBucket {

    private String mPath;
    private boolean mIsVideo;
    private boolean mIsSelect = false;

    public PhotoBucket(String pPath, boolean pIsVideo) {
        mPath = pPath;
        mIsVideo = pIsVideo;
    }

    public String getPath() {
        return mPath;
    }

    public boolean isVideo() {
        return mIsVideo;
    }

    public boolean isSelect() {
        return mIsSelect;
    }

    public void setSelect(boolean pIsSelect) {
        mIsSelect = pIsSelect;
    }
}
