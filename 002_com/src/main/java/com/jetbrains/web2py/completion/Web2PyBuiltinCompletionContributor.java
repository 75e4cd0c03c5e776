/*
 * Supplies completion variants for bare names in web2py code from two sources: the module-level
 * names of gluon/__init__.py and those of the application's model files. It runs only in a web2py
 * project or app, and only when the element just before the caret is inside an unqualified
 * reference. Model files are read in the order the models folder returns them, up to the file
 * being edited.
 */
package com.jetbrains.web2py.completion;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.codeInsight.controlflow.ScopeOwner;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.resolve.CompletionVariantsProcessor;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.web2py.Web2PyUtils;

import org.jetbrains.annotations.NotNull;

/**
 * Completes unqualified names with names from gluon/__init__.py and from the application's model files.
 */
public class Web2PyBuiltinCompletionContributor extends CompletionContributor {
  @Override
  public void fillCompletionVariants(@NotNull CompletionParameters parameters, @NotNull CompletionResultSet result) {
    PsiFile file = parameters.getOriginalFile();
    Project project = file.getProject();
    // Either check passing is enough; completion stops only when the project is neither a web2py
    // project nor a web2py app.
    if (!Web2PyUtils.isWeb2PyProject(project) && !Web2PyUtils.isWeb2PyApp(project))
      return;
    // Offset minus one picks the element just before the caret, which is the part of the name
    // already typed.
    PsiElement original = file.findElementAt(parameters.getOffset() - 1);
    if (original == null)
      return;
    PyQualifiedExpression parent = PsiTreeUtil.getParentOfType(original, PyQualifiedExpression.class);
    // A qualified name such as request.vars resolves through its qualifier, so no builtin names
    // are offered for it.
    if (parent == null || parent.isQualified())
      return;
    VirtualFile gluon = Web2PyUtils.findGluon(project);
    if (gluon != null) {
      PsiDirectory gluonDirectory = PsiManager.getInstance(project).findDirectory(gluon);
      PsiFile initFile = null;
      if (gluonDirectory != null) {
        initFile = gluonDirectory.findFile("__init__.py");
      }
      // A missing gluon folder, a missing __init__.py or a non-Python file skips only this source;
      // model names are still added below.
      if (initFile instanceof PyFile) {
        fillCompletionFromFile(result, original, initFile);
      }
    }
    PsiDirectory applicationBase = Web2PyUtils.getApplicationBase(file);
    if (applicationBase == null)
      return;
    PsiDirectory models = applicationBase.findSubdirectory("models");
    if (models == null)
      return;
    // When the edited file is not in models, every Python file there contributes.
    for (PsiFile child : models.getFiles()) {
      // only model files listed before the current one contribute
      if (child.equals(file))
        return;
      if (!(child instanceof PyFile))
        continue;
      fillCompletionFromFile(result, original, child);
    }
  }

  private static void fillCompletionFromFile(CompletionResultSet result, PsiElement original, PsiFile child) {
    CompletionVariantsProcessor processor = new CompletionVariantsProcessor(original);
    // The cast holds because both callers pass only PyFile instances, which are scope owners.
    ScopeOwner owner = (ScopeOwner)child;
    // With no name filter and no upper bound, crawling up from the file scope feeds every name
    // visible there into the processor, whose result list is added below.
    PyResolveUtil.scopeCrawlUp(processor, owner, null, null);
    result.addAllElements(processor.getResultList());
  }
}
