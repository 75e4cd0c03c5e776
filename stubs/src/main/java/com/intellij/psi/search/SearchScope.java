// Stand-in for the IDE host's SearchScope: only what this plug-in calls.
package com.intellij.psi.search;

public abstract class SearchScope {
}
