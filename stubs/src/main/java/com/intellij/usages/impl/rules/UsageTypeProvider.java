// Stand-in for the IDE host's UsageTypeProvider: only what this plug-in calls.
package com.intellij.usages.impl.rules;

public interface UsageTypeProvider {
  UsageType getUsageType(com.intellij.psi.PsiElement element);
}
