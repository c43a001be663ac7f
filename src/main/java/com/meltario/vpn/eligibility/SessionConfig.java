/*
 * Interface exposing a session token string and a boolean active switch.
 */
package com.meltario.vpn.eligibility;

public abstract interface SessionConfig
{
    public abstract String getSessionToken();

    public abstract void setActive(boolean active);
}
