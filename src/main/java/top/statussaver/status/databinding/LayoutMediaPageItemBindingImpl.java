/*
 * Shows one StatusInfo on a media page. setItem registers the item for change notifications, sets
 * a dirty bit and asks for a rebind; executeBindings then hides the photo for videos and passes
 * the path to BindingUtil.loadImage. The dirty bits are swapped out under synchronized(this), so a
 * concurrent setItem is kept for the next pass. A video binding inflated from the stub is executed
 * at the end of each pass.
 */
package top.statussaver.status.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.view.ViewStub;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.ViewStubProxy;

import com.github.chrisbanes.photoview.PhotoView;

import top.statussaver.common.utils.BindingUtil;
import top.statussaver.status.BR;
import top.statussaver.status.R;
import top.statussaver.status.bean.StatusInfo;

public class LayoutMediaPageItemBindingImpl extends LayoutMediaPageItemBinding {

  @Nullable
  private static final ViewDataBinding.IncludedLayouts sIncludes;

  @Nullable
  private static final SparseIntArray sViewsWithIds;

  static {
    sIncludes = null;
    sViewsWithIds = new SparseIntArray();
    // Only the stub needs an id entry; the root and photo view reach slots 0 and 1 through their
    // layout tags, which the constructor then clears.
    sViewsWithIds.put(R.id.view_stub_video, 2);
  }

  @NonNull
  private final FrameLayout mboundView0;

  /**
   * Starts with every bit set, so the binding counts as pending until the constructor's
   * invalidateAll narrows it to bit 1.
   */
  private long mDirtyFlags = -1;

  public LayoutMediaPageItemBindingImpl(@Nullable DataBindingComponent bindingComponent,
      @NonNull View root) {
    this(bindingComponent, root, mapBindings(bindingComponent, root, 3, sIncludes, sViewsWithIds));
  }

  private LayoutMediaPageItemBindingImpl(DataBindingComponent bindingComponent, View root,
      Object[] bindings) {
    super(bindingComponent, root, 1, (PhotoView) bindings[1], new ViewStubProxy((ViewStub) bindings[2])
    );
    this.mboundView0 = (FrameLayout) bindings[0];
    this.mboundView0.setTag(null);
    this.viewPhoto.setTag(null);
    // Ties a binding later inflated from the stub to this one, and the last step of
    // executeBindings relies on that.
    this.viewStubVideo.setContainingBinding(this);
    setRootTag(root);
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized (this) {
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
    // Slot 0 matches case 0 in onFieldChange; registering a new item removes the listener from the
    // old one.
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
      // Copies and resets the flags in one locked step, so bits set by another thread after this
      // point stay for the next pass.
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.String itemPath = null;
    top.statussaver.status.bean.StatusInfo item = mItem;
    int itemMediaType = 0;
    boolean itemIsVideo = false;
    int viewPhotoVisibility = 0;

    // Mask 0x3 covers bit 0 (item) and bit 1 (full invalidate). For example, right after
    // construction the flags are 0x2 and item is null, so mediaType stays 0, the photo is VISIBLE
    // and loadImage gets a null path.
    if ((dirtyFlags & 0x3L) != 0) {



        if (item != null) {
          // read item.path
          itemPath = item.getPath();
          // read item.mediaType
          itemMediaType = item.getMediaType();
        }


        // read (item.mediaType) == (2)
        itemIsVideo = (itemMediaType) == (2);
      if((dirtyFlags & 0x3L) != 0) {
        if(itemIsVideo) {
            dirtyFlags |= 0x8L;
        }
        else {
            dirtyFlags |= 0x4L;
        }
      }
        // read (item.mediaType) == (2) ? View.GONE : View.VISIBLE
        viewPhotoVisibility = ((itemIsVideo) ? (android.view.View.GONE) : (android.view.View.VISIBLE));
    }
    if ((dirtyFlags & 0x3L) != 0) {
      this.viewPhoto.setVisibility(viewPhotoVisibility);
      BindingUtil.loadImage(this.viewPhoto, itemPath);
    }
    // This is null until the stub has been inflated, so the nested binding only runs once the
    // video layout exists.
    if (viewStubVideo.getBinding() != null) {
      executeBindingsOn(viewStubVideo.getBinding());
    }
  }
  /* flag mapping
      flag 0 (0x1L): item
      flag 1 (0x2L): null
      flag 2 (0x4L): item.mediaType == 2 ? View.GONE : View.VISIBLE
      flag 3 (0x8L): item.mediaType == 2 ? View.GONE : View.VISIBLE
  flag mapping end*/
}
