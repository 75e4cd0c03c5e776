package com.jetbrains.pythonpro.example;

import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalQuickFix;
import com.intellij.codeInspection.ProblemDescriptor;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.lang.injection.InjectedLanguageManager;
import com.intellij.openapi.command.WriteCommandAction;
import com.intellij.openapi.extensions.impl.ExtensionComponentAdapter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.projectRoots.impl.ProjectJdkImpl;
import com.intellij.openapi.util.Pair;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.roots.ProjectRootManager;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiElementVisitor;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiLanguageInjectionHost;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.jetbrains.python.sdk.PythonSdkType;

import java.util.List;

/**
 * {@code inspect <path> [fix] [interpreter]}: runs the local inspections registered for the file's language over each
 * of its elements (parents first) and prints the problems they report with the text they are reported on; with
 * {@code fix} the first problem's first quick fix is applied in a write command, as the host's "Apply fix" does, and the
 * file's text printed afterwards. The fragments injected into the file's strings (GQL) are inspected after it, by the
 * inspections of their language. An interpreter given becomes the project's (the Django version checks read its
 * packages).
 */
final class InspectView {
  private InspectView() {
  }

  static void show(Project project, List<String> args) {
    // [fix] [interpreter] in either order ("-" stands for no fix): the interpreter becomes the project's
    String interpreter = args.subList(1, args.size()).stream().filter(a -> !a.equals("fix") && !a.equals("-")).reduce((a, b) -> b).orElse(null);
    if (interpreter != null) {
      ProjectRootManager.getInstance(project).setProjectSdk(new ProjectJdkImpl("Python", PythonSdkType.getInstance(), interpreter, null));
    }
    VirtualFile virtualFile = project.getBaseDir().findFileByRelativePath(args.get(0));
    if (virtualFile == null) {
      System.err.println("no such file: " + args.get(0));
      System.exit(1);
    }
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    boolean fix = args.subList(1, args.size()).contains("fix");
    if (inspect(project, file, file, fix)) return;
    // As the host's daemon does, the fragments injected into the file's strings (e.g. GQL) are inspected too.
    for (PsiLanguageInjectionHost host : PsiTreeUtil.findChildrenOfType(file, PsiLanguageInjectionHost.class)) {
      List<Pair<PsiElement, TextRange>> injected = InjectedLanguageManager.getInstance(project).getInjectedPsiFiles(host);
      if (injected == null) continue;
      for (Pair<PsiElement, TextRange> fragment : injected) {
        PsiFile fragmentFile = (PsiFile)fragment.getFirst();
        System.out.println("injected " + fragmentFile.getLanguage().getID() + " " + host.getText() + ":");
        if (inspect(project, fragmentFile, file, fix)) return;
      }
    }
  }

  /** Inspects one file (or injected fragment) of the given top file; true when a fix was applied. */
  private static boolean inspect(Project project, PsiFile file, PsiFile topFile, boolean fix) {
    for (ExtensionComponentAdapter<Object> adapter : ExtensionPointName.<Object>create("com.intellij.localInspection").getRegistrations()) {
      if (!file.getLanguage().getID().equals(adapter.getAttribute("language"))) continue;
      LocalInspectionTool tool = (LocalInspectionTool)adapter.getInstance();
      ProblemsHolder holder = new ProblemsHolder(com.intellij.codeInspection.InspectionManager.getInstance(project), file, false);
      PsiElementVisitor visitor = tool.buildVisitor(holder, false, new com.intellij.codeInspection.LocalInspectionToolSession(file));
      // A recursive visitor walks the file itself.
      if (visitor instanceof com.intellij.psi.PsiRecursiveVisitor) file.accept(visitor);
      else visit(file, visitor);
      System.out.println(tool.getShortName() + " (" + tool.getDisplayName() + "): " + holder.getResults().size() + " problem(s)");
      for (ProblemDescriptor problem : holder.getResults()) {
        System.out.println("  '" + problem.getPsiElement().getText() + "': " + problem.getDescriptionTemplate());
        if (!fix || problem.getFixes() == null || problem.getFixes().length == 0) continue;
        LocalQuickFix quickFix = problem.getFixes()[0];
        System.out.println("  fix: " + quickFix.getFamilyName());
        WriteCommandAction.writeCommandAction(project).run(() -> quickFix.applyFix(project, problem));
        System.out.print("after the fix:\n" + topFile.getText().indent(2));
        return true;
      }
    }
    return false;
  }

  static void visit(PsiElement element, PsiElementVisitor visitor) {
    element.accept(visitor);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) visit(child, visitor);
  }
}
