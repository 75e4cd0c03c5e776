package com.jetbrains.pythonpro.example;

import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.indexing.FileBasedIndexExtension;
import com.intellij.util.indexing.FileContentImpl;
import com.jetbrains.django.model.modelApi.DjangoUrlArgumentDefinition;
import com.jetbrains.django.model.modelApi.DjangoUrlPatternsKt;
import com.jetbrains.python.psi.PyCallExpression;

import java.util.List;
import java.util.Map;

/**
 * {@code django-urls <path>}: what the registered file-based indexes that take the file record of it (the Django URL
 * index: each route and the offset of its view, both ways), then the URL argument definitions of each URL call,
 * read from the route language the registered injector puts into path() routes.
 */
final class DjangoUrlsView {
  private DjangoUrlsView() {
  }

  static void show(Project project, List<String> args) {
    // The path is relative to the project's base directory.
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    PsiFile psi = PsiManager.getInstance(project).findFile(file);
    String text = psi.getText();
    for (FileBasedIndexExtension<?, ?> index : FileBasedIndexExtension.EXTENSION_POINT_NAME.getExtensionList()) {
      // Only indexes whose input filter accepts this file are run.
      if (!index.getInputFilter().acceptInput(file)) continue;
      System.out.println("index " + index.getName() + ":");
      // The indexer is run directly on the file's current content, so this shows what would be
      // stored, not what the index holds.
      for (Map.Entry<?, ?> entry : index.getIndexer().map(FileContentImpl.createByFile(file, project)).entrySet()) {
        System.out.println("  " + entry.getKey() + " -> " + entry.getValue() + where(text, entry.getValue()));
      }
    }
    System.out.println("URL argument definitions:");
    for (PyCallExpression call : PsiTreeUtil.findChildrenOfType(psi, PyCallExpression.class)) {
      // Calls without an argument list, or with no URL argument definitions, are skipped.
      if (call.getArgumentList() == null) continue;
      List<DjangoUrlArgumentDefinition<?>> definitions = DjangoUrlPatternsKt.getArgumentDefinitions(call.getArgumentList());
      if (definitions.isEmpty()) continue;
      StringBuilder line = new StringBuilder("  " + call.getArguments()[0].getText() + ":");
      for (DjangoUrlArgumentDefinition<?> definition : definitions) {
        line.append(" ").append(definition.getName()).append(definition.getPattern() == null ? "" : " (" + definition.getPattern() + ")");
      }
      System.out.println(line);
    }
  }

  /** The view text at an offset value ("RouteOrOffset(route=, offset=N)"), for reading the output. */
  private static String where(String text, Object value) {
    String s = String.valueOf(value);
    int at = s.indexOf("offset=");
    if (at < 0) return "";
    // Reads the digits between "offset=" (7 characters) and the closing parenthesis. For example,
    // "RouteOrOffset(route=, offset=42)" gives 42.
    int offset = Integer.parseInt(s.substring(at + 7, s.length() - 1));
    // A negative offset has no view text to show.
    if (offset < 0) return "";
    String rest = text.substring(offset);
    // Takes the rest of the line and drops a ", name=..." tail or a trailing ")" or "),". For
    // example, "views.index, name='index')," becomes "views.index".
    return "  [" + rest.substring(0, rest.indexOf('\n')).replaceAll(",\\s*name=.*|\\),?$", "") + "]";
  }
}
