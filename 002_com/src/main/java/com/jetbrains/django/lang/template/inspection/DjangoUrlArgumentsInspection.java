/*
 * Reports mistakes in a url template tag's arguments by comparing them with the argument
 * definitions of the URL model the tag resolves to. visitUrlTag sorts the tag's arguments into
 * named and positional ones. It reports a mix of both as one error on the tag. Otherwise it hands
 * off to processNamedSyntax or processPositionSyntax. Both of those use missingExpectedArguments
 * to build the "missing" message and tryValidateArgument to test literal values against each
 * definition. Every problem is appended to myProblems and built with myManager, both inherited
 * from the visitor adapter.
 */
package com.jetbrains.django.lang.template.inspection;

import com.intellij.codeInspection.InspectionManager;
import com.intellij.codeInspection.ProblemHighlightType;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoLiteral;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgument;
import com.jetbrains.django.lang.template.psi.impl.url.arguments.Jinja2UrlArgumentValue;
import com.jetbrains.django.lang.template.tags.Jinja2UrlTag;
import com.jetbrains.django.model.modelApi.DjangoUrlArgumentDefinition;
import com.jetbrains.django.model.modelApi.DjangoUrlModel;
import com.jetbrains.django.ui.DjangoBundle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;

public class DjangoUrlArgumentsInspection extends DjangoLocalInspectionTool {
  /**
   * Resolved once when the class loads and shared by every visitor instance.
   */
  private static final String MIXED_ARGS_ERROR =
    DjangoBundle.message("inspection.url_tag_arguments.args_mixed");

