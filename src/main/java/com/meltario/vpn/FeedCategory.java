/*
 * Declares four feed categories: sponsored and reimbursement, each with its opposite.
 */
package com.meltario.vpn;

public enum FeedCategory {
    SPONSORED, NONSPONSORED, REIMBURSEMENT, NONREIMBURSEMENT;
}
