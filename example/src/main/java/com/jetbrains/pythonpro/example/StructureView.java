/*
 * show resolves the path against the project's base directory, gets its PSI file and the factory
 * registered for that file's language, and builds a tree model from it. print then walks the model
 * from its root, writing each node's text and the class of its value, indented two spaces per
 * level, with the children reordered by the model's sorters.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.ide.structureView.StructureViewBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.Sorter;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;

import java.util.Arrays;
import java.util.List;

/**
 * {@code structure <path>}: the structure view of a file, from the structure view factory registered for its
 * language, its nodes sorted by the model's sorters.
 */
final class StructureView {
  private StructureView() {
  }

  static void show(Project project, List<String> args) {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    PsiStructureViewFactory factory = PsiStructureViewFactory.EP.forLanguage(psi.getLanguage());
    if (factory == null) {
      System.out.println("no structure view for " + psi.getLanguage().getID());
      return;
    }
    StructureViewBuilder builder = factory.getStructureViewBuilder(psi);
    // The cast assumes the factory's builder is tree-based; the model is made without an editor.
    StructureViewModel model = ((TreeBasedStructureViewBuilder)builder).createStructureViewModel(null);
    System.out.println("structure view (" + model.getClass().getSimpleName() + "):");
    print(model.getRoot(), model.getSorters(), 1);
  }

  private static void print(StructureViewTreeElement element, Sorter[] sorters, int depth) {
    System.out.println("  ".repeat(depth) + element.getPresentation().getPresentableText() + "  [" +
                       element.getValue().getClass().getSimpleName() + "]");
    TreeElement[] elements = element.getChildren();
    // Copies the children into the typed array; a child that is not a StructureViewTreeElement
    // would raise ArrayStoreException here.
    StructureViewTreeElement[] children = Arrays.copyOf(elements, elements.length, StructureViewTreeElement[].class);
    // Arrays.sort is stable for objects, so the last sorter decides the order and earlier sorters
    // only keep their order among nodes the later ones rank equal.
    for (Sorter sorter : sorters) Arrays.sort(children, sorter.getComparator());
    for (StructureViewTreeElement child : children) print(child, sorters, depth + 1);
  }
}