  @Override
  protected PsiElementVisitor createInspectionVisitor(final InspectionManager manager) {
    // Each call gets its own visitor bound to the given manager, which creates all problem
    // descriptors.
    return new MyUrlArgumentVisitor(manager);
  }

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return DjangoBundle.message("inspection.url_tag_arguments.display-name");
  }

  /**
   * Visits url tags only, and collects at most one mixed-syntax or missing-arguments problem per
   * tag plus one problem per redundant or invalid argument.
   */
  private static class MyUrlArgumentVisitor extends DjangoInspectionVisitorAdapter {


    private MyUrlArgumentVisitor(@NotNull final InspectionManager manager) {
      super(manager);
    }

    @Override
    public void visitUrlTag(@NotNull final Jinja2UrlTag urlTag) {
      // A tag whose URL cannot be resolved has no definitions to compare against, so nothing is
      // reported for it.
      final DjangoUrlModel urlModel = urlTag.findAssociatedUrl();
      if (urlModel == null) {
        return;
      }
      // Copied into an indexable list because the positional checks pair definition i with
      // argument i.
      final List<DjangoUrlArgumentDefinition<?>> expectedGroups = new ArrayList<DjangoUrlArgumentDefinition<?>>(urlModel.getArguments());
      if (expectedGroups.isEmpty()) {
        return; // Nothing to check, pure string url
      }
      // We may have named and positioned at the same time, but this is an error
      final Map<String, Jinja2UrlArgument> namedArguments = new HashMap<String, Jinja2UrlArgument>();
      // Keeps the source order of positional arguments, which is what lets index i line up with
      // the i-th expected definition.
      final List<Jinja2UrlArgument> positionArguments = new ArrayList<Jinja2UrlArgument>();
      for (final Jinja2UrlArgument argument : urlTag.getArguments()) {
        final String argumentName = argument.getArgumentName();
        if (argumentName != null) {
          // If the same name appears twice, the later argument replaces the earlier one in the
          // map, so only the last one is matched and validated.
          namedArguments.put(argumentName, argument);
        } else {
          positionArguments.add(argument);
        }
      }
      final boolean namedSyntaxUsed = !namedArguments.isEmpty();
      final boolean positionSyntaxUsed = !positionArguments.isEmpty();
      // Mixing the two syntaxes produces one error on the whole tag and skips every other check,
      // including missing and redundant arguments.
      if (namedSyntaxUsed && positionSyntaxUsed) {
        // Both syntax used
        myProblems.add(myManager
                         .createProblemDescriptor(urlTag, MIXED_ARGS_ERROR, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
        return;
      }
      if (!namedSyntaxUsed && !positionSyntaxUsed) {
        // No arguments given at all, so every expected one is missing
        missingExpectedArguments(urlTag, expectedGroups, 0);
        return;
      }
      // At this point exactly one of the two flags is true, so only one of these branches runs.
      if (namedSyntaxUsed) {
        processNamedSyntax(urlTag, expectedGroups, namedArguments);
      }
      if (positionSyntaxUsed) {
        processPositionSyntax(urlTag, expectedGroups, positionArguments);
      }
    }

    /**
     * Lists every definition from start to the end, naming it by group name when it has one and by
     * its 1-based position otherwise. For three definitions with start 1, where the second is
     * named "year" and the third is unnamed, the message lists "year" and position 3. All entries
     * are joined with commas into one problem on the tag. When start is at or past the list size,
     * nothing is reported.
     */
    private void missingExpectedArguments(@NotNull final Jinja2UrlTag urlTag,
                                          @NotNull final List<DjangoUrlArgumentDefinition<?>> expectedGroups,
                                          final int start) {
      final List<String> errors = new ArrayList<String>();
      for (int i = start; i < expectedGroups.size(); ++i) {
        final DjangoUrlArgumentDefinition<?> group = expectedGroups.get(i);
        final String groupName = group.getName();
        if (groupName != null) {
          errors.add(DjangoBundle.message("inspection.url_tag_arguments.named_arg_string", groupName));
        }
        else {
          // Converts the zero-based index into the 1-based position shown to the user.
          errors.add(DjangoBundle.message("inspection.url_tag_arguments.pos_arg_string", i + 1));
        }
      }
      if (!errors.isEmpty()) {
        final String message = DjangoBundle.message("inspection.url_tag_arguments.missing_args", StringUtil.join(errors, ","));
        myProblems.add(myManager.createProblemDescriptor(urlTag, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
      }
    }

    /**
     * Pairs arguments with definitions by position. With 2 definitions and 3 arguments, argument 3
     * is reported as redundant and arguments 1 and 2 are validated. With 2 definitions and 1
     * argument, definition 2 is reported as missing and argument 1 is validated.
     */
    private void processPositionSyntax(@NotNull final Jinja2UrlTag urlTag,
                                       @NotNull final List<DjangoUrlArgumentDefinition<?>> expectedGroups,
                                       @NotNull final List<Jinja2UrlArgument> positionArguments) {
      final int expectedNumOfArguments = expectedGroups.size();

      // The count already given is the index of the first definition that has no argument, so the
      // missing list starts there.
      if (positionArguments.size() < expectedNumOfArguments) {
        // "missing" argument exception
        missingExpectedArguments(urlTag, expectedGroups, positionArguments.size());
      }
      else if (positionArguments.size() > expectedNumOfArguments) {
        // Too much positioned arguments
        for (int i = expectedNumOfArguments; i < positionArguments.size(); ++i) {
          // A redundant argument is marked on itself rather than on the tag, so each extra one is
          // highlighted separately.
          final PsiElement argToMark = positionArguments.get(i);
          final String argName = DjangoBundle.message("inspection.url_tag_arguments.pos_arg_string", i + 1);
          final String message = DjangoBundle.message ("inspection.url_tag_arguments.redundant_argument", argName);
          myProblems.add(
            myManager.createProblemDescriptor(argToMark, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
        }
      }

      // Validate arguments
      for (int i = 0; i < positionArguments.size(); ++i) {
        if (expectedGroups.size() > i) { // Extra arguments were already reported above and have nothing to validate against
          tryValidateArgument(expectedGroups.get(i), positionArguments.get(i));
        }
      }
    }

    /**
     * Matches arguments to definitions by name. Definitions without a name are skipped, so they
     * are never matched and never reported as missing under this syntax. Matched arguments are
     * removed from the map, so whatever remains afterwards has no matching definition and is
     * reported as redundant.
     */
    private void processNamedSyntax(@NotNull final Jinja2UrlTag urlTag,
                                    @NotNull final List<DjangoUrlArgumentDefinition<?>> expectedGroups,
                                    @NotNull final Map<String, Jinja2UrlArgument> namedArguments) {


      // A HashSet, so the order of names in the joined missing message follows set iteration
      // rather than definition order.
      final Set<String> missedArguments = new HashSet<String>();
      // Iterate thru expected groups and check if they present
      for (final DjangoUrlArgumentDefinition<?> paramGroup : expectedGroups) {
        final String groupName = paramGroup.getName(); // We need only named groups
        if (groupName == null) {
          continue;
        }
        if (!namedArguments.containsKey(groupName)) {
          missedArguments.add(groupName);
          continue;
        }
        // Removing rather than reading is what leaves only the unmatched arguments for the
        // redundant loop below.
        final Jinja2UrlArgument argument = namedArguments.remove(groupName); // Process argument
        assert argument != null : "Collection returned null while element exists";
        tryValidateArgument(paramGroup, argument);
      }

      // Rest arguments is redundant since all named groups processed
      for (final Jinja2UrlArgument argument : namedArguments.values()) {
        // Named arguments are labelled by their own name, unlike positional ones, which are
        // labelled by position.
        final String message =
          DjangoBundle.message("inspection.url_tag_arguments.redundant_argument", argument.getArgumentName());
        myProblems.add(
          myManager.createProblemDescriptor(argument, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
      }

      // We have missed arguments
      if (!missedArguments.isEmpty()) {
        final String message = DjangoBundle.message("inspection.url_tag_arguments.missing_args", StringUtil.join(missedArguments, ","));
        myProblems.add(myManager.createProblemDescriptor(urlTag, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
      }
    }


    /**
     * Only a value with a direct literal child is checked. Variables and other expressions are
     * skipped because their text is not the runtime value. isValid returns a Boolean, and null
     * means no verdict, so nothing is reported. A problem is raised only when the result is false
     * and there is a pattern to quote in the message.
     */
    private void tryValidateArgument(@NotNull final DjangoUrlArgumentDefinition<?> group, @NotNull final Jinja2UrlArgument argument) {
      final Jinja2UrlArgumentValue argumentValue = argument.getValue();
      if (argumentValue == null) {
        return; // No value to check
      }
      // getChildOfType looks only at direct children of the value, so a literal nested deeper is
      // not found.
      final DjangoLiteral djangoLiteral = (DjangoLiteral)PsiTreeUtil.getChildOfType(argumentValue, DjangoLiteral.class);
      if (djangoLiteral == null) {
        return; // Only literal values can be checked against the pattern
      }
      final String stringValue = djangoLiteral.getValue();

      final Boolean valid = group.isValid(stringValue);
      final String pattern = group.getPattern();
      if (valid != null && (!valid && pattern != null)) {
        final String message =
          DjangoBundle.message("inspection.url_tag_arguments.bad_regex", stringValue,
                            pattern);
        myProblems.add(myManager
                         .createProblemDescriptor(argument, message, true, ProblemHighlightType.GENERIC_ERROR_OR_WARNING, true));
      }
    }
  }
}
