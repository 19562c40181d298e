/*
 * Lets the user scan a QR code holding an organization name and code, and stores both for the app.
 * A click on the scan button checks the camera permission: if it is granted the XQRCode scan
 * starts at once, otherwise the privacy policy check runs first, then a rationale dialog, then the
 * permission launcher registered in onViewCreated, whose grant starts the scan. The scan result
 * returns through onActivityResult and is parsed, then saved to CommonViewModel and preferences,
 * and ends in a forced restart. The scan button is disabled and dimmed while CommonViewModel
 * reports live on.
 */
package cn.renridex.screencast.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatImageButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import cn.renridex.screencast.R;
import cn.renridex.screencast.contanst.RequestCode;
import cn.renridex.screencast.utils.PrivacyPolicyUtils;
import cn.renridex.screencast.viewmodels.CommonViewModel;
import cn.renridex.screencast.viewmodels.UrlViewModel;

import com.blankj.utilcode.util.SPStaticUtils;
import com.xuexiang.xqrcode.XQRCode;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class OrgCodeFragment extends Fragment {
    private CommonViewModel commonViewModel;
    private UrlViewModel urlViewModel;
    private AppCompatImageButton mBtnScan;
    private int clickCount = 0;
    private long lastClickTime = 0;
    // Activity Result API 启动器
    private ActivityResultLauncher<String> cameraPermissionLauncher;
    private ActivityResultLauncher<Intent> mSettingsActivityResultLauncher;
    // 定义一个常量用于标识相机权限申请
    private static final int PERMISSION_REQUEST_CAMERA = 1002;
    
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_org_code,container,false);
        mBtnScan = view.findViewById(R.id.btn_scan);
        // The listener is set before onViewCreated runs, but a click can only arrive once the view
        // is shown, after the launcher and view models are assigned.
        mBtnScan.setOnClickListener(v -> {
            System.out.println("扫码按钮点击");
            requestPermissionsForScan();
        });
        return view;
    }

    private void requestPermissionsForScan() {
        // 请求相机权限，扫码功能需要相机权限
        requestCameraPermission();
    }
    
    private void requestCameraPermission() {
        // 检查相机权限
        if (ContextCompat.checkSelfPermission(requireContext(), 
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            // 已经获得权限，直接执行目标操作
            startQRCodeScan();
        } else {
            // 在申请权限前先检查隐私政策
            PrivacyPolicyUtils.checkPrivacyPolicyBeforePermission(requireContext(), this::showCameraPermissionDialog);
        }
    }
    
    /**
     * Not cancelable, so the user must pick a button, and only the positive button asks the system
     * for the camera permission, whose answer goes to the callback registered in onViewCreated.
     */
    private void showCameraPermissionDialog() {
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.permission_camera_title)
                .setMessage(R.string.permission_camera_message)
                .setCancelable(false)
                .setPositiveButton(R.string.permission_grant, (dialog, which) -> {
                    // 请求相机权限
                    cameraPermissionLauncher.launch(Manifest.permission.CAMERA);
                })
                .setNegativeButton(R.string.dialog_cancel_button, (dialog, which) -> {
                    // 用户拒绝授权，不做处理
                })
                .show();
    }
    
    // 启动扫码
    private void startQRCodeScan() {
    // 使用XQRCode启动扫码
    XQRCode.startScan(this,  RequestCode.SCAN_OID);
}

/**
 * Receives the XQRCode result because the scan is started on this fragment with SCAN_OID.
 * Any result other than RESULT_OK is dropped without a message.
 */
