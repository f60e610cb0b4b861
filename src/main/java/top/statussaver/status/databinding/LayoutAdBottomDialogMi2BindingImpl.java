/*
 * Binds a bottom-dialog ad layout: the public constructor finds the root and nine named child
 * views in one pass, hands them to the superclass, then marks the binding dirty. The single
 * variable, item, can be set through setVariable or setItem, and a whole-object change on it sets
 * a dirty bit, but executeBindings only clears the flags, so no view here reads item. Every read
 * and write of mDirtyFlags happens inside synchronized(this).
 */
package top.statussaver.status.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import top.statussaver.status.BR;
import top.statussaver.status.R;

public class LayoutAdBottomDialogMi2BindingImpl extends LayoutAdBottomDialogMi2Binding {

    @Nullable
    private static final androidx.databinding.ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // Maps each child view id to its slot in the bindings array; slot 0 is the root, so the
        // ids take slots 1 to 9.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.dialog_title, 1);
        sViewsWithIds.put(R.id.ad_body_mintegral, 2);
        sViewsWithIds.put(R.id.ad_media_mintegral, 3);
        sViewsWithIds.put(R.id.ad_icon_mintegral, 4);
        sViewsWithIds.put(R.id.ad_title_mintegral, 5);
        sViewsWithIds.put(R.id.ad_sub_title, 6);
        sViewsWithIds.put(R.id.ad_choice_mintegral, 7);
        sViewsWithIds.put(R.id.ad_action_mintegral, 8);
        sViewsWithIds.put(R.id.ad_dialog_close, 9);
    }
    @NonNull
    private final androidx.constraintlayout.widget.ConstraintLayout mboundView0;

    public LayoutAdBottomDialogMi2BindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // The size 10 is slot 0 for the root plus the nine mapped ids, matching the highest slot
        // used.
        this(bindingComponent, root, ViewDataBinding.mapBindings(bindingComponent, root, 10, sIncludes, sViewsWithIds));
    }
    private LayoutAdBottomDialogMi2BindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 1 is the number of observable local fields (item); the casts follow the superclass
        // parameter order, not slot order, so the action button from slot 8 comes first.
        super(bindingComponent, root, 1
            , (android.widget.Button) bindings[8]
            , (android.widget.TextView) bindings[2]
            , (com.mintegral.msdk.widget.MTGAdChoice) bindings[7]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[4]
            , (com.mintegral.msdk.nativex.view.MTGMediaView) bindings[3]
            , (android.widget.TextView) bindings[6]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[1]
            );
        this.mboundView0 = (androidx.constraintlayout.widget.ConstraintLayout) bindings[0];
        // Clears the tag the root carried in the layout before setRootTag attaches this binding to
        // root.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Sets only flag 1 (0x2), the catch-all bit in the mapping below, and replaces any
                // earlier bits.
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
        // Any id other than BR.item returns false, so a caller can tell the variable does not
        // belong to this layout.
        if (BR.item == variableId) {
            setItem((top.statussaver.status.bean.CommonAdBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setItem(@Nullable top.statussaver.status.bean.CommonAdBean Item) {
        this.mItem = Item;
    }
    @Override
    public boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return onChangeItem((top.statussaver.status.bean.CommonAdBean) object, fieldId);
        }
        return false;
    }
    private boolean onChangeItem(top.statussaver.status.bean.CommonAdBean Item, int fieldId) {
        // Only a whole-object change (BR._all) marks item dirty; a change to a single property
        // returns false.
        if (fieldId == BR._all) {
            synchronized(this) {
                    mDirtyFlags |= 0x1L;
            }
            return true;
        }
        return false;
    }

    @Override
    public void executeBindings() {
        synchronized(this) {
            // Drops the pending flags without touching any view, so hasPendingBindings returns
            // false afterwards.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): item
        flag 1 (0x2L): null
    flag mapping end*/
}
