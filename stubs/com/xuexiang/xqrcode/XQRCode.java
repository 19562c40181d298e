// Stand-in for the XQRCode library, which no registry serves. The camera is a device: CaptureActivity
// stands in for it by decoding, with zxing, the QR image whose path the setting IMAGE_PATH_KEY holds.
package com.xuexiang.xqrcode;

import android.content.Intent;

import androidx.fragment.app.Fragment;

public final class XQRCode {
    public static final String RESULT_TYPE = "result_type";
    public static final String RESULT_DATA = "result_data";
    public static final int RESULT_SUCCESS = 1;
    public static final int RESULT_FAILED = 2;
    /** The default-preferences key of the image file that the stand-in "scans". */
    public static final String IMAGE_PATH_KEY = "xqrcode_image_path";

    private XQRCode() {
    }

    public static void startScan(Fragment fragment, int requestCode) {
        fragment.startActivityForResult(new Intent(fragment.requireContext(), CaptureActivity.class), requestCode);
    }
}
