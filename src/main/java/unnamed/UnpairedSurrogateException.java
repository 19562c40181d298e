package unnamed;

/**
 * Thrown when a character sequence contains an unpaired surrogate when processing UTF8.
 */
public final class UnpairedSurrogateException extends IllegalArgumentException {
  public UnpairedSurrogateException(int index, int length) {
    super(MessageFormatter.format(index, "Unpaired surrogate at index ", "", length));
  }
}
