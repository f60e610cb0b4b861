/*
 * Tracks binding work in two dirty bits: setItem and whole-item changes raise bit 0, and
 * invalidateAll sets bit 1. requestRebind schedules executeBindings, which takes and clears the
 * bits under the lock, then reads path, mediaType and tag once and writes them to the preview, the
 * play mark and the first action.
 */
package top.statussaver.status.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import top.statussaver.common.utils.BindingUtil;
import top.statussaver.status.BR;
import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;

/**
 * Binds item to layout_status_item: the preview loads item.path, the play mark shows for videos
 * (mediaType 2), and the first action shows save for tag 0 and delete for the saved list.
 */
public class LayoutStatusItemBindingImpl extends LayoutStatusItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // status_action2 has no expression, so it is found by id and lands in slot 4 of the bindings
    // array.
    sViewsWithIds.put(R.id.status_action2, 4);
  }

  @NonNull
  private final FrameLayout mboundView0;

  /**
   * Starting at -1 sets every bit, so hasPendingBindings is true from the outset.
   */
  private long mDirtyFlags = -1;

  public LayoutStatusItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
  }

  private LayoutStatusItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1, (ImageView) bindings[2], (ImageView) bindings[3],
        (ImageView) bindings[4], (ImageView) bindings[1]);
    this.mboundView0 = (FrameLayout) bindings[0];
    // Clears the tags the layout used for locating views, leaving them free for other use.
    this.mboundView0.setTag(null);
    this.imageView.setTag(null);
    this.statusAction1.setTag(null);
    this.statusPreview.setTag(null);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
      // This is an assignment, not an OR; a pending item bit is covered anyway, since
      // executeBindings tests both bits together.
      mDirtyFlags = 2;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized (this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable) {
    boolean variableSet = true;
    if (BR.item == variableId) {
      setItem((StatusInfo) variable);
    } else {
      variableSet = false;
    }
    return variableSet;
  }

  @Override
  public void setItem(@Nullable StatusInfo Item) {
    // Registers the item as observed field 0, so its notifications come back through onFieldChange
    // with localFieldId 0.
    updateRegistration(0, Item);
    this.mItem = Item;
    synchronized (this) {
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.item);
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    switch (localFieldId) {
      case 0: {
        return onChangeItem((StatusInfo) object, fieldId);
      }
    }
    return false;
  }

  private boolean onChangeItem(StatusInfo Item, int fieldId) {
    // Only a whole-object change (BR._all) marks the item dirty; a single-property change returns
    // false and triggers no rebind.
    if (fieldId == BR._all) {
      synchronized (this) {
        mDirtyFlags |= 0x1L;
      }
      return true;
    }
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    synchronized (this) {
      // Taking and clearing the flags in one locked step means a change arriving during the bind
      // sets a fresh bit and is bound on the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String itemPath = null;
    StatusInfo item = mItem;
    int itemMediaType = 0;
    int itemTag = 0;
    if ((dirtyFlags & 0x3L) != 0) {
      // A null item leaves path null, mediaType 0 and tag 0, giving no preview path, no play mark
      // and the save icon. An item with mediaType 2 and tag 1 gets the play mark and the delete
      // icon instead.
      if (item != null) {
        // read item.path
        itemPath = item.getPath();
        // read item.mediaType
        itemMediaType = item.getMediaType();
        // read item.tag
        itemTag = item.getTag();
      }
    }
    if ((dirtyFlags & 0x3L) != 0) {
      BindingUtil.loadImage(this.statusPreview, itemPath);
      // item.mediaType == 2 ? View.VISIBLE : View.GONE
      this.imageView.setVisibility(itemMediaType == 2 ? View.VISIBLE : View.GONE);
      // item.tag == 0 ? @drawable/ic_status_save : @drawable/ic_status_delete
      androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.statusAction1,
          androidx.appcompat.content.res.AppCompatResources.getDrawable(this.statusAction1.getContext(),
              itemTag == 0 ? R.drawable.ic_status_save : R.drawable.ic_status_delete));
    }
  }
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
  flag mapping end*/
}
