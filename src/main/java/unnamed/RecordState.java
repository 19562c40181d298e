/*
 * An enum of three constants: STARTED, STOPPED and FAILED.
 */
package unnamed;

public enum RecordState {
    STARTED, STOPPED, FAILED
}
