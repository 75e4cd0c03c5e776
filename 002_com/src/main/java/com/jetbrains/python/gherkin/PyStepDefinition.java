package com.jetbrains.python.gherkin;

import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiElement;
import com.intellij.psi.search.GlobalSearchScope;
import com.intellij.util.Function;
import com.jetbrains.NotNullPredicate;
import com.jetbrains.python.psi.PyDecorator;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.regex.Pattern;

import org.intellij.lang.regexp.RegExpFile;
import org.intellij.lang.regexp.psi.RegExpGroup;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.jetbrains.plugins.cucumber.psi.GherkinStep;
import org.jetbrains.plugins.cucumber.steps.AbstractStepDefinition;

public class PyStepDefinition extends AbstractStepDefinition {
  /**
   * Matches the opening of a Python named group such as "(?P<name>", up to and including the
   * closing angle bracket of the name.
   */
  private static final Pattern NAMED_GROUP_PREFIX = Pattern.compile("\\(\\?P<[^>]+>");
  // Regexp symbols that prevent renaming a step
  public static final Pattern REGEXP_SYMBOLS = Pattern.compile( "[\\]\\[.\\-+?*]");
  @NotNull
  protected final PyStepDefinitionMatchingPattern myPattern;
  private final boolean myHasNamedGroups;
  @NotNull
  private final Project myProject;


  protected PyStepDefinition(@NotNull PyDecorator stepDefinition, @Nullable Function<String, String> stringProcessor) {
    super(stepDefinition);
    myProject = stepDefinition.getProject();
    myPattern = new PyStepDefinitionMatchingPattern(stepDefinition, stringProcessor);
    final RegExpFile regExpFile = myPattern.getAsRegexp();
    if (regExpFile != null) {
      // Set when the regexp has any group at all, capturing or not; it only gates the rewrite in
      // getCucumberRegex, where a regex without named groups is left unchanged.
      myHasNamedGroups = regExpFile.getGroups().isEmpty() ? false : true;
    }
    else {
      myHasNamedGroups = false;
    }
  }

  @Nullable
  @Override
  public String getCucumberRegex() {
    String regex = super.getCucumberRegex();

    // Replace Python "(?P<name>" group syntax with plain groups
    if (myHasNamedGroups && regex != null) {
      // Only the prefix is replaced, so "(?P<count>\d+)" becomes "(\d+)" and group numbering is
      // kept.
      regex = NAMED_GROUP_PREFIX.matcher(regex).replaceAll("(");
    }
    return regex;
  }

  public List<String> getVariableNames() {
    // Unnamed capturing groups yield null placeholders, which are dropped here; named ones keep
    // their order.
    return Lists.newArrayList(Collections2.filter(getPlaceHolders(), new NotNullPredicate<>()));
  }

  /**
   * @return list of either every placeholder name or null for unknown
   */
  @NotNull
  public List<String> getPlaceHolders() {
    final RegExpFile regExpFile = myPattern.getAsRegexp();
    if (regExpFile != null) {

      final List<String> varNames = new ArrayList<>();
      for (RegExpGroup group : regExpFile.getGroups()) {
        if (!group.isCapturing()) {
          continue; // non-capturing group
        }
        // Null for an unnamed capturing group, which keeps positions aligned with the capture
        // numbers.
        final String groupName = group.getGroupName();
        varNames.add(groupName);
      }

      return varNames;
    }
    // An empty list here means the pattern could not be read as a regexp, not that it has no
    // groups.
    return Collections.emptyList();
  }

  @Nullable
  @Override
  protected String getCucumberRegexFromElement(@NotNull final PsiElement element) {
    // The current pattern settings are applied to the given element rather than this definition's
    // own decorator.
    return myPattern.cloneWithNewElement((PyDecorator)element).getAsString();
  }

  public void setCucumberRegex(@NotNull final String newValue) {
    myPattern.setNewValue(newValue);
  }

  @Override
  public boolean supportsRename(@Nullable String newName) {
    if (!super.supportsRename(newName)) {
      return false;
    }

    if (newName != null && REGEXP_SYMBOLS.matcher(newName).find()) {
      // A new name containing any of ] [ . - + ? * is refused, since it would be read as regexp
      // syntax.
      return false; // newName has regexp symbols
    }

    // Rename requires exactly one step calling this step definition
    final String stepSentence = myPattern.getAsString();
    if (stepSentence == null) {
      return false;
    }

    final Collection<GherkinStep> steps = findSteps(GlobalSearchScope.allScope(myProject));
    // Zero callers or several callers both refuse rename.
    if (steps.size() != 1) { //There must be only one step -- to call it
      return false;
    }
    final GherkinStep step = steps.iterator().next();
    // A step matching several definitions could leave the other definitions unrenamed.
    if (step.findDefinitions().size() != 1) { //There must be only one step def
      return false; //Multiple step defs -- possible partial rename
    }

    // There is only one step calling us
    return !REGEXP_SYMBOLS.matcher(stepSentence).find(); // step sentence has no regexp symbols
  }
}
