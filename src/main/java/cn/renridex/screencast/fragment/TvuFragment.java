/*
 * Drives a single switch that turns a link-aggregation VPN on and off and shows traffic for up to
 * four network paths. A tap or a delayed auto start runs one permission chain: privacy policy
 * check, then VPN consent (with its own dialog), then the notification permission on API 33 and
 * up, and finally startVpn. startVpn either asks for VPN consent under request code 0 or calls
 * onActivityResult directly, which starts the SDK. The isRunning, isStarting and
 * isWaitingForPermissions flags are shared by every step and by the SDK listener. They block a
 * second start while one is pending, and the listener callbacks set the final on or off state.
 */
package cn.renridex.screencast.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.screencast.R;
import cn.renridex.screencast.utils.PrivacyPolicyUtils;
import cn.renridex.screencast.viewmodels.CommonViewModel;
import cn.renridex.tencent_vpn.TencentVpnUtils;

import com.android.linkboost.multi.PathDetail;
import com.blankj.utilcode.util.SPStaticUtils;

import java.util.ArrayList;
import java.util.Locale;

public class TvuFragment extends Fragment {
    /**
     * Request code for the consent screen opened from the VPN dialog. It is kept apart from code
     * 0, which startVpn uses, so that onActivityResult continues the chain for this code instead
     * of starting the SDK.
     */
    private static final int PERMISSION_REQUEST_VPN = 2001;
    private static final int PERMISSION_REQUEST_NOTIFICATION = 2002;
    private final String TAG = "TvuFragment";
    private AppCompatImageView mSwitchTvu; // 聚合开关
    /**
     * isRunning becomes true only in onAccSuccess. isStarting stays true from startVpn until a
     * listener callback, a refused consent or an empty deviceInfo clears it.
     */
    private boolean isRunning = false; // 聚合状态
    private boolean isStarting = false; // 是否正在启动VPN
    private boolean isWaitingForPermissions = false; // 是否正在等待权限授予
    private TextView net1Tv;
    private TextView net2Tv;
    private TextView net3Tv;
    private TextView net4Tv;
    private LinearLayout mTvuStatus; // 聚合状态
    private ProgressBar loadingBar; // 加载中
    /**
     * Saved in onAttach and passed to the SDK's init and start calls.
     */
    private Context context;

    // 通知权限请求
    private ActivityResultLauncher<String> notificationPermissionLauncher;

