/*
 * The outcome of a connection attempt: one success and three kinds of failure.
 */
package unnamed;

public enum ConnectResult {
    SUCCESS, CONN_FAIL, AUTH_FAIL, UNKNOWN_FAIL
}
