/*
 * Routes data binding requests for this module's five layouts to their binding classes. A layout
 * resource id is first mapped to a small local constant. The root view's tag is then checked
 * against the tag expected for that layout, and the matching binding class is built. Two static
 * tables give the reverse lookups: layout tag to resource id, and variable id to name. Layouts not
 * handled here are left to the mappers returned by collectDependencies.
 */
package top.statussaver.status;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import top.statussaver.status.databinding.ActivityShowMediaBindingImpl;
import top.statussaver.status.databinding.FragmentLocalStatusBindingImpl;
import top.statussaver.status.databinding.LayoutAdBottomDialogMi2BindingImpl;
import top.statussaver.status.databinding.LayoutMediaPageItemBindingImpl;
import top.statussaver.status.databinding.LayoutStatusItemBindingImpl;

public class DataBinderMapperImpl extends DataBinderMapper {
  private static final int LAYOUT_ACTIVITYSHOWMEDIA = 1;

  private static final int LAYOUT_FRAGMENTLOCALSTATUS = 2;

  private static final int LAYOUT_LAYOUTADBOTTOMDIALOGMI2 = 3;

  private static final int LAYOUT_LAYOUTMEDIAPAGEITEM = 4;

  private static final int LAYOUT_LAYOUTSTATUSITEM = 5;

  /**
   * Maps R.layout ids to the local constants 1 to 5. Zero is kept free because SparseIntArray.get
   * returns 0 for an absent id.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(5);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_show_media, LAYOUT_ACTIVITYSHOWMEDIA);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_local_status, LAYOUT_FRAGMENTLOCALSTATUS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_ad_bottom_dialog_mi2, LAYOUT_LAYOUTADBOTTOMDIALOGMI2);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_media_page_item, LAYOUT_LAYOUTMEDIAPAGEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.layout_status_item, LAYOUT_LAYOUTSTATUSITEM);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    // An unknown layout id yields 0, fails the positive check and falls through to return null.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // A missing tag throws instead of returning null, so the view passed in must carry its
      // layout tag.
      final Object tag = view.getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // For example, R.layout.layout_status_item maps to 5. The view's tag must then equal
      // "layout/layout_status_item_0", or an IllegalArgumentException is thrown.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYSHOWMEDIA: {
          if ("layout/activity_show_media_0".equals(tag)) {
            return new ActivityShowMediaBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for activity_show_media is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTLOCALSTATUS: {
          if ("layout/fragment_local_status_0".equals(tag)) {
            return new FragmentLocalStatusBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for fragment_local_status is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTADBOTTOMDIALOGMI2: {
          if ("layout/layout_ad_bottom_dialog_mi2_0".equals(tag)) {
            return new LayoutAdBottomDialogMi2BindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_ad_bottom_dialog_mi2 is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTMEDIAPAGEITEM: {
          if ("layout/layout_media_page_item_0".equals(tag)) {
            return new LayoutMediaPageItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_media_page_item is invalid. Received: " + tag);
        }
        case  LAYOUT_LAYOUTSTATUSITEM: {
          if ("layout/layout_status_item_0".equals(tag)) {
            return new LayoutStatusItemBindingImpl(component, view);
          }
          throw new IllegalArgumentException("The tag for layout_status_item is invalid. Received: " + tag);
        }
      }
    }
    // Null tells the caller that this mapper does not own the layout.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // A null or empty array returns null before any lookup.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // For a known layout only the first view's tag is checked. Unless that check throws, no
    // binding is built and null is returned.
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // This is the reverse of the layout lookup. A null or unknown tag yields 0, the same no-layout
    // value the SparseIntArray lookup uses.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // Returns the name for a BR id, e.g. 2 gives "tag". Ids outside 0 to 2 give null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // Adds the base adapters' mapper and the mappers of two other module packages, which are
    // consulted for layouts and variables unknown here.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(3);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.alsatec.fineadsdk.DataBinderMapperImpl());
    result.add(new top.statussaver.common.DataBinderMapperImpl());
    return result;
  }

  public static class InnerBrLookup {
    /**
     * Mirrors the constants in BR, indexed by the same ids.
     */
    public static final SparseArray<String> sKeys = new SparseArray<String>(3);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "item");
      sKeys.put(2, "tag");
    }
  }

  public static class InnerLayoutIdLookup {
    /**
     * Keys are the root view tags checked in getDataBinder; values are the layout resource ids.
     */
    public static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(5);

    static {
      sKeys.put("layout/activity_show_media_0", R.layout.activity_show_media);
      sKeys.put("layout/fragment_local_status_0", R.layout.fragment_local_status);
      sKeys.put("layout/layout_ad_bottom_dialog_mi2_0", R.layout.layout_ad_bottom_dialog_mi2);
      sKeys.put("layout/layout_media_page_item_0", R.layout.layout_media_page_item);
      sKeys.put("layout/layout_status_item_0", R.layout.layout_status_item);
    }
  }
}
