/*
 * Offers three commands that share Caret.of, which turns a path and a line:column into a PSI file
 * and an offset. type feeds each character to the registered typed handlers and inserts it itself
 * unless one stops it, working on a new document built from the file text. format picks the
 * formatter registered for the file's language and prints its block tree recursively. surround
 * gathers the applicable surrounders over the languages of the selection start and of the base
 * language, then runs the chosen one on the PSI and prints the file text afterwards.
 */
package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.LanguageSurrounders;
import com.intellij.lang.surroundWith.SurroundDescriptor;
import com.intellij.lang.surroundWith.Surrounder;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * {@code typing <path> <line>:<column> <characters>}: types the characters at the caret as the editor does: each
 * registered typed handler is asked first and may do the typing itself; prints the line before and after, the caret
 * shown as '|'.
 * {@code format <path>}: the formatting blocks the language's registered formatter builds for the file, with their
 * indents.
 * {@code surround <path> <from line:column> <to line:column> [n]}: the surrounders the descriptors registered for
 * the language of the tree that holds the selection's start and for the file's base language (and their base
 * languages) offer on the selection, as the IDE asks them, each once however many descriptors offer it; the n-th
 * (1 by default) surrounds it, the text afterwards printed with the caret as '|'.
 */
final class EditingView {
  private EditingView() {
  }

  static void type(Project project, List<String> args) {
    // Typing changes only the new document built from the file text, not the PSI file, and the
    // caret starts at the resolved offset.
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    PsiFile file = caret.file;
    Editor editor = new EditorImpl(new DocumentImpl(file.getText()), caret.offset);
    System.out.println("before: " + caretLine(editor));
    for (char c : args.get(2).toCharArray()) {
      boolean done = false;
      // The extension point is looked up by name for every character; handlers are asked in list
      // order, and the first STOP skips the later handlers and the default insert.
      for (TypedHandlerDelegate handler : ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList()) {
        if (handler.beforeCharTyped(c, project, editor, file, file.getFileType()) == TypedHandlerDelegate.Result.STOP) {
          done = true;
          break;
        }
      }
      // Default insert: text "ab" with the caret at 1 and c = 'x' becomes "axb" with the caret at
      // 2.
      if (!done) {
        int offset = editor.getCaretModel().getOffset();
        String text = editor.getDocument().getText();
        editor.getDocument().setText(text.substring(0, offset) + c + text.substring(offset));
        editor.getCaretModel().moveToOffset(offset + 1);
      }
    }
    System.out.println("after:  " + caretLine(editor));
  }

  private static String caretLine(Editor editor) {
    String text = editor.getDocument().getText();
    int offset = editor.getCaretModel().getOffset();
    // lastIndexOf searches from offset - 1 for the newline before the caret; with none, including
    // a caret at 0, it returns -1, so start becomes 0.
    int start = text.lastIndexOf('\n', offset - 1) + 1;
    int end = text.indexOf('\n', offset);
    // On the last line no newline follows, so the line runs to the end: "a\nbc" with the caret at
    // 3 gives start 2 and end 4, printed as "b|c".
    if (end < 0) end = text.length();
    return text.substring(start, offset) + "|" + text.substring(offset, end);
  }

  static void format(Project project, List<String> args) {
    PsiFile file = Caret.of(project, args.get(0), "1:1").file;
    // The builder is held as Object because it is either a FormattingModelBuilder or a
    // TemplateLanguageFormattingModelBuilder, whose createModel results differ.
    Object builder = new LanguageExtension<>("com.intellij.lang.formatter").forLanguage(file.getLanguage());
    if (builder == null) {
      System.out.println("no formatter is registered for " + file.getLanguage().getID());
      return;
    }
    System.out.println("formatting blocks (" + builder.getClass().getSimpleName() + "):");
    // A FormattingModelBuilder's model yields its root block, while the template builder's
    // createModel returns the block directly; the cast requires every other builder to be of that
    // template type.
    Block root = builder instanceof FormattingModelBuilder modelBuilder
                 ? modelBuilder.createModel(file, new CodeStyleSettings()).getRootBlock()
                 : ((TemplateLanguageFormattingModelBuilder)builder).createModel(file, new CodeStyleSettings());
    print(file.getText(), root, "  ");
  }

  private static void print(String text, Block block, String indent) {
    // Newlines are escaped so each block stays on one printed line, and text over 40 characters is
    // cut to 40 plus "...".
    String blockText = block.getTextRange().substring(text).replace("\n", "\\n");
    System.out.println(indent + block.getClass().getSimpleName() + " " + block.getTextRange() + " " + block.getIndent() + " '" +
                       (blockText.length() > 40 ? blockText.substring(0, 40) + "..." : blockText) + "'");
    for (Block child : block.getSubBlocks()) print(text, child, indent + "  ");
  }

  static void surround(Project project, List<String> args) {
    Caret from = Caret.of(project, args.get(0), args.get(1));
    int end = Caret.of(project, args.get(0), args.get(2)).offset;
    PsiFile file = from.file;
    List<Surrounder> offered = new ArrayList<>();
    List<PsiElement[]> elements = new ArrayList<>();
    // The element's language comes from its containing file, which can differ from the base
    // language; the LinkedHashSet keeps it first and holds the base language once if they match.
    PsiElement atStart = file.getViewProvider().findElementAt(from.offset);
    Set<Language> languages = new LinkedHashSet<>();
    if (atStart != null) languages.add(atStart.getContainingFile().getLanguage());
    languages.add(file.getViewProvider().getBaseLanguage());
    for (Language language : languages) {
      PsiFile psi = file.getViewProvider().getPsi(language);
      for (SurroundDescriptor descriptor : LanguageSurrounders.INSTANCE.allForLanguage(language)) {
        PsiElement[] selected = descriptor.getElementsToSurround(psi, from.offset, end);
        // Descriptors that select nothing between the two offsets are skipped.
        if (selected.length == 0) continue;
        for (Surrounder surrounder : descriptor.getSurrounders()) {
          // A surrounder offered by several descriptors is kept once, paired with the elements of
          // the first one; offered and elements stay index-aligned.
          if (!surrounder.isApplicable(selected) || offered.contains(surrounder)) continue;
          offered.add(surrounder);
          elements.add(selected);
        }
      }
    }
    System.out.println("selection: '" + file.getText().substring(from.offset, end) + "'");
    System.out.println("surround with: " + offered.stream().map(Surrounder::getTemplateDescription).toList());
    if (offered.isEmpty()) return;
    // No fourth argument gives 0; one to nine digits give the value minus one ("2" gives 1, "0"
    // gives -1); anything else gives -1, which the check below rejects.
    int n = args.size() > 3 && args.get(3).matches("\\d{1,9}") ? Integer.parseInt(args.get(3)) - 1 : args.size() > 3 ? -1 : 0;
    if (n < 0 || n >= offered.size()) {
      System.out.println("no surrounder " + (args.size() > 3 ? args.get(3) : "1") + ": pick 1 to " + offered.size());
      return;
    }
    PsiElement[] selected = elements.get(n);
    Editor editor = new EditorImpl(new DocumentImpl(file.getText()), from.offset);
    // surroundElements changes the PSI of the selected elements and returns the caret range; the
    // text is read from their containing file afterwards, with '|' at the range's start.
    TextRange caret = offered.get(n).surroundElements(project, editor, selected);
    String text = selected[0].getContainingFile().getText();
    System.out.println(offered.get(n).getTemplateDescription() + ":");
    System.out.println(text.substring(0, caret.getStartOffset()) + "|" + text.substring(caret.getStartOffset()));
  }
}
