/*
 * Offers completion of missing keys inside a Django template engine dict from the settings. For
 * each request it checks that the caret sits in a string literal in a Python file that belongs to
 * a module. It then finds the first settings template dict that contains that literal. When the
 * literal is part of a key-value pair, it suggests keys not yet written: engine keys at the dict's
 * top level, or context_processors inside that dict's OPTIONS dict.
 */
package com.jetbrains.django.model.modelApi.templates;

import com.google.common.collect.Sets;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import org.jetbrains.annotations.NotNull;

import static com.jetbrains.python.psi.PyUtil.as;
import static com.jetbrains.python.psi.impl.PyEvaluator.evaluate;

public final class DjangoTemplateEngineCompletionContributor extends CompletionContributor {
  /**
   * Shared with DjangoTemplateReferenceInjector, which uses it to find context processor lists.
   */
  final static String CONTEXT_PROCESSORS_KEY = "context_processors";

  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    // The original position is looked up in the real file, so the ancestor check against the
    // settings dicts compares elements of the same tree.
    final PsiElement position = parameters.getOriginalPosition();
    if (position == null) return;

    final PyStringLiteralExpression expression = as(position.getParent(), PyStringLiteralExpression.class);
    if (expression == null) return;

    final PyFile file = as(parameters.getOriginalFile(), PyFile.class);
    if (file == null) return;

    final Module module = ModuleUtilCore.findModuleForPsiElement(position);
    if (module == null) return;

    // The check is non-strict and covers any depth, so literals inside the nested OPTIONS dict
    // also match their enclosing engine dict.
    final Optional<PyDictLiteralExpression> optDict = DjangoSettingsPy.getTemplateDicts(module)
      .stream()
      .filter(o -> PsiTreeUtil.isAncestor(o, expression, false))
      .findFirst();

    if (!optDict.isPresent()) return;
    final PyDictLiteralExpression templateDict = optDict.get();

    // Only a literal placed directly in a key-value pair gets suggestions; a literal inside a list
    // value, such as a DIRS entry, gets none.
    if (expression.getParent() instanceof PyKeyValueExpression) {
      PyKeyValueExpression keyValue = (PyKeyValueExpression)expression.getParent();
      fillDictKeys(templateDict, keyValue,
                   DjangoTemplateEngineKey.names(),
                   Sets.newHashSet(CONTEXT_PROCESSORS_KEY),
                   result);
    }
  }

  /**
   * @param templateDict - root dict used in settings for templates
   * @param firstLevelKeywords - keys for first level (DIRS for instance)
   * @param optionLevelKeywords - keys for OPTIONS (context_processors for instance)
   */
  private static void fillDictKeys(@NotNull PyDictLiteralExpression templateDict,
                                   @NotNull PyKeyValueExpression keyValue,
                                   @NotNull Set<String> firstLevelKeywords,
                                   @NotNull Set<String> optionLevelKeywords,
                                   @NotNull CompletionResultSet completionResultSet) {
    // Takes the dict that directly holds the pair being edited; fillDictKeys then decides whether
    // that dict is the engine dict or its OPTIONS dict.
    final PyDictLiteralExpression dict = as(keyValue.getParent(), PyDictLiteralExpression.class);
    if (dict == null) return;

    // Example: an engine dict that already has BACKEND and DIRS keys yields APP_DIRS, OPTIONS and
    // NAME.
    if (dict.equals(templateDict)) {
      fillUnused(firstLevelKeywords, completionResultSet, dict.getElements());
    }
    else {
      final PyKeyValueExpression options = as(dict.getParent(), PyKeyValueExpression.class);
      //noinspection SimplifiableIfStatement
      if (options == null || !"OPTIONS".equals(evaluate(options.getKey(), String.class))) return;
      // The OPTIONS pair must sit directly in the engine dict, so an OPTIONS key deeper in the
      // tree adds no suggestions.
      if (options.getParent().equals(templateDict)) {
        fillUnused(optionLevelKeywords, completionResultSet, dict.getElements());
      }
    }
  }

  private static void fillUnused(Set<String> allKeywords, CompletionResultSet set, PyKeyValueExpression... elements) {
    // Keys that don't evaluate to a string add a null entry, which matches no keyword.
    final Set<String> usedKeywords = Arrays.stream(elements).map(o -> (String)evaluate(o.getKey(), String.class)).collect(Collectors.toSet());
    // Works on a copy so the caller's keyword set stays unchanged.
    final Set<String> resultKeywords = new HashSet<>(allKeywords);
    // The pair under the caret is among the elements, so a key already typed in full is not
    // suggested again.
    resultKeywords.removeAll(usedKeywords);
    set.addAllElements(resultKeywords.stream().map(LookupElementBuilder::create).collect(Collectors.toList()));
  }
}
