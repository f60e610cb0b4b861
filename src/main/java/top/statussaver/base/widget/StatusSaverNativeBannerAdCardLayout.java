/*
 * Adapts the SDK's native banner card to listen to its own ad events. Loads and clicks are each
 * recorded through the app's ad helper, with false for a load and true for a click, and a load
 * also tells an optional listener that an ad is showing.
 */
package top.statussaver.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.ui.ADEventListener;
import com.alsatec.fineadsdk.ui.NativeBannerCardLayout;
import com.socks.library.KLog;

import top.statussaver.base.App;

public class StatusSaverNativeBannerAdCardLayout extends NativeBannerCardLayout implements ADEventListener {

    public ADStatusListener adStatusListener;

    public StatusSaverNativeBannerAdCardLayout(Context context) {
        this(context, null);
    }

    public StatusSaverNativeBannerAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Registers this view to receive its own load, click and dismiss events.
        setAdDialogListener(this);
        setClickAll(false);
    }

    @Override
    public void onAdLoad(FineAdEntity fineAdEntity) {
        KLog.i("onAdLoad");
        App.getInstance().getADHelper().cacheAdEvent(fineAdEntity, false);
        if (adStatusListener != null) {
            adStatusListener.onAdShow(true);
        }

    }

    /**
     * Dismissals are neither recorded nor forwarded.
     */
    @Override
    public void onAdDismiss(FineAdEntity fineAdEntity) {

    }

    @Override
    public void onAdClick(FineAdEntity fineAdEntity) {
        KLog.i("onAdClick");
        App.getInstance().getADHelper().cacheAdEvent(fineAdEntity, true);

    }

    public void setADStatusListener(ADStatusListener listener) {
        adStatusListener = listener;
    }

    public interface ADStatusListener {
        void onAdShow(boolean result);
    }
}
