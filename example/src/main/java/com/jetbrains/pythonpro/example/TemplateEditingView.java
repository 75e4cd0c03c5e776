/*
 * Each command turns its path and line:column into the PSI file and an offset through Caret.of.
 * select and enter work on an EditorImpl over a new DocumentImpl built from the file's text, with
 * the caret at that offset, so the edits Enter makes land only in that document. select walks from
 * the leaf at the caret up through its parents, collecting ranges; enter offers the keystroke to
 * each delegate in turn and finishes it itself according to the last result; emmet asks each
 * generator about the leaf at the caret.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.codeInsight.template.emmet.generators.ZenCodingGenerator;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * {@code select <path> <line>:<column>}: the ranges Extend Selection steps through from the caret: for the element at
 * the caret and each parent, the element itself unless a registered word-selection filter refuses it, and what the
 * registered extend-selection handlers give; smallest first.
 * {@code enter <path> <line>:<column>}: Enter pressed at the caret: the registered Enter delegates are asked first
 * (and may run the plain Enter themselves); prints the lines around the caret afterwards.
 * {@code emmet <path> <line>:<column>}: which registered Emmet generators expand an abbreviation at the caret.
 */
final class TemplateEditingView {
  private TemplateEditingView() {
  }

  static void select(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    String text = caret.file.getText();
    Editor editor = new EditorImpl(new DocumentImpl(text), caret.offset);
    List<Condition<PsiElement>> filters = ExtensionPointName.<Condition<PsiElement>>create("com.intellij.basicWordSelectionFilter").getExtensionList();
    List<ExtendWordSelectionHandler> handlers =
      ExtensionPointName.<ExtendWordSelectionHandler>create("com.intellij.extendWordSelectionHandler").getExtensionList();
    // Keyed by range with putIfAbsent, so a range reported twice keeps the first label, and inner
    // elements come before their parents.
    Map<TextRange, String> ranges = new LinkedHashMap<>();
    // The walk stops below the file node, so the whole file never becomes a step unless a handler
    // returns its range.
    for (PsiElement e = caret.file.findElementAt(caret.offset); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (Condition<PsiElement> filter : filters) {
        if (!filter.value(e)) System.out.println("no word selection of " + e + " (" + filter.getClass().getSimpleName() + ")");
      }
      final PsiElement element = e;
      // With no filters allMatch is true and every element's range is kept.
      if (filters.stream().allMatch(filter -> filter.value(element))) ranges.putIfAbsent(e.getTextRange(), "element " + e);
      for (ExtendWordSelectionHandler handler : handlers) {
        if (!handler.canSelect(e)) continue;
        for (TextRange range : handler.select(e, text, caret.offset, editor)) {
          // Ends count as inside, so with the caret at 10 a range [4,10) is kept.
          if (range.getStartOffset() <= caret.offset && caret.offset <= range.getEndOffset()) ranges.putIfAbsent(range, handler.getClass().getSimpleName());
        }
      }
    }
    System.out.println("selection steps:");
    // Sorting is stable, so ranges of equal length keep the order in which they were found.
    ranges.keySet().stream().sorted(Comparator.comparingInt(TextRange::getLength)).forEach(
      range -> System.out.println("  " + range + " " + ranges.get(range) + ": '" + range.substring(text).replace("\n", "\\n") + "'"));
  }

  static void enter(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    Editor editor = new EditorImpl(new DocumentImpl(caret.file.getText()), caret.offset);
    // Inserts a newline at the caret and moves the caret past it; delegates may call it, and it is
    // also the fallback below.
    EditorActionHandler plainEnter = new EditorActionHandler() {
      @Override
      public void execute(Editor editor, com.intellij.openapi.editor.Caret c, DataContext dataContext) {
        int offset = editor.getCaretModel().getOffset();
        editor.getDocument().insertString(offset, "\n");
        editor.getCaretModel().moveToOffset(offset + 1);
      }
    };
    EnterHandlerDelegate.Result result = EnterHandlerDelegate.Result.Continue;
    for (EnterHandlerDelegate delegate : ExtensionPointName.<EnterHandlerDelegate>create("com.intellij.enterHandlerDelegate").getExtensionList()) {
      // The offset and the caret shift are passed in new Refs, so changes a delegate makes to them
      // are never read back.
      result = delegate.preprocessEnter(caret.file, editor, new Ref<>(caret.offset), new Ref<>(0), DataContext.EMPTY_CONTEXT, plainEnter);
      System.out.println(delegate.getClass().getSimpleName() + ": " + result);
      // The first result other than Continue ends the loop and decides how Enter is finished.
      if (result != EnterHandlerDelegate.Result.Continue) break;
    }
    String text = editor.getDocument().getText();
    int offset = editor.getCaretModel().getOffset();
    if (result == EnterHandlerDelegate.Result.DefaultForceIndent) {
      // The delegate ran the plain Enter; the new line is indented one level deeper than the line above it.
      int previousStart = text.lastIndexOf('\n', offset - 2) + 1;
      String previous = text.substring(previousStart, offset - 1);
      // With a previous line "    if x:" the leading whitespace is four spaces, so the indent
      // inserted is eight; previousStart is 0 when that line is the first in the text.
      String indent = previous.substring(0, previous.length() - previous.stripLeading().length()) + "    ";
      editor.getDocument().insertString(offset, indent);
      editor.getCaretModel().moveToOffset(offset + indent.length());
    }
    else if (result != EnterHandlerDelegate.Result.Stop) {
      plainEnter.execute(editor, null, DataContext.EMPTY_CONTEXT);
    }
    text = editor.getDocument().getText();
    offset = editor.getCaretModel().getOffset();
    // Start of the line above the caret's line: for "a\nb|c" at offset 3 the inner search finds 1,
    // the outer search from 0 finds none, so start is 0 and both lines print. Math.max keeps the
    // index at 0 when the caret is on the first line.
    int start = text.lastIndexOf('\n', Math.max(0, text.lastIndexOf('\n', offset - 1) - 1)) + 1;
    // End of the caret's line, or the end of the text when no newline follows.
    int end = text.indexOf('\n', offset);
    System.out.println("after Enter (caret shown as |):");
    System.out.println((text.substring(start, offset) + "|" + text.substring(offset, end < 0 ? text.length() : end)));
  }

  static void emmet(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiElement context = caret.file.findElementAt(caret.offset);
    // createConfigurable is called twice per generator, once for the null test and once for the
    // display name.
    for (ZenCodingGenerator generator : ExtensionPointName.<ZenCodingGenerator>create("com.intellij.xmlZenCodingGenerator").getExtensionList()) {
      System.out.println(generator.getClass().getSimpleName() + (generator.isMyContext(context, false) ? " expands" : " does not expand") +
                         " abbreviations at " + context + " (a " + context.getContainingFile().getLanguage().getID() + " file); its settings page: " +
                         (generator.createConfigurable() == null ? "none" : generator.createConfigurable().getDisplayName()));
    }
  }
}
