/*
 * Implements seven callback interfaces in one class, and each method forwards straight to a static
 * helper elsewhere. Only getInterpolation and onBindEditText read kind. The interpolator picks one
 * of seven Transition functions, one for each kind from 11 to 16 plus a default. The edit-text
 * binder sets one of six input types, one for each kind from 4 to 8 plus a default. The other five
 * methods ignore kind, so any instance serves them the same way.
 */
package unnamed;

import MultipathMobileCore.LogService;

import android.text.Editable;
import android.widget.EditText;

import androidx.constraintlayout.core.state.Interpolator;
import androidx.constraintlayout.core.state.Transition;
import androidx.preference.EditTextPreference;

import cn.renridex.screencast.preference.PreferenceFragmentConnectionEditor;
import cn.renridex.screencast.preference.PreferenceFragmentVideo;

import com.android.linkboost.multi.LogInfoCallback;
import com.android.linkboost.multi.callback.IMetricServiceCbManager;
import com.android.linkboost.multi.log.MpAccLog;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.shape.CornerSize;
import com.google.android.material.shape.ShapeAppearanceModel;
import com.google.android.material.textfield.TextInputLayout;

import inet.ipaddr.format.AddressDivisionGroupingBase;
import inet.ipaddr.mac.MACAddressSection;

import java.util.Iterator;

public final class CallbackRouter implements AddressDivisionGroupingBase.IteratorProvider, ShapeAppearanceModel.CornerSizeUnaryOperator, LogInfoCallback, LogService, EditTextPreference.OnBindEditTextListener, TextInputLayout.LengthCounter, Interpolator {
    // Selects which target a multi-case callback forwards to.
    public final int kind;

    /**
     * kind is fixed at construction, so an instance meant for both switches can serve only one of
     * them with a non-default case.
     */
    public CallbackRouter(int i) {
        this.kind = i;
    }

    @Override
    public CornerSize apply(CornerSize cornerSize) {
        return MaskableFrameLayout.a(cornerSize);
    }

    @Override
    public int countLength(Editable editable) {
        return TextInputLayout.b(editable);
    }

    @Override
    public float getInterpolation(float f) {
        // Kinds 11 to 16 each map to their own Transition function, and any other value, including
        // 0 or the edit-text kinds 4 to 8, falls through to Transition.b.
        switch (this.kind) {
            case 11:
                return Transition.a(f);
            case 12:
                return Transition.h(f);
            case 13:
                return Transition.f(f);
            case 14:
                return Transition.e(f);
            case 15:
                return Transition.c(f);
            case 16:
                return Transition.g(f);
            default:
                return Transition.b(f);
        }
    }

    @Override
    public void onBindEditText(EditText editText) {
        // Kinds 4 to 8 pick a connection-editor input type, and every other value, such as 11,
        // gets PreferenceFragmentVideo's numeric input type instead.
        switch (this.kind) {
            case 4:
                PreferenceFragmentConnectionEditor.setUriInputType(editText);
                return;
            case 5:
                PreferenceFragmentConnectionEditor.setPasswordInputType(editText);
                return;
            case 6:
                PreferenceFragmentConnectionEditor.setPassphraseInputType(editText);
                return;
            case 7:
                PreferenceFragmentConnectionEditor.setNumberInputType(editText);
                return;
            case 8:
                PreferenceFragmentConnectionEditor.setSignedNumberInputType(editText);
                return;
            default:
                PreferenceFragmentVideo.setNumericInputType(editText);
                return;
        }
    }

    /**
     * Neither onLogInfoUpdate nor writeLog checks kind, and both pass their strings on unchanged.
     */
    @Override
    public void onLogInfoUpdate(String str, String str2) {
        IMetricServiceCbManager.forwardLogInfo(str, str2);
    }

    @Override
    public void writeLog(String str) {
        MpAccLog.writeGoLog(str);
    }

    /**
     * Both flags are passed through unchanged, and obj must be a MACAddressSection or the cast
     * throws ClassCastException.
     */
    @Override
    public Iterator apply(boolean z, boolean z2, Object obj) {
        return MACAddressSection.T(z, z2, (MACAddressSection) obj);
    }
}
