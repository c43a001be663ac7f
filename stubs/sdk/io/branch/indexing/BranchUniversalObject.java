// Stand-in for the Branch SDK's universal object under its own name: only the type of an argument
// of the session callback. The stand-in session never opens a link, so none is made.
package io.branch.indexing;

public class BranchUniversalObject {
    private BranchUniversalObject() {
    }
}
