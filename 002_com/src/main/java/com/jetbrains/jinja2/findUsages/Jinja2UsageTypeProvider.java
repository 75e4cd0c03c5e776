/*
 * Classifies a usage found anywhere inside a Jinja2 import tag as an import; for every other
 * element it returns null and gives no usage type.
 */
package com.jetbrains.jinja2.findUsages;

import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.usages.impl.rules.UsageType;
import com.intellij.usages.impl.rules.UsageTypeProvider;
import com.jetbrains.jinja2.tags.Jinja2ImportTagBase;

public class Jinja2UsageTypeProvider implements UsageTypeProvider {
  public UsageType getUsageType(final PsiElement element) {
    if (PsiTreeUtil.getParentOfType(element, Jinja2ImportTagBase.class) != null) {
      return UsageType.CLASS_IMPORT;
    }
    return null;
  }
}
