/*
 * Main screen built on AloAppActivity that also listens for NavigationView item taps. None of its
 * hooks do any work yet: settingView is empty, getLayoutID returns 0, and taps return false.
 */
package com.melmedor.wallpapers.com.melmedor;

import android.support.annotation.NonNull;
import android.support.design.widget.NavigationView;
import android.view.MenuItem;

import net.vaoday.mylibrary.activity.AloAppActivity;

public class MainActivity extends AloAppActivity implements NavigationView.OnNavigationItemSelectedListener {

    @Override
    protected void settingView() {

    }

    @Override
    protected int getLayoutID() {
        return 0;
    }

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        // Returning false tells NavigationView not to show the tapped item as selected.
        return false;
    }
}
