package oracle.install.prereqs.util;

/**
 * A failure met by a prerequisite check. Its error code is a key of the PrereqRes bundle, except
 * for code "0", by which getRunningProcess names a running process.
 */
public class InstallException extends Exception {
    private final String errorCode;

    /** Wraps an unexpected error, whose message is the general error 10000. */
    public InstallException(Throwable cause) {
        super(cause);
        // Key of the general error message.
        errorCode = "10000";
    }

    public InstallException(String errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public String getErrorCode() {
        return errorCode;
    }

    /** The cause's class and message, or this exception's message when it has no cause. */
    public String getExceptionString() {
        // Throwable.toString gives the class name, then ": " and the message.
        return getCause() != null ? getCause().toString() : getMessage();
    }
}
