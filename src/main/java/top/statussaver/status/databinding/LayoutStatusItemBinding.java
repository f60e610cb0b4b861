/*
 * Declares the binding for a status list item: four image views, among them a preview and two
 * action icons, are fixed at construction, and the current StatusInfo sits in mItem for a subclass
 * to apply through setItem. Each static inflate and bind overload ends in the library's
 * inflateInternal or bind with the layout_status_item id, and the overloads without a component
 * pass the default one.
 */
package top.statussaver.status.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;

public abstract class LayoutStatusItemBinding extends ViewDataBinding {
  @NonNull
  public final ImageView imageView;

  @NonNull
  public final ImageView statusAction1;

  @NonNull
  public final ImageView statusAction2;

  @NonNull
  public final ImageView statusPreview;

  /**
   * Bindable, so property-change notifications can name item; getItem returns this field as it
   * stands.
   */
  @Bindable
  public StatusInfo mItem;

  public LayoutStatusItemBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView imageView, ImageView statusAction1, ImageView statusAction2,
      ImageView statusPreview) {
    super(_bindingComponent, _root, _localFieldCount);
    this.imageView = imageView;
    this.statusAction1 = statusAction1;
    this.statusAction2 = statusAction2;
    this.statusPreview = statusPreview;
  }

  public abstract void setItem(@Nullable StatusInfo Item);

  @Nullable
  public StatusInfo getItem() {
    return mItem;
  }

  @NonNull
  public static LayoutStatusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Forwards to the overload that takes a component, so every inflate path uses the same layout
    // id.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutStatusItemBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  public static LayoutStatusItemBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutStatusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<LayoutStatusItemBinding>inflateInternal(inflater, R.layout.layout_status_item, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutStatusItemBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<LayoutStatusItemBinding>inflateInternal(inflater, R.layout.layout_status_item, null, false, component);
  }

  @Deprecated
  public static LayoutStatusItemBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds only if view came from layout_status_item, whose id the library uses to
    // choose the binding class.
    return (LayoutStatusItemBinding)bind(component, view, R.layout.layout_status_item);
  }
}
