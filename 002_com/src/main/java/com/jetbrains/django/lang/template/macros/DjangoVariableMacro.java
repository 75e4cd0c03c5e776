/*
 * Supplies live-template variants for Django template variables. These are the names declared by
 * variable-declaring tags in the file, plus the template's context parameters. It follows the same
 * pattern as the macro base class but gathers its own variants from the editor context.
 * calculateResult inserts the first collected entry, and calculateLookupItems offers all of them.
 */
package com.jetbrains.django.lang.template.macros;

import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.template.Expression;
import com.intellij.codeInsight.template.ExpressionContext;
import com.intellij.codeInsight.template.Macro;
import com.intellij.codeInsight.template.Result;
import com.intellij.codeInsight.template.TemplateContextType;
import com.intellij.codeInsight.template.TextResult;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiDocumentManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.django.lang.template.DjangoTemplateContextType;
import com.jetbrains.django.lang.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.django.lang.template.psi.VariableDeclaringTag;
import com.jetbrains.django.model.TemplateParametersEvaluator;
import com.jetbrains.django.ref.VariableReference;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class DjangoVariableMacro extends Macro {
  @Override
  public String getName() {
    return "djangoVariable";
  }

  @Override
  public String getPresentableName() {
    return "djangoVariable()";
  }

  @Override
  public @NotNull String getDefaultValue() {
    return "a";
  }

  @Override
  public Result calculateResult(@NotNull Expression[] params, ExpressionContext context) {
    final Collection<LookupElement> variables = collectVariables(context);
    // With no variables found, the macro produces no value.
    if (variables.isEmpty()) return null;
    final LookupElement value = variables.iterator().next();

    return new TextResult(value.getLookupString());
  }

  private static Collection<LookupElement> collectVariables(ExpressionContext context) {
    final Project project = context.getProject();
    final PsiFile file = PsiDocumentManager.getInstance(project).getPsiFile(context.getEditor().getDocument());
    // Only files served by the Django template view provider are scanned. Any other file, or a
    // missing PSI file, gives an empty set.
    if (file != null && file.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final VariableReference.CompletionProcessor processor = new VariableReference.CompletionProcessor();
      // This switches to the Django-template-language tree of a possibly multi-language file, and
      // the view-provider check above is what the assert relies on.
      final PsiFile psi = DjangoTemplateLanguage.getDjangoTemplateFile(file);
      assert psi != null;

      // The tag enclosing the caret is found in the original file and excluded below, so the tag
      // being edited does not contribute its own declarations.
      final VariableDeclaringTag containingTag = PsiTreeUtil.getParentOfType(file.findElementAt(context.getStartOffset()),
                                                                             VariableDeclaringTag.class);
      psi.accept(new PsiRecursiveElementVisitor() {
        @Override
        public void visitElement(PsiElement element) {
          // Children are visited before the element itself, so nested declaring tags report before
          // their parents.
          super.visitElement(element);
          // The comparison is by identity, so only the one enclosing tag is skipped.
          if (element instanceof VariableDeclaringTag && element != containingTag) {
            ((VariableDeclaringTag)element).processVariableDeclarations(processor, false);
          }
        }
      });
      // The processor's own set is extended with the template context parameters and returned, so
      // entries found by both sources collapse according to set equality.
      final Set<LookupElement> result = processor.getResult();
      result.addAll(TemplateParametersEvaluator.getTemplateContext(psi));
      return result;
    }
    return Collections.emptySet();
  }

  @Override
  public LookupElement[] calculateLookupItems(@NotNull Expression[] params, ExpressionContext context) {
    final Collection<LookupElement> vars = collectVariables(context);
    return vars.toArray(LookupElement.EMPTY_ARRAY);
  }

  @Override
  public boolean isAcceptableInContext(TemplateContextType context) {
    return context instanceof DjangoTemplateContextType;
  }
}
