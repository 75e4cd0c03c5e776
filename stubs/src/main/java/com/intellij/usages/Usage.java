// Stand-in for the IDE host's Usage: one line of the Find Usages results.
package com.intellij.usages;

public interface Usage {
}
