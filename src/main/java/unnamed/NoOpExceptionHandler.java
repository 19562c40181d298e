/*
 * Terminal handler that declines every exception by returning false.
 */
package unnamed;

public final class NoOpExceptionHandler extends TerminalNode {
    @Override
    public final boolean handleException(Throwable throwable) {
        return false;
    }
}
