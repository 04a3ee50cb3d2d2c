/*
 * Binds the twelve views a FullPhotosActivity uses to its fields by id, and clears them again. A
 * constructor looks up each view under a source view and stores it on the activity. unbind then
 * nulls the same fields so the activity stops holding the views, and it may run only once per
 * binding.
 */
package com.com.newwallpapers.activity;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.com.newwallpapers.util.FitsSystemWindowConstraintLayout;
import com.melmedor.wallpapers.R;

public class FullPhotosActivity_ViewBinding implements Unbinder {
  /**
   * The activity whose fields are filled; unbind sets it to null, which marks this binding as
   * cleared.
   */
  private FullPhotosActivity target;

  @UiThread
  public FullPhotosActivity_ViewBinding(FullPhotosActivity target) {
    // With only the activity given, the lookup root is the window's decor view, so the activity's
    // content view must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FullPhotosActivity_ViewBinding(FullPhotosActivity target, View source) {
    this.target = target;

    // Each lookup fails if no view with the id exists under source or the view is not of the given
    // class; the quoted text names the field in that error.
    target.mPager = Utils.findRequiredViewAsType(source, R.id.vpPager, "field 'mPager'", ViewPager.class);
    target.btnDownload = Utils.findRequiredViewAsType(source, R.id.btnDownload, "field 'btnDownload'", RelativeLayout.class);
    target.btnSet = Utils.findRequiredViewAsType(source, R.id.btnSet, "field 'btnSet'", RelativeLayout.class);
    target.main_layout = Utils.findRequiredViewAsType(source, R.id.main_layout, "field 'main_layout'", FitsSystemWindowConstraintLayout.class);
    target.layout_resolution = Utils.findRequiredViewAsType(source, R.id.layout_resolution, "field 'layout_resolution'", LinearLayout.class);
    target.buttonFullHD = Utils.findRequiredViewAsType(source, R.id.buttonFullHD, "field 'buttonFullHD'", RelativeLayout.class);
    target.tvFullHD = Utils.findRequiredViewAsType(source, R.id.tvFullHD, "field 'tvFullHD'", TextView.class);
    target.buttonOrigin = Utils.findRequiredViewAsType(source, R.id.buttonOrigin, "field 'buttonOrigin'", RelativeLayout.class);
    target.tvOriginResolution = Utils.findRequiredViewAsType(source, R.id.tvOriginResolution, "field 'tvOriginResolution'", TextView.class);
    // The field name and the resource id differ here: the field gets the view whose id is
    // tvResolution.
    target.tvFullHDResolution = Utils.findRequiredViewAsType(source, R.id.tvResolution, "field 'tvFullHDResolution'", TextView.class);
    target.layout_downloading = Utils.findRequiredViewAsType(source, R.id.layout_downloading, "field 'layout_downloading'", RelativeLayout.class);
    target.tvDownloading = Utils.findRequiredViewAsType(source, R.id.tvDownloading, "field 'tvDownloading'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FullPhotosActivity target = this.target;
    // A second call throws instead of quietly doing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.mPager = null;
    target.btnDownload = null;
    target.btnSet = null;
    target.main_layout = null;
    target.layout_resolution = null;
    target.buttonFullHD = null;
    target.tvFullHD = null;
    target.buttonOrigin = null;
    target.tvOriginResolution = null;
    target.tvFullHDResolution = null;
    target.layout_downloading = null;
    target.tvDownloading = null;
  }
}
