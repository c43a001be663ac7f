package app.core.util;

/**
 * Categories attached to ErrorCodeException.
 */
public enum ErrorType {

    JUICE_INITIALIZATION_ERROR,
    JUICE_INSTANTIATION_ERROR,
    PARSE_FAILED,
    UNKNOWN, SSL_EXCEPTION, KEYSTORE_CERT_EXCEPTION;

}
