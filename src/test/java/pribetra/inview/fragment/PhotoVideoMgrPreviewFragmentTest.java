/*
 * Tests the main screen under Robolectric: each test creates files with chosen modification times
 * in the app's external files folder, launches MainActivity through Launcher.launch, and drives it
 * by clicks, by cell taps found through content descriptions, and by Back key events. Assertions
 * read button labels, the adapter's day buckets written as text by shown, the files on disk,
 * toasts and dialogs. The last tests drive PhotoVideoManager and PhotoVideoListAdapter directly.
 * The files are created before launch, since the screen lists what the scan at start finds.
 */
package pribetra.inview.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static pribetra.inview.Launcher.idle;
import static pribetra.inview.Launcher.launch;

import android.app.Activity;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.DSE.smartlive.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import pribetra.inview.activity.MainActivity;
import pribetra.inview.common.DatePhotoBucket;
import pribetra.inview.common.PhotoBucket;
import pribetra.inview.common.PhotoVideoListAdapter;
import pribetra.inview.common.PhotoVideoManager;

@RunWith(RobolectricTestRunner.class)
public class PhotoVideoMgrPreviewFragmentTest {

    /**
     * createNewFile must return true, so each name can be used once per test.
     */
    private static File addFile(String name, String time) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), name);
        assertTrue(file.createNewFile());
        // The time is parsed in the default time zone, the same zone in which the manager formats
        // days, so "2026-12-01 10:00" lands on day 2026-12-01.
        file.setLastModified(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(time).getTime());
        return file;
    }

    private static void click(View view) {
        view.performClick();
        // Running the main looper after each click lets the work the click posts finish before the
        // next assertion.
        idle();
    }

    private static void click(Activity activity, int id) {
        click(activity.findViewById(id));
    }

    private static View find(View root, String text, int flags) {
        ArrayList<View> views = new ArrayList<View>();
        root.findViewsWithText(views, text, flags);
        // When nothing matches, get(0) throws IndexOutOfBoundsException and the test fails there.
        return views.get(0);
    }

    private static void tapCell(Activity activity, String name) {
        click(find(activity.getWindow().getDecorView(), name, View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION));
    }

    private static PhotoVideoListAdapter adapter(Activity activity) {
        // The adapter is read back from the list view, so assertions see exactly what the screen
        // is bound to.
        return (PhotoVideoListAdapter) ((ListView) activity.findViewById(R.id.griditem_list)).getAdapter();
    }

    /** The days and files that the list shows, as "day file file;day file;". */
    private static String shown(Activity activity) {
        String text = "";
        for (DatePhotoBucket day : adapter(activity).getBuckets()) {
            text += day.getDate();
            for (PhotoBucket photo : day.getPhotoBucketList()) {
                text += " " + new File(photo.getPath()).getName();
            }
            text += ";";
        }
        return text;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void back(Activity activity) {
        // The down event reaches the fragment through MainActivity.onKeyDown; when the fragment
        // does not consume it, Android's default Activity handling finishes only on the matching
        // up event, so both are sent.
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
    }

    @Test
    public void startShowsTheScreenOnAnEmptyFolder() throws Exception {
        Activity activity = launch();

        // On an empty folder the video button still reads "Video"; it changes to "Delete(n)" only
        // in choose mode.
        assertEquals("Photos and videos", text(activity, R.id.pic_vi_man));
        assertEquals("Select", text(activity, R.id.choose_button));
        assertEquals("Photo", text(activity, R.id.photo_button));
        assertEquals("Video", text(activity, R.id.video_button));
        assertEquals("All", text(activity, R.id.all_button));
        assertTrue(activity.findViewById(R.id.photovideo_empty_view).isShown());

        // recreate() destroys and rebuilds the activity; one child in main_content shows that
        // MainActivity reused the fragment instead of adding another.
        activity = launch(Robolectric.buildActivity(MainActivity.class).setup().recreate());
        assertEquals(1, ((ViewGroup) activity.findViewById(R.id.main_content)).getChildCount());
        assertTrue(activity.findViewById(R.id.photovideo_empty_view).isShown());
    }

    @Test
    public void homeButtonOpensAndClosesTheSideMenu() throws Exception {
        Activity activity = launch();

        // Outside choose mode the home button toggles the side menu; in choose mode it selects or
        // clears all, as the next test shows.
        click(activity, R.id.home_button);
        assertTrue(activity.findViewById(R.id.side_menu).isShown());
        click(activity, R.id.home_button);
        assertFalse(activity.findViewById(R.id.side_menu).isShown());
    }

    @Test
    public void chooseModeSelectsAllShownAndBackLeavesIt() throws Exception {
        addFile("a.jpg", "2026-12-01 10:00");
        addFile("b.png", "2026-12-02 10:00");
        addFile("c.mp4", "2026-12-02 11:00");
        Activity activity = launch();
        PhotoVideoMgrPreviewFragment fragment = (PhotoVideoMgrPreviewFragment) ((FragmentActivity) activity)
            .getSupportFragmentManager().findFragmentById(R.id.main_content);
        // The photo filter leaves a.jpg and b.png on screen and hides c.mp4.
        click(activity, R.id.photo_button);

        click(activity, R.id.choose_button);
        // In choose mode home selects every shown file: a.jpg and b.png but not c.mp4, hence a
        // count of 2 and the label "Delete(2)".
        click(activity, R.id.home_button);
        assertEquals(2, fragment.getSelectedPhotoandVideoCount());
        assertEquals("Delete(2)", text(activity, R.id.video_button));
        // A second press clears the selection again.
        click(activity, R.id.home_button);
        assertEquals(0, fragment.getSelectedPhotoandVideoCount());
        assertEquals("Delete(0)", text(activity, R.id.video_button));

        // Select all, then Back: the activity must stay open, choose mode must end and the
        // selection must be cleared.
        click(activity, R.id.home_button);
        back(activity);
        assertFalse(activity.isFinishing());
        assertEquals("Select", text(activity, R.id.choose_button));
        assertEquals("Video", text(activity, R.id.video_button));
        assertEquals(0, fragment.getSelectedPhotoandVideoCount());
        click(activity, R.id.choose_button);
        click(activity, R.id.home_button);
        assertEquals(2, fragment.getSelectedPhotoandVideoCount());
        // After Delete in the sheet, only c.mp4 is left on disk.
        click(activity, R.id.delete_text);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete", View.FIND_VIEWS_WITH_TEXT));
        click(activity, R.id.all_button);
        // Tapping the remaining file still shows "Video", so deleting also left choose mode.
        tapCell(activity, "c.mp4");
        assertEquals("Video", text(activity, R.id.video_button));

        // Two clicks enter and leave choose mode, so this Back is not consumed and finishes the
        // activity.
        click(activity, R.id.choose_button);
        click(activity, R.id.choose_button);
        back(activity);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void deleteSheetDeletesTheSelectedFiles() throws Exception {
        File kept = addFile("a.jpg", "2026-12-01 10:00");
        File deleted = addFile("b.mp4", "2026-12-02 10:00");
        Activity activity = launch();

        click(activity, R.id.choose_button);
        // Only b.mp4 is selected, so deletion must keep a.jpg.
        tapCell(activity, "b.mp4");
        click(activity, R.id.delete_text);
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "Delete", View.FIND_VIEWS_WITH_TEXT));

        assertFalse(deleted.exists());
        assertTrue(kept.exists());
        // The list shows only a.jpg afterwards, so the screen reads the folder again after
        // deleting.
        assertEquals("2026-12-01 a.jpg;", shown(activity));
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("Delete(0)", text(activity, R.id.video_button));
        // The most recent dialog is closed again once deletion is done.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    // The media model

    @Test
    public void filtersShowTheirFilesByDayNewestFirst() throws Exception {
        // a.JPG checks that upper-case extensions count; f.txt checks that other files are left
        // out.
        addFile("a.JPG", "2026-12-01 09:00");
        addFile("b.png", "2026-12-01 12:00");
        addFile("c.3gp", "2026-12-01 10:00");
        addFile("d.jpeg", "2026-12-02 08:00");
        addFile("e.mp4", "2026-12-02 09:00");
        addFile("f.txt", "2026-12-03 09:00");
        Activity activity = launch();

        // Days run newest first, and so do the files within each day: e.mp4 at 09:00 before d.jpeg
        // at 08:00, then b.png 12:00, c.3gp 10:00, a.JPG 09:00.
        assertEquals("2026-12-02 e.mp4 d.jpeg;2026-12-01 b.png c.3gp a.JPG;", shown(activity));
        click(activity, R.id.photo_button);
        // The photo filter keeps day grouping and order but drops the videos; the video filter
        // below does the reverse.
        assertEquals("2026-12-02 d.jpeg;2026-12-01 b.png a.JPG;", shown(activity));
        click(activity, R.id.video_button);
        assertEquals("2026-12-02 e.mp4;2026-12-01 c.3gp;", shown(activity));
        click(activity, R.id.all_button);
        assertEquals("2026-12-02 e.mp4 d.jpeg;2026-12-01 b.png c.3gp a.JPG;", shown(activity));
    }

    @Test
    public void managerLoadsInTheBackgroundAndReadsTheFolderAgainOnUpdate() throws Exception {
        File photo = addFile("a.jpg", "2026-12-01 09:00");
        PhotoVideoManager manager = new PhotoVideoManager(RuntimeEnvironment.getApplication());
        // Polls up to 100 times at 50 ms, about 5 seconds, for the background scan to finish.
        for (int i = 0; i < 100 && !manager.isInit(); i++) {
            Thread.sleep(50);
        }
        assertTrue(manager.isInit());
        assertEquals(1, manager.getPhotoBucketList().size());

        assertTrue(photo.delete());
        addFile("b.avi", "2026-12-02 09:00");
        // updateData runs synchronously on the test thread, so the new lists are readable right
        // after it returns.
        manager.updateData();
        assertTrue(manager.getPhotoBucketList().isEmpty());
        // The new video sits in the video list under its own day, and no empty photo day is left
        // behind.
        assertEquals("2026-12-02", manager.getVideoBucketList().get(0).getDate());
    }

    // The list adapter

    @Test
    public void tapSelectsOnlyInChooseModeAndCountsIt() throws Exception {
        addFile("a.jpg", "2026-12-01 09:00");
        Activity activity = launch();
        // This is the adapter's own PhotoBucket, so its flag shows the selection state after each
        // tap.
        PhotoBucket photo = adapter(activity).getBuckets().get(0).getPhotoBucketList().get(0);

        // Outside choose mode the tap changes neither the flag nor the label.
        tapCell(activity, "a.jpg");
        assertFalse(photo.isSelect());
        assertEquals("Video", text(activity, R.id.video_button));

        click(activity, R.id.choose_button);
        tapCell(activity, "a.jpg");
        assertTrue(photo.isSelect());
        assertEquals("Delete(1)", text(activity, R.id.video_button));
        // A second tap in choose mode clears the selection and the count drops back to 0.
        tapCell(activity, "a.jpg");
        assertFalse(photo.isSelect());
        assertEquals("Delete(0)", text(activity, R.id.video_button));
    }

    @Test
    public void deleteFileFailsWhenNothingIsSelectedOrAFileStays() throws Exception {
        File photo = addFile("a.jpg", "2026-12-01 09:00");
        PhotoVideoListAdapter adapter = adapter(launch());

        // With nothing selected deleteFile returns false and leaves the file in place.
        assertFalse(adapter.deleteFile());
        assertTrue(photo.exists());

        adapter.setSelectAll();
        // The file is removed behind the adapter's back, so File.delete fails and deleteFile
        // reports false although the file is selected.
        assertTrue(photo.delete());
        assertFalse(adapter.deleteFile());
    }
}
