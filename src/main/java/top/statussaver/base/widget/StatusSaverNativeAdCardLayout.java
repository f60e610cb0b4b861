/*
 * Both constructors end in the two-argument one, which registers the card as its own listener.
 * Each load or click is logged and passed with its entity to App.getInstance().getADHelper(), and
 * dismissals do nothing.
 */
package top.statussaver.base.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.alsatec.fineadsdk.entities.FineAdEntity;
import com.alsatec.fineadsdk.ui.ADCardLayout;
import com.alsatec.fineadsdk.ui.ADEventListener;
import com.socks.library.KLog;

import top.statussaver.base.App;

/**
 * Base native ad card that registers itself for its own ad events and caches them as ad events
 * to be posted (loads with flag false, clicks with flag true).
 */
public class StatusSaverNativeAdCardLayout extends ADCardLayout implements ADEventListener {

    public StatusSaverNativeAdCardLayout(Context context) {
        // The one-argument form, for building the card in code, passes null attributes.
        this(context, null);
    }

    public StatusSaverNativeAdCardLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setAdDialogListener(this);
    }

    @Override
    public void onAdLoad(FineAdEntity fineAdEntity) {
        KLog.i("onAdLoad");
        App.getInstance().getADHelper().cacheAdEvent(fineAdEntity, false);
    }

    @Override
    public void onAdClick(FineAdEntity fineAdEntity) {
        KLog.i("onAdClick");
        App.getInstance().getADHelper().cacheAdEvent(fineAdEntity, true);
    }

    @Override
    public void onAdDismiss(FineAdEntity fineAdEntity) {
    }
}
