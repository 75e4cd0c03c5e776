/*
 * Flags the as form of the now tag when the project's Django version is below the 1.8 requirement.
 * Because the rule is declared for DjangoTag, the inspection offers it every tag, so it filters by
 * text first and then looks for an as expression among the tag's children.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.psi.impl.DjangoAsExpressionImpl;
import com.jetbrains.django.lang.template.tags.DjangoTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class DjangoNowAsCompatibilityInfo extends DjangoCompatibilityInfo<DjangoTag> {

  public DjangoNowAsCompatibilityInfo() {
    super(DJANGO_1_8, "as", DjangoTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(boolean isVersionGreater, @NotNull DjangoTag tag, @NotNull InspectionManager inspectionManager) {
    if (isVersionGreater) {
      // all is ok
      return null;
    }

    // The tag kind is recognized only by the text prefix, not by a dedicated class.
    if (!tag.getText().startsWith("now")) {
      // isn't {% now %} tag
      return null;
    }

    // Only direct children are searched, and the first as expression found is used.
    final DjangoAsExpressionImpl asExpression = PsiTreeUtil.getChildOfType(tag, DjangoAsExpressionImpl.class);
    if (asExpression == null) {
      // no "as" keyword
      return null;
    }

    // Unlike the other rules, only the as expression is highlighted, and with ERROR severity.
    return inspectionManager.createProblemDescriptor(asExpression, getMessage(), true, LocalQuickFix.EMPTY_ARRAY,
                                                     ProblemHighlightType.ERROR);
  }
}
