/*
 * Declares the binding for a media page: a zoomable photo view and a stub proxy for a video view
 * are fixed at construction, and the current StatusInfo sits in mItem for a subclass to apply.
 * Every inflate and bind overload ends in the library's inflateInternal or bind with the
 * layout_media_page_item id, and the shorter overloads pass the default binding component.
 */
package top.statussaver.status.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.github.chrisbanes.photoview.PhotoView;

import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;

public abstract class LayoutMediaPageItemBinding extends ViewDataBinding {
  @NonNull
  public final PhotoView viewPhoto;

  /**
   * The video view is reached through a proxy because a stub is replaced by its inflated layout
   * once it is shown.
   */
  @NonNull
  public final ViewStubProxy viewStubVideo;

  /**
   * Bindable, so property-change notifications can name item; the subclass setItem writes it.
   */
  @Bindable
  public StatusInfo mItem;

  public LayoutMediaPageItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      PhotoView viewPhoto, ViewStubProxy viewStubVideo) {
    super(_bindingComponent, _root, _localFieldCount);
    this.viewPhoto = viewPhoto;
    this.viewStubVideo = viewStubVideo;
  }

  public abstract void setItem(@Nullable StatusInfo Item);

  @Nullable
  public StatusInfo getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutMediaPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutMediaPageItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutMediaPageItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutMediaPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With attachToRoot false the view comes back unattached, and root only supplies layout
    // parameters.
    return ViewDataBinding.<LayoutMediaPageItemBinding>inflateInternal(inflater, R.layout.layout_media_page_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutMediaPageItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutMediaPageItemBinding>inflateInternal(inflater, R.layout.layout_media_page_item, null, false, component);
  }

  @Deprecated
  public static LayoutMediaPageItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view was inflated from layout_media_page_item, whose id the library
    // uses to pick the binding class.
    return (LayoutMediaPageItemBinding)bind(component, view, R.layout.layout_media_page_item);
  }
}