    /**
     * Taken from the host activity, so its LiveData is shared beyond this fragment. It is set in
     * onViewCreated, and isOrgCodePaired and startVpn dereference it, so neither may run before
     * that.
     */
    private CommonViewModel commonViewModel;
    // The delayed auto start; posting it again replaces a pending one, so only one runs.
    private final Handler autoStartHandler = new Handler(Looper.getMainLooper());
    /**
     * Posted with a 2000 ms delay from onViewCreated and from the deviceInfo observer. Each post
     * first removes any pending one.
     */
    private final Runnable autoStart = this::tryAutoStart;

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        this.context = context;
    }

    /* 检查是否已选择机构码 */
    private boolean isOrgCodePaired() {
        // Pairing needs both a non-empty stored org name and a non-empty deviceInfo value. An org
        // name alone, with deviceInfo not yet delivered, counts as unpaired.
        String orgName = SPStaticUtils.getString("org_name");
        boolean orgNameEmpty = TextUtils.isEmpty(orgName);
        boolean deviceInfoEmpty = TextUtils.isEmpty(commonViewModel.deviceInfo.getValue());
        return !orgNameEmpty && !deviceInfoEmpty;
    }

    /**
     * 请求权限并执行VPN操作
     * 先检查隐私政策，再检查VPN权限
     */
    private void requestPermissionsForVpn() {
        // isWaitingForPermissions is true only while the consent request of the dialog's grant
        // tap awaits its result. This keeps the delayed auto start from opening a second request
        // meanwhile.
        if (isWaitingForPermissions || !isAdded() || getContext() == null) return;
        
        // 首先检查隐私政策接受状态
        PrivacyPolicyUtils.checkPrivacyPolicyBeforePermission(requireContext(), 
            this::checkVpnPermission);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Binds the views that the listener and reset code write to. The ViewModel and observers
        // are wired later, in onViewCreated.
        View fragmentView = inflater.inflate(R.layout.fragment_tvu, container, false);
        mTvuStatus = fragmentView.findViewById(R.id.tvu_status);
        net1Tv = fragmentView.findViewById(R.id.net1Tv);
        net2Tv = fragmentView.findViewById(R.id.net2Tv);
        net3Tv = fragmentView.findViewById(R.id.net3Tv);
        net4Tv = fragmentView.findViewById(R.id.net4Tv);
        loadingBar = fragmentView.findViewById(R.id.loadingBar);
        System.out.println("onCreateView");

        // 聚合开关点击事件
        mSwitchTvu = fragmentView.findViewById(R.id.switch_tvu);
        // When off, the tap refuses to start without pairing and otherwise enters the permission
        // chain. When on, the tap stops the SDK at once and resets the UI without waiting for a
        // listener callback.
        mSwitchTvu.setOnClickListener(v -> {
            if (!isRunning) {
                // Vpn未启动
                if (!isOrgCodePaired()) {
                    Toast.makeText(requireActivity(), "请先扫描机构码", Toast.LENGTH_SHORT).show();
                    return;
                }
                requestPermissionsForVpn();
            } else {
                // 关闭Vpn
                isRunning = false;
                speedViewReset();
                TencentVpnUtils.Companion.stop();
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            }
        });
        return fragmentView;
    }

    /* 订阅LiveData */
    private void subscribe() {
        // 机构码是否存在的subscribe
        String orgName = SPStaticUtils.getString("org_name");
        boolean orgNameEmpty = TextUtils.isEmpty(orgName);
        // Sets the switch from the stored value right away, since the observer below may not
        // deliver a value until later. A missing org name dims the switch to half alpha and
        // disables it.
        mSwitchTvu.setEnabled(!orgNameEmpty);
        mSwitchTvu.setAlpha(orgNameEmpty ? 0.5f : 1.0f);

        // Observers live as long as the fragment's view, so a re-created view does not add more.
        commonViewModel.getOrgName().observe(getViewLifecycleOwner(), stringState -> {
            boolean empty = TextUtils.isEmpty(stringState);
            mSwitchTvu.setEnabled(!empty);
            mSwitchTvu.setAlpha(empty ? 0.5f : 1.0f);
        });
        commonViewModel.deviceInfo.observe(getViewLifecycleOwner(), stringState -> {
            if (!TextUtils.isEmpty(stringState)) {  // deviceInfo不为空
                // Every non-empty deviceInfo re-initialises the SDK with that value, including a
                // repeat of the same value.
                TencentVpnUtils.Companion.init(context, stringState);  // 重新初始化腾讯VPN SDK
                
                // 机构码已配对且VPN未启动时，延迟尝试自动启动VPN
                if (isOrgCodePaired() && !isRunning && !isStarting) {
                    // If deviceInfo arrives within 2000 ms of onViewCreated's post, the pending
                    // run is replaced, so only one auto start fires, 2000 ms after the later
                    // event.
                    autoStartHandler.removeCallbacks(autoStart);
                    autoStartHandler.postDelayed(autoStart, 2000);
                }
            }
        });
    }

    /* 尝试自动启动VPN */
    private void tryAutoStart() {
        // The runnable can fire after the fragment has left its activity, and the permission chain
        // needs a live context.
        if (!isAdded() || getContext() == null) return;
        
        if (isRunning || isStarting) {
            return;
        }
        
        // 请求权限并启动VPN
        requestPermissionsForVpn();
    }

    /* 权限请求 */
    private void checkVpnPermission() {
        // A non-null intent is treated as VPN consent still missing. A null intent means consent
        // is already in place, so the chain skips straight to the notification step.
        Intent intent = TencentVpnUtils.Companion.prepare(getActivity());
        if (intent != null){
            // VPN权限未授权，显示确认对话框
            showVpnPermissionDialog();
        } else {
            // VPN权限已授权，检查通知权限
            requestNotificationPermission();
        }
    }
    
    /* 请求通知权限 */
    private void requestNotificationPermission() {
        // Runtime notification permission exists only from API 33 (TIRAMISU). Older versions go
        // straight to startVpn.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasPermission = ContextCompat.checkSelfPermission(requireContext(), 
                Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;
            
            if (!hasPermission) {
                // 显示通知权限确认对话框
                showNotificationPermissionDialog();
            } else {
                // 通知权限已授权，直接启动VPN
                startVpn();
            }
        } else {
            // Android 13 以下版本不需要动态申请通知权限
            startVpn();
        }
    }
    
    /* 显示通知权限确认对话框 */
    private void showNotificationPermissionDialog() {
        // The dialog is not cancelable, so one of its buttons must be pressed. Cancel still calls
        // startVpn, which makes the notification permission optional for starting.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.permission_notification_title)
                .setMessage(R.string.permission_notification_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_grant, (dialog, which) -> {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        // The grant result arrives in the launcher callback registered in
                        // onViewCreated, which calls startVpn whether or not permission was
                        // granted.
                        notificationPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                    startVpn();
                })
                .show();
    }
    
    /* 显示VPN权限确认对话框 */
    private void showVpnPermissionDialog() {
        // Cancel does nothing, which ends the chain and leaves every flag as it was. A later tap
        // or auto start can open the dialog again.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.permission_vpn_title)
                .setMessage(R.string.permission_vpn_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_grant, (dialog, which) -> {
                    // 开始VPN权限请求流程
                    // Checked again because consent may have changed while the dialog was open.
                    Intent intent = TencentVpnUtils.Companion.prepare(getActivity());
                    if (intent != null) {
                        isWaitingForPermissions = true;
                        // Blocks requestPermissionsForVpn until onActivityResult clears the flag
                        // under this request code.
                        startActivityForResult(intent, PERMISSION_REQUEST_VPN);
                    } else {
                        // VPN权限已授予，继续请求通知权限
                        requestNotificationPermission();
                    }
                })
                .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                })
                .show();
    }

    /* 聚合状态恢复 */
    private void speedViewReset(){
        // INVISIBLE rather than GONE keeps the layout space of the status row and labels. It is
        // used both on stop and when the listener reports no named paths.
        mTvuStatus.setVisibility(View.INVISIBLE);
        net1Tv.setVisibility(View.INVISIBLE);
        net2Tv.setVisibility(View.INVISIBLE);
        net3Tv.setVisibility(View.INVISIBLE);
        net4Tv.setVisibility(View.INVISIBLE);
    }

    /**
     * 开始启动VPN
     */
    private void startVpn() {
        // 防止重复启动
        if (isRunning || isStarting) {
            return;
        }

        // Without deviceInfo the SDK has nothing to start with, so the switch is restored to its
        // off look and both flags are cleared. This leaves the UI as if no start had been tried.
        if (TextUtils.isEmpty(commonViewModel.deviceInfo.getValue())){
            loadingBar.setVisibility(View.GONE);
            mSwitchTvu.setVisibility(View.VISIBLE);
            mSwitchTvu.setImageResource(R.drawable.juhe_off);
            isRunning = false;
            isStarting = false;
            return;
        }
        
        // Set before the consent check so that a tap or auto start arriving meanwhile returns at
        // the guard above. The spinner replaces the switch until a listener callback or a refusal
        // restores it.
        isStarting = true;
        loadingBar.setVisibility(View.VISIBLE);
        mSwitchTvu.setVisibility(View.INVISIBLE);
        // A non-null intent sends the consent result back under code 0. Both ways therefore end in
        // the same branch of onActivityResult.
        Intent intent = TencentVpnUtils.Companion.prepare(getActivity());
        if (intent != null) {
            //prepare未授权时返回一个授权请求的intent，这里则启动授权
            startActivityForResult(intent, 0);
        } else {
            //prepare已授权，则直接执行onActivityResult()
            onActivityResult(0, Activity.RESULT_OK, null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Code 0 means consent for an actual start: OK starts the SDK, anything else restores the
        // off state. PERMISSION_REQUEST_VPN means consent from the dialog: OK moves on to the
        // notification step.
        if (requestCode == 0) {
            // VPN连接权限
            if (resultCode == Activity.RESULT_OK) {
                // isStarting stays true here. Only onAccSuccess or onAccFail clears it and brings
                // the switch back in place of the spinner.
                TencentVpnUtils.Companion.start(context);
            } else {
                isRunning = false;
                isStarting = false;
                speedViewReset();
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            }
        } else if (requestCode == PERMISSION_REQUEST_VPN) {
            // VPN权限授权结果
            isWaitingForPermissions = false;
            if (resultCode == Activity.RESULT_OK ) {
                // 继续请求通知权限
                requestNotificationPermission();
            } else {
                // No spinner was shown on this path, since startVpn has not run yet, so only the
                // flag and a toast are needed.
                isStarting = false;
                Toast.makeText(requireActivity(), "VPN权限被拒绝，无法启动聚合网络", Toast.LENGTH_SHORT).show();
            }
        }
        // Called for every code, including the direct call from startVpn with null data.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // 注册通知权限请求，无论是否授权都继续启动VPN
        notificationPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(),
            isGranted -> startVpn()
        );
        // 获取ViewModel
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        // 订阅LiveData
        subscribe();

        if (!TextUtils.isEmpty(commonViewModel.deviceInfo.getValue())){
            // Covers a deviceInfo that was already set before the observer was attached. The
            // observer will also deliver it, so init can run twice.
            TencentVpnUtils.Companion.init(context, commonViewModel.deviceInfo.getValue());
        }

        // Listener callbacks drive the flags and the spinner from here on.
        TencentVpnUtils.Companion.registerListener(vpnStateListener);
        
        // 机构码已配对时，延迟请求权限并启动VPN
        if (isOrgCodePaired()) {
            // The same start that the deviceInfo observer posts, so the two make one request.
            autoStartHandler.removeCallbacks(autoStart);
            autoStartHandler.postDelayed(autoStart, 2000);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Tied to the fragment's destruction, not to its view, so the VPN keeps running across
        // view re-creation.
        TencentVpnUtils.Companion.stop();
    }

    private final TencentVpnUtils.VpnStateListener vpnStateListener = new TencentVpnUtils.VpnStateListener() {

        @Override
        public void onAccDataUpdate(long rxBytes, long txBytes, @Nullable ArrayList<PathDetail> details) {
            // Callbacks may come from a non-main thread, so all view changes are posted to the UI
            // thread. requireActivity throws if the fragment is no longer attached.
            requireActivity().runOnUiThread(() -> {
                if (details == null){
                    speedViewReset();
                    return;
                }
                // 移除无网络名称的链路
                details.removeIf(pathDetail -> TextUtils.isEmpty(TencentVpnUtils.Companion.getNetName(pathDetail.getType())));
                // One to four paths show that many labels, in order. Counts above four match no
                // branch, so visibilities stay as last set, and the loop writes only the first
                // four labels.
                if (details.size() > 0){        // 有网络信息
                    mTvuStatus.setVisibility(View.VISIBLE);
                    if (details.size() == 1){
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.INVISIBLE);
                        net3Tv.setVisibility(View.INVISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (details.size() == 2) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.INVISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (details.size() == 3) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.VISIBLE);
                        net4Tv.setVisibility(View.INVISIBLE);
                    } else if (details.size() == 4) {
                        net1Tv.setVisibility(View.VISIBLE);
                        net2Tv.setVisibility(View.VISIBLE);
                        net3Tv.setVisibility(View.VISIBLE);
                        net4Tv.setVisibility(View.VISIBLE);
                    }
                    for (int i = 0; i < details.size(); i++) {
                        PathDetail detail = details.get(i);
                        String netName = TencentVpnUtils.Companion.getNetName(detail.getType());
                        if (!TextUtils.isEmpty(netName)){
                            // The label is the name plus rx and tx bytes times 8 divided by 1000,
                            // using integer division. For example, rx 100000 and tx 25000 give
                            // 125000 × 8 / 1000 = 1000, shown as name:1000.
                            String label = String.format(Locale.getDefault(),"%s:%d",netName,(detail.getRxBytes() + detail.getTxBytes()) * 8 / 1000);
                            if (i == 0) {
                                net1Tv.setText(label);
                            } else if (i == 1) {
                                net2Tv.setText(label);
                            } else if (i == 2) {
                                net3Tv.setText(label);
                            } else if (i == 3) {
                                net4Tv.setText(label);
                            }
                        }
                    }
                } else {
                    speedViewReset();
                }
            });
        }

        @Override
        public void onAccFail(@Nullable ArrayList<String> fallbackAppList, int errorCode) {
            // The flags are set on the calling thread before the UI post. A tap handled in between
            // already sees the off state.
            isRunning = false;
            isStarting = false;
            requireActivity().runOnUiThread(() -> {
                mSwitchTvu.setEnabled(true);
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_off);
            });
        }

        @Override
        public void onAccSuccess(@Nullable ArrayList<String> fallbackAppList, @Nullable String sdkInfo, int errorCode) {
            // The only place isRunning becomes true, so the switch's off branch is reachable only
            // after the SDK reports success.
            isRunning = true;
            isStarting = false;
            requireActivity().runOnUiThread(() -> {
                mSwitchTvu.setEnabled(true);
                loadingBar.setVisibility(View.GONE);
                mSwitchTvu.setVisibility(View.VISIBLE);
                mSwitchTvu.setImageResource(R.drawable.juhe_on);
            });
        }
    };

    /**
     * 设置聚合开关是否可用
     */
    public void setSwitchEnabled(boolean enabled) {
        // The field is null before onCreateView, and then the call does nothing. The org-name
        // observer writes the same two properties, so a later emission can override this setting.
        if (mSwitchTvu != null) {
            mSwitchTvu.setEnabled(enabled);
            mSwitchTvu.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }
}
