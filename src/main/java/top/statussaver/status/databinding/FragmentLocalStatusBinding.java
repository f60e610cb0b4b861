/*
 * Abstract binding for fragment_local_status that holds twelve view fields and one bindable
 * Integer variable, mTag. The fields cover text views, a RecyclerView, a Group, toolbar views and
 * three widgets from com.alsatec.fineadsdk.ui. All static inflate and bind methods end in
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_local_status, and
 * they cast the result to this type. The concrete subclass implements setTag, so writes to the
 * variable go through it, while getTag only reads the field.
 */
package top.statussaver.status.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.Group;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.alsatec.fineadsdk.ui.FineFloatButton;
import com.alsatec.fineadsdk.ui.FineIcon;
import com.alsatec.fineadsdk.ui.FineLargeCard;

import top.statussaver.status.R;

public abstract class FragmentLocalStatusBinding extends ViewDataBinding {
  @NonNull
  public final TextView actionOpenWhatsapp;

  @NonNull
  public final FineFloatButton cosFloatButton;

  @NonNull
  public final FineIcon cosIcon;

  @NonNull
  public final FineLargeCard cosLargeCard;

  @NonNull
  public final Group noStatusGroup;

  @NonNull
  public final TextView statusInfoAlert;

  @NonNull
  public final RecyclerView statusRecycler;

  @NonNull
  public final TextView statusTitleInfo;

  @NonNull
  public final TextView textView;

  @NonNull
  public final FrameLayout toolbar;

  @NonNull
  public final AppCompatImageView toolbarAction1;

  @NonNull
  public final ImageView toolbarAction2;

  /**
   * Bindable value behind BR.tag. The field is public and not final, so assigning it directly
   * skips the dirty flag and rebind that setTag performs.
   */
  @Bindable
  public Integer mTag;

  /**
   * Stores the views already located. _localFieldCount goes to the superclass unchanged, and the
   * implementation passes 0.
   */
  public FragmentLocalStatusBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView actionOpenWhatsapp, FineFloatButton cosFloatButton, FineIcon cosIcon,
      FineLargeCard cosLargeCard, Group noStatusGroup, TextView statusInfoAlert,
      RecyclerView statusRecycler, TextView statusTitleInfo, TextView textView,
      FrameLayout toolbar, AppCompatImageView toolbarAction1, ImageView toolbarAction2) {
    super(_bindingComponent, _root, _localFieldCount);
    this.actionOpenWhatsapp = actionOpenWhatsapp;
    this.cosFloatButton = cosFloatButton;
    this.cosIcon = cosIcon;
    this.cosLargeCard = cosLargeCard;
    this.noStatusGroup = noStatusGroup;
    this.statusInfoAlert = statusInfoAlert;
    this.statusRecycler = statusRecycler;
    this.statusTitleInfo = statusTitleInfo;
    this.textView = textView;
    this.toolbar = toolbar;
    this.toolbarAction1 = toolbarAction1;
    this.toolbarAction2 = toolbarAction2;
  }

  @NonNull
  public static FragmentLocalStatusBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static FragmentLocalStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Passing attachToRoot true adds the inflated layout to root; false only uses root for layout
    // params.
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static FragmentLocalStatusBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    return (FragmentLocalStatusBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_local_status, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static FragmentLocalStatusBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Same as the root-less overload above, but with an explicit component.
    return (FragmentLocalStatusBinding) ViewDataBinding.inflateInternal(inflater, R.layout.fragment_local_status, null, false, component);
  }

  public static FragmentLocalStatusBinding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentLocalStatusBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root of a fragment_local_status layout.
    return (FragmentLocalStatusBinding) ViewDataBinding.bind(component, view, R.layout.fragment_local_status);
  }

  @Nullable
  public Integer getTag() {
    // Returns null until a value has been set, because the field starts unset.
    return mTag;
  }

  /**
   * Implemented in the subclass, which also marks the binding dirty and requests a rebind.
   */
  public abstract void setTag(@Nullable Integer tag);
}
