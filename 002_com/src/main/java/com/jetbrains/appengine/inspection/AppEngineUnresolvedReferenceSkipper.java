/*
 * Tells the Python unused-import inspection to leave an import alone when three conditions hold.
 * The project has an App Engine module, the imported visible name is a model known to the
 * element's module ModelManager, and that name appears as an entity kind inside GQL injected into
 * a string literal of the same file. The skip check builds an AppEngineKindSearcher, walks the
 * whole file with it, and reads back its flag.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.appengine.lang.gql.psi.GqlEntityClassName;
import com.jetbrains.appengine.lang.gql.psi.impl.GqlFileImpl;
import com.jetbrains.appengine.model.ModelManager;
import com.jetbrains.appengine.util.AppEngineUtil;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferenceSkipperExtPoint;
import com.jetbrains.python.psi.PyImportedNameDefiner;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.python.psi.impl.PyImportElementImpl;

import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class AppEngineUnresolvedReferenceSkipper implements PyUnresolvedReferenceSkipperExtPoint {

  @Override
  public boolean unusedImportShouldBeSkipped(@NotNull PyImportedNameDefiner importNameDefiner) {
    // This module is only tested for null; the model lookup below uses the module found from the
    // element itself.
    Module module = AppEngineUtil.getAppEngineModule(importNameDefiner.getProject());
    if (module == null) return false;
    if (!(importNameDefiner instanceof PyImportElementImpl)) return false;
    String visibleName = ((PyImportElementImpl)importNameDefiner).getVisibleName();
    if (visibleName == null) return false;
    ModelManager manager = getManager(importNameDefiner);
    // Imports that are not known models return early, so the costlier walk of the file runs only
    // for model names.
    if (manager == null || manager.findModel(visibleName) == null) return false;
    PsiFile containingFile = importNameDefiner.getContainingFile();
    if (containingFile == null) return false;
    AppEngineKindSearcher stringLiteralsVisitor = new AppEngineKindSearcher(visibleName);
    // The recursive visitor visits each node of the file; after the walk, myShouldSkip holds the
    // result.
    containingFile.accept(stringLiteralsVisitor);
    return stringLiteralsVisitor.myShouldSkip;
  }

  @Nullable
  private static ModelManager getManager(@NotNull PsiElement element) {
    Module module = ModuleUtilCore.findModuleForPsiElement(element);
    return module != null ? ModelManager.getInstance(module) : null;
  }

  private static class AppEngineKindSearcher extends PyRecursiveElementVisitor {

    /**
     * Set once and never reset; after it turns true, the remaining string literals return at once.
     */
    boolean myShouldSkip;
    String myKindName;

    public AppEngineKindSearcher(@NotNull String kindName) {
      myKindName = kindName;
    }

    @Override
    public void visitPyStringLiteralExpression(PyStringLiteralExpression stringLiteral) {
      if (myShouldSkip) return;
      // Only literals that AppEngineUtil treats as GQL are searched, so a kind name in ordinary
      // text never counts.
      if (!AppEngineUtil.isGql(stringLiteral)) return;
      List<Pair<PsiElement, TextRange>> injectedPsiFiles =
        InjectedLanguageManager.getInstance(stringLiteral.getProject()).getInjectedPsiFiles(stringLiteral);
      // Literals with no injected files are skipped.
      if (injectedPsiFiles == null) return;
      for (Pair<PsiElement, TextRange> pair : injectedPsiFiles) {
        PsiElement injectedPsiFile = pair.getFirst();
        if (!(injectedPsiFile instanceof GqlFileImpl)) continue;
        Collection<GqlEntityClassName> kinds =
          PsiTreeUtil.findChildrenOfType(injectedPsiFile, GqlEntityClassName.class);
        for (GqlEntityClassName kind : kinds) {
          String name = kind.getText();
          // This is an exact, case-sensitive text match. For example, "from models import
          // Greeting" is kept when a GQL string reads "SELECT * FROM Greeting", but not for
          // "greeting".
          if (myKindName.equals(name)) {
            myShouldSkip = true;
            return;
          }
        }
      }
    }
  }
}
