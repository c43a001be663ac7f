package app.core.util;

/**
 * Unchecked exception that carries an ErrorType along with the message and cause.
 */
public class ErrorCodeException extends RuntimeException {
    protected ErrorType errorType;

    public ErrorCodeException(ErrorType errorType, String message, Throwable throwable) {
        super(message, throwable);
        this.errorType = errorType;
    }
}
