/*
 * Reports an App Engine app.yaml that lacks a usable top-level threadsafe setting. It only checks
 * YAML files named app.yaml in modules with the facet. It scans the top-level keys for
 * "threadsafe" and registers one file-level problem unless that key holds a recognized boolean
 * word.
 */
package com.jetbrains.appengine.inspection;

import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtilCore;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.psi.PsiFile;
import com.jetbrains.appengine.facet.AppEngineFacet;
import com.jetbrains.appengine.ui.AppEngineBundle;

import java.util.Collection;

import org.jetbrains.annotations.Nls;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.yaml.YAMLUtil;
import org.jetbrains.yaml.psi.YAMLFile;
import org.jetbrains.yaml.psi.YAMLKeyValue;

public class AppEngineThreadsafeInspection extends AppEngineInspection {

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return AppEngineBundle.message("threadsafe-must-be-present");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "AppEngineThreadsafeInspection";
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
    public void visitFile(PsiFile file) {
      final Module module = ModuleUtilCore.findModuleForPsiElement(file);
      if (module == null || !AppEngineFacet.isPresent(module)) return;
      if (!(file instanceof YAMLFile)) return;
      if (!"app.yaml".equals(file.getName())) return;
      boolean hasThreadsafe = false;
      for (YAMLKeyValue key : (Collection<YAMLKeyValue>)(Collection)YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        String keyText = key.getKeyText();
        // Because of the break below, only the first "threadsafe" key counts; a second one is
        // never read.
        if (!"threadsafe".equals(keyText)) continue;
        String text = key.getValueText().trim();
        // Any letter case of yes, no, true or false is accepted. Both enabled and disabled values
        // count as present.
        if ("yes".equalsIgnoreCase(text) || "no".equalsIgnoreCase(text) ||
            "true".equalsIgnoreCase(text) || "false".equalsIgnoreCase(text)) {
          hasThreadsafe = true;
        }
        // The loop stops at the first match, so "threadsafe: maybe" followed by "threadsafe: yes"
        // is still reported.
        break;
      }
      if (!hasThreadsafe) {
        // A missing key and an unrecognized value produce the same problem, attached to the whole
        // file.
        myHolder.registerProblem(file, AppEngineBundle.message("threadsafe-must-be-present"), LocalQuickFix.EMPTY_ARRAY);
      }
    }
  }
}
