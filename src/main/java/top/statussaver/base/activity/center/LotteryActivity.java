package top.statussaver.base.activity.center;

import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.base.data.network.bean.BaseUserVo;
import top.statussaver.common.http.ServerResponse;

/**
 * Lottery screen built on the shared event screen. Tapping the action button posts a take-lottery
 * request with a BaseUserVo built from "reward". Any successful response shows the same success
 * text, whatever data it carries. hasDone starts false each time the screen opens, so each visit
 * allows one request, and a failure allows a retry. Unlike check-in, no activity result is set.
 */
public class LotteryActivity extends StatusSaverEventActivity {

	@Override
	public void doAction() {
		if (recyclerView != null && hasContent) {
			recyclerView.smoothScrollToPosition(adsContentAdapter.getItemCount() - 1);
		}
		if (hasDone) {
			KLog.w("doAction status error");
			showResult(true, getString(R.string.lottery_already), getString(R.string.lottery_already));
			return;
		}
		// Set before the request so repeated taps cannot send duplicates. The error handler clears
		// it again.
		hasDone = true;
		disposables.add(App.getInstance().getDataStatusSaver().postTakeLottery(new BaseUserVo("reward")).observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
			@Override
			public void accept(ServerResponse serverResponse) throws Exception {
				KLog.e("postTakeLottery onNext, serverResponse:" + serverResponse);
				hasDone = true;
				showResult(true, getString(R.string.lottery_success), getString(R.string.lottery_already));
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				KLog.e("postTakeLottery, onError:" + throwable.getLocalizedMessage());
				hasDone = false;
				showResult(false, getString(R.string.lottery_fail), null);
			}
		}));

	}

	@Override
	public void initCustomView() {
		emptyView.setText(R.string.lottery_empty);
		// rewardCoin has already been read from the "coin" extra (default 10) in the base
		// onCreate, which runs before initCustomView.
		actionView.setText(getString(R.string.lottery_reward, rewardCoin));
	}

}
