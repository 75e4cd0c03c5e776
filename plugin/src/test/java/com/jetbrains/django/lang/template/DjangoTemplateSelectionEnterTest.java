/*
 * Drives the Django template editor extensions by looking them up through their extension points,
 * not by calling them directly. select strips the '|' caret marker and parses the text. It then
 * climbs from the leaf at the caret up to, but not including, the file. For each element it
 * records the word-selection filters that refuse it and every range each applicable selection
 * handler offers. enter runs each registered Enter delegate's preprocessEnter over the template's
 * view provider, with a plain newline handler. It reports each delegate's result, then the
 * document text after all of them ran.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.editorActions.ExtendWordSelectionHandler;
import com.intellij.codeInsight.editorActions.enter.EnterHandlerDelegate;
import com.intellij.openapi.actionSystem.DataContext;
import com.intellij.openapi.editor.Caret;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.actionSystem.EditorActionHandler;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.util.Condition;
import com.intellij.openapi.util.Ref;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Extend Selection (the handlers and the word-selection filter) and Enter between tags in Django templates, through
 * their registrations.
 */
class DjangoTemplateSelectionEnterTest {
  /** What the registered handlers and filters give for the element at the caret and its parents. */
  private static List<String> select(String text) {
    // The marker's index is the caret offset in the stripped source, because every character
    // before the first '|' keeps its place; "{% if |x %}" gives offset 6. replace removes every
    // '|' but only the first sets the caret, so a text should hold one marker.
    int offset = text.indexOf('|');
    String source = text.replace("|", "");
    PsiFile file = HostFixture.parse("t.djhtml", source);
    List<String> ranges = new ArrayList<>();
    // Climbing parents lists entries from the innermost element outward, and stopping before the
    // PsiFile leaves out a whole-file range.
    for (PsiElement e = file.findElementAt(offset); e != null && !(e instanceof PsiFile); e = e.getParent()) {
      for (Condition<PsiElement> filter : ExtensionPointName.<Condition<PsiElement>>create("com.intellij.basicWordSelectionFilter").getExtensionList()) {
        // A filter returning false forbids plain word selection of that element, and the entry
        // names the refused element's text.
        if (!filter.value(e)) ranges.add("no word selection: " + e.getText());
      }
      for (ExtendWordSelectionHandler handler : ExtensionPointName.<ExtendWordSelectionHandler>create("com.intellij.extendWordSelectionHandler").getExtensionList()) {
        if (!handler.canSelect(e)) continue;
        // Each call gets a fresh editor over a new document of the stripped source, with the caret
        // at the offset, so no editor state carries from one handler to the next.
        for (TextRange range : handler.select(e, source, offset, new EditorImpl(new DocumentImpl(source), offset))) {
          // The handler's simple class name prefixes each selected text, so the assertions show
          // which handler gave which range.
          ranges.add(handler.getClass().getSimpleName() + " " + range.substring(source));
        }
      }
    }
    // The LinkedHashSet drops repeats, such as the same range offered again from a parent element,
    // and keeps each entry where it first appeared.
    return new ArrayList<>(new LinkedHashSet<>(ranges));
  }

  @Test
  void tagsAndTagPairsAreSelected() {
    // Outside a tag: the pair around the caret; inside one: the tag, then its pair; no word selection of a tag.
    assertEquals(List.of("DjangoTemplateTagSelectionHandler {% if x %}<b>text</b>{% endif %}"), select("{% if x %}<b>te|xt</b>{% endif %}"));
    // The order follows the climb from the caret's leaf outward with repeats removed, so the
    // filter's refusal and the name handler's range come after the ranges already seen lower down.
    assertEquals(List.of("DjangoTemplateTagSelectionHandler {% if x %}", "DjangoTemplateTagSelectionHandler {% if x %}<b>text</b>{% endif %}",
                         "no word selection: {% if x %}", "DjangoTemplateTagNameSelectionHandler {% if x %}"),
                 select("{% if |x %}<b>text</b>{% endif %}"));
  }

  @Test
  void anOpenTagPairsOnlyWithItsOwnEndTag() {
    // The inner {% if b %} pairs with the first {% endif %}, so the expected range is the inner
    // pair and not the outer one.
    assertEquals(List.of("DjangoTemplateTagSelectionHandler {% if b %}<b>text</b>{% endif %}"),
                 select("{% if a %}{% if b %}<b>te|xt</b>{% endif %}{% endif %}"));
  }

  /**
   * Returns the preprocessEnter results, one per registered delegate in registration order, then a
   * space and the document text after every delegate ran.
   */
  private static String enter(String text) {
    int offset = text.indexOf('|');
    String source = text.replace("|", "");
    // A template file as the editor has it: its view provider made by the registered factory.
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", source));
    // The base language's PSI is the template tree handed to the delegates.
    PsiFile file = provider.getPsi(provider.getBaseLanguage());
    // The delegates edit this document, and the return value reads its text back, so any edit they
    // make shows in the result.
    Editor editor = new EditorImpl(new DocumentImpl(source), offset);
    EditorActionHandler plainEnter = new EditorActionHandler() {
      @Override
      public void execute(Editor editor, Caret caret, DataContext dataContext) {
        // The fallback inserts only a newline at the caret and moves nothing, so a delegate that
        // calls it gets a bare line break.
        editor.getDocument().insertString(editor.getCaretModel().getOffset(), "\n");
      }
    };
    List<String> results = new ArrayList<>();
    for (EnterHandlerDelegate delegate : ExtensionPointName.<EnterHandlerDelegate>create("com.intellij.enterHandlerDelegate").getExtensionList()) {
      // The caret ref starts at the offset and the caret-advance ref at 0, and the result's
      // toString, such as DefaultForceIndent, is what gets compared.
      results.add(delegate.preprocessEnter(file, editor, new Ref<>(offset), new Ref<>(0), DataContext.EMPTY_CONTEXT, plainEnter).toString());
    }
    return results + " " + editor.getDocument().getText();
  }

  @Test
  void enterBetweenPairedTagsBreaksTheLineAndIndents() {
    // A matching pair around the caret gives DefaultForceIndent, with the newline between the
    // tags; an if closed by endfor is no pair, gives Continue and leaves the text unchanged.
    assertEquals("[DefaultForceIndent] <p>{% if x %}\n{% endif %}</p>", enter("<p>{% if x %}|{% endif %}</p>"));
    assertEquals("[Continue] {% if x %}{% endfor %}", enter("{% if x %}|{% endfor %}"));
  }
}
