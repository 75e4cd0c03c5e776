/*
 * Exercises editing of web2py views through the plugin's registered extensions: completion
 * contributors, typed handlers, the brace matcher and the formatter, each looked up by language or
 * by extension point name. Views are built through the registered view provider of an in-memory
 * .web2py file, taking the PSI of the web2py language. The completion and typing helpers take text
 * with '|' marking the caret, strip the marker, and report their results in the same notation.
 * Typing follows the editor's order: beforeCharTyped on every handler, then the insertion, then
 * charTyped on every handler.
 */
package com.jetbrains.web2py;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Block;
import com.intellij.formatting.templateLanguages.TemplateLanguageBlock;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.openapi.editor.CaretModel;
import com.intellij.openapi.editor.Document;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.lexer.Web2PyTokenTypes;
import org.junit.jupiter.api.Test;

import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** Editing web2py views: keyword and loop-variable completion, typing braces, brace matching, formatting blocks. */
class Web2PyEditingTest {
  /** A view as the editor holds it: through its registered view provider; the caret is where '|' is. */
  private static PsiFile view(String text) {
    // The file exists only in memory. Its .web2py name is what picks the file type and the view
    // provider.
    return PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("v.web2py", text))
      .getPsi(Web2PyLanguage.INSTANCE);
  }

  private static List<String> complete(String textWithCaret) {
    // The text must hold exactly one '|'. indexOf takes the first one while replace removes them
    // all, so a second pipe would shift the offsets.
    int offset = textWithCaret.indexOf('|');
    PsiFile file = view(textWithCaret.replace("|", ""));
    // A single result set is shared by every contributor, so their lookups merge. Sorting keeps
    // the outcome independent of the contributors' order.
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(file.findElementAt(offset), file, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(Web2PyLanguage.INSTANCE)) {
      contributor.fillCompletionVariants(parameters, result);
    }
    return result.getElements().stream().map(LookupElement::getLookupString).sorted().collect(Collectors.toList());
  }

  @Test
  void keywordsAfterTagStartAndLoopVariablesInOutput() {
    // Inside a closed tag, the typed 'b' does not narrow the list: all five template keywords are
    // expected, and no Python keywords.
    assertEquals(List.of("block", "end", "extend", "include", "super"), complete("<p>{{b|}}</p>"));
    // containsAll is used because the unclosed tag's list also holds Python keywords beyond these
    // four.
    assertTrue(complete("<p>{{f|").containsAll(List.of("extend", "for", "pass", "try")), "Python keywords too outside a closed tag");
    // Inside the for block, the loop target item and the iterable items join the template
    // keywords.
    assertEquals(List.of("block", "end", "extend", "include", "item", "items", "super"),
                 complete("{{for item in items:}}<li>{{=|x}}</li>{{pass}}"));
    // After an operator in an output expression, nothing is offered.
    assertEquals(List.of(), complete("<p>{{=a + |b}}</p>"));
  }

  /**
   * The editor serves as its own caret model, so a handler that moves the caret changes the same
   * offset that textWithCaret reads back.
   */
  private static final class TypingEditor implements Editor, CaretModel {
    final Document document;
    int offset;

    TypingEditor(String textWithCaret) {
      offset = textWithCaret.indexOf('|');
      document = new DocumentImpl(textWithCaret.replace("|", ""));
    }

    @Override public Document getDocument() { return document; }

    @Override public CaretModel getCaretModel() { return this; }

    @Override public int getOffset() { return offset; }

    @Override public void moveToOffset(int offset) { this.offset = offset; }

    /**
     * Renders the document with the caret marked, so expectations are written in the same notation
     * as the inputs.
     */
    String textWithCaret() {
      return document.getText().substring(0, offset) + "|" + document.getText().substring(offset);
    }
  }

  private static String type(String textWithCaret, char c) {
    // The PSI is built from the text before the keystroke and is not rebuilt after the insertion,
    // so charTyped handlers get the new document with the old file.
    PsiFile file = view(textWithCaret.replace("|", ""));
    TypingEditor editor = new TypingEditor(textWithCaret);
    List<TypedHandlerDelegate> handlers = ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList();
    for (TypedHandlerDelegate handler : handlers) {
      // The first handler that answers STOP takes the keystroke. No character is inserted, and the
      // remaining handlers are skipped.
      if (handler.beforeCharTyped(c, HostFixture.project(), editor, file, file.getFileType()) == TypedHandlerDelegate.Result.STOP) {
        return editor.textWithCaret();
      }
    }
    // The default insertion happens first, and the caret moves past it before charTyped runs. The
    // handlers therefore see the caret after the typed character.
    editor.document.insertString(editor.offset, String.valueOf(c));
    editor.offset++;
    for (TypedHandlerDelegate handler : handlers) handler.charTyped(c, HostFixture.project(), editor, file);
    return editor.textWithCaret();
  }

  @Test
  void typingCompletesTagBracesAndBracketsBeforeTagEnd() {
    // Typing '{' right after a '{' completes the tag: "<p>{|</p>" becomes "<p>{{|}}</p>", with the
    // closing braces put after the caret.
    assertEquals("<p>{{|}}</p>", type("<p>{|</p>", '{'));
    // Inside an open tag, '(' gets its ')' before the tag end.
    assertEquals("<p>{{=f(|)}}</p>", type("<p>{{=f|}}</p>", '('));
    // After the tag has closed, '(' is inserted alone.
    assertEquals("<p>{{=f}}(|</p>", type("<p>{{=f}}|</p>", '('));
    // The matcher is looked up by language, and its first pair is expected to be the template tag
    // start and end tokens.
    PairedBraceMatcher matcher = new LanguageExtension<PairedBraceMatcher>("com.intellij.lang.braceMatcher").forLanguage(Web2PyLanguage.INSTANCE);
    assertSame(Web2PyTokenTypes.WEB2PY_TAG_START, matcher.getPairs()[0].getLeftBraceType());
    assertSame(Web2PyTokenTypes.WEB2PY_TAG_END, matcher.getPairs()[0].getRightBraceType());
  }

  @Test
  void formatterBuildsUnindentedBlocksForTagsOnly() {
    // Two template tags, one output tag and one pass, with HTML and line breaks around them.
    PsiFile file = view("<p>\n{{=x}}\n</p>{{pass}}");
    // The cast expects the web2py formatter to be a template-language model builder.
    TemplateLanguageFormattingModelBuilder builder =
      (TemplateLanguageFormattingModelBuilder)new LanguageExtension<Object>("com.intellij.lang.formatter").forLanguage(Web2PyLanguage.INSTANCE);
    List<Block> blocks = builder.createModel(file, new CodeStyleSettings()).getSubBlocks();
    // The top-level sub-blocks are the two tags only, in text order; the surrounding HTML forms
    // none of them.
    assertEquals(List.of("{{=x}}", "{{pass}}"), blocks.stream().map(b -> ((TemplateLanguageBlock)b).getNode().getText()).collect(Collectors.toList()));
    // The output tag gets no indent, even though it stands on its own line inside <p>.
    assertSame(Indent.getNoneIndent(), blocks.get(0).getIndent());
  }
}
