package top.statussaver.base.activity.center;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.alsatec.fineadsdk.FineAdUtils;
import com.alsatec.fineadsdk.callbacks.FineAdListner;
import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.entities.FineAdError;
import com.socks.library.KLog;

import io.reactivex.disposables.CompositeDisposable;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.advertise.AdConstants;
import top.statussaver.base.base.BaseActivity;
import top.statussaver.base.social.SocialManager;
import top.statussaver.base.utils.DeviceUtils;
import top.statussaver.base.widget.CustomStaggeredGridLayoutManager;

/**
 * Base screen for reward events. onCreate reads the intent extras, resolves the ad id list and
 * show type, builds the ad grid and starts the ad loads. The subclass then sets its own texts in
 * initCustomView and runs doAction when the action button is tapped. Loaded ads are added to the
 * adapter and recorded as cached events through ADHelper. Clicks are matched back to those
 * recorded entities. showResult shows a dialog whose button closes the screen.
 */
public abstract class StatusSaverEventActivity extends BaseActivity implements FineAdListner, View.OnClickListener {
	/**
	 * The view fields are null until initView runs. Subclasses use them in initCustomView and
	 * doAction.
	 */
	public TextView actionView;
	public TextView emptyView;
	public RecyclerView recyclerView;
	public EventItemAdapter adsContentAdapter;
	/**
	 * Becomes true once any ad loads. Subclasses use it to decide whether to scroll to the last
	 * item.
	 */
	public boolean hasContent = false;
	/**
	 * Guards a subclass's action so it runs once. Each subclass sets and resets it itself.
	 */
	public boolean hasDone = false;
	// the action's request, disposed when the screen is destroyed
	public CompositeDisposable disposables = new CompositeDisposable();
	public List<String> adIds = new ArrayList<>();
	/**
	 * Ads loaded on this screen, each with its eventId. Used to match clicks and to decide whether
	 * cached events are flushed on destroy.
	 */
	public List<FineAdEntity> adInfos = new ArrayList<>();
	public int rewardCoin = 0;

	public abstract void doAction();

	private void dismissDialogAndFinish(Dialog tipDialog, View view) {
		// Dismisses the dialog before finishing so its window does not outlive the activity.
		tipDialog.dismiss();
		finish();
	}

