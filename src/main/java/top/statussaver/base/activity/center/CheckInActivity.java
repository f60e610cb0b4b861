package top.statussaver.base.activity.center;

import com.socks.library.KLog;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;

import top.statussaver.base.App;
import top.statussaver.base.R;
import top.statussaver.common.http.ServerResponse;

/**
 * Check-in screen built on the shared event screen. Tapping the action button posts one check-in
 * request and shows the outcome in a dialog. hasDone blocks repeat requests, starts from the
 * "check_in" intent extra, and is reset only when the request fails.
 */
public class CheckInActivity extends StatusSaverEventActivity {

	@Override
	public void doAction() {
		if (recyclerView != null && hasContent) {
			// Brings the last loaded ad into view each time the button is tapped.
			recyclerView.smoothScrollToPosition(adsContentAdapter.getItemCount() - 1);
		}
		if (hasDone) {
			KLog.w("doAction status error");
			showResult(true, getString(R.string.check_in_already), getString(R.string.check_in_already));
			return;
		}
		// Set before the request is sent so a second tap cannot send a duplicate. The error
		// handler resets it so the user can retry.
		hasDone = true;
		disposables.add(App.getInstance().getDataStatusSaver().postCheckIn().observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<ServerResponse>() {
			@Override
			public void accept(ServerResponse serverResponse) throws Exception {
				KLog.e("postCheckIn onNext, serverResponse:" + serverResponse);
				hasDone = true;
				// The response data must be a Double. A positive value is truncated into the coin
				// count, e.g. 12.7 shows 12. Null or a value of 0 or less shows the plain success
				// text.
				if (serverResponse.getData() != null && (Double) serverResponse.getData() > 0) {
					int coin = (int) ((Double) serverResponse.getData()).doubleValue();
					showResult(true, getString(R.string.check_in_success_coin, coin), getString(R.string.check_in_already));
				} else {
					showResult(true, getString(R.string.check_in_success), getString(R.string.check_in_already));
				}
				if (!isFinishing()) {
					// Returns result code -100 to the caller only while the screen is not already
					// finishing.
					setResult(-100);
				}
			}
		}, new Consumer<Throwable>() {
			@Override
			public void accept(Throwable throwable) throws Exception {
				KLog.e("postCheckIn, onError:" + throwable.getLocalizedMessage());
				hasDone = false;
				showResult(false, getString(R.string.check_in_fail), null);
			}
		}));

	}

	@Override
	public void initCustomView() {
		// A missing extra defaults to 0, so only a positive value marks the check-in as already
		// done.
		int checkInTime = getIntent().getIntExtra("check_in", 0);
		if (checkInTime > 0) {
			hasDone = true;
		} else {
			hasDone = false;
		}
		emptyView.setText(R.string.check_in_empty);
		if (hasDone) {
			actionView.setText(R.string.check_in_already);
		} else {
			actionView.setText(getString(R.string.check_in_reward));
		}
	}

}
