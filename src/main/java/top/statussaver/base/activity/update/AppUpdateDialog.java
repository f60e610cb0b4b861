/*
 * Shows an update prompt whose main button either installs an APK already on the device or opens
 * the app's store page. The constructor builds the views with initViews, fills in their text with
 * updateViews, and then keeps the APK path. onClick later reads that path: it calls
 * installLocalApk when the path is set and openMarketPage when it is empty. Any click routed to
 * onClick then closes the dialog.
 */
package top.statussaver.base.activity.update;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.socks.library.KLog;

import top.statussaver.base.R;
import top.statussaver.base.utils.SystemUtils;

public class AppUpdateDialog extends Dialog implements View.OnClickListener{
    public TextView btnPositive, btnNegative;
    public TextView contentText, detailText;
    public View btnClose;
    public ImageView titleIcon;
    /**
     * Path of the local APK file. A null or empty value means there is no download, and the main
     * button leads to the store instead.
     */
    public String apkPath;

    /**
     * initViews must run before updateViews, because it assigns the view fields that updateViews
     * writes to.
     */
    public AppUpdateDialog(Context context, String msg, String localPath) {
        super(context, R.style.DialogTheme);
        initViews();
        updateViews(msg, localPath);
        apkPath = localPath;
    }

    /**
     * If the install helper reports failure, a fixed web page is opened so the user still has a
     * way to get the update. NEW_TASK is set because the dialog's context need not be an Activity,
     * and Android requires that flag to start an activity from a non-Activity context.
     */
    public final void installLocalApk(String filePath){
        boolean doInstallResult = SystemUtils.installApk(getContext(),filePath);
        if (doInstallResult){
            KLog.i("doLocalUpdate successful! ");
        }else {
            KLog.i("doLocalUpdate fail!");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/gp/ss/HomeInvite"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }

    /**
     * 打开应用市场
     */
    public final void openMarketPage() {
        String appPackageName = getContext().getPackageName(); // getPackageName()from Context or Activity object
        // The store app is targeted by its package name. If no activity can handle that intent,
        // startActivity throws, and the catch opens the same listing in the browser through the
        // web URL.
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appPackageName));
            intent.setPackage("com.android.vending");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        } catch (Exception anfe) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appPackageName + "&hl=en"));
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
            getContext().startActivity(intent);
        }
    }

    public final void updateViews(String msg,String localPath) {
        String messageText = getContext().getString(R.string.setting_update_new_version);
        contentText.setText(messageText);
        // The label follows the same empty-path test that onClick uses, so the button's text
        // matches the action it triggers.
        if (TextUtils.isEmpty(localPath)){
            btnPositive.setText(R.string.setting_update_btn_ok);
        }else {
            btnPositive.setText(R.string.setting_update_btn_install);
        }
        btnNegative.setText(R.string.setting_update_btn_cancel);
        titleIcon.setImageResource(R.drawable.ss_ic_upgrade);

        // A null or empty message hides the detail line completely instead of leaving a blank gap.
        if (null == msg || msg.equals("")) {
            detailText.setVisibility(View.GONE);
        } else {
            detailText.setText(msg);
            detailText.setVisibility(View.VISIBLE);
        }
    }

    public final void initViews() {
        // The layout must be set before findViewById, which otherwise finds no views.
        setContentView(R.layout.dialog_setting_base);

        btnPositive = (TextView) findViewById(R.id.dialog_btn_positive);
        btnNegative = (TextView) findViewById(R.id.dialog_btn_negtive);
        contentText = (TextView) findViewById(R.id.dialog_content);
        detailText = (TextView) findViewById(R.id.dialog_detail);
        btnClose = findViewById(R.id.dialog_btn_close);
        titleIcon = (ImageView) findViewById(R.id.dialog_title_icon);

        int themeColor = getContext().getResources().getColor(R.color.base_text_day);
        btnNegative.setBackgroundResource(R.drawable.dialog_btn_gray_bg);
        btnNegative.setTextColor(themeColor);
        contentText.setTextColor(themeColor);
        detailText.setTextColor(themeColor);

        btnPositive.setOnClickListener(this);
        btnNegative.setOnClickListener(this);
        // The negative button is hidden, which leaves the positive button and the close control as
        // the ways to act on the dialog.
        btnNegative.setVisibility(View.GONE);
        btnClose.setOnClickListener(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        // Only the positive button starts an action. The close control and the negative button
        // just fall through to dismiss.
        if (view.getId() == R.id.dialog_btn_positive){
            if (TextUtils.isEmpty(apkPath)){
                openMarketPage();
            }else {
                installLocalApk(apkPath);
            }
        }
        dismiss();
    }
}
