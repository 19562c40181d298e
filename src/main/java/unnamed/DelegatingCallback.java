package unnamed;

import android.animation.Animator;
import android.graphics.Canvas;
import android.os.Bundle;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.core.view.accessibility.AccessibilityManagerCompat;
import androidx.core.view.accessibility.AccessibilityViewCommand;
import androidx.core.view.inputmethod.InputConnectionCompat;
import androidx.core.view.inputmethod.InputContentInfoCompat;
import androidx.preference.Preference;

import cn.renridex.screencast.fragment.OrgCodeFragment;
import cn.renridex.screencast.fragment.TvuFragment;
import cn.renridex.screencast.preference.PreferenceFragmentConnectionManager;
import cn.renridex.screencast.preference.PreferenceFragmentRecord;

import com.android.linkboost.multi.acc.MpNativeInterface;
import com.android.linkboost.multi.acc.service.LinkBoostService;
import com.google.android.material.animation.AnimatableView;
import com.google.android.material.bottomsheet.BottomSheetDragHandleView;
import com.google.android.material.canvas.CanvasCompat;
import com.google.android.material.carousel.MaskableFrameLayout;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.search.SearchBar;
import com.google.gson.internal.ConstructorConstructor;
import com.google.gson.internal.ObjectConstructor;

import inet.ipaddr.AddressSegment;
import inet.ipaddr.IPAddress;
import inet.ipaddr.IPAddressNetwork;
import inet.ipaddr.IPAddressSection;
import inet.ipaddr.format.AddressDivisionBase;
import inet.ipaddr.format.standard.AddressDivisionGrouping;
import inet.ipaddr.format.util.DualIPv4v6AssociativeTries;
import inet.ipaddr.ipv4.IPv4Address;
import inet.ipaddr.ipv4.IPv4AddressAssociativeTrie;
import inet.ipaddr.ipv6.IPv6Address;
import inet.ipaddr.ipv6.IPv6AddressAssociativeTrie;
import inet.ipaddr.mac.MACAddressNetwork;
import inet.ipaddr.mac.MACAddressSegment;

import java.lang.reflect.Constructor;
import java.util.function.Supplier;

public final class DelegatingCallback implements AddressDivisionGrouping.PrefixedGroupingCreator, AccessibilityViewCommand, ObjectConstructor, DualIPv4v6AssociativeTries.TriBoolFunction, IPAddressSection.TriFunction, InputConnectionCompat.OnCommitContentListener, MpNativeInterface.NetworkStateChangeListener, AddressDivisionBase.SegmentCreator, CanvasCompat.CanvasOperation, ActivityResultCallback, Preference.OnPreferenceClickListener, AccessibilityManagerCompat.TouchExplorationStateChangeListener, AnimatableView.Listener {
    public final int kind;
    public final Object target;

    public DelegatingCallback(int kind, Object target) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public void a(int i, boolean z) {
        ((LinkBoostService) this.target).a(i, z);
    }

    @Override
    public Object apply(Object obj, Object obj2, Object obj3) {
        return IPAddress.h((AddressOperation) this.target, (IPAddress) obj, (IPAddress) obj2, (IPAddress) obj3);
    }

    @Override
    public AddressSegment applyAsInt(int i, int i2) {
        return MACAddressSegment.h((MACAddressNetwork.MACAddressCreator) this.target, i, i2);
    }

    @Override
    public Object construct() {
        switch (this.kind) {
            case 2:
                Constructor constructor = (Constructor) this.target;
                return ConstructorConstructor.s(constructor);
            default:
                Class<?> cls = (Class<?>) this.target;
                return ConstructorConstructor.e(cls);
        }
    }

    @Override
    public AddressDivisionBase createDivision(long j, long j2, int i, int i2, IPAddressNetwork iPAddressNetwork, Integer num) {
        return AddressDivisionGrouping.l((AddressDivisionGrouping.GroupingCreator) this.target, j, j2, i, i2, iPAddressNetwork, num);
    }

    @Override
    public void onActivityResult(Object obj) {
        switch (this.kind) {
            case 12:
                OrgCodeFragment.onCameraPermissionResult((OrgCodeFragment) this.target, (Boolean) obj);
                return;
            default:
                TvuFragment.startVpnOnPermissionResult((TvuFragment) this.target, (Boolean) obj);
                return;
        }
    }

    @Override
    public void onAnimationEnd() {
        ((Animator) this.target).start();
    }

    @Override
    public boolean onCommitContent(InputContentInfoCompat inputContentInfoCompat, int i, Bundle bundle) {
        return InputConnectionCompat.a((View) this.target, inputContentInfoCompat, i, bundle);
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        switch (this.kind) {
            case 13:
                return PreferenceFragmentConnectionManager.handleConnectionClick((PreferenceFragmentConnectionManager) this.target, preference);
            default:
                return PreferenceFragmentRecord.onSafChooserClick((PreferenceFragmentRecord) this.target, preference);
        }
    }

    @Override
    public void onTouchExplorationStateChanged(boolean z) {
        SearchBar.a((SearchBar) this.target, z);
    }

    @Override
    public boolean perform(View view, AccessibilityViewCommand.CommandArguments commandArguments) {
        return BottomSheetDragHandleView.a((BottomSheetDragHandleView) this.target, view, commandArguments);
    }

    @Override
    public void run(Canvas canvas) {
        switch (this.kind) {
            case 10:
                MaskableFrameLayout.b((MaskableFrameLayout) this.target, canvas);
                return;
            default:
                NavigationView.a((NavigationView) this.target, canvas);
                return;
        }
    }

    @Override
    public Object apply(Object obj, Object obj2, boolean z) {
        switch (this.kind) {
            case 4:
                IPv4AddressAssociativeTrie iPv4AddressAssociativeTrie = (IPv4AddressAssociativeTrie) this.target;
                return iPv4AddressAssociativeTrie.remapIfAbsent((IPv4Address) obj, (Supplier) obj2, z);
            default:
                IPv6AddressAssociativeTrie iPv6AddressAssociativeTrie = (IPv6AddressAssociativeTrie) this.target;
                return iPv6AddressAssociativeTrie.remapIfAbsent((IPv6Address) obj, (Supplier) obj2, z);
        }
    }
}
