/*
 * Marks the "as" part of a "now" tag as an error when the project's Django version is below 1.8.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.tags.Jinja2Tag;
import com.jetbrains.jinja2.template.psi.impl.Jinja2AsExpressionImpl;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {% now as %} was added in 1.8
 */
public final class DjangoNowAsCompatibilityInfo extends DjangoCompatibilityInfo<Jinja2Tag> {

  public DjangoNowAsCompatibilityInfo() {
    // Using Jinja2Tag.class makes every tag reach processVersion, so the text test below has to
    // pick out "now" tags.
    super(DJANGO_1_8, "as", Jinja2Tag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(final boolean isDjango18OrMore, @NotNull final Jinja2Tag tag, @NotNull final InspectionManager inspectionManager) {
    if (isDjango18OrMore) {
      return null;
    }

    final String text = tag.getText();

    if (!text.startsWith("now")) {
      return null; //Not a "now" tag ?
    }

    // Only direct children of the tag are searched for the "as" expression.
    final Jinja2AsExpressionImpl asPsiElement = PsiTreeUtil.getChildOfType(tag, Jinja2AsExpressionImpl.class);
    if (asPsiElement == null) {
      return null; //No "as"
    }
    // Only the "as" element is highlighted, as an error, with no quick fix offered.
    return inspectionManager.createProblemDescriptor(asPsiElement, getMessage(), true, LocalQuickFix.EMPTY_ARRAY,
                                                     ProblemHighlightType.ERROR);
  }
}
