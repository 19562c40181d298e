/*
 * BiConsumer that takes an Integer key and a second value, and forwards them with the stored
 * target to one of four static handlers chosen by kind.
 */
package unnamed;

import android.net.Network;

import com.android.linkboost.multi.acc.service.LinkBoostService;
import com.android.linkboost.multi.network.BasicNetwork;
import com.android.linkboost.multi.network.MpNetworkImpl;
import com.android.linkboost.multi.network.MpNetworkManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.function.BiConsumer;

public final class NetworkStateConsumer implements BiConsumer {
    public final int kind;
    public final Object target;

    public NetworkStateConsumer(int i, Object obj) {
        this.kind = i;
        this.target = obj;
    }

    @Override
    public final void accept(Object obj, Object obj2) {
        Integer num = (Integer) obj;
        // Kind 0 puts an Integer value into a HashMap, kind 1 matches against a Network, kind 2
        // collects into an ArrayList, and any other kind notifies a NetworkStateChangeListener.
        // Both target and obj2 must have the types the chosen kind expects, or a cast throws
        // ClassCastException.
        if (kind != 0) {
            if (kind != 1) {
                if (kind != 2) {
                    MpNetworkImpl.notifyNetworkState((MpNetworkManager.NetworkStateChangeListener) this.target, num, (BasicNetwork) obj2);
                    return;
                } else {
                    MpNetworkImpl.collectNetwork((ArrayList) this.target, num, (BasicNetwork) obj2);
                    return;
                }
            }
            MpNetworkImpl.matchNetwork((Network) this.target, num, (BasicNetwork) obj2);
            return;
        }
        LinkBoostService.putEntry((HashMap) this.target, num, (Integer) obj2);
    }
}