@Override
public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        System.out.println("扫码结果2：");
        System.out.println(data);
        System.out.println("requestCode:" + requestCode);
        System.out.println("resultCode:" + resultCode);
        if (resultCode == Activity.RESULT_OK) {
            handleScanResult(requestCode, data);
        }
    }
    
    private void handleScanResult(int requestCode, Intent data) {
        // A null intent or missing extras end the handling here with no message.
        if(null != data) {
            final Bundle bundle = data.getExtras();
            if(null != bundle) {
                // Any result type other than success or failure does nothing.
                int resultType = bundle.getInt(XQRCode.RESULT_TYPE);
                
                if (resultType == XQRCode.RESULT_SUCCESS) {
                    // The request code is checked only on success, so a failed scan shows its
                    // toast whatever request started it.
                    if (RequestCode.SCAN_OID == requestCode){
                        String result = bundle.getString(XQRCode.RESULT_DATA);
                        System.out.println("result::" + result);
                        // Group 2 must be 10 to 20 uppercase letters or digits after the final
                        // "|", and group 1 takes everything before it. For example "Demo
                        // Org|AB12345678" gives name "Demo Org" and code "AB12345678", while a
                        // lowercase or 9-character code fails and shows the invalid-code toast.
                        String regex = "^(.*)\\|([A-Z0-9]{10,20})$";
                        Pattern pattern = Pattern.compile(regex);
                        Matcher matcher = pattern.matcher(result);
                        if (matcher.find()) {
                            String org_name = matcher.group(1);
                            String org_code = matcher.group(2);
                            // The view model holds the values for the running process, and the
                            // preferences under "org_name" and "org_code" keep them past the
                            // restart.
                            commonViewModel.setOrgName(org_name);
                            commonViewModel.setOrgCode(org_code);
                            SPStaticUtils.put("org_name",org_name);
                            SPStaticUtils.put("org_code",org_code);
                            
                            // 显示重启对话框
                            showRestartDialog();
                            
                            // 初始化URLs
                            urlViewModel.initUrls(requireActivity());
                            
                        } else {
                            Toast.makeText(requireActivity(), R.string.institution_code_is_invalid, Toast.LENGTH_LONG).show();
                        }
                    }
                } else if (resultType == XQRCode.RESULT_FAILED) {
                    Toast.makeText(requireActivity(), R.string.failed_to_parse_the_qr_code, Toast.LENGTH_LONG).show();
                }
            }
        }
    }
    
    private void showRestartDialog() {
        // Not cancelable and with a single button, so restarting is the only way to close it.
        new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.org_code_scan_success_title)
                .setMessage(R.string.org_code_scan_success_message)
                .setCancelable(false)
                .setPositiveButton(R.string.restart_app, (dialog, which) -> {
                    restartApp();
                })
                .show();
    }
    
    /**
     * Starts the launcher activity in a fresh task when the package has a launch intent, then in
     * either case finishes this activity and ends the process with System.exit(0), so no in-memory
     * state of this process carries over.
     */
    private void restartApp() {
        // 获取启动Intent
        Intent intent = requireActivity().getPackageManager()
                .getLaunchIntentForPackage(requireActivity().getPackageName());
        if (intent != null) {
            // 清除任务栈
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            // 启动应用
            startActivity(intent);
        }
        // 关闭当前Activity
        requireActivity().finish();
        // 结束进程
        System.exit(0);
    }

    /**
     * Does nothing before onCreateView has set the button; otherwise it applies the same pairing
     * as the live-state observer, alpha 1.0 when enabled and 0.5 when disabled.
     */
    public void setScanEnabled(boolean enabled) {
        if (mBtnScan != null) {
            mBtnScan.setEnabled(enabled);
            mBtnScan.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }
    
    private void subscribe(){
        // While live is on the button is disabled at half alpha, and it is re-enabled at full
        // alpha when live turns off; a setScanEnabled call can override this until the next
        // change.
        commonViewModel.isLiveOn.observe(getViewLifecycleOwner(), aBoolean -> {
            mBtnScan.setEnabled(!aBoolean);
            mBtnScan.setAlpha(aBoolean ? 0.5f : 1.0f);
        });
    }
    
    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        // 权限请求启动器
        cameraPermissionLauncher = registerForActivityResult(
            new ActivityResultContracts.RequestPermission(), 
            isGranted -> {
                // A grant starts the scan directly, while a denial shows a short toast and leaves
                // the button usable for another try.
                if (isGranted) {
                    // 权限已授予，继续执行相关功能
                    startQRCodeScan();
                } else {
                    // 权限被拒绝，显示提示
                    Toast.makeText(requireContext(), "需要相机权限才能使用扫码功能", Toast.LENGTH_SHORT).show();
                }
            }
        );
        
        // Both view models come from the activity's provider, so they are shared with other
        // fragments of that activity such as the camera spinner, and they are assigned before
        // subscribe reads commonViewModel.
        commonViewModel = new ViewModelProvider(requireActivity()).get(CommonViewModel.class);
        urlViewModel = new ViewModelProvider(requireActivity()).get(UrlViewModel.class);
        ((TextView) view.findViewById(R.id.version)).setText("v_4.0.4");

        subscribe();
    }
    
}
