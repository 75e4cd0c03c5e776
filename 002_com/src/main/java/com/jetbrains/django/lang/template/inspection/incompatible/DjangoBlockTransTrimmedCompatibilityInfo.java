/*
 * Flags blocktrans tags that use the trimmed keyword when the project's Django version is below
 * the 1.9 requirement. DjangoIncompatibleInspection decides which tags reach processVersion and
 * passes in the comparison result.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.jetbrains.django.lang.template.tags.Jinja2BlockTransTag;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DjangoBlockTransTrimmedCompatibilityInfo extends DjangoCompatibilityInfo<Jinja2BlockTransTag> {
  /**
   * Compiled once through the tag class helper and reused for every tag checked.
   */
  private static final Pattern TRIMMED_PATTERN = Jinja2BlockTransTag.createPatternForKeyword("trimmed");

  DjangoBlockTransTrimmedCompatibilityInfo() {
    super(DJANGO_1_9, "trimmed", Jinja2BlockTransTag.class);
  }

  @Nullable
  @Override
  ProblemDescriptor processVersion(boolean isVersionGreater, @NotNull Jinja2BlockTransTag tag, @NotNull InspectionManager inspectionManager) {
    if (!isVersionGreater) {
      // The pattern is applied to the full tag text, and matches() succeeds only if it covers all
      // of it.
      final Matcher matcher = TRIMMED_PATTERN.matcher(tag.getText());
      if (matcher.matches()) {
        // The problem spans the entire tag and reuses the base class message built from "trimmed".
        return inspectionManager.createProblemDescriptor(tag, getMessage(), true, LocalQuickFix.EMPTY_ARRAY,
                                                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING);
      }
    }
    // Null tells the caller there is nothing to report.
    return null;
  }
}
