// Stand-in for the IDE host's Expression: only what this plug-in calls or overrides.
package com.intellij.codeInsight.template;

public abstract class Expression {
}
