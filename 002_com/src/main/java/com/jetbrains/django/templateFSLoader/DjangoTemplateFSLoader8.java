/*
 * Edits the TEMPLATES setting of a Django settings file through its PSI tree. A PsiQuery starts at
 * each target named TEMPLATES, moves to the list literal beside it, then into its dict literals
 * and their key-value pairs. It keeps the pairs whose key evaluates to the requested engine key
 * name and collects descendants of the requested type. Each setter replaces the last match with
 * newly parsed source inside a write command. isInTemplatesDirsList tells whether an element lies
 * in a DIRS value under TEMPLATES.
 */
package com.jetbrains.django.templateFSLoader;

import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.util.Pair;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.model.modelApi.templates.DjangoTemplateEngineKey;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.LanguageLevel;
import com.jetbrains.python.psi.PsiQuery;
import com.jetbrains.python.psi.PyDictLiteralExpression;
import com.jetbrains.python.psi.PyElement;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyKeyValueExpression;
import com.jetbrains.python.psi.PyListLiteralExpression;
import com.jetbrains.python.psi.PySequenceExpression;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.PyTargetExpression;
import com.jetbrains.python.psi.PyUtil;
import com.jetbrains.python.psi.StringLiteralExpression;
import com.jetbrains.python.psi.impl.PyEvaluator;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * Django 1.8+ filesystem loader, i.e. settings with TEMPLATES variable
 * As for now it just set template engine backend and templates directory
 */
@SuppressWarnings("ConstantConditions")
final class DjangoTemplateFSLoader8 extends PyDjangoTemplateFSLoader {
  /**
   * @param settingsPy settings.py file to work with
   */
  DjangoTemplateFSLoader8(@NotNull final PyFile settingsPy) {
    super(settingsPy);
  }

  @Override
  public void setLanguage(@NotNull final String language) {
    // getLastElement takes the last match, so when there are several engines only the last BACKEND
    // string changes; null means nothing matched.
    final PyStringLiteralExpression backend = getValueForKeyInTemplateSettings(DjangoTemplateEngineKey.BACKEND, PyStringLiteralExpression.class).getLastElement();
    // Only the value Jinja2 leads to an edit; any other language leaves the backend as it is.
    if (Objects.equals(language, "Jinja2") && backend != null) {
      replaceLiteral("'django.template.backends.jinja2.Jinja2'", backend);
    }
  }


  @Override
  public void setFolder(@NotNull final String folder) {
    // The whole sequence is replaced, so any entries already in DIRS are discarded.
    final PySequenceExpression list = getValueForKeyInTemplateSettings(DjangoTemplateEngineKey.DIRS, PySequenceExpression.class).getLastElement();
    if (list != null) {
      // folder is inserted as Python source, not as a quoted value, so the folder 'templates'
      // (quotes included) gives ['templates'].
      replaceLiteral(String.format("[%s]", folder), list);
    }
  }

  private void replaceLiteral(@NotNull final String newValue, @NotNull final PyElement literal) {
    final Pair<LanguageLevel, PyElementGenerator> generatorAndLevel = getGeneratorAndLevel();
    // Pending editor text is committed first, so the PSI being modified matches the documents.
    PsiDocumentManager.getInstance(literal.getProject()).commitAllDocuments();
    // PSI changes must run inside a write command; the replacement is parsed at the language level
    // returned by getGeneratorAndLevel.
    WriteCommandAction.runWriteCommandAction(
      mySettingsPy.getProject(),
      () ->
        literal.replace(
          generatorAndLevel.second.createFromText(generatorAndLevel.first, PsiElement.class, newValue)));
  }

  @NotNull
  private <T extends PsiElement> PsiQuery<T> getValueForKeyInTemplateSettings(@NotNull final DjangoTemplateEngineKey key,
                                                                              @NotNull final Class<T> expectedResult) {
    return new PsiQuery<>(mySettingsPy)
      .descendants(new PsiQuery.PsiNameFilter<>(PyTargetExpression.class, "TEMPLATES"))
      .siblings(PyListLiteralExpression.class)
      .descendants(PyDictLiteralExpression.class)
      .descendants(PyKeyValueExpression.class)
      .filter(o -> key.name().equals(PyEvaluator.evaluate(o.getKey(), String.class)))
      .descendants(expectedResult);
  }

  @Override
  public boolean isInTemplatesDirsList(@NotNull PsiElement element) {
    PyKeyValueExpression expr = PsiTreeUtil.getParentOfType(element, PyKeyValueExpression.class);
    if (expr == null){
      return false;
    }
    StringLiteralExpression key = PyUtil.as(expr.getKey(), StringLiteralExpression.class);
    // An element that is the key string itself is not a directory entry.
    if (key == null || key.equals(element)) {
      return false;
    }
    // The key must be DIRS, and the element must also sit in a list assigned to TEMPLATES.
    if (DjangoTemplateEngineKey.DIRS.name().equals(key.getStringValue())) {
      return DjangoPsiUtil.isElementOfListAssignedTo(element, "TEMPLATES");
    }
    return false;
  }
}
