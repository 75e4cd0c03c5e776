package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.project.Project;
import com.intellij.psi.PsiFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;

import java.util.List;

/**
 * {@code typed <path> <line>:<column> <characters>}: the characters typed one by one at the caret of an editor on the
 * file, as the editor does it: each registered typed handler is asked before the character goes in (and may take it
 * over), then the character is inserted and each handler is told; prints the text around the caret afterwards.
 */
final class TypedView {
  /**
   * One handler list serves both the before-typing and after-typing phases.
   */
  static final ExtensionPointName<TypedHandlerDelegate> HANDLERS = ExtensionPointName.create("com.intellij.typedHandler");

  private TypedView() {
  }

  static void show(Project project, List<String> args) {
    Caret caret = Caret.of(project, args.get(0), args.get(1));
    Editor editor = new EditorImpl(new DocumentImpl(caret.file.getText()), caret.offset);
    type(project, caret.file, editor, args.get(2));
    String text = editor.getDocument().getText();
    int offset = editor.getCaretModel().getOffset();
    System.out.println("after typing '" + args.get(2) + "' (caret shown as |):");
    // Prints from up to 20 characters before the starting caret to up to 30 characters after the
    // final one.
    System.out.println(text.substring(Math.max(0, caret.offset - 20), offset) + "|" + text.substring(offset, Math.min(text.length(), offset + 30)));
  }

  /** The editor's text as the file's view provider (the registered one for its language) parses it. */
  private static PsiFile reparse(Project project, PsiFile file, Editor editor) {
    // A fresh light file named like the original, so the provider follows the file's name; the
    // project's file is left as it was.
    FileViewProvider provider = PsiManager.getInstance(project).findViewProvider(new LightVirtualFile(file.getName(), editor.getDocument().getText()));
    return provider.getPsi(provider.getBaseLanguage());
  }

  static void type(Project project, PsiFile file, Editor editor, String characters) {
    for (char c : characters.toCharArray()) {
      // Reparsed before each character, so the handlers see every earlier character and whatever
      // the handlers inserted along with it.
      PsiFile psi = reparse(project, file, editor);
      boolean handled = false;
      for (TypedHandlerDelegate handler : HANDLERS.getExtensionList()) {
        // The first STOP skips the other handlers and the insertion; the character then goes in
        // only if that handler put it there.
        if (handler.beforeCharTyped(c, project, editor, psi, file.getFileType()) == TypedHandlerDelegate.Result.STOP) {
          handled = true;
          break;
        }
      }
      if (handled) continue;
      int offset = editor.getCaretModel().getOffset();
      editor.getDocument().insertString(offset, String.valueOf(c));
      editor.getCaretModel().moveToOffset(offset + 1);
      // Reparsed again so the after-typing handlers see the new character.
      psi = reparse(project, file, editor);
      for (TypedHandlerDelegate handler : HANDLERS.getExtensionList()) {
        // The first STOP ends the notifications for this character only; the next character starts
        // over.
        if (handler.charTyped(c, project, editor, psi) == TypedHandlerDelegate.Result.STOP) break;
      }
    }
  }
}
