/*
 * Checks Chameleon template support on `.pt` files opened in the host project: parsing into PSI,
 * parser error messages, code completion, typed-character handling, the commenter and the
 * formatter. `open` builds an in-memory file, `errors` collects its parse errors and `first` finds
 * a descendant of a given type. `complete` and `type` take text containing a `<caret>` marker,
 * remove it and use its index as the offset. They then call the registered completion contributors
 * or typed handlers directly, so no real editor session is involved. Each test opens its own files
 * and shares nothing but the host project.
 */
package com.jetbrains.pyramid.templates;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.formatting.Block;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.lang.LanguageCommenters;
import com.intellij.lang.LanguageExtension;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.jetbrains.python.formatter.PyWhiteSpaceFormattingStrategy;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pyramid.templates.lexer.ChameleonTokenTypes;
import com.jetbrains.pyramid.templates.psi.ChameleonCodeBlock;
import com.jetbrains.pyramid.templates.psi.ChameleonDefine;
import com.jetbrains.pyramid.templates.psi.ChameleonRepeat;
import com.jetbrains.pyramid.templates.psi.ChameleonSubstitution;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.python.psi.PyIfStatement;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

/** Chameleon templates, each reached through what the descriptor registers for .pt files. */
class ChameleonTest {
  /**
   * The `.pt` extension of the name is what makes the project pick the Chameleon file type and
   * view provider. The text lives only in the in-memory virtual file.
   */
  static PsiFile open(String text) {
    return PsiManager.getInstance(HostFixture.project()).findFile(new LightVirtualFile("t.pt", text));
  }

