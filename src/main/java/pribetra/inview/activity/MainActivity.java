/*
 * Hosts the photo and video preview fragment in the R.id.main_content container and holds the side
 * menu view that toggle() shows or hides. onCreate reuses a fragment already attached to that
 * container and creates and adds one only when none is found. Key presses go to that fragment
 * before the default activity handling.
 */
package pribetra.inview.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;

import com.DSE.smartlive.R;

import pribetra.inview.fragment.PhotoVideoMgrPreviewFragment;

public class MainActivity extends FragmentActivity {

    private PhotoVideoMgrPreviewFragment mPhotoVideoFragment = null;
    private View mMenu = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main);
        mMenu = findViewById(R.id.side_menu);

        // Looking the fragment up first means a recreated activity keeps one fragment in the
        // container instead of adding a second; the recreate test expects exactly one child there.
        mPhotoVideoFragment = (PhotoVideoMgrPreviewFragment) getSupportFragmentManager().findFragmentById(R.id.main_content);
        if (mPhotoVideoFragment == null) {
            mPhotoVideoFragment = new PhotoVideoMgrPreviewFragment(this, R.id.main_content);
            getSupportFragmentManager().beginTransaction().add(R.id.main_content, mPhotoVideoFragment).commit();
        }
    }

    public void toggle() {
        // Only VISIBLE counts as shown, so a menu that is INVISIBLE also becomes VISIBLE here.
        mMenu.setVisibility(mMenu.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The default handling runs only when the fragment returns false, which lets Back leave
        // choose mode without finishing the activity, as the tests check.
        return mPhotoVideoFragment.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
    }
}
