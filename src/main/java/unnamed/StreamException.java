package unnamed;

/** A send or connect of a stream that failed; the sender's errno tells why. */
public class StreamException extends Exception {
}
