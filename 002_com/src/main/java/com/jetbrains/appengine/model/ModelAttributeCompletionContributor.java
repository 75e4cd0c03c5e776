/*
 * Offers model field names in basic completion inside the argument list of a call whose
 * constructed class is a model, so typing inside Greeting( lists its mapped fields. The provider
 * walks from the caret to the enclosing call, finds the constructed class through PythonUtil, and
 * asks the module's ModelManager whether that class is a model.
 */
package com.jetbrains.appengine.model;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionProvider;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.patterns.PlatformPatterns;
import com.intellij.psi.PsiElement;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.ProcessingContext;
import com.jetbrains.appengine.util.PythonUtil;
import com.jetbrains.python.psi.PyArgumentList;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyClass;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class ModelAttributeCompletionContributor extends CompletionContributor {

  public ModelAttributeCompletionContributor() {
    extend(CompletionType.BASIC, PlatformPatterns.psiElement().inside(PyArgumentList.class), new CompletionProvider<CompletionParameters>() {
      @Override
      protected void addCompletions(
        @NotNull CompletionParameters completionParameters,
        ProcessingContext processingContext,
        @NotNull CompletionResultSet result
      ) {
        PsiElement pos = completionParameters.getPosition();
        // Passing true skips the caret element itself, and a caret outside any call adds nothing.
        final PyCallExpression call = PsiTreeUtil.getParentOfType(pos, PyCallExpression.class, true);
        if (call != null) {
          final PyClass aClass = PythonUtil.getConstructorClass(call);
          final Module module = ModuleUtil.findModuleForPsiElement(call);
          // An element outside any module has no ModelManager, so completion stops here.
          if (module != null) {
            final ModelManager manager = ModelManager.getInstance(module);
            if (aClass != null && manager.isModel(aClass)) {
              // Each mapped field is added as a bare name with no type or extra text.
              final Set<String> fields = ModelManager.getMappedFields(aClass);
              for (String name : fields) {
                result.addElement(LookupElementBuilder.create(name));
              }
            }
          }
        }
      }
    });
  }
}