	private void initView(List<String> nAdIds, int viewSize, int adShowType) {
		recyclerView = findViewById(R.id.check_in_recycler_view);
		// Native banners use one column; native ads use two.
		if (adShowType == FineAdUtils.SHOW_NATIVE_BANNER) {
			recyclerView.setLayoutManager(new CustomStaggeredGridLayoutManager(1, StaggeredGridLayoutManager.VERTICAL));
		} else {
			recyclerView.setLayoutManager(new CustomStaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL));
		}
		// Adds 2dp on the left and right and 4dp at the bottom of each item.
		recyclerView.addItemDecoration(new EmptyDecoration(DeviceUtils.dp2px(2.0f), 0, DeviceUtils.dp2px(2.0f), DeviceUtils.dp2px(4.0f)));
		adsContentAdapter = new EventItemAdapter(this);
		recyclerView.setAdapter(adsContentAdapter);
		emptyView = findViewById(R.id.check_in_empty);
		actionView = findViewById(R.id.check_in_action);
		actionView.setOnClickListener(this);
		// alpha animation
		AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
		alphaAnimation.setDuration(3000);
		alphaAnimation.setInterpolator(new AccelerateInterpolator());
		// Fades the button in over 3 seconds and keeps it fully opaque once the animation ends.
		alphaAnimation.setFillAfter(true);
		actionView.setVisibility(View.VISIBLE);
		actionView.startAnimation(alphaAnimation);
		// load ads starting from a random id, wrapping around the list
		int size = nAdIds.size();
		Random rand = new Random();
		// nextInt needs a positive bound, so the id list must not be empty. Example: size 4, start
		// 3, viewSize 6 gives positions 3, 0, 1, 2, 3, 0, so ids repeat when more views than ids
		// are asked for.
		int randNum = rand.nextInt(size);
		for (int tt = 0; tt < viewSize; tt++) {
			int position = randNum + tt;
			if (position >= size) {
				position = position % size;
			}
			KLog.i("initView, position:" + position + ", " + size);
			// Each iteration starts a separate load. Results come back through the FineAdListner
			// callbacks on this activity.
			App.getInstance().getADHelper().loadNetAD(nAdIds.get(position), this);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards results to SocialManager as well, so its pending requests receive them.
		SocialManager.getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	public abstract void initCustomView();

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.check_in_action) {
			doAction();
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_in);
		// Defaults: 10 coins and 6 ad loads. A show_type of 0 means the type is looked up from the
		// ids.
		rewardCoin = getIntent().getIntExtra("coin", 10);
		int viewSize = getIntent().getIntExtra("count", 6);
		String idsText = getIntent().getStringExtra("ad_ids");
		int outAdShowType = getIntent().getIntExtra("show_type", 0);
		if (TextUtils.isEmpty(idsText)) {
			adIds = AdConstants.getDefaultNativeADIdList();
		} else {
			// Splits a comma-separated extra, e.g. "a,b" gives two ids in that order.
			String[] ids = idsText.split(",");
			for (int t = 0; t < ids.length; t++) {
				adIds.add(ids[t]);
			}
		}
		int showType = 0;
		if (outAdShowType == 0) {
			// Only the first id decides the show type for the whole screen.
			showType = App.getInstance().getADHelper().getAdShowType(adIds.get(0));
		} else {
			showType = outAdShowType;
		}
		KLog.i("onCreate, size:" + adIds.size() + ", showType:" + showType);
		// Any other type closes the screen before the views exist, so initCustomView never runs.
		if (showType != FineAdUtils.SHOW_NATIVE_BANNER && showType != FineAdUtils.SHOW_NATIVE) {
			// 不支持
			finish();
			return;
		}
		// Must come before initCustomView, because initView assigns emptyView and actionView.
		initView(adIds, viewSize, showType);
		initCustomView();
	}

	@Override
	public void onDestroy() {
		// Cached ad events are flushed only if at least one ad loaded. Clearing the disposables
		// drops pending requests so their callbacks cannot run after destroy.
		if (adInfos.size() > 0) {
			App.getInstance().getADHelper().sendCacheAdEvents();
		}
		disposables.clear();
		super.onDestroy();
	}

	@Override
	public void onFineAdClick(FineAdEntity fineAdEntity) {
		KLog.i("onFineAdClick, fineAdEntity:" + fineAdEntity);
		sendADInfoItemClick(fineAdEntity);
	}

	@Override
	public void onFineAdLoadError(FineAdEntity fineAdEntity, FineAdError fineAdError) {

	}

	@Override
	public void onFineAdLoadSuccess(FineAdEntity fineAdEntity) {
		KLog.i("onFineAdLoadSuccess, size:" + fineAdEntity);
		// A null entity is ignored, leaving hasContent and the list unchanged.
		if (fineAdEntity != null) {
			hasContent = true;
			adsContentAdapter.addContent(fineAdEntity);
			sendADInfo(fineAdEntity);
		}
	}

	@Override
	public void onFineAdLoadSuccess(List<FineAdEntity> fineAdEntityList) {
		KLog.i("onFineAdLoadSuccess, ss, size:" + fineAdEntityList.size());
		if (fineAdEntityList != null && fineAdEntityList.size() > 0) {
			hasContent = true;
			adsContentAdapter.addContentList(fineAdEntityList);
			sendADInfoList(fineAdEntityList);
		}
	}

	public void sendADInfo(FineAdEntity adInfo) {
		// Each loaded entity gets a fresh random eventId and is cached with the flag false. Clicks
		// use the flag true.
		adInfo.eventId = UUID.randomUUID().toString();
		adInfos.add(adInfo);
		App.getInstance().getADHelper().cacheAdEvent(adInfo, false);
	}

	public void sendADInfoItemClick(FineAdEntity adInfo) {
		if (adInfos == null || adInfo == null) {
			KLog.e("sendADInfoItemClick, adInfos null!");
			return;
		}
		// The entity from the click callback is matched against the recorded list. The cached
		// click then carries the eventId that was assigned at load.
		FineAdEntity findAdInfo = App.getInstance().getADHelper().findSameFineAdEntity(adInfo, adInfos);
		if (findAdInfo == null) {
			KLog.e("sendADInfoItemClick, not find! " + adInfo);
			return;
		} else {
			App.getInstance().getADHelper().cacheAdEvent(findAdInfo, true);
		}
	}

	public void sendADInfoList(List<FineAdEntity> adInfoList) {
		for (FineAdEntity adInfo : adInfoList) {
			adInfo.eventId = UUID.randomUUID().toString();
			adInfos.add(adInfo);
		}
		// Caches the whole list in one call, after every entity has received its eventId.
		App.getInstance().getADHelper().cacheAdEventList(adInfoList);
	}

	public void showResult(boolean result, String text, String actionText) {
		// Does nothing once the screen is finishing or destroyed, so late responses do not open a
		// dialog.
		if (isFinishing() || isDestroyed()) {
			return;
		}
		// The button text changes only on success with a text. Failures pass null and keep the
		// current label.
		if (result && actionText != null) {
			actionView.setText(actionText);
		}
		Dialog tipDialog = new Dialog(this, R.style.DialogTheme);
		tipDialog.setContentView(R.layout.dialog_tip);
		TextView dialogContent = tipDialog.findViewById(R.id.dialog_content);
		dialogContent.setText(text);
		// The dialog button closes the whole screen after success and after failure alike.
		tipDialog.findViewById(R.id.dialog_action).setOnClickListener(view -> {
			dismissDialogAndFinish(tipDialog, view);
		});
		tipDialog.show();
	}
}
