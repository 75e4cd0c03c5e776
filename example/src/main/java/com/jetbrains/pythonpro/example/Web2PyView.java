package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.daemon.RelatedItemLineMarkerInfo;
import com.intellij.codeInsight.daemon.RelatedItemLineMarkerProvider;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.Annotator;
import com.intellij.navigation.GotoRelatedItem;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.PsiReference;
import com.intellij.psi.util.PsiTreeUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * {@code web2py <what> ...}: what the web2py support shows in a project holding a web2py copy and its apps:
 * <ul>
 *   <li>{@code annotate <path>}: the registered annotators' messages in a file;</li>
 *   <li>{@code references <path>}: every reference in a file and what it resolves to;</li>
 *   <li>{@code markers <path>}: the gutter marks the registered line-marker providers put in a file, and where they lead.</li>
 * </ul>
 */
final class Web2PyView {
  private Web2PyView() {
  }

  static void show(Project project, List<String> args) throws Exception {
    switch (args.get(0)) {
      case "annotate" -> annotate(file(project, args.get(1)));
      case "references" -> references(file(project, args.get(1)));
      case "markers" -> markers(file(project, args.get(1)));
      default -> {
        System.err.println("unknown: web2py " + args.get(0));
        System.exit(2);
      }
    }
  }

  static PsiFile file(Project project, String path) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(path);
    if (file == null) {
      System.err.println("no such file: " + path);
      System.exit(1);
    }
    return PsiManager.getInstance(project).findFile(file);
  }

  private static List<PsiElement> elements(PsiFile file) {
    List<PsiElement> elements = new ArrayList<>();
    elements.add(file);
    elements.addAll(PsiTreeUtil.findChildrenOfType(file, PsiElement.class));
    return elements;
  }

  private static String where(PsiElement element) {
    String text = element.getContainingFile().getText();
    int offset = element.getTextRange().getStartOffset();
    int line = (int)text.substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
    return element.getContainingFile().getName() + ":" + line + ":" + (offset - text.lastIndexOf('\n', offset - 1));
  }

  static void annotate(PsiFile file) {
    List<Annotation> annotations = new ArrayList<>();
    List<Annotator> annotators = new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(file.getLanguage());
    for (PsiElement element : elements(file)) {
      for (Annotator annotator : annotators) {
        annotator.annotate(element, (target, message) -> {
          Annotation annotation = new Annotation(target.getTextRange(), "ERROR", message);
          annotations.add(annotation);
          return annotation;
        });
      }
    }
    System.out.println(annotations.size() + " annotation(s) from " + annotators.size() + " annotator(s) of " + file.getLanguage().getID());
    for (Annotation a : annotations) {
      System.out.println("  " + a.getSeverity() + " " + a.getStartOffset() + "-" + a.getEndOffset() + ": " + a.getMessage());
    }
  }

  static void references(PsiFile file) {
    for (PsiElement element : elements(file)) {
      for (PsiReference reference : element.getReferences()) {
        PsiElement target = reference.resolve();
        System.out.println("  '" + reference.getCanonicalText() + "' at " + where(element) + " -> "
                           + (target == null ? "nothing" : target instanceof PsiFile ? "file " + ((PsiFile)target).getName()
                                                                                      : target + " at " + where(target)));
      }
    }
  }

  static void markers(PsiFile file) {
    for (Language language : file.getViewProvider().getLanguages()) {
      List<RelatedItemLineMarkerProvider> providers =
        new LanguageExtension<RelatedItemLineMarkerProvider>("com.intellij.codeInsight.lineMarkerProvider").allForLanguage(language);
      PsiFile root = file.getViewProvider().getPsi(language);
      if (root == null) continue;
      List<RelatedItemLineMarkerInfo> markers = new ArrayList<>();
      for (RelatedItemLineMarkerProvider provider : providers) provider.collectNavigationMarkers(elements(root), markers, false);
      for (RelatedItemLineMarkerInfo<?> marker : markers) {
        System.out.println("  marker at " + where(marker.getElement()) + " '" + marker.getLineMarkerTooltip() + "':");
        for (GotoRelatedItem item : marker.createGotoRelatedItems()) {
          PsiElement target = item.getElement();
          System.out.println("    " + item.getGroup() + ": " + (target instanceof PsiFile ? ((PsiFile)target).getVirtualFile().getPath()
                                                                                         : target + " at " + where(target)));
        }
      }
    }
  }
}
