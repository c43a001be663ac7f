// Stand-in for the Branch SDK's main class under its own name: the app names only its session
// callback. The calls themselves go to the obfuscated stand-in c.a.b.e_2.
package io.branch.referral;

import io.branch.indexing.BranchUniversalObject;
import io.branch.referral.util.LinkProperties;

public class Branch {
    private Branch() {
    }

    public interface BranchUniversalReferralInitListener {
        void onInitFinished(BranchUniversalObject universalObject, LinkProperties linkProperties, BranchError error);
    }
}
