package com.jetbrains.pythonpro.example;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import java.io.File;
import java.util.List;

/**
 * {@code analyze-types [file or folder]}: the registered "Analyze Type Parser" action, run on a file or folder of
 * Python files (default typeparser/) as the project view's selection; it prints what it prints.
 */
final class AnalyzeTypesView {
  private AnalyzeTypesView() {
  }

  static void show(Project project, List<String> args) {
    File target = new File(project.getBasePath(), args.isEmpty() ? "typeparser" : args.get(0));
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(target.getPath());
    AnAction action = ActionManager.getInstance().getAction("PyAnalyzeTypeParser");
    AnActionEvent event = AnActionEvent.createFromDataContext("ProjectViewPopup", new Presentation(), dataId ->
      CommonDataKeys.PROJECT.getName().equals(dataId) ? project : CommonDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? file : null);
    action.update(event);
    System.out.println("action: " + action.getTemplatePresentation().getText() + "; enabled on " + target.getName() + ": " +
                       (event.getPresentation().isEnabled() && event.getPresentation().isVisible()));
    action.actionPerformed(event);
  }
}
