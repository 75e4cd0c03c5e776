/*
 * Completes Django model `Meta` option names when the caret is on a bare name statement directly
 * inside a class body. The provider only proceeds when that class is a Meta class nested in a
 * Django model class. The names are read from the DEFAULT_NAMES assignment of the project's own
 * `django.db.models.options` module, so they follow the installed Django. The built-in list is
 * used when that module or value cannot be found.
 */
package com.jetbrains.django.completion;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.project.DumbAware;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.django.model.DjangoMeta;
import com.jetbrains.django.model.DjangoModel;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyExpressionStatement;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyReferenceExpression;
import com.jetbrains.python.psi.PyStatementList;
import com.jetbrains.python.psi.impl.PyPsiUtils;

import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoMetaAttributesCompletionContributor extends CompletionContributor implements DumbAware {
  /**
   * Fallback names, 14 in all, returned by getMetaAttributeNames only when the Django options
   * module gives no values.
   */
  private static final List<String> DEFAULT_NAMES = Lists.newArrayList(
    "verbose_name", "verbose_name_plural", "db_table",
    "ordering", "unique_together", "permissions", "get_latest_by",
    "order_with_respect_to", "app_label", "db_tablespace",
    "abstract", "managed", "proxy", "auto_created"
  );

  public DjangoMetaAttributesCompletionContributor() {
    // The parent chain is reference, then expression statement, then statement list, then class: a
    // lone identifier typed as its own statement in a class body.
    extend(
      CompletionType.BASIC,
      PlatformPatterns.psiElement().withParents(PyReferenceExpression.class, PyExpressionStatement.class, PyStatementList.class, PyClass.class),
      new CompletionProvider<CompletionParameters>() {
        @Override
        protected void addCompletions(@NotNull CompletionParameters parameters, @NotNull ProcessingContext context,
                                      @NotNull CompletionResultSet result) {
          if (!DjangoFacet.isPresent(parameters.getPosition())) return;
          final PyClass pyClass = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyClass.class);
          if (DjangoMeta.isMetaClass(pyClass)) {
            // This lookup starts above the Meta class itself, so it finds the class that encloses
            // Meta, which must be a model descendant.
            PyClass modelClass = PsiTreeUtil.getParentOfType(pyClass, PyClass.class);
            if (DjangoModel.isDjangoModelDescendant(modelClass, null)) {
              for (String attrName : getMetaAttributeNames(parameters.getPosition())) {
                result.addElement(LookupElementBuilder.create(attrName));
              }
            }
          }
        }
      });
  }

  /**
   * Locates `django.db.models.options` through DjangoPsiUtil and extracts the string values
   * assigned to DEFAULT_NAMES. A missing file, a non-Python file or an empty value list all fall
   * through to the built-in DEFAULT_NAMES.
   */
  private static List<String> getMetaAttributeNames(PsiElement position) {
    final PsiFile file = DjangoPsiUtil.findFileInRoots("django.db.models.options", position);
    if (file instanceof PyFile) {
      final List<PyExpression> attrValues = PyPsiUtils.getAttributeValuesFromFile((PyFile)file, "DEFAULT_NAMES");
      if (!attrValues.isEmpty()) {
        return PyPsiUtils.getStringValues(attrValues.toArray(PyExpression.EMPTY_ARRAY));
      }
    }
    return DEFAULT_NAMES;
  }
}
