/*
 * Home screen that hosts a MainFragment in ll_content. It offers a popup menu with a
 * privacy-policy page and a store rating link, and holds back presses behind a rating dialog.
 * Other code can call rescan to reach the fragment's own rescan.
 */
package com.selvirix.videostories.babyalbummaker.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupMenu;

import com.selvirix.videostories.babyalbummaker.R;
import com.selvirix.videostories.babyalbummaker.constant.ConST;
import com.selvirix.videostories.babyalbummaker.fragment.MainFragment;
import com.selvirix.videostories.babyalbummaker.iother.IOther;

import company.librate.FiveStarsDialog;

import s.d.k.gg.LibSDK;

public class MainActivity extends AppCompatActivity {
    private FiveStarsDialog fiveStarsDialog;
    private ImageView ivMore;
    private MainFragment mainFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LibSDK libSDK = new LibSDK();
        libSDK.Ssss(this);
        setContentView(R.layout.activity_main);
        // The rating dialog is built once per activity and shown from onBackPressed.
        fiveStarsDialog = new FiveStarsDialog(this, "");
        initViews();
        initListeners();
        initComponents();
    }

    private void initViews() {
        ivMore = findViewById(R.id.iv_more);
    }

    private void initListeners() {
        ivMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                show(ivMore);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Until isRate() reports true, back shows the rating dialog instead of leaving; after that
        // it closes the activity normally.
        if (!fiveStarsDialog.isRate()) {
            fiveStarsDialog.showDialogRate();
        } else {
            super.onBackPressed();
        }
    }

    private void initComponents() {
        // A recreated activity gets its fragment back from the fragment manager and adds no other.
        mainFragment = (MainFragment) getSupportFragmentManager().findFragmentById(R.id.ll_content);
        if (mainFragment == null) {
            mainFragment = new MainFragment();
            replaceFragment(mainFragment, "");
        }
    }

    /**
     * Adds rather than replaces, then shows the fragment. It is called only when the container
     * holds no fragment, so none is stacked on another.
     */
    public void replaceFragment(Fragment fragment, String tagFragment) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.add(R.id.ll_content, fragment, tagFragment);
        transaction.show(fragment);
        transaction.commit();

    }

    public void show(ImageView ivMore) {
        PopupMenu popupMenu = new PopupMenu(this, ivMore);
        popupMenu.getMenuInflater().inflate(R.menu.menu_more, popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            // Returning true marks every item click as handled, whether or not it matched a case.
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.tv_policy:
                        IOther.getIOther(MainActivity.this).privacyPolicy(ConST.POLICY);
                        break;
                    case R.id.tv_rate:
                        openMarket();
                        break;
                }
                return true;
            }
        });
        popupMenu.show();
    }

    /**
     * Tries the store app link first. When no app handles that scheme, ActivityNotFoundException
     * falls back to the store's web page for the same package name.
     */
    private void openMarket() {
        final String appPackageName = this.getPackageName();
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName)));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri
                    .parse("https://play.google.com/store/apps/details?id=" + appPackageName)));
        }
    }

    /**
     * Forwards to the fragment, and does nothing if none is set.
     */
    public void rescan() {
        if (mainFragment!=null){
            mainFragment.rescan();
        }
    }
}
