/*
 * Declares typed fields for the ViewPager and two ImageViews of the activity_show_media layout,
 * plus static factories that inflate or bind that layout. Every factory funnels into
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.activity_show_media and
 * casts the result to this abstract type. The concrete object is the one the module mapper builds
 * for that layout.
 */
package top.statussaver.status.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;
import androidx.viewpager.widget.ViewPager;

import top.statussaver.status.R;

public abstract class ActivityShowMediaBinding extends ViewDataBinding {
  @NonNull
  public final ViewPager mediaPager;

  @NonNull
  public final ImageView saveToLocal;

  @NonNull
  public final ImageView shareByWhatsapp;

  /**
   * The views arrive already located, so this constructor does no lookup of its own.
   */
  public ActivityShowMediaBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ViewPager mediaPager, ImageView saveToLocal, ImageView shareByWhatsapp) {
    super(_bindingComponent, _root, _localFieldCount);
    this.mediaPager = mediaPager;
    this.saveToLocal = saveToLocal;
    this.shareByWhatsapp = shareByWhatsapp;
  }

  @NonNull
  public static ActivityShowMediaBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses the default binding component set on DataBindingUtil, which is null when none was set.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static ActivityShowMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static ActivityShowMediaBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // With attachToRoot true the inflated tree is added to root; with false, root only supplies
    // layout params.
    return (ActivityShowMediaBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_show_media, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static ActivityShowMediaBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching.
    return (ActivityShowMediaBinding) ViewDataBinding.inflateInternal(inflater, R.layout.activity_show_media, null, false, component);
  }

  public static ActivityShowMediaBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityShowMediaBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of an activity_show_media layout. The binding is resolved through
    // the mappers by this layout id.
    return (ActivityShowMediaBinding) ViewDataBinding.bind(component, view, R.layout.activity_show_media);
  }
}
