/*
 * Binds the bottom navigation bar and the toolbar title text of a Main2Activity to its fields by
 * id, and nulls them again in unbind, which may run only once per binding.
 */
package com.com.newwallpapers.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.design.widget.BottomNavigationView;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.melmedor.wallpapers.R;

public class Main2Activity_ViewBinding implements Unbinder {
  private Main2Activity target;

  @UiThread
  public Main2Activity_ViewBinding(Main2Activity target) {
    // Uses the decor view as the lookup root, so the content view must be set first.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Main2Activity_ViewBinding(Main2Activity target, View source) {
    this.target = target;

    target.bottom_navigation = Utils.findRequiredViewAsType(source, R.id.bottom_navigation, "field 'bottom_navigation'", BottomNavigationView.class);
    // The field tvToolbarTittle is filled from the view with id toolbar_title.
    target.tvToolbarTittle = Utils.findRequiredViewAsType(source, R.id.toolbar_title, "field 'tvToolbarTittle'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Main2Activity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.bottom_navigation = null;
    target.tvToolbarTittle = null;
  }
}
