/*
 * Checks each Django url tag's view argument against a minimum-version requirement, and flags the
 * view when its quoting disagrees with the version flag passed to processVersion. The flagged view
 * gets a quick fix that rewrites it: it wraps the view in single quotes when the flag is true, or
 * strips double quotes when the flag is false. The fix parses the new text by generating a url
 * tag, then swaps that tag's view node in for the old one.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.ex.ProblemDescriptorImpl;
import com.intellij.openapi.project.Project;
import com.intellij.psi.SmartPointerManager;
import com.intellij.psi.SmartPsiElementPointer;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.impl.DjangoUrlViewImpl;
import com.jetbrains.django.lang.template.tags.DjangoUrlTag;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;

import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class DjangoUrlParamCompatibilityInfo extends DjangoCompatibilityInfo<DjangoUrlTag> {
  private static final String MESSAGE = DjangoBundle.message("inspection.incompatible.url_tag.error");

  DjangoUrlParamCompatibilityInfo() {
    // The requirement is built from 1 and 5, and the second argument is left null.
    super(DjangoUtil.createRequirementAtLeast(1, 5), null, DjangoUrlTag.class);
  }

  @Override
  public @Nullable ProblemDescriptor processVersion(boolean isVersionGreater, @NotNull final DjangoUrlTag tag,
                                                    @NotNull final InspectionManager inspectionManager) {
    final DjangoUrlViewImpl view = tag.getUrlView();
    if (view != null) {
      // The quoting must match the flag: a true flag needs a quoted view, and a false flag needs a
      // bare one. For example, a true flag with an unquoted view gives false here, so a problem is
      // reported.
      final boolean correct = isVersionGreater == view.isInQuotes();
      if (!correct) {
        return new ProblemDescriptorImpl(view, view, MESSAGE,
                                         new LocalQuickFix[]{new AddQuotesFix(isVersionGreater, view)},
                                         ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false, null, false);
      }
    }
    // No problem is reported when the tag has no url view or when its quoting already matches the
    // flag.
    return null;
  }

  private static class AddQuotesFix implements LocalQuickFix {
    private final boolean myIsDjango5orMore;
    /**
     * The view is held through a smart pointer so the fix can still find it if the file is
     * reparsed between inspection and fix.
     */
    private final @NotNull SmartPsiElementPointer<DjangoUrlViewImpl> myViewToChange;
    private final @NotNull String myMessage;

    private static final Pattern QUOTE = Pattern.compile("\"");

    private AddQuotesFix(final boolean isDjango5orMore, @NotNull DjangoUrlViewImpl viewToChange) {
      myIsDjango5orMore = isDjango5orMore;
      myViewToChange = SmartPointerManager.createPointer(viewToChange);
      // The fix's displayed name follows the direction chosen at construction.
      myMessage = isDjango5orMore
                  ? DjangoBundle.message("inspection.incompatible.fix.url_tag.add_quotes")
                  : DjangoBundle.message("inspection.incompatible.fix.url_tag.remove_quotes");
    }

    @Override
    public @NotNull String getFamilyName() {
      return myMessage;
    }

    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      final DjangoUrlViewImpl viewToChange = myViewToChange.getElement();
      // The view may have been deleted since the problem was reported, in which case the fix does
      // nothing.
      if (viewToChange == null) {
        return;
      }
      final String currentText = viewToChange.getText();
      // A true flag turns my_view into 'my_view'. A false flag turns "my_view" into my_view by
      // removing every double-quote character, and it leaves single quotes untouched.
      final String text =
        myIsDjango5orMore
        ? '\'' + currentText + '\''
        : QUOTE.matcher(currentText).replaceAll("");

      final DjangoTemplateElementGenerator generator = DjangoTemplateElementGenerator.getInstance(project);
      // A throwaway url tag is built from the new text so the replacement view node comes from the
      // template parser rather than being assembled by hand.
      final DjangoUrlViewImpl newView =
        PsiTreeUtil.findChildOfType(generator.createTag("url", text),
                                    DjangoUrlViewImpl.class);
      // The generated tag must contain a view, or replace would have nothing to insert.
      assert newView != null : "No url view generated!";
      viewToChange.replace(newView);
    }
  }
}
