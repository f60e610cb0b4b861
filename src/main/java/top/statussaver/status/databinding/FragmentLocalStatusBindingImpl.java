/*
 * Concrete binding for fragment_local_status that turns the Integer tag variable into toolbar
 * state. setVariable and setTag store the value and set a dirty bit. executeBindings later reads
 * the bits under a lock and decides, from whether the tag is 0, the title string, the first
 * action's drawable and the second action's visibility. It then writes all three to the views. Bit
 * 0x1 (tag changed) and bit 0x2 (invalidateAll) together gate that work.
 */
package top.statussaver.status.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import top.statussaver.status.BR;
import top.statussaver.status.R;

public class FragmentLocalStatusBindingImpl extends FragmentLocalStatusBinding  {

  @Nullable
  private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes;
  @Nullable
  private static final android.util.SparseIntArray sViewsWithIds;
  static {
    sIncludes = null;
    // Values are slots in the bindings array. Slots 1 to 3 have no entry here; they hold the three
    // views whose tags the constructor clears.
    sViewsWithIds = new android.util.SparseIntArray();
    sViewsWithIds.put(R.id.toolbar, 4);
    sViewsWithIds.put(R.id.cosIcon, 5);
    sViewsWithIds.put(R.id.cosLargeCard, 6);
    sViewsWithIds.put(R.id.status_recycler, 7);
    sViewsWithIds.put(R.id.status_title_info, 8);
    sViewsWithIds.put(R.id.action_open_whatsapp, 9);
    sViewsWithIds.put(R.id.status_info_alert, 10);
    sViewsWithIds.put(R.id.no_status_group, 11);
    sViewsWithIds.put(R.id.cosFloatButton, 12);
  }
  // views
  @NonNull
  private final android.widget.RelativeLayout mboundView0;
  // variables
  private long mDirtyFlags = -1L;
  public FragmentLocalStatusBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
    // The array has 13 slots: the root at 0, slots 1 to 3, and the nine id entries 4 to 12.
    this(bindingComponent, root, mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds));
  }
  private FragmentLocalStatusBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
    super(bindingComponent, root, 0
        , (android.widget.TextView) bindings[9]
        , (com.alsatec.fineadsdk.ui.FineFloatButton) bindings[12]
        , (com.alsatec.fineadsdk.ui.FineIcon) bindings[5]
        , (com.alsatec.fineadsdk.ui.FineLargeCard) bindings[6]
        , (androidx.constraintlayout.widget.Group) bindings[11]
        , (android.widget.TextView) bindings[10]
        , (androidx.recyclerview.widget.RecyclerView) bindings[7]
        , (android.widget.TextView) bindings[8]
        , (android.widget.TextView) bindings[3]
        , (android.widget.FrameLayout) bindings[4]
        , (androidx.appcompat.widget.AppCompatImageView) bindings[1]
        , (android.widget.ImageView) bindings[2]
        );
    this.mboundView0 = (android.widget.RelativeLayout) bindings[0];
    // Clears the tags read during mapBindings; setRootTag then links the root view to this
    // binding.
    this.mboundView0.setTag(null);
    this.textView.setTag(null);
    this.toolbarAction1.setTag(null);
    this.toolbarAction2.setTag(null);
    setRootTag(root);
    // invalidateAll sets 0x2, so the first executeBindings applies the home or gallery state even
    // if setTag was never called.
    invalidateAll();
  }

  @Override
  public void invalidateAll() {
    synchronized(this) {
      mDirtyFlags = 0x2L;
    }
    requestRebind();
  }

  @Override
  public boolean hasPendingBindings() {
    synchronized(this) {
      if (mDirtyFlags != 0) {
        return true;
      }
    }
    return false;
  }

  @Override
  public boolean setVariable(int variableId, @Nullable Object variable)  {
    boolean variableSet = true;
    // Only BR.tag is accepted. Other ids, such as BR.item, return false and change nothing.
    if (BR.tag == variableId) {
      setTag((java.lang.Integer) variable);
    }
    else {
      variableSet = false;
    }
      return variableSet;
  }

  @Override
  public void setTag(@Nullable java.lang.Integer Tag) {
    this.mTag = Tag;
    synchronized(this) {
      // Bit 0x1 marks the tag as changed, and OR keeps any bit that is already pending.
      mDirtyFlags |= 0x1L;
    }
    notifyPropertyChanged(BR.tag);
    // Views are not touched here; they update on the rebind that this call schedules.
    super.requestRebind();
  }

  @Override
  public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
    return false;
  }

  @Override
  public void executeBindings() {
    long dirtyFlags = 0;
    // Copies and clears under the lock, so a setTag during this pass sets fresh bits for the next
    // one.
    synchronized(this) {
      dirtyFlags = mDirtyFlags;
      mDirtyFlags = 0;
    }
    java.lang.Integer tag = mTag;
    java.lang.String textViewAndroidStringHomeTitleTextView = null;
    android.graphics.drawable.Drawable toolbarAction1AndroidxAppcompatContentResAppCompatResourcesGetDrawableToolbarAction1ContextIntVal = null;
    int ToolbarAction2VISIBLEToolbarAction2GONE = 0;

    if ((dirtyFlags & 0x3L) != 0) {


      boolean tagIsHome = false;

        if((dirtyFlags & 0x3L) != 0) {
            // safeUnbox turns a null tag into 0, so an unset tag takes the home branch.
            if(androidx.databinding.ViewDataBinding.safeUnbox(tag) == 0) {
                    // Bits 0x4 to 0x80 record which branch each value took; only the 0x3 test
                    // decides whether views are written.
                    dirtyFlags |= 0x8L;
            }
            else {
                    dirtyFlags |= 0x4L;
            }
        }
        // tag 0 shows the home toolbar, any other tag the gallery toolbar
        tagIsHome = (androidx.databinding.ViewDataBinding.safeUnbox(tag))==(0);
      if((dirtyFlags & 0x3L) != 0) {
        if(tagIsHome) {
                dirtyFlags |= 0x20L;
        }
        else {
                dirtyFlags |= 0x10L;
        }
      }
      if((dirtyFlags & 0x3L) != 0) {
        if(tagIsHome) {
                dirtyFlags |= 0x80L;
        }
        else {
                dirtyFlags |= 0x40L;
        }
      }
        // Example: tag 1 gives the gallery string, the ic_base_back drawable and GONE. Tag 0 or
        // null gives home_title, ic_earn_press and VISIBLE.
        textViewAndroidStringHomeTitleTextView = this.textView.getResources().getString(tagIsHome ? R.string.home_title : R.string.gallery);
        toolbarAction1AndroidxAppcompatContentResAppCompatResourcesGetDrawableToolbarAction1ContextIntVal = androidx.appcompat.content.res.AppCompatResources.getDrawable(this.toolbarAction1.getContext(), tagIsHome ? R.drawable.ic_earn_press : R.drawable.ic_base_back);
        ToolbarAction2VISIBLEToolbarAction2GONE = (tagIsHome ? android.view.View.VISIBLE : android.view.View.GONE);
    }
    // Runs when the tag changed or everything was invalidated. With neither bit set, the views
    // keep their current state.
    if ((dirtyFlags & 0x3L) != 0) {
        androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView, textViewAndroidStringHomeTitleTextView);
        androidx.databinding.adapters.ImageViewBindingAdapter.setImageDrawable(this.toolbarAction1, toolbarAction1AndroidxAppcompatContentResAppCompatResourcesGetDrawableToolbarAction1ContextIntVal);
        this.toolbarAction2.setVisibility(ToolbarAction2VISIBLEToolbarAction2GONE);
    }
  }
}
