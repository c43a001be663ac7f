/*
 * Single-method callback that hands one boolean result to its implementer.
 */
package com.meltario.vpn.eligibility;

public abstract interface BooleanCallback
{
    public abstract void onResult(boolean result);
}
