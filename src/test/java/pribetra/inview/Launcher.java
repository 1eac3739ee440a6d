/*
 * Runs the app inside Robolectric from a plain main method: main stores the media folder path in a
 * system property, runs the one test through JUnitCore, prints failure traces and exits with 0 or
 * 1. The test copies that folder's files into the app's external files folder, launches
 * MainActivity, waits until the latest dialog is closed and prints the visible texts of the window
 * as an indented tree. launch and idle are also used by the fragment tests.
 */
package pribetra.inview;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import pribetra.inview.activity.MainActivity;

/**
 * Starts the app under Robolectric: copies the files of the folder given as argument into the
 * app's media folder, launches MainActivity and prints the visible texts of its screen.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    public static void main(String[] args) {
        // JUnitCore creates the test instance itself and takes no arguments, so the path travels
        // in a system property; without an argument it is empty, listFiles gives null, and nothing
        // is copied.
        System.setProperty("media.dir", args.length > 0 ? args[0] : "");
        Result result = JUnitCore.runClasses(Launcher.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        File[] files = new File(System.getProperty("media.dir", "")).listFiles();
        File mediaDir = RuntimeEnvironment.getApplication().getExternalFilesDir(null);
        for (File file : files == null ? new File[0] : files) {
            // COPY_ATTRIBUTES keeps the modification time that the app sorts and groups by;
            // without REPLACE_EXISTING a name already present makes the copy throw.
            Files.copy(file.toPath(), new File(mediaDir, file.getName()).toPath(), StandardCopyOption.COPY_ATTRIBUTES);
        }
        Activity activity = launch();
        print(activity.getWindow().getDecorView(), "");
    }

    public static Activity launch() throws InterruptedException {
        return launch(Robolectric.buildActivity(MainActivity.class).setup());
    }

    public static Activity launch(ActivityController<?> controller) throws InterruptedException {
        Dialog waitDialog = ShadowDialog.getLatestDialog();
        // Each turn sleeps 50 ms of real time so the background scan can progress, then advances
        // the main looper so posted work, such as closing the dialog, can run.
        while (waitDialog.isShowing()) {
            Thread.sleep(50);
            idle();
        }
        // One more idle runs whatever was queued as the dialog closed before the activity is
        // returned.
        idle();
        return controller.get();
    }

    public static void idle() {
        // Moves the main looper's clock 50 ms ahead and runs the tasks due within that span; tasks
        // due later stay queued.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    /**
     * Hidden views and their children are skipped; each level adds two spaces of indent.
     */
    private static void print(View view, String indent) {
        if (!view.isShown()) {
            return;
        }
        // A TextView with empty text falls through to the content description branch, so a grid
        // cell prints as "[a.jpg]".
        if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(indent + ((TextView) view).getText());
        } else if (view.getContentDescription() != null) {
            System.out.println(indent + "[" + view.getContentDescription() + "]");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
