/*
 * A single-method callback that is handed a SponsorshipStatus through onEligibility.
 */
package com.meltario.freewaysdk.android;

public interface SponsorshipListener { void onEligibility(SponsorshipStatus sponsorshipStatus); }
