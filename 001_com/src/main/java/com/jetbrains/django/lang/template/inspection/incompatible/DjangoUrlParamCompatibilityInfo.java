/*
 * Checks the view name in url tags against Django 1.5: from 1.5 it must be quoted, before it must
 * not be. When quoting is wrong, the view element is reported with a quick fix that adds or
 * removes quotes. The fix builds a new url tag from the changed text and swaps the old view
 * element for the view inside it.
 */
package com.jetbrains.django.lang.template.inspection.incompatible;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.codeInspection.util.InspectionMessage;
import com.intellij.openapi.project.Project;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateElementGenerator;
import com.jetbrains.django.lang.template.psi.impl.Jinja2UrlViewImpl;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.ui.DjangoBundle;
import com.jetbrains.django.util.DjangoUtil;
import com.jetbrains.python.psi.PyUtil;

import java.util.regex.Pattern;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * {% url "name" param %} before Django 1.5 instead of {% url "name" "param" %} since 1.5
 */
class DjangoUrlParamCompatibilityInfo extends DjangoCompatibilityInfo<Jinja2UrlTag> {
  DjangoUrlParamCompatibilityInfo() {
    super(DjangoUtil.createRequirementAtLeast(1, 5), null, Jinja2UrlTag.class);
  }

  @Nullable
  @Override
  public ProblemDescriptor processVersion(boolean isDjango5OrMore, @NotNull Jinja2UrlTag tag, @NotNull InspectionManager inspectionManager) {
    final Jinja2UrlViewImpl view = tag.getUrlView();
    // Url tags without a view element are never reported.
    if (view == null) {
      return null;
    }
    // Example: Django 1.4 (false) with a quoted view gives false == true, so it is reported and
    // the fix removes quotes; Django 1.5 with an unquoted view gives true == false, and the fix
    // adds them.
    final boolean correct = isDjango5OrMore == view.isInQuotes();
    // We either inside quotes when required and outside when not required
    if (!correct) {
      // The fix gets the same version flag, which decides whether it adds or removes quotes.
      return inspectionManager
        .createProblemDescriptor(view, view, getMessageText(), ProblemHighlightType.GENERIC_ERROR_OR_WARNING, false,
                                 new LocalQuickFix[]{new AddQuotesFix(isDjango5OrMore)});
    }
    return null; // No error
  }


  /**
   * Adds or removes quotes to make version compatible
   */
  private final static class AddQuotesFix implements LocalQuickFix {
    /**
     * Matches only double quote characters.
     */
    private final static Pattern QUOTE = Pattern.compile("\"");
    private final boolean myIsDjango5orMore;
    @NotNull
    @Nls
    private final String myMessage;

    private AddQuotesFix(final boolean isDjango5orMore) {
      myIsDjango5orMore = isDjango5orMore;
      // The message is chosen once here and also serves as the fix's family name.
      myMessage = isDjango5orMore
                  ? DjangoBundle.message("inspection.incompatible.fix.url_tag.add_quotes")
                  : DjangoBundle.message("inspection.incompatible.fix.url_tag.remove_quotes");
    }

    @Override
    @NotNull
    public String getFamilyName() {
      return myMessage;
    }


    @Override
    public void applyFix(@NotNull final Project project, @NotNull final ProblemDescriptor descriptor) {
      // If the descriptor's element is not a url view, the fix does nothing.
      final Jinja2UrlViewImpl viewToChange = PyUtil.as(descriptor.getPsiElement(), Jinja2UrlViewImpl.class);
      if (viewToChange == null) {
        return; // Insane action
      }
      final String currentText = viewToChange.getText();
      // Adding wraps the text in single quotes, e.g. app.view becomes 'app.view'; removing deletes
      // every double quote, e.g. "app.view" becomes app.view, and leaves single quotes as they
      // are.
      final String text = myIsDjango5orMore
                          ? '\'' + currentText + '\''
                          : QUOTE.matcher(currentText).replaceAll(""); //Remove all quotes in text
      final DjangoTemplateElementGenerator generator = DjangoTemplateElementGenerator.getInstance(project);
      // A throwaway url tag is generated from the new text only to take its view element.
      final Jinja2UrlViewImpl newView = PsiTreeUtil.findChildOfType(generator.createTag("url", text), Jinja2UrlViewImpl.class);
      assert newView != null : "No url view generated!";
      // The generated view takes the old view's place in the file.
      viewToChange.replace(newView);
    }
  }

  @InspectionMessage
  private static String getMessageText() {
    // Every url problem from this rule shows this same message.
    return DjangoBundle.message("inspection.incompatible.url_tag.error");
  }
}
