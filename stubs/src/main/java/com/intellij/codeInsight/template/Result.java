// Stand-in for the IDE host's Result: only what this plug-in calls.
package com.intellij.codeInsight.template;

public interface Result {
}
