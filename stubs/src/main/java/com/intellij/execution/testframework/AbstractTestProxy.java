// Stand-in for the IDE host's AbstractTestProxy: a test in the results tree.
package com.intellij.execution.testframework;

public abstract class AbstractTestProxy {
}
