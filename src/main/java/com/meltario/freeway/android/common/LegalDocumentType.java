/*
 * Lists the four legal document kinds as plain constants without data.
 */
package com.meltario.freeway.android.common;

public enum LegalDocumentType {
    TOS, PRIVACY, DMCA, REWARD_TOS;
}
