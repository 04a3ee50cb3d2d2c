/*
 * Stand-in for the base activity of the maker's library net.vaoday.mylibrary, which no registry
 * serves: it only sets the screen's layout and hands over to the screen's own setup.
 */
package net.vaoday.mylibrary.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * Base screen: onCreate sets the content view from getLayoutID() and then calls settingView().
 */
public abstract class AloAppActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutID());
        settingView();
    }

    protected abstract int getLayoutID();

    protected abstract void settingView();
}
