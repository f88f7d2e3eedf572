/*
 * Hosts one LapseFragment in the ll_content container and lets it handle the back key before the
 * activity does.
 */
package com.selvirix.videostories.babyalbummaker.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;

import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.fragment.LapseFragment;

public class LapseActivity extends AppCompatActivity {
    private LapseFragment lapseFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_view_lapse);
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews(){

    }

    private void initListeners(){

    }

    private void initComponents(){
        // The field is null on every new activity instance, so a fresh fragment is created and put
        // in place of whatever the container held.
        if (lapseFragment == null){
            lapseFragment = new LapseFragment();
        }
        replaceFragment(lapseFragment);
    }

    public void replaceFragment(Fragment fragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.ll_content, fragment, fragment.getTag());
        transaction.commit();
    }

    @Override
    public void onBackPressed() {
        // back() returning true means the fragment used the press; false lets the activity close.
        if (!lapseFragment.back()){
            super.onBackPressed();
        }
    }
}
