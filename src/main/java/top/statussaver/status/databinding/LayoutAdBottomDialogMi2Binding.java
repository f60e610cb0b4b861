/*
 * Abstract binding for layout_ad_bottom_dialog_mi2 that holds nine dialog views, including
 * MTGMediaView and MTGAdChoice widgets, and one bindable CommonAdBean variable, mItem. Its static
 * inflate and bind methods use R.layout.layout_ad_bottom_dialog_mi2 with
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind and cast the result to this type. Writes
 * to the item go through the abstract setItem, which the concrete binding built by the module
 * mapper implements.
 */
package top.statussaver.status.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.ViewDataBinding;

import com.mintegral.msdk.nativex.view.MTGMediaView;
import com.mintegral.msdk.widget.MTGAdChoice;

import top.statussaver.status.R;
import top.statussaver.status.bean.CommonAdBean;

public abstract class LayoutAdBottomDialogMi2Binding extends ViewDataBinding {
  @NonNull
  public final Button adActionMintegral;

  @NonNull
  public final TextView adBodyMintegral;

  @NonNull
  public final MTGAdChoice adChoiceMintegral;

  @NonNull
  public final ImageView adDialogClose;

  @NonNull
  public final ImageView adIconMintegral;

  @NonNull
  public final MTGMediaView adMediaMintegral;

  @NonNull
  public final TextView adSubTitle;

  @NonNull
  public final TextView adTitleMintegral;

  @NonNull
  public final TextView dialogTitle;

  /**
   * Bindable value behind BR.item; assigning the field directly skips whatever setItem does in the
   * subclass.
   */
  @Bindable
  public CommonAdBean mItem;

  /**
   * Receives the views already located in the inflated tree and keeps them in final fields.
   */
  public LayoutAdBottomDialogMi2Binding(Object _bindingComponent, View _root,
      int _localFieldCount, Button adActionMintegral, TextView adBodyMintegral,
      MTGAdChoice adChoiceMintegral, ImageView adDialogClose, ImageView adIconMintegral,
      MTGMediaView adMediaMintegral, TextView adSubTitle, TextView adTitleMintegral,
      TextView dialogTitle) {
    super(_bindingComponent, _root, _localFieldCount);
    this.adActionMintegral = adActionMintegral;
    this.adBodyMintegral = adBodyMintegral;
    this.adChoiceMintegral = adChoiceMintegral;
    this.adDialogClose = adDialogClose;
    this.adIconMintegral = adIconMintegral;
    this.adMediaMintegral = adMediaMintegral;
    this.adSubTitle = adSubTitle;
    this.adTitleMintegral = adTitleMintegral;
    this.dialogTitle = dialogTitle;
  }

  @NonNull
  public static LayoutAdBottomDialogMi2Binding inflate(@NonNull LayoutInflater inflater) {
    // Delegates with the default component from DataBindingUtil.
    return inflate(inflater, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  public static LayoutAdBottomDialogMi2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  @NonNull
  public static LayoutAdBottomDialogMi2Binding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot,
      @Nullable Object component) {
    // Returns whatever binding the mappers create for this layout id, cast to this type.
    return (LayoutAdBottomDialogMi2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_ad_bottom_dialog_mi2, root, attachToRoot, component);
  }

  @Deprecated
  @NonNull
  public static LayoutAdBottomDialogMi2Binding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return (LayoutAdBottomDialogMi2Binding) ViewDataBinding.inflateInternal(inflater, R.layout.layout_ad_bottom_dialog_mi2, null, false, component);
  }

  public static LayoutAdBottomDialogMi2Binding bind(@NonNull View view) {
    return bind(view, androidx.databinding.DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static LayoutAdBottomDialogMi2Binding bind(@NonNull View view, @Nullable Object component) {
    // The mapper throws if the view has no tag, or a tag other than the one for this layout.
    return (LayoutAdBottomDialogMi2Binding) ViewDataBinding.bind(component, view, R.layout.layout_ad_bottom_dialog_mi2);
  }

  @Nullable
  public CommonAdBean getItem() {
    // Null until an item is set.
    return mItem;
  }

  /**
   * The subclass implementation decides how the new item reaches the views.
   */
  public abstract void setItem(@Nullable CommonAdBean item);
}
