/*
 * Five states a connection can take: initialized, connected, setup, record and disconnected.
 */
package unnamed;

public enum ConnectionState {
    INITIALIZED, CONNECTED, SETUP, RECORD, DISCONNECTED
}
