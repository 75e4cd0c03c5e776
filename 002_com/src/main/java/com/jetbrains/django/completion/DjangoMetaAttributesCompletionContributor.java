/*
 * Completes model Meta option names inside the nested Meta class of a model, when Django is
 * enabled for the element. The pattern accepts a bare name written as a statement directly in a
 * class body. The provider then requires that class to be a Meta class whose enclosing class
 * descends from a Django model. The names offered come from DEFAULT_NAMES in the project's
 * django.db.models.options file when values can be read there, and from the built-in list
 * otherwise.
 */
package com.jetbrains.django.completion;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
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

public class DjangoMetaAttributesCompletionContributor extends CompletionContributor {
  /**
   * Fallback option names, returned when the options module gives no values.
   */
  private static final List<String> DEFAULT_NAMES = Lists.newArrayList(
    "verbose_name",
    "verbose_name_plural",
    "db_table",
    "ordering",
    "unique_together",
    "permissions",
    "get_latest_by",
    "order_with_respect_to",
    "app_label",
    "db_tablespace",
    "abstract",
    "managed",
    "proxy",
    "auto_created"
  );

  public DjangoMetaAttributesCompletionContributor() {
    // elements inside "class Meta" of model
    extend(CompletionType.BASIC,
           PlatformPatterns.psiElement().withParents(PyReferenceExpression.class, PyExpressionStatement.class, PyStatementList.class, PyClass.class),
           new CompletionProvider<CompletionParameters>() {
             @Override
             protected void addCompletions(@NotNull CompletionParameters parameters,
                                           ProcessingContext context,
                                           @NotNull CompletionResultSet result) {

               if (!DjangoFacet.isPresent(parameters.getPosition())) {
                 return;
               }
               PyClass cls = PsiTreeUtil.getParentOfType(parameters.getPosition(), PyClass.class);
               if (DjangoMeta.isMetaClass(cls)) {
                 // check class is directly inside model
                 final PyClass modelClass = PsiTreeUtil.getParentOfType(cls, PyClass.class);
                 if (DjangoModel.isDjangoModelDescendant(modelClass, null)) {
                   for (String attrName : getMetaAttributeNames(parameters.getPosition())) {
                     result.addElement(LookupElementBuilder.create(attrName));
                   }
                 }
               }
             }
           });
  }

  private static List<String> getMetaAttributeNames(PsiElement position) {
    // prefer DEFAULT_NAMES from the installed Django's options module, fall back to the built-in list
    PsiFile optionsFile = DjangoPsiUtil.findFileInRoots("django.db.models.options", position);

    if (optionsFile instanceof PyFile) {
      // Reads the values assigned to DEFAULT_NAMES in that file; a null or empty result falls
      // through to the built-in list, as does a missing or non-Python file.
      List<PyExpression> elements = PyPsiUtils.getAttributeValuesFromFile((PyFile)optionsFile, "DEFAULT_NAMES");
      if (elements != null && !elements.isEmpty()) {
        // The collected expressions are turned into plain strings with getStringValues.
        return PyPsiUtils.getStringValues(elements.toArray(PyExpression.EMPTY_ARRAY));
      }
    }
    return DEFAULT_NAMES;
  }

}
