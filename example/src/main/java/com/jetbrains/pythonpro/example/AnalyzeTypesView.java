package com.jetbrains.pythonpro.example;

import com.intellij.openapi.actionSystem.ActionManager;
import com.intellij.openapi.actionSystem.AnAction;
import com.intellij.openapi.actionSystem.AnActionEvent;
import com.intellij.openapi.actionSystem.CommonDataKeys;
import com.intellij.openapi.actionSystem.Presentation;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.jetbrains.python.sdk.PythonSdkType;
import java.io.File;
import java.util.List;

/**
 * {@code analyze-types [file or folder] [interpreter]}: the registered "Analyze Type Parser" action, run on a file or
 * folder of Python files (default typeparser/) as the project view's selection, with the interpreter (default
 * /usr/bin/python3, whose import path gives the library classes named) as the project's; it prints what it prints.
 */
final class AnalyzeTypesView {
  private AnalyzeTypesView() {
  }

  static void show(Project project, List<String> args) {
    String interpreter = args.size() > 1 ? args.get(1) : "/usr/bin/python3";
    // The interpreter is set before the action runs, because library classes are resolved through
    // its import path.
    ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    File target = new File(project.getBasePath(), args.isEmpty() ? "typeparser" : args.get(0));
    // This is null when the target does not exist. The action then gets no file in its context.
    VirtualFile file = LocalFileSystem.getInstance().findFileByPath(target.getPath());
    AnAction action = ActionManager.getInstance().getAction("PyAnalyzeTypeParser");
    // The context answers only PROJECT and VIRTUAL_FILE, as a project view popup with one
    // selection would. Every other key gets null.
    AnActionEvent event = AnActionEvent.createFromDataContext("ProjectViewPopup", new Presentation(), dataId ->
      CommonDataKeys.PROJECT.getName().equals(dataId) ? project : CommonDataKeys.VIRTUAL_FILE.getName().equals(dataId) ? file : null);
    // update() sets enabled and visible, which is what gets printed. actionPerformed still runs
    // either way.
    action.update(event);
    System.out.println("action: " + action.getTemplatePresentation().getText() + "; enabled on " + target.getName() + ": " +
                       (event.getPresentation().isEnabled() && event.getPresentation().isVisible()));
    action.actionPerformed(event);
  }
}
