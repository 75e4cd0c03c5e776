package com.jetbrains.pythonpro.example;

import com.intellij.dupLocator.DuplicatesProfileAndPresentation;
import com.intellij.dupLocator.DuplocateVisitor;
import com.intellij.dupLocator.DuplocatorSettingsEditor;
import com.intellij.dupLocator.DuplocatorState;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.LocalFileSystem;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.jetbrains.python.PythonLanguage;
import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code duplicates [python file]}: "Locate Duplicates" on a Python file (default duplicates/orders.py) with the
 * registered duplicates profile for Python: its visitor hashes the file, the fragments of equal hash that cost at
 * least the profile's lower bound are the duplicates (the largest ones are printed with their lines); then the
 * profile's settings page is shown.
 */
final class DuplicatesView {
  private DuplicatesView() {
  }

  /**
   * Exits the process when the file is missing. After that, the settings page is shown even if no
   * duplicates were found.
   */
  static void show(Project project, List<String> args) throws Exception {
    // The path is relative to the project's base directory.
    File target = new File(project.getBasePath(), args.isEmpty() ? "duplicates/orders.py" : args.get(0));
    VirtualFile virtualFile = LocalFileSystem.getInstance().findFileByPath(target.getPath());
    if (virtualFile == null) {
      System.err.println("no such file: " + target.getPath());
      System.exit(1);
    }
    PsiFile file = PsiManager.getInstance(project).findFile(virtualFile);
    // Throws NoSuchElementException when no registered profile claims Python.
    DuplicatesProfileAndPresentation profile = DuplicatesProfileAndPresentation.EP_NAME.getExtensionList().stream()
      .filter(p -> p.isMyLanguage(PythonLanguage.getInstance())).findFirst().orElseThrow();
    DuplocatorState state = profile.getDuplocatorState(PythonLanguage.getInstance());
    System.out.println("profile: " + profile.getClass().getSimpleName() + "; lower bound " + state.getLowerBound() +
                       ", discard cost " + state.getDiscardCost());

    for (List<PsiElement> group : findDuplicates(profile, file, state)) {
      StringBuilder text = new StringBuilder("duplicates (" + group.size() + "):");
      for (PsiElement fragment : group) text.append(" lines ").append(line(file, fragment.getTextRange().getStartOffset())).append('-')
        .append(line(file, fragment.getTextRange().getEndOffset()));
      System.out.println(text);
    }
    DuplocatorSettingsEditor editor = profile.createEditor(state);
    Screens.show("Locate Duplicates | Python", editor.createComponent());
  }

  /** Fragment groups of equal hash and enough cost, largest first, leaving out the groups inside a shown one. */
  static List<List<PsiElement>> findDuplicates(DuplicatesProfileAndPresentation profile, PsiFile file, DuplocatorState state) {
    Map<Integer, List<PsiElement>> byHash = new LinkedHashMap<>();
    Map<Integer, Integer> costs = new LinkedHashMap<>();
    DuplocateVisitor visitor = profile.createVisitor((hash, cost, element) -> {
      // Fragments cheaper than the lower bound, or no dearer than the discard cost, are never
      // collected, so they can't form a group.
      if (cost < state.getLowerBound() || cost <= state.getDiscardCost()) return;
      byHash.computeIfAbsent(hash, h -> new ArrayList<>()).add(element);
      // Only the last cost seen is kept per hash, so fragments of one hash are taken to cost the
      // same.
      costs.put(hash, cost);
    });
    visitor.visitNode(file);
    // Called only after the whole file has been visited.
    visitor.hashingFinished();
    List<List<PsiElement>> result = new ArrayList<>();
    List<PsiElement> shown = new ArrayList<>();
    // Only hashes found at least twice become groups, sorted by cost with the dearest first: costs
    // 30 and 12 print the 30 group first.
    byHash.keySet().stream().filter(h -> byHash.get(h).size() > 1).sorted((a, b) -> costs.get(b) - costs.get(a)).forEach(h -> {
      List<PsiElement> group = byHash.get(h);
      // Because the larger groups come first, a group is dropped once any of its fragments lies
      // inside, or equals, a fragment already printed.
      if (group.stream().anyMatch(e -> shown.stream().anyMatch(s -> s.getTextRange().contains(e.getTextRange())))) return;
      shown.addAll(group);
      result.add(group);
    });
    return result;
  }

  private static int line(PsiFile file, int offset) {
    return (int)file.getText().substring(0, offset).chars().filter(c -> c == '\n').count() + 1;
  }
}
