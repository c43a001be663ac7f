/*
 * Names detected security violations, each carrying a fixed readable message that getMessage()
 * returns.
 */
package com.meltario.freeway.android.common;

public enum SecurityViolation {
    parallel_space("Parallel space detected."),
    invalid_sig_hash("Invalid hash key detected.");
    String message;

    SecurityViolation(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
