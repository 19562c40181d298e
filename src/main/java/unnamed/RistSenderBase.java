/*
 * Base for senders: subclasses must implement stop, while the stats sender, perf monitor and
 * transport accessors return null unless overridden.
 */
package unnamed;

import com.wmspanel.libsrtsender.CBytePerfMon;
import com.wmspanel.libsrtsender.RistStatsSenderPeer;

public abstract class RistSenderBase {
    public abstract void stop();

    public RistStatsSenderPeer getStatsSender() {
        return null;
    }

    public CBytePerfMon getPerfMon() {
        return null;
    }

    public Transport getTransport() {
        return null;
    }
}
