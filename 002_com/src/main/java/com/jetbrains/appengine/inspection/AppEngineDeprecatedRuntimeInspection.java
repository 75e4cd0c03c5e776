/*
 * Reports a deprecated runtime in App Engine modules: the visitor is called for each element, and
 * it keeps only key-value pairs named "runtime" inside a file named app.yaml. When the trimmed
 * value is exactly "python", it registers a problem against the whole containing file, with no
 * quick fix.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.ui.AppEngineBundle;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class AppEngineDeprecatedRuntimeInspection extends AppEngineInspection {
  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return AppEngineBundle.message("deprecated-runtime");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "AppEngineDeprecatedRuntimeInspection";
  }

  @Override
  public boolean isEnabledByDefault() {
    return true;
  }

  @NotNull
  @Override
  public PsiElementVisitor buildVisitor(@NotNull ProblemsHolder holder, boolean isOnTheFly, @NotNull LocalInspectionToolSession session) {
    return new Visitor(holder);
  }

  private static class Visitor extends PsiElementVisitor {

    private final ProblemsHolder myHolder;

    private Visitor(ProblemsHolder holder) {
      myHolder = holder;
    }

    @Override
    public void visitElement(PsiElement element) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(element);
      // The module and facet check runs first and repeats for every visited element, before the
      // cheaper file-name test.
      if (module == null || !AppEngineFacet.isPresent(module)) return;
      PsiFile file = element.getContainingFile();
      if (!"app.yaml".equals(file.getName())) return;
      if (!(element instanceof YAMLKeyValue)) return;
      YAMLKeyValue keyValue = (YAMLKeyValue)element;
      // Depth is not checked, so a "runtime" key nested under another mapping matches too.
      if (!"runtime".equals(keyValue.getKeyText())) return;
      String runtime = keyValue.getValueText().trim();
      // This is an exact, case-sensitive match: "python27" or "Python" is not reported.
      if ("python".equals(runtime)) {
        // The problem is attached to the file, not to the key, and the message reuses the
        // display-name text.
        myHolder.registerProblem(element.getContainingFile(), AppEngineBundle.message("deprecated-runtime"), LocalQuickFix.EMPTY_ARRAY);
      }
    }
  }
}
