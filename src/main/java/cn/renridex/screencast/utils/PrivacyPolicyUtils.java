/*
 * Gates an action behind a one-time privacy consent, kept as a boolean in the default
 * SharedPreferences. checkPrivacyPolicyBeforePermission runs the callback at once when the flag is
 * set. Otherwise it shows a dialog whose message ends in clickable link text that opens the policy
 * URL. Only the agree button saves the flag and then runs the callback. Disagreeing saves nothing
 * and skips the callback, so the dialog comes back on the next check. The public handle* and
 * onPrivacyLinkClick methods only forward to private ones, for use by the lambdas and the
 * anonymous span.
 */
package cn.renridex.screencast.utils;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;

import cn.renridex.screencast.R;

/**
 * 隐私政策工具类
 */
public class PrivacyPolicyUtils {
    private static final String TAG = "PrivacyPolicyUtils";
    /**
     * Preference key for the consent flag; a missing key reads as false.
     */
    private static final String PREF_PRIVACY_POLICY_AGREED = "privacy_policy_agreed";

    /**
     * 应用启动时检查隐私政策，如果未同意则弹出简化对话框
     * @param context 应用上下文
     * @param onAgreed 同意后的回调
     */
    public static void checkPrivacyPolicyBeforePermission(Context context, Runnable onAgreed) {
        if (hasUserAgreedToPrivacyPolicy(context)) {
            // Runs synchronously on the caller's thread, with no dialog shown.
            onAgreed.run();
        } else {
            showSimplifiedPrivacyPolicyDialog(context, onAgreed);
        }
    }

    /**
     * 检查用户是否已经同意过隐私政策
     */
    private static boolean hasUserAgreedToPrivacyPolicy(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // The false default means a fresh install, or cleared app data, shows the dialog again.
        return prefs.getBoolean(PREF_PRIVACY_POLICY_AGREED, false);
    }

    /**
     * 标记用户已同意隐私政策
     */
    private static void markUserAgreedToPrivacyPolicy(Context context, boolean agreed) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // apply() writes to disk asynchronously, but the in-memory preferences change at once, so
        // a check right after this already sees true.
        prefs.edit().putBoolean(PREF_PRIVACY_POLICY_AGREED, agreed).apply();
    }

    /**
     * 处理用户点击同意按钮
     */
    private static void onAgreeClicked(Context context, Runnable onAgreed, DialogInterface dialog, int which) {
        // The flag is saved before the callback runs, so a check made inside the callback already
        // passes.
        markUserAgreedToPrivacyPolicy(context, true);
        onAgreed.run();
    }

    /**
     * 公开的同意按钮处理方法，供对话框按钮调用
     */
    public static void handleAgreeClick(Context context, Runnable onAgreed, DialogInterface dialog, int which) {
        onAgreeClicked(context, onAgreed, dialog, which);
    }

    /**
     * 处理用户点击不同意按钮
     */
    private static void onDisagreeClicked(DialogInterface dialog, int which) {
        // 不做特殊处理
    }

    /**
     * 公开的不同意按钮处理方法，供对话框按钮调用
     */
    public static void handleDisagreeClick(DialogInterface dialog, int which) {
        // Nothing is stored and the callback is dropped; the button only closes the dialog.
        onDisagreeClicked(dialog, which);
    }

    /**
     * 打开隐私政策链接
     */
    private static void openPrivacyPolicyUrl(Context context) {
        // Any exception is swallowed, such as ActivityNotFoundException when no app handles the
        // URI, so a failed link leaves the dialog open and usable.
        try {
            String url = context.getString(R.string.privacy_policy_url);
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(intent);
        } catch (Exception e) {
            // 如果无法打开链接，则静默失败
        }
    }

    /**
     * 公开的隐私政策链接点击处理方法，供匿名内部类调用
     */
    public static void onPrivacyLinkClick(Context context) {
        openPrivacyPolicyUrl(context);
    }

    /**
     * 显示简化的隐私政策对话框
     */
    private static void showSimplifiedPrivacyPolicyDialog(Context context, Runnable onAgreed) {
        String privacyMessage = context.getString(R.string.privacy_policy_simple_message);
        String linkText = context.getString(R.string.privacy_policy_link_text);
        // The link text is appended after a space, so it forms the tail of the message.
        String fullMessage = privacyMessage + " " + linkText;

        // 创建可点击的SpannableString
        SpannableString spannableString = new SpannableString(fullMessage);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                onPrivacyLinkClick(context);
            }
        };

        // indexOf takes the first match, so if the message already contains the link text, the
        // span lands there. Example: message "Read it" and link "it" give "Read it it", start 5,
        // and the message's own "it" becomes the link.
        int linkStart = fullMessage.indexOf(linkText);
        int linkEnd = linkStart + linkText.length();
        // End is exclusive; EXCLUSIVE_EXCLUSIVE keeps text inserted at either edge out of the
        // span.
        spannableString.setSpan(clickableSpan, linkStart, linkEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        // 创建TextView来显示带链接的文本，并设置样式
        android.widget.TextView textView = new android.widget.TextView(context);
        textView.setText(spannableString);
        // Without this movement method, taps on the ClickableSpan are never delivered to onClick.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        // Padding values are raw pixels; setTextSize below uses sp, its default unit.
        textView.setPadding(60, 40, 60, 40);
        textView.setTextSize(15);
        textView.setTextColor(context.getResources().getColor(android.R.color.black));
        textView.setBackgroundColor(context.getResources().getColor(android.R.color.white));
        
        // 设置行间距以提高可读性
        textView.setLineSpacing(8, 1.3f);
        
        // 设置圆角背景
        android.graphics.drawable.GradientDrawable textBg = new android.graphics.drawable.GradientDrawable();
        textBg.setColor(context.getResources().getColor(android.R.color.white));
        textBg.setCornerRadius(16);
        // Replaces the plain white background set above with a white shape that has 16 px rounded
        // corners.
        textView.setBackground(textBg);

        // 将TextView放在ScrollView中，以支持长文本和提供更好的滚动体验
        android.widget.ScrollView scrollView = new android.widget.ScrollView(context);
        scrollView.addView(textView);
        scrollView.setPadding(20, 20, 20, 20);
        
        // 限制ScrollView的最大高度为屏幕高度的40%
        int maxHeight = (int) (context.getResources().getDisplayMetrics().heightPixels * 0.4);
        scrollView.setLayoutParams(new android.view.ViewGroup.LayoutParams(
                android.view.ViewGroup.LayoutParams.MATCH_PARENT,
                maxHeight
        ));

        // 设置ScrollView的圆角背景
        android.graphics.drawable.GradientDrawable scrollBg = new android.graphics.drawable.GradientDrawable();
        // The transparent fill means only the text view's white rounded shape is visible inside
        // the scroll view.
        scrollBg.setColor(context.getResources().getColor(android.R.color.transparent));
        scrollBg.setCornerRadius(20);
        scrollView.setBackground(scrollBg);

        // setCancelable(false) ignores back presses and outside touches, so only the two buttons
        // close the dialog.
        new AlertDialog.Builder(context, android.R.style.Theme_Material_Light_Dialog)
                .setTitle(R.string.privacy_policy_simple_title)
                .setView(scrollView)
                .setCancelable(false)
                .setNegativeButton(R.string.privacy_policy_disagree, (dialog, which) -> handleDisagreeClick(dialog, which))
                .setPositiveButton(R.string.privacy_policy_agree, (dialog, which) -> handleAgreeClick(context, onAgreed, dialog, which))
                .show();
    }
}
