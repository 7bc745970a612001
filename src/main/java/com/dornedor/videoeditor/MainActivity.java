package com.dornedor.videoeditor;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.dornedor.videoeditor.fragment.VideoSelectFragment;

/**
 * Hosts the app's fragments in R.id.frame, starting with VideoSelectFragment.
 */
public class MainActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On re-creation the fragment manager restores the fragment already in the frame.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.frame, new VideoSelectFragment()).commit();
        }
    }
}
