// Stand-in for the IDE host's live Template: only what this plug-in calls.
package com.intellij.codeInsight.template;

public abstract class Template {
}