  /**
   * Descriptions come in the order `findChildrenOfType` walks the tree, so tests compare ordered
   * lists, and an empty list means the text parsed without errors.
   */
  static List<String> errors(PsiFile file) {
    List<String> result = new ArrayList<>();
    for (PsiErrorElement e : PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class)) result.add(e.getErrorDescription());
    return result;
  }

  /**
   * Returns null when no descendant of the type exists. Nested calls such as `first(first(...),
   * ...)` then end in a `NullPointerException` rather than a failed assertion.
   */
  static <T extends com.intellij.psi.PsiElement> T first(com.intellij.psi.PsiElement in, Class<T> type) {
    return PsiTreeUtil.findChildrenOfType(in, type).stream().findFirst().orElse(null);
  }

  @Test
  void viewProviderAndParsing() {
    // The sample holds two definitions in one `tal:define`, a `tal:repeat`, a `${}` substitution
    // and a `<?python` block whose body is an indented `if`.
    PsiFile file = open("<div tal:define=\"a x.y; b 2\" tal:repeat=\"i items\">${i}</div>\n" +
                        "<?python\n  if a:\n      c = 1\n?>");
    assertEquals("Chameleon", file.getLanguage().getID());
    // Outside the Chameleon constructs, the text is handed to HTML as the template data language.
    assertEquals("HTML", ((TemplateLanguageFileViewProvider)file.getViewProvider()).getTemplateDataLanguage().getID());
    assertEquals(List.of(), errors(file));
    ChameleonDefine define = first(file, ChameleonDefine.class);
    // The definition after the semicolon, `b 2`, is expected as a `ChameleonDefine` inside the
    // first one, not as a sibling.
    assertNotNull(first(define, ChameleonDefine.class), "a definition after ';' nests");
    assertNotNull(first(file, ChameleonRepeat.class));
    assertEquals("${i}", first(file, ChameleonSubstitution.class).getText());
    // The contents of `<?python ... ?>` are parsed as Python, so a `PyIfStatement` sits under the
    // code block element.
    assertNotNull(first(first(file, ChameleonCodeBlock.class), PyIfStatement.class));
    // Text with a `${...}` substitution is expected to make the language claim the file.
    assertTrue(ChameleonLanguage.INSTANCE.isFileLeadsToLanguageSelection("<p>${x}</p>"));
  }

  @Test
  void parsingErrors() {
    // Each unterminated construct gives exactly one error with its own message: an open `${`, an
    // open attribute quote, and a `<?python` without `?>`.
    assertEquals(List.of("Closing '}' expected."), errors(open("<p>${x")));
    assertEquals(List.of("Closing \" expected."), errors(open("<p tal:content=\"a b\">")));
    assertEquals(List.of("Closing ?> expected"), errors(open("<?python x = 1")));
    // The `?>` on the same line as `x = 1` must close the statement without a newline before it.
    assertEquals(List.of(), errors(open("<?python x = 1 ?><p>${x}</p>")), "?> ends the last statement");
    // Here the `?>` is indented two spaces, less than the four-space `if`, and must not produce an
    // indentation error.
    assertEquals(List.of(), errors(open("<?python\n    if a:\n        b = 1\n  ?>")), "?> goes back to the block's indent");
  }

  /**
   * For `<div tal:def<caret>` the offset is 12, the length of `<div tal:def`, and the file text is
   * the same string without the marker.
   */
  static List<String> complete(String text) {
    int offset = text.indexOf("<caret>");
    PsiFile file = open(text.replace("<caret>", ""));
    // One result set with an empty prefix is shared by all contributors, so the variants of every
    // contributor pile up in it.
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    // Every contributor registered for Chameleon runs in registration order. None can stop the
    // later ones, because the loop has no exit.
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(ChameleonLanguage.INSTANCE)) {
      contributor.fillCompletionVariants(parameters, result);
    }
    List<String> words = new ArrayList<>();
    for (LookupElement element : result.getElements()) words.add(element.getLookupString());
    // Natural order makes the expected lists independent of contributor order.
    words.sort(null);
    return words;
  }

  @Test
  void completion() {
    assertEquals(List.of("tal:define"), complete("<div tal:def<caret>"));
    assertEquals(List.of("<?python"), complete("<p>text</p><?py<caret>"));
    // An empty `${}` offers the expression prefixes plus the `request` name.
    assertEquals(List.of("exists:", "import:", "load:", "not:", "python:", "request", "string:", "structure:"),
                 complete("${<caret>}"));
    // Even though the result set's prefix is empty, only `request` comes back, so the contributors
    // themselves match the typed `re`.
    assertEquals(List.of("request"), complete("<p>${a + re<caret>}</p>"));
    // Nothing is offered after a dot.
    assertEquals(List.of(), complete("${a.<caret>}"));
  }

  /**
   * Only `beforeCharTyped` is called, and the loop stops at the first handler that returns STOP.
   * The character itself is never inserted, so the result shows only what the handlers changed.
   */
  static String type(String text, char c) {
    int offset = text.indexOf("<caret>");
    PsiFile file = open(text.replace("<caret>", ""));
    // The editor works on a new document holding a copy of the file text, so handler edits leave
    // the PSI file as it was.
    Editor editor = new EditorImpl(new DocumentImpl(file.getText()), offset);
    for (TypedHandlerDelegate handler : ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList()) {
      if (handler.beforeCharTyped(c, file.getProject(), editor, file, file.getFileType()) == TypedHandlerDelegate.Result.STOP) {
        break;
      }
    }
    String result = editor.getDocument().getText();
    int caret = editor.getCaretModel().getOffset();
    // The marker goes back in at the final caret offset. For example, `<p>$<caret></p>` with `{`
    // becomes `<p>${<caret>}</p>`: the handler inserted both braces and left the caret between
    // them.
    return result.substring(0, caret) + "<caret>" + result.substring(caret);
  }

  @Test
  void typing() {
    assertEquals("<p>${<caret>}</p>", type("<p>$<caret></p>", '{'));
    // The handler inserts ` ?>` after the caret and leaves the caret right after `<?python`.
    assertEquals("<?python<caret> ?>", type("<?python<caret>", ' '), "the space itself is typed afterwards");
    assertEquals("<p>x<caret></p>", type("<p>x<caret></p>", '{'), "the editor types a brace not after '$'");
  }

  @Test
  void commenterAndFormatter() {
    assertEquals("<!--?", LanguageCommenters.INSTANCE.forLanguage(ChameleonLanguage.INSTANCE).getBlockCommentPrefix());
    PsiFile file = open("<p tal:content=\"a\">${b}</p>");
    // The formatting model builder registered for Chameleon produces the root block that is
    // inspected below.
    TemplateLanguageBlock root = new LanguageExtension<TemplateLanguageFormattingModelBuilder>("com.intellij.lang.formatter")
      .forLanguage(ChameleonLanguage.INSTANCE).createModel(file, new CodeStyleSettings());
    List<String> blocks = new ArrayList<>();
    // Each top-level block's text is cut from the file text by its range. Only the attribute and
    // the substitution show up, not the `<p>` markup.
    for (Block block : root.getSubBlocks()) blocks.add(block.getTextRange().substring(file.getText()));
    assertEquals(List.of("tal:content=\"a\"", "${b}"), blocks, "template text is left to the markup's blocks");
    PyWhiteSpaceFormattingStrategy strategy =
      new LanguageExtension<PyWhiteSpaceFormattingStrategy>("com.intellij.lang.whiteSpaceFormattingStrategy").forLanguage(ChameleonLanguage.INSTANCE);
    // A file of only a space and a newline counts as whitespace, while the file with markup does
    // not.
    assertTrue(strategy.containsWhitespacesOnly(open(" \n").getNode()));
    assertFalse(strategy.containsWhitespacesOnly(file.getNode()));
  }
}
