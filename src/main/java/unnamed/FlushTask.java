/*
 * Queued task that sends one update, carrying the stream id and increment, through the
 * connection's writer.
 */
package unnamed;

import java.io.IOException;

public final class FlushTask extends QueuedTask {
    public final Connection connection;
    public final int streamId;
    public final long increment;

    public FlushTask(String str, Connection connection, int i, long j) {
        super(str, true);
        this.connection = connection;
        this.streamId = i;
        this.increment = j;
    }

    @Override
    public final long execute() {
        try {
            this.connection.writer.sendUpdate(this.streamId, this.increment);
            return -1L;
        } catch (IOException e) {
            // A write failure is reported to the connection instead of escaping, and in both
            // outcomes execute returns -1.
            this.connection.fail(2, 2, e);
            return -1L;
        }
    }
}
