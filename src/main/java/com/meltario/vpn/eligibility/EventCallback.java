/*
 * Parameterless callback invoked to signal that an event happened.
 */
package com.meltario.vpn.eligibility;

public abstract interface EventCallback
{
    public abstract void onEvent();
}
