/*
 * Flags handler scripts that look like CGI scripts in an app.yaml whose threadsafe setting is on.
 * It only looks at YAML files named app.yaml in modules with the App Engine facet. It makes two
 * passes over the top-level keys: the first decides whether threadsafe is enabled. The second
 * walks each mapping item of the "handlers" sequence and reports its "script" entry.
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
import org.jetbrains.yaml.psi.YAMLMapping;
import org.jetbrains.yaml.psi.YAMLSequence;
import org.jetbrains.yaml.psi.YAMLSequenceItem;

public class AppEngineThreadsafeCGIHandlerInspection extends  AppEngineInspection {

  @Nls
  @NotNull
  @Override
  public String getDisplayName() {
    return AppEngineBundle.message("threadsafe-CGI-handler");
  }

  @NotNull
  @Override
  public String getShortName() {
    return "AppEngineThreadsafeCGIHandlerInspection";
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
      // Either "yes" or "true", in any letter case, turns this on. If threadsafe appears twice,
      // any such value wins because the loop does not break.
      boolean threadsafe = false;
      // The double cast through the raw Collection type changes the element type without any
      // check; an element that is not a YAMLKeyValue would fail here with a ClassCastException.
      for (YAMLKeyValue key : (Collection<YAMLKeyValue>)(Collection)YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        String keyText = key.getKeyText();
        if (!"threadsafe".equals(keyText)) continue;
        String text = key.getValueText().trim();
        if ("yes".equalsIgnoreCase(text) || "true".equalsIgnoreCase(text)) threadsafe = true;
      }
      // When threadsafe is absent or off, no handler is inspected at all.
      if (!threadsafe) return;
      // The second pass is needed because the "handlers" key may come before or after "threadsafe"
      // in the file.
      for (YAMLKeyValue key : (Collection<YAMLKeyValue>)(Collection)YAMLUtil.getTopLevelKeys((YAMLFile)file)) {
        if (!"handlers".equals(key.getKeyText())) continue;
        // A "handlers" key with a scalar or mapping value is skipped rather than reported.
        if (!(key.getValue() instanceof YAMLSequence)) continue;
        YAMLSequence sequence = (YAMLSequence)key.getValue();
        for (YAMLSequenceItem item : sequence.getItems()) {
          // Items that are plain scalars carry no "script" key, so they are ignored.
          if (!(item.getValue() instanceof YAMLMapping)) continue;
          YAMLMapping value = (YAMLMapping)item.getValue();
          YAMLKeyValue script = value.getKeyValueByKey("script");
          if (script == null) continue;
          String scriptValue = script.getValueText().trim();
          // Examples: "main.py" is reported through the suffix, "api/main.app" through the slash,
          // and "main.app" is not reported.
          if (scriptValue.endsWith(".py") || scriptValue.contains("/")) {
            // The problem is attached to the script key-value, so the highlight covers that entry
            // only.
            myHolder.registerProblem(script, AppEngineBundle.message("threadsafe-CGI-handler"), LocalQuickFix.EMPTY_ARRAY);
          }
        }
      }
    }
  }
}
