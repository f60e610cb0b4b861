package top.statussaver.base.activity.center;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsatec.fineadsdk.ADFacebookUtils;
import com.alsatec.fineadsdk.ADMIntegralUtils;
import com.alsatec.fineadsdk.ADPangleUtils;
import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.List;

import top.statussaver.base.R;

/**
 * Adapter that shows loaded ad entities. getItemViewType maps each entity's SDK and show-type pair
 * to a private view-type code. That code picks the layout in onCreateViewHolder and the populate
 * routine in onBindViewHolder. Entities are only ever appended, and each append refreshes the
 * whole list.
 */
public class EventItemAdapter extends RecyclerView.Adapter<EventItemAdapter.ItemHolder> {
	private Context mContext;
	/**
	 * Private view-type codes. SHOW_UNKNOWN is the fallback for any pair that has no mapping.
	 */
	private static final int SHOW_FB_NATIVE = 101;
	private static final int SHOW_MTG_NATIVE = 102;
	private static final int SHOW_FB_NATIVE_BANNER = 103;
	private static final int SHOW_MTG_NATIVE_BANNER = 104;
	private static final int SHOW_PANGLE_NATIVE = 105;
	private static final int SHOW_UNKNOWN = 100;
	private List<FineAdEntity> contentList = new ArrayList<>();

	public EventItemAdapter(Context context) {
		this.mContext = context;
	}

	public void addContent(FineAdEntity fineAdEntity) {
		// Logs the size before the entity is added.
		KLog.e("addContent, size:" + contentList.size());
		contentList.add(fineAdEntity);
		// Rebinds every item, not only the new one, so each appended ad causes a full refresh.
		notifyDataSetChanged();
	}

	public void addContentList(List<FineAdEntity> fineAdEntityList) {
		KLog.e("addContentList, size:" + contentList.size());
		contentList.addAll(fineAdEntityList);
		notifyDataSetChanged();
	}

	@Override
	public int getItemCount() {
		return contentList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// Example: adType SDK_FACEBOOK with SHOW_NATIVE_BANNER gives 103, which selects the banner
		// layout and populateNativeBannerAdView.
		int adType = contentList.get(position).adType;
		int showType = contentList.get(position).showType;
		if (adType == FineAdUtils.SDK_FACEBOOK && showType == FineAdUtils.SHOW_NATIVE) {
			return SHOW_FB_NATIVE;
		} else if (adType == FineAdUtils.SDK_FACEBOOK && showType == FineAdUtils.SHOW_NATIVE_BANNER) {
			return SHOW_FB_NATIVE_BANNER;
		} else if (adType == FineAdUtils.SDK_MINTEGRAL && showType == FineAdUtils.SHOW_NATIVE) {
			return SHOW_MTG_NATIVE;
		} else if (adType == FineAdUtils.SDK_MINTEGRAL && showType == FineAdUtils.SHOW_NATIVE_BANNER) {
			return SHOW_MTG_NATIVE_BANNER;
		} else if (adType == FineAdUtils.SDK_PANGLE && showType == FineAdUtils.SHOW_NATIVE) {
			return SHOW_PANGLE_NATIVE;
		} else {
			return SHOW_UNKNOWN;
		}
	}

	@Override
	public void onBindViewHolder(ItemHolder holder, int position) {
		FineAdEntity fineAdEntity = contentList.get(position);
		// Recomputes the type from the position. The mapping depends only on the entity, so it
		// matches the type the holder was created with.
		int viewType = getItemViewType(position);
		if (viewType == SHOW_MTG_NATIVE) {
			// The populate routines get itemView cast to ViewGroup, so the roots of these layouts
			// must be ViewGroups. Types with no branch here are left unbound.
			ADMIntegralUtils.populateShowVideoAdView(mContext, fineAdEntity, (ViewGroup) holder.itemView);
		} else if (viewType == SHOW_FB_NATIVE) {
			ADFacebookUtils.populateAdView((ViewGroup) holder.itemView, fineAdEntity, R.id.ad_choice_fb, true);
		} else if (viewType == SHOW_FB_NATIVE_BANNER) {
			ADFacebookUtils.populateNativeBannerAdView((ViewGroup) holder.itemView, fineAdEntity, R.id.ad_choice_group_fb, true);
		} else if (viewType == SHOW_PANGLE_NATIVE) {
			ADPangleUtils.populateShowVideoAdView(mContext, fineAdEntity, (ViewGroup) holder.itemView);
		}
	}

	@Override
	public ItemHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		View view;
		if (viewType == SHOW_MTG_NATIVE) {
			// Inflates with attachToRoot false, because RecyclerView attaches the item view
			// itself.
			view = inflater.inflate(R.layout.check_in_item_detail_mtg, parent, false);
		} else if (viewType == SHOW_FB_NATIVE) {
			view = inflater.inflate(R.layout.check_in_item_detail_facebook, parent, false);
		} else if (viewType == SHOW_FB_NATIVE_BANNER) {
			view = inflater.inflate(R.layout.check_in_item_detail_facebook_banner, parent, false);
		} else if (viewType == SHOW_PANGLE_NATIVE) {
			view = inflater.inflate(R.layout.check_in_item_detail_pangle, parent, false);
		} else {
			// Types other than the four that have layouts get an empty TextView placeholder.
			view = new TextView(mContext);
		}
		return new ItemHolder(view);
	}

	/**
	 * Holds no fields of its own. The populate routines find their child views under itemView.
	 */
	public class ItemHolder extends RecyclerView.ViewHolder {

		public ItemHolder(View itemView) {
			super(itemView);
		}
	}
}
