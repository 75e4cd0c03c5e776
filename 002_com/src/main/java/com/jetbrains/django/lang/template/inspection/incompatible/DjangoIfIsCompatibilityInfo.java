/*
 * Flags if tags that use the is identity operator when the project's Django version is below the
 * 1.10 requirement, returning a descriptor for DjangoIncompatibleInspection to collect.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.tags.Jinja2IfTag;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class DjangoIfIsCompatibilityInfo extends DjangoCompatibilityInfo<Jinja2IfTag> {

  DjangoIfIsCompatibilityInfo() {
    super(DJANGO_1_10, "is", Jinja2IfTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(boolean isVersionGreater, @NotNull Jinja2IfTag tag, @NotNull InspectionManager inspectionManager) {

    // At or above the requirement the operator is supported, so the text is not inspected.
    if (isVersionGreater)
      return null;

    // "is" operator (object identity check) used inside the if tag
    if (StringUtil.split(tag.getText(), " ").contains(DjangoTemplateTokenTypes.IS.toString())) {
      // The tag text is split on single spaces only: for "{% if a is b %}" the pieces include "a",
      // "is" and "b", and a piece must equal the IS token type's string exactly to count.
      return inspectionManager.createProblemDescriptor(tag, getMessage(), true, LocalQuickFix.EMPTY_ARRAY,
                                                       ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
    }

    // Also reached when the operator is only separated by tabs or line breaks.
    return null;
  }
}
