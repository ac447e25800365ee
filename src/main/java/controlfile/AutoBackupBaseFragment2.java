/*
 * Runs an auto-backup settings screen for one backup type, which each subclass picks through
 * getBackupTypeId. Between onStart and onStop the fragment is registered with AutoBackupManager as
 * the task for its type. Between initData and onDestroy it is a PremiumManager purchase and state
 * listener. The state, progress and timer callbacks post their view work to the UI thread, and
 * that work does nothing while the fragment is not visible. Premium status decides whether the
 * switch schedules or cancels a backup job or leads to payment, and it also sets the banner and
 * the title icon. Subclasses supply the stored switch state, the last backup time, the account
 * request code and the type id.
 */
package controlfile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.velvatra.exfile.explorer.exmanager.R;
import com.manager.explorer.pop.AppSettings;
import com.manager.explorer.pop.AppSettings2;
import com.manager.explorer.pop.FileExplorerApplication;
import com.manager.explorer.pop.app.premium.InAppSkuProduct;
import com.manager.explorer.pop.app.premium.PremiumSkuProduct;
import com.manager.explorer.pop.app.premium.newui.NewPremiumActivity;
import com.manager.explorer.pop.app.premium.newui.PremiumPayButton;
import com.manager.explorer.pop.netfs.NetFsException;
import com.manager.explorer.pop.view.FileExplorerActivity;
import com.manager.explorer.statistics.StatisticsManager;
import com.manager.explorer.statistics.TraceRoute;
import com.manager.explorer.ui.autobackup.activity.AutoBackupFolderChooseActivity;
import com.manager.explorer.ui.view.RollProgressBar;
import com.manager.explorer.ui.view.ToastHelper;
import com.manager.explorer.util.BackgroundExecutor;
import com.manager.explorer.util.TimeUtils;
import com.manager.fs.FileItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public abstract class AutoBackupBaseFragment2 extends AutoBackupBaseFragment implements BackupTask, FeatureStateListener, DataChangeListener {

    /**
     * Shared with subclasses, which set the header image, the watch text and the checkbox state in
     * their own initData.
     */
    protected ImageView headImage;
    protected TextView stateText;
    protected TextView watchText;
    protected CheckBox switchBox;
    protected RollProgressBar progressBar;

    private TextView pathText;
    private TextView switchTitle;
    private FrameLayout bottomBanner;
    private PremiumPayButton payButton;

    private TextView accountNameText;
    private TextView accountFlagText;
    private TextView netDiskSizeText;

    /**
     * The pay dialog shown by the last switch tap made without premium; it is kept so resetUi can
     * dismiss it once premium arrives.
     */
    private AutoBackupPayDialog mPayDialog2_Pending;
    /**
     * Subscription SKU loaded by refreshBanner when there is no premium; when set it takes
     * priority over premiumInfo_1st in the banner purchase and the pay dialog.
     */
    private PremiumSkuProduct.PremiumSku premiumInfo_sub = null;
    /**
     * One-time SKU loaded by refreshBanner when a premium purchase already exists; it is used only
     * when premiumInfo_sub is null.
     */
    private InAppSkuProduct.InAppSku premiumInfo_1st = null;

    /**
     * Last value given to setPathCount; reportState's storage callback reads it when that callback
     * runs, not when the report is started.
     */
    private int mBackupPathCount = 0;

    @Override
    public void onStart() {
        super.onStart();
        // Brings the UI in line with the job's current state before the fragment is registered for
        // live callbacks on the next line.
        refreshState();
        // Paired with removeTask in onStop, so manager callbacks reach this fragment only while it
        // is started.
        AutoBackupManager.getInstance().setTask(getBackupTypeId(), this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Shows zero sizes until the storage query started by refreshNetDiskSize posts real
        // numbers on the UI thread.
        netDiskSizeText.setText(getString(R.string.auto_backup_net_disk_size, 0f, 0f));
        refreshNetDiskSize();
    }

    @Override
    public void onStop() {
        super.onStop();
        AutoBackupManager.getInstance().removeTask(getBackupTypeId());
    }

    @Override
    protected void bindViews(View parent) {
        headImage = (ImageView) parent.findViewById(R.id.head_img);
        stateText = (TextView) parent.findViewById(R.id.state_tv);
        watchText = (TextView) parent.findViewById(R.id.watchTv);
        switchBox = (CheckBox) parent.findViewById(R.id.switchWidget);
        pathText = (TextView) parent.findViewById(R.id.path_tv);
        progressBar = (RollProgressBar) parent.findViewById(R.id.progress_bar);
        View bottomBtn = parent.findViewById(R.id.autobackup_switch_layout);
        View settingPathItem = parent.findViewById(R.id.setting_path_layout);
        View settingAccountItem = parent.findViewById(R.id.setting_account_layout);
        switchTitle = (TextView) parent.findViewById(R.id.switch_title_tv);
        bottomBanner = (FrameLayout) parent.findViewById(R.id.bottom_banner);
        payButton = (PremiumPayButton) parent.findViewById(R.id.bottom_btn);

        accountNameText = (TextView) parent.findViewById(R.id.account_name_tv);
        accountFlagText = (TextView) parent.findViewById(R.id.account_flag_tv);
        netDiskSizeText = (TextView) parent.findViewById(R.id.net_disk_size);

        // Each click target forwards to a private handler; the account and path-choose handlers
        // log a page action, and the switch handler logs inside toggleAutoBackup.
        watchText.setOnClickListener(v -> onPathClick(v));
        settingAccountItem.setOnClickListener(v -> onAccountClick(v));
        settingPathItem.setOnClickListener(v -> onPathChooseClick(v));
        bottomBtn.setOnClickListener(v -> onSwitchClick(v));
        payButton.setOnClickListener(v -> onPayClick(v));
    }

    private void onPathClick(View v) {
        openPath();
    }

    private void onAccountClick(View v) {
        chooseAccount();
        logPageAction(getPageName(), fromPage, "acclk");
    }

    private void onPathChooseClick(View v) {
        // Request code 1 is matched in onActivityResult, which reads the chosen folder count and
        // restarts this type's job.
        AutoBackupFolderChooseActivity.startForResult(AutoBackupBaseFragment2.this, requestAccount(), 1);
        logPageAction(getPageName(), fromPage, "pathclk");
    }

    private void onSwitchClick(View v) {
        toggleAutoBackup();
    }

    private void onPayClick(View v) {
        // With no SKU loaded by refreshBanner there is nothing to buy, so the tap is ignored.
        if (premiumInfo_sub == null && premiumInfo_1st == null) {
            return;
        }
        TraceRoute rootEle = logAction("AbakBanner");
        // The trace route carries the type's page name and "AbakBanner", so the purchase is
        // attributed to the banner.
        LaunchParams.Builder builder = LaunchParams.builder()
                .activity(getActivity())
                .mode(16)
                .traceRoute(rootEle);
        if (premiumInfo_sub != null) {
            builder.title(premiumInfo_sub.skuId);
            // A stored premium SKU, when present, is added as the product id next to the
            // subscription title; the one-time branch sets only the title.
            if (!TextUtils.isEmpty(AppSettings.getInstance().getPremiumSku())) {
                builder.productId(AppSettings.getInstance().getPremiumSku(), 1);
            }
        } else if (premiumInfo_1st != null) {
            builder.title(premiumInfo_1st.skuId);
        }
        PremiumManager.getInstance().launchPurchase(builder.build());
        reportAction("pclk");
    }

    @Override
    protected void initData() {
        // An empty name is passed when no backup root is set, and onAccountChanged treats it as
        // having no account.
        FileItem fi = AppSettings.getInstance().getBackupRoot(getActivity());
        onAccountChanged(fi != null ? fi.getName() : "");

        BackupFolderDao helper = BackupFolderDao.getInstance(getActivity());
        List<BackupFolder> mFolders = helper.getFolders(getBackupTypeId());
        // A null folder list counts as zero, which clears the path text.
        setPathCount(mFolders == null ? 0 : mFolders.size());

        // The guide flag is cleared before the dialog is shown, so the guide is offered once.
        if (AppSettings2.getInstance().shouldShowAutoBackupGuide()) {
            AppSettings2.getInstance().setAutoBackupGuideShown();
            new AutoBackupStepDialog(getActivity()).show();
        }

        // Loads the SKU fields before the listeners are added; onPayClick and toggleAutoBackup
        // rely on those fields.
        refreshBanner();

        PremiumManager premiumManager = PremiumManager.getInstance();
        // Both listeners are removed again in onDestroy.
        premiumManager.addPurchaseListener(this);
        premiumManager.addStateListener(this);
        logPageAction(getPageName(), fromPage, "show");
    }

    private void refreshState() {
        int state = AutoBackupManager.getInstance().getState(getBackupTypeId());
        // Replays the current state through the live callback path; onStateChanged does not read
        // the previous-state argument.
        onStateChanged(getBackupTypeId(), 9, state);
        // In state 12 the saved progress is replayed so the bar and counter fill at once; in any
        // other state the last backup time or hint is shown.
        if (state == 12) {
            BackupSettings.ProgressInfo info = AutoBackupManager.getInstance().getJobConfig(getBackupTypeId());
            if (info != null) {
                onProgress(info);
            }
            return;
        }
        updateStateText(getLastBackupTime());
    }

    private void updateStateText(long lastTime) {
        // Resets the colour and clears any error icon left by showErrorState, so the normal text
        // never keeps the error look.
        stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
        stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // A time of 0 or less means there has been no backup yet; the hint is then chosen by type
        // id, and type 1 or any unknown id uses the image hint.
        if (lastTime > 0) {
            String time = TimeUtils.formatTime(lastTime);
            stateText.setText(getString(R.string.auto_backup_last_backup_time, time));
        } else {
            int textId = R.string.auto_backup_state_tv_image_tip;
            switch (getBackupTypeId()) {
                case 2: {
                    textId = R.string.auto_backup_state_tv_video_tip;
                    break;
                }
                case 3: {
                    textId = R.string.auto_backup_state_tv_music_tip;
                    break;
                }
                case 4: {
                    textId = R.string.auto_backup_state_tv_folder_tip;
                    break;
                }
                default:
                    break;
            }
            stateText.setText(getResources().getString(textId));
        }
    }

    private void refreshBanner() {
        // Two spaces are added to the title; without premium one more space is added and covered
        // by the premium icon, e.g. an 11-character title gives face length 13 and a span over 13
        // to 14.
        String face = switchTitle.getText().toString() + "  ";
        // With auto-backup premium there is no banner and no icon.
        if (hasPremium()) {
            bottomBanner.setVisibility(View.GONE);
            switchTitle.setText(face);
            return;
        }
        SpannableString star = new SpannableString(face + " ");
        ImageSpan imageSpan = new ImageSpan(FileExplorerApplication.getContext(), R.drawable.ic_premium_plus_vip);
        star.setSpan(imageSpan, face.length(), face.length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        switchTitle.setText(star);

        PremiumManager premiumManager = PremiumManager.getInstance();
        // An existing premium purchase hides the banner but still loads the one-time "autobackup"
        // SKU for the pay dialog.
        if (premiumManager.isPremiumPurchased()) {
            bottomBanner.setVisibility(View.GONE);
            InAppSkuProduct skuProduct = ((PremiumSkuProduct) com.manager.explorer.pop.app.premium.PremiumManager.getInstance().getBillingState()).inAppProduct;
            if (skuProduct != null) {
                premiumInfo_1st = skuProduct.findSku("autobackup");
            }
        } else if (premiumManager.isPremium()) {
            bottomBanner.setVisibility(View.GONE);
        } else {
            // With no premium the banner shows only if the billing state offers an auto-backup
            // subscription SKU; showing it logs a "show" action and a page trace.
            PremiumSkuProduct skuProduct = (PremiumSkuProduct) com.manager.explorer.pop.app.premium.PremiumManager.getInstance().getBillingState();
            if (skuProduct != null) {
                premiumInfo_sub = skuProduct.autoBackupSku;
            }
            if (premiumInfo_sub == null) {
                bottomBanner.setVisibility(View.GONE);
            } else {
                bottomBanner.setVisibility(View.VISIBLE);
                payButton.setText(premiumInfo_sub.getButtonText());
                reportAction("show");
                PremiumLauncher.reportPageTrace(logAction("AbakBanner"), null, premiumInfo_sub.skuId);
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        PremiumManager premiumManager = PremiumManager.getInstance();
        premiumManager.removePurchaseListener(this);
        premiumManager.removeStateListener(this);
        // Sends the screen's final switch, account, capacity and folder-count statistics.
        reportState();
    }

    @Override
    protected void onAccountChanged(String name) {
        // An empty name hides the account name and size and shows the sign-in hint; any other name
        // also starts a fresh size query.
        if (TextUtils.isEmpty(name)) {
            accountNameText.setVisibility(View.GONE);
            accountFlagText.setText(R.string.auto_backup_setting_gdrive_tips);
            netDiskSizeText.setVisibility(View.INVISIBLE);
        } else {
            accountNameText.setVisibility(View.VISIBLE);
            accountNameText.setText(name);
            accountFlagText.setText(R.string.auto_backup_switch_account);
            netDiskSizeText.setVisibility(View.VISIBLE);
            refreshNetDiskSize();
        }
    }

    @SuppressLint("StringFormatMatches")
    private void refreshNetDiskSize() {
        FileItem fi = AppSettings.getInstance().getBackupRoot(getActivity());
        // Without an account there is no root path to query, so the size text is hidden.
        if (fi == null) {
            netDiskSizeText.setVisibility(View.INVISIBLE);
            return;
        }
        // The result goes through scheduleSizeUpdate so the views are only touched on the UI
        // thread.
        StorageInfo.queryStorage(getActivity(), fi.getPath(), spaceInfo -> {
            scheduleSizeUpdate(spaceInfo);
        }, true);
    }

    private void scheduleSizeUpdate(StorageInfo.SpaceInfo spaceInfo) {
        BackgroundExecutor.runOnUiThread(() -> {
            updateNetDiskSize(spaceInfo);
        });
    }

    private void updateNetDiskSize(StorageInfo.SpaceInfo spaceInfo) {
        // The result can arrive after the fragment is detached; in that case the views are left
        // alone.
        if (!isAdded()) {
            return;
        }
        // A missing result or a total of 0 or less hides the text instead of showing zero sizes.
        if (spaceInfo == null || spaceInfo.getTotalSize() <= 0) {
            netDiskSizeText.setVisibility(View.INVISIBLE);
            return;
        }
        netDiskSizeText.setVisibility(View.VISIBLE);
        // Bytes are divided by 1024^3, so 5368709120 used bytes become 5.0.
        float used = spaceInfo.getUsedSize() / (float) (1024 * 1024 * 1024);
        float total = spaceInfo.getTotalSize() / (float) (1024 * 1024 * 1024);
        String format = getString(R.string.auto_backup_net_disk_size, used, total);
        netDiskSizeText.setText(format);
    }

    protected boolean hasPremium() {
        // Only one-time premium or the "autobackup" feature counts here; other premium states
        // still lead to payment in toggleAutoBackup.
        return PremiumManager.getInstance().isPremiumOneTime() ||
                PremiumManager.getInstance().isPremiumFeature("autobackup");
    }

    private void toggleAutoBackup() {
        boolean switched = isSwitchOn();
        // Turning the switch off never needs premium: the switch flips and the job for this type
        // is cancelled.
        if (switched) {
            toggleSwitch();
            AutoBackupManager.getInstance().cancelJob(getBackupTypeId());
        } else if (!hasPremium()) {
            PremiumManager premiumManager = PremiumManager.getInstance();
            // Users with no premium, or with a premium purchase, get the pay dialog with the
            // subscription SKU preferred, or the premium screen when no SKU is loaded; other
            // premium users go straight to the premium screen.
            if (!premiumManager.isPremium() || premiumManager.isPremiumPurchased()) {
                if (premiumInfo_sub != null || premiumInfo_1st != null) {
                    mPayDialog2_Pending = new AutoBackupPayDialog(getActivity(), logAction("AbakDialog"), requestAccount());
                    mPayDialog2_Pending.setData(premiumInfo_sub != null ? premiumInfo_sub : premiumInfo_1st);
                    mPayDialog2_Pending.setCancelable(true);
                    mPayDialog2_Pending.setCanceledOnTouchOutside(false);
                    mPayDialog2_Pending.show();
                } else {
                    NewPremiumActivity.start(getActivity(), 19, "NONE", logAction(fromPage));
                }
            } else {
                NewPremiumActivity.start(getActivity(), 19, "NONE", logAction(fromPage));
            }
        } else {
            // With premium, an account and at least one folder are both required; each missing one
            // shows a toast and returns before the click is logged.
            FileItem account = AppSettings.getInstance().getBackupRoot(getActivity());
            if (account == null) {
                ToastHelper.show(getActivity(), R.string.auto_buckup_select_account_tips, Toast.LENGTH_LONG);
                return;
            }
            BackupFolderDao helper = BackupFolderDao.getInstance(getActivity());
            List<BackupFolder> folders = helper.getFolders(getBackupTypeId());
            if (folders == null || folders.size() == 0) {
                ToastHelper.show(getActivity(), R.string.auto_backup_choose_folder, Toast.LENGTH_LONG);
                return;
            }
            // toggleSwitch returns the new state: true schedules this type's job and false cancels
            // it.
            if (toggleSwitch()) {
                AutoBackupManager.getInstance().scheduleJob(getBackupTypeId(), true);
            } else {
                AutoBackupManager.getInstance().cancelJob(getBackupTypeId());
            }
        }
        // Reached on every path except the two early returns.
        logPageAction(getPageName(), fromPage, "swclk");
    }

    public void setPathCount(int num) {
        mBackupPathCount = num;
        // Zero or a negative count clears the text instead of showing a count.
        if (num > 0) {
            pathText.setText(getResources().getString(R.string.auto_backup_path_tips, num));
        } else {
            pathText.setText("");
        }
    }

    @Override
    public void onStateChanged(int type, int preState, int curState) {
        // Only the new state is used; the type and preState arguments are not read.
        BackgroundExecutor.runOnUiThread(() -> {
            updateStateByCode(curState);
        });
    }

    private void updateStateByCode(int state) {
        // Skipped while hidden; refreshState in onStart replays the state when the fragment starts
        // again.
        if (!isVisible()) {
            return;
        }
        switch (state) {
            // States -1, 13 and any unlisted state show the last backup time, 12 shows the bar and
            // leaves the text for onProgress, 10 shows scanning and 14 shows the job's error.
            case -1:
                progressBar.setVisibility(View.INVISIBLE);
                updateStateText(getLastBackupTime());
                break;
            case 12:
                progressBar.setVisibility(View.VISIBLE);
                stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
                stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 10:
                progressBar.setVisibility(View.INVISIBLE);
                stateText.setTextColor(getActivity().getResources().getColor(R.color.c_cc000000));
                stateText.setText(R.string.auto_backup_state_scanning);
                stateText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                break;
            case 14:
                progressBar.setVisibility(View.INVISIBLE);
                showErrorState();
                break;
            case 13:
                progressBar.setVisibility(View.INVISIBLE);
                updateStateText(getLastBackupTime());
                break;
            default:
                progressBar.setVisibility(View.INVISIBLE);
                updateStateText(getLastBackupTime());
                break;
        }
    }

    @Override
    public void onProgress(BackupSettings.ProgressInfo info) {
        // A null info is dropped before anything is posted to the UI thread.
        if (info == null) {
            return;
        }
        BackgroundExecutor.runOnUiThread(() -> {
            showProgress(info);
        });
    }

    private void showProgress(BackupSettings.ProgressInfo info) {
        if (!isVisible()) {
            return;
        }
        // The counts are cast to int; with 3 of 12 done the bar is set to 0.25 and the text ends
        // in "3/12". A total of 0 or less leaves both unchanged.
        int index = (int) info.doneCount;
        int max = (int) info.totalCount;
        if (max > 0) {
            progressBar.setProgress(index * 1.0f / max);
            stateText.setText(buildRunningText(String.valueOf(index), String.valueOf(max)));
        }
    }

    @Override
    public void onTimerTick(boolean scanning) {
        // The scanning flag is not read; each tick looks up the state again on the UI thread.
        BackgroundExecutor.runOnUiThread(() -> {
            refreshOnTick();
        });
    }

    private void refreshOnTick() {
        if (!isVisible()) {
            return;
        }
        int state = AutoBackupManager.getInstance().getState(getBackupTypeId());
        // State 13 refreshes the last backup time and the disk size, state 14 shows the error, and
        // other states are left to onStateChanged.
        if (state == 13) {
            updateStateText(getLastBackupTime());
            refreshNetDiskSize();
        } else if (state == 14) {
            progressBar.setVisibility(View.INVISIBLE);
            showErrorState();
        }
    }

    private void showErrorState() {
        // Codes 9, 12, 15 and 17 each get their own message in red with the error icon; any other
        // code, or no result at all, falls back to the last backup time.
        TaskResult result = AutoBackupManager.getInstance().getJobStatus(getBackupTypeId());
        if (result != null) {
            switch (result.code) {
                case 9:
                    stateText.setText(R.string.auto_backup_error_wifi_disconnect);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 12:
                    stateText.setText(R.string.auto_backup_error_not_enough_space);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 15:
                    stateText.setText(R.string.auto_backup_error_account_invalid);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                case 17:
                    stateText.setText(R.string.auto_backup_error_folder_invalid);
                    stateText.setTextColor(getActivity().getResources().getColor(R.color.c_fb5050));
                    stateText.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_autobackup_error), null, null, null);
                    break;
                default:
                    updateStateText(getLastBackupTime());
                    break;
            }
        } else {
            updateStateText(getLastBackupTime());
        }
    }

    private CharSequence buildRunningText(String numerator, String denominator) {
        String text = getString(R.string.auto_backup_running_tips)
                + numerator + "/"
                + denominator;
        SpannableString spanStr = new SpannableString(text);
        // Colours the first place the numerator occurs, e.g. "Backing up " plus "3/12" colours the
        // character from index 11 to 12.
        int start = text.indexOf(numerator);
        int end = start + numerator.length();
        ForegroundColorSpan span = new ForegroundColorSpan(getResources().getColor(R.color.c_2274e6));
        spanStr.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spanStr;
    }

    private void openPath() {
        final FragmentActivity activity = getActivity();
        if (activity == null) {
            return;
        }
        FileItem account = AppSettings.getInstance().getBackupRoot(activity);
        if (account == null) {
            // The no-account toast depends on history: after a past backup (time > 0) it asks the
            // user to sign in again, otherwise it says the path is not found.
            int msgId = getLastBackupTime() > 0 ? R.string.pcs_relogin_notify : R.string.auto_backup_path_not_found;
            ToastHelper.show(activity, msgId, Toast.LENGTH_SHORT);
            return;
        }
        // The account's root path is joined with the type's relative backup path from the manager.
        String backupPath = account.getPath().concat(AutoBackupManager.getInstance().getBackupPath(activity, getBackupTypeId()));
        boolean isExists;
        try {
            isExists = StorageInfo.exists(backupPath);
        } catch (NetFsException e) {
            // The check failed; still try to open the folder
            isExists = true;
        }
        // Opens an existing explorer instance if there is one, otherwise starts the explorer with
        // the path as data and CLEAR_TOP; in both cases the hosting activity is finished.
        if (isExists) {
            FileExplorerActivity fe = FileExplorerActivity.getInstance();
            if (fe == null) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setClass(activity, FileExplorerActivity.class);
                intent.setData(Uri.parse(backupPath));
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
            } else {
                fe.openPath(backupPath);
            }
            activity.finish();
        } else {
            ToastHelper.show(activity, R.string.auto_backup_path_not_found, Toast.LENGTH_SHORT);
        }
    }

    private void resetUi() {
        // The null checks allow a premium callback to arrive before bindViews has run; the method
        // hides the banner, restores the plain title and closes any pay dialog.
        if (bottomBanner != null) {
            bottomBanner.setVisibility(View.GONE);
        }
        if (switchTitle != null) {
            switchTitle.setText(R.string.auto_backup_file_text);
        }
        if (mPayDialog2_Pending != null) {
            mPayDialog2_Pending.dismiss();
        }
    }

    @Override
    public void onPremiumChanged(boolean isPremium, boolean isOneTime) {
        // One-time premium resets the whole UI; any premium hides the banner.
        if (isOneTime) {
            resetUi();
        }
        if (isPremium) {
            if (bottomBanner != null) {
                bottomBanner.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onPurchaseEvent(String oldIdentifier, String newIdentifier) {
        // Neither identifier is read; only one-time premium triggers a reset.
        if (PremiumManager.getInstance().isPremiumOneTime()) {
            resetUi();
        }
    }

    @Override
    public void onFeatureStateChanged(String key, boolean value) {
        // Only the "autobackup" feature turning on resets the UI; turning it off changes nothing
        // here.
        if (TextUtils.equals(key, "autobackup")) {
            if (value) {
                resetUi();
            }
        }
    }

    @Override
    protected void cancelStaleBackups() {
        // Restart the other types that are running, then this one
        List<Integer> categories = new ArrayList<>();
        categories.add(1);
        categories.add(2);
        categories.add(3);
        categories.add(4);
        int typeId = getBackupTypeId();
        // indexOf returns a position, so remove(int) removes this type by position instead of by
        // value.
        int index = categories.indexOf(typeId);
        categories.remove(index);
        for (int i = 0; i < categories.size(); i++) {
            int type = categories.get(i);
            int state = AutoBackupManager.getInstance().getState(type);
            // Only other types in state 12 are restarted, while this type is always restarted
            // last.
            if (state == 12) {
                AutoBackupManager.getInstance().restartJob(type);
            }
        }
        AutoBackupManager.getInstance().restartJob(typeId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1:
                if (resultCode != Activity.RESULT_OK) {
                    return;
                }
                // The chooser returns the new count in "extra_folder_count", which defaults to 0;
                // the job for this type is then restarted.
                int count = data.getIntExtra("extra_folder_count", 0);
                setPathCount(count);
                AutoBackupManager.getInstance().restartJob(getBackupTypeId());
                break;
            default:
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private TraceRoute logAction(String typeStr) {
        // The trace is built as fromPage, then the type's page name, then typeStr; an unknown type
        // id adds no page segment.
        TraceRoute rootEle = TraceRoute.create(fromPage);
        switch (getBackupTypeId()) {
            case 1: {
                rootEle.add("AbakImg");
                break;
            }
            case 2: {
                rootEle.add("AbakVideo");
                break;
            }
            case 3: {
                rootEle.add("AbakAudio");
                break;
            }
            case 4: {
                rootEle.add("AbakFolder");
                break;
            }
        }
        rootEle.add(typeStr);
        return rootEle;
    }

    private String getPageName() {
        String name = "";
        // Type ids 1 to 4 map to page names; any other id gives an empty name.
        switch (getBackupTypeId()) {
            case 1: {
                name = "AbakImg";
                break;
            }
            case 2: {
                name = "AbakVideo";
                break;
            }
            case 3: {
                name = "AbakAudio";
                break;
            }
            case 4: {
                name = "AbakFolder";
                break;
            }
        }
        return name;
    }

    protected void reportState() {
        // Values are read now, while the storage query callback builds and logs the "abakState"
        // event; a null root path is passed without an account, and capacity is 0 when no space
        // info comes back.
        String page = getPageName();
        JSONObject data = new JSONObject();
        boolean switchOpen = isSwitchOn();
        FileItem account = AppSettings.getInstance().getBackupRoot(getActivity());
        boolean accSsled = account != null;
        String rootPath = (account == null ? null : account.getPath());
        StorageInfo.queryStorage(getActivity(), rootPath, spaceInfo -> {
            float capaSize = spaceInfo == null ? 0f : spaceInfo.getTotalSize() / (float) (1024 * 1024 * 1024);
            try {
                data.put("page", page);
                data.put("switchOpen", switchOpen);
                data.put("accSled", accSsled);
                data.put("accCapc", capaSize);
                // Read when the callback runs, so a later setPathCount is reflected.
                data.put("pathCount", mBackupPathCount);
                StatisticsManager.getInstance().logEvent("abakState", data);
            } catch (Exception ignored) {
            }
        }, true);
    }

    private void reportAction(String action) {
        JSONObject data = new JSONObject();
        // JSON errors are caught and ignored, so logging never interrupts the calling UI path.
        try {
            data.put("action", action);
            data.put("from", fromPage);
            data.put("page", getPageName());
            StatisticsManager.getInstance().logEvent("abakPbkey", data);
        } catch (Exception ignored) {
        }
    }

    @Override
    protected int getLayoutRes() {
        return R.layout.fragment_common_auto_backup_setting;
    }

    /**
     * Drives the switch direction in toggleAutoBackup and the switchOpen flag in reportState.
     */
    protected abstract boolean isSwitchOn();

    /**
     * Must flip the stored switch and the checkbox and return the new state, which
     * toggleAutoBackup uses to schedule or cancel the job.
     */
    protected abstract boolean toggleSwitch();

    /**
     * A value of 0 or less makes updateStateText show the per-type hint instead of a time.
     */
    protected abstract long getLastBackupTime();

    /**
     * Passed to the folder chooser and the pay dialog.
     */
    protected abstract int requestAccount();

    /**
     * Keys every manager, DAO, trace and statistics call; ids 1 to 4 have names and hints here.
     */
    public abstract int getBackupTypeId();
}
