/*
 * Four codec outcomes: started, stopped, encoder failure, general failure.
 */
package unnamed;

public enum CodecState {
    STARTED,
    STOPPED,
    ENCODER_FAIL,
    FAILED
}
