/*
 * Drives the Mako editing features the way the IDE does, each fetched from its extension point or
 * language extension rather than built directly. Helpers simulate the host's own loops: annotators
 * run over every element, completion gets a copy with a dummy identifier at the caret, and typing
 * calls every typed handler before and after inserting each character. The remaining tests read
 * the highlighter's tokens for brace matching, the commenter's strings, the formatter's block
 * indents and the structure view's top-level entries. Every Mako file comes from
 * MakoLanguageTest.makoFile, so these tests share its view provider and project.
 */
package com.jetbrains.mako;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.editorActions.TypedHandlerDelegate;
import com.intellij.codeInsight.highlighting.XmlAwareBraceMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInspection.LocalInspectionTool;
import com.intellij.codeInspection.LocalInspectionToolSession;
import com.intellij.codeInspection.ProblemsHolder;
import com.intellij.formatting.Block;
import com.intellij.formatting.Indent;
import com.intellij.formatting.templateLanguages.TemplateLanguageFormattingModelBuilder;
import com.intellij.ide.structureView.StructureViewModel;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.lang.Commenter;
import com.intellij.lang.LanguageCommenters;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.editor.Editor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.inspections.PyArgumentListInspection;
import com.jetbrains.python.inspections.PyCallByClassInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.validation.ReturnAnnotator;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.jetbrains.mako.MakoLanguageTest.makoFile;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * Annotators, inspection, visitor filter, token sets, completion, typing, brace matching, commenter, formatter
 * and structure view of Mako files, each reached through its registration.
 */
class MakoEditingTest {
  /**
   * Returns the first extension at the point that is an instance of aClass. The cast keeps the
   * caller typed, and an AssertionError names the point when no registration matches.
   */
  private static <T> T registered(String point, Class<T> aClass) {
    HostFixture.project();
    for (Object extension : ExtensionPointName.create(point).getExtensionList()) {
      if (aClass.isInstance(extension)) return aClass.cast(extension);
    }
    throw new AssertionError("nothing registered for " + point);
  }

  /**
   * Runs every Mako annotator on every element and renders each annotation that has a message as
   * "SEVERITY covered-text: message". The results are sorted and joined with "; ", and the result
   * is an empty string when nothing is reported.
   */
  private static String annotations(String text) {
    PsiFile file = makoFile(text);
    AnnotationHolder holder = new AnnotationHolder();
    List<Annotator> annotators = new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(MakoLanguage.INSTANCE);
    List<PsiElement> elements = new ArrayList<>(List.of(file));
    for (int i = 0; i < elements.size(); i++) {
      // Children are queued before annotating, so the list grows under the index loop and the walk
      // reaches every descendant in breadth-first order.
      for (PsiElement child = elements.get(i).getFirstChild(); child != null; child = child.getNextSibling()) elements.add(child);
      for (Annotator annotator : annotators) annotator.annotate(elements.get(i), holder);
    }
    List<String> result = new ArrayList<>();
    // Annotations without a message are dropped. The covered text is cut from the input string, so
    // the offsets must fall inside it.
    holder.getAnnotations().forEach(a -> { if (a.getMessage() != null) result.add(a.getSeverity() + " " + text.substring(a.getStartOffset(), a.getEndOffset()) + ": " + a.getMessage()); });
    // Natural order makes the result independent of the walk order, and it also puts every ERROR
    // before any WARNING.
    result.sort(null);
    return String.join("; ", result);
  }

  @Test
  void annotatorsReportCallArgumentsImportStarTemplatesAndUnclosedDoc() {
    // The include of x.mako is unresolved, while the include of ${p} is computed and goes
    // unreported. The star import is an error, and <%doc> is unclosed at "t". For f(a, b, d=1)
    // called with a and c, b is reported as missing at the tag's ">" and c="2" is reported as
    // unexpected.
    assertEquals("ERROR *: 'import *' is not supported in Mako templates; ERROR t: Unclosed comment; "
                 + "WARNING >: Parameter 'b' unfilled; WARNING c=\"2\": Unexpected argument; WARNING x.mako: Unresolved template reference",
                 annotations("<%include file=\"x.mako\"/><%include file=\"${p}\"/><%! from m import * %>"
                             + "<%def name=\"f(a, b, d=1)\"></%def><%self:f a=\"1\" c=\"2\"></%self:f><%doc>t"));
    // keyword containers accept any argument
    assertEquals("", annotations("<%def name=\"g(**k)\"></%def><%self:g z=\"1\"></%self:g>"));
  }

  @Test
  void inspectionVisitsMakoFiles() {
    // The inspection is fetched by its concrete class, so this also checks that the class is
    // registered as a local inspection.
    LocalInspectionTool inspection = registered("com.intellij.localInspection", com.jetbrains.mako.inspection.MakoArgumentListInspection.class);
    PsiFile file = makoFile("${ns.f(1)}");
    ProblemsHolder holder = new ProblemsHolder();
    // Only the file element accepts the visitor, without its children, so the expected zero
    // results show that visiting a Mako file adds no problem of its own.
    file.accept(inspection.buildVisitor(holder, false, new LocalInspectionToolSession(file)));
    assertEquals(List.of("Incorrect call arguments", "Mako", 0),
                 List.of(inspection.getDisplayName(), inspection.getGroupDisplayName(), holder.getResults().size()));
  }

  @Test
  @SuppressWarnings({"unchecked", "rawtypes"})
  void pythonChecksThatMisreadTemplatesAreOffAndReferencesAreExpressions() {
    HostFixture.project();
    PythonVisitorFilter filter = PythonVisitorFilter.INSTANCE.forLanguage(MakoLanguage.INSTANCE);
    PsiFile file = makoFile("");
    // The raw Class casts let inspection and annotator classes go through one isSupported
    // signature. The filter turns off the argument-list inspection and the return annotator for
    // Mako but keeps the call-by-class inspection.
    assertEquals(List.of(false, false, true), List.of(filter.isSupported((Class)PyArgumentListInspection.class, file),
                                                      filter.isSupported((Class)ReturnAnnotator.class, file),
                                                      filter.isSupported((Class)PyCallByClassInspection.class, file)));
    assertTrue(PythonDialectsTokenSetProvider.INSTANCE.getExpressionTokens().contains(MakoElementTypes.REFERENCE));
  }

  /**
   * The '|' marks the caret and is removed from the source. The contributors get the unchanged
   * file as the original and a copy with the dummy identifier at the caret, as the platform's
   * completion does. The matched prefix is the run of identifier characters before the caret; for
   * "<%na|" the offset is 4 and the walk back stops at '%', giving the prefix "na".
   */
  private static List<String> complete(String text) {
    int offset = text.indexOf('|');
    String source = text.replace("|", "");
    PsiFile original = makoFile(source);
    // The dummy text is inserted at the caret offset itself, so the same offset finds the element
    // in the copy.
    PsiFile copy = makoFile(source.substring(0, offset) + "IntellijIdeaRulezzz " + source.substring(offset));
    int start = offset;
    while (start > 0 && Character.isJavaIdentifierPart(source.charAt(start - 1))) start--;
    CompletionResultSet result = new CompletionResultSet(source.substring(start, offset));
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), original, CompletionType.BASIC, offset);
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(MakoLanguage.INSTANCE)) {
      contributor.fillCompletionVariants(parameters, result);
    }
    List<String> items = new ArrayList<>();
    for (LookupElement item : result.getElements()) items.add(item.getLookupString());
    return items;
  }

  @Test
  void completionOfTagsFunctionsControlKeywordsAndAttributes() {
    assertTrue(complete("<%na|").contains("namespace"));
    // Inside a closing tag, the only name offered is the open def.
    assertEquals(List.of("def"), complete("<%def name=\"f()\">x</%|"));
    assertTrue(complete("<%def name=\"f(a)\"></%def><%self:|").contains("f"));
    // After an open for line, "%" completes to the matching %endfor.
    assertTrue(complete("% for a in b:\nx\n%|").containsAll(List.of("%endfor")));
    assertTrue(complete("<%namespace na|").contains("name"));
  }

  /**
   * Replays typing one character at a time. If any handler's beforeCharTyped returns STOP, the
   * character is not inserted, because that handler has already done the work; every handler is
   * still asked. Otherwise the character goes in at the caret, the caret moves one place right,
   * and each charTyped runs. Each handler call gets a fresh Mako file built from the current
   * document text, and the result shows the caret as '|'.
   */
  private static String type(String text, String characters) {
    int offset = text.indexOf('|');
    Editor editor = new EditorImpl(new DocumentImpl(text.replace("|", "")), offset);
    for (char c : characters.toCharArray()) {
      boolean stop = false;
      for (TypedHandlerDelegate handler : ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList()) {
        if (handler.beforeCharTyped(c, HostFixture.project(), editor, makoFile(editor.getDocument().getText()), MakoFileType.INSTANCE)
            == TypedHandlerDelegate.Result.STOP) stop = true;
      }
      if (stop) continue;
      int at = editor.getCaretModel().getOffset();
      editor.getDocument().insertString(at, String.valueOf(c));
      editor.getCaretModel().moveToOffset(at + 1);
      for (TypedHandlerDelegate handler : ExtensionPointName.<TypedHandlerDelegate>create("com.intellij.typedHandler").getExtensionList()) {
        handler.charTyped(c, HostFixture.project(), editor, makoFile(editor.getDocument().getText()));
      }
    }
    String result = editor.getDocument().getText();
    return result.substring(0, editor.getCaretModel().getOffset()) + "|" + result.substring(editor.getCaretModel().getOffset());
  }

  @Test
  void typingClosesSubstitutionsBlocksDocAndTags() {
    HostFixture.project();
    // Typing "${" after "a" leaves "a${|}", and "% if " adds a closing "% endif" line with the
    // caret before the colon. A complete <%doc> or <%block> start tag gains its close tag after
    // the caret, while a self-closed "<%block/" is only finished with ">".
    assertEquals(List.of("a${|}", "% if |:\n% endif", "<%doc>|</%doc>", "<%block>|</%block>", "<%block/>|"),
                 List.of(type("a|", "${"), type("|", "% if "), type("|", "<%doc>"), type("|", "<%block>"), type("|", "<%block/")));
  }

  @Test
  void braceMatcherPairsTagsAndControlLines() {
    PairedBraceMatcher matcher = new LanguageExtension<PairedBraceMatcher>("com.intellij.lang.braceMatcher").forLanguage(MakoLanguage.INSTANCE);
    // The registered matcher is expected to be XML-aware, which adds tag-name checks on
    // highlighter tokens.
    XmlAwareBraceMatcher xml = (XmlAwareBraceMatcher)matcher;
    String text = "<%def name=\"f()\">\n% if a:\nx\n% endif\n</%def>";
    // The highlighter is built with no project, file or colour scheme, and is then given the text
    // directly.
    EditorHighlighter highlighter = registered("com.intellij.editorHighlighterProvider", com.jetbrains.mako.highlighting.MakoEditorHighlighterProvider.class)
      .getEditorHighlighter(null, MakoFileType.INSTANCE, null, null);
    highlighter.setText(text);
    List<String> braces = new ArrayList<>();
    for (HighlighterIterator it = highlighter.createIterator(0); !it.atEnd(); it.advance()) {
      boolean left = xml.isLBraceToken(it, text, MakoFileType.INSTANCE);
      // Each brace token is written as "(" or ")" followed by its tag name, so both def tags and
      // control lines show up as named pairs.
      if (left || xml.isRBraceToken(it, text, MakoFileType.INSTANCE)) braces.add((left ? "(" : ")") + xml.getTagName(text, it));
    }
    // The def's start and close tags enclose "% if" and "% endif", so the pairs nest.
    assertEquals(List.of("(def", "(if", ")if", ")def"), braces);
    assertEquals(4, matcher.getPairs().length);
  }

  @Test
  void commenterUsesHashesAndDocTags() {
    HostFixture.project();
    Commenter commenter = LanguageCommenters.INSTANCE.forLanguage(MakoLanguage.INSTANCE);
    assertEquals(List.of("## ", "<%doc>", "</%doc>"),
                 List.of(commenter.getLineCommentPrefix(), commenter.getBlockCommentPrefix(), commenter.getBlockCommentSuffix()));
  }

  @Test
  void formatterIndentsPythonInsideCodeBlocksOnly() {
    PsiFile file = makoFile("<%\n    x = 1\n%>\n<%def name=\"f()\">a</%def>");
    // The formatting model's top-level sub-blocks are the code block and the def block.
    List<Block> blocks = new LanguageExtension<TemplateLanguageFormattingModelBuilder>("com.intellij.lang.formatter")
      .forLanguage(MakoLanguage.INSTANCE).createModel(file, new CodeStyleSettings()).getSubBlocks();
    // Inside <% ... %>, the start and end tags get no indent and the Python between them gets a
    // normal indent; the true flag makes that indent relative to the parent block.
    assertEquals(List.of(Indent.getNoneIndent(), Indent.getNormalIndent(true), Indent.getNoneIndent()),
                 blocks.get(0).getSubBlocks().stream().map(Block::getIndent).toList());
    // The def block at the top level gets no indent.
    assertSame(Indent.getNoneIndent(), blocks.get(1).getIndent());
  }

  @Test
  void structureViewListsTemplateBlocksInSourceOrder() {
    PsiFile file = makoFile("<%namespace name=\"lib\" file=\"lib.mako\"/>\n<p><%def name=\"f()\">a</%def></p>\n<% x = 1 %>");
    StructureViewModel model = ((TreeBasedStructureViewBuilder)PsiStructureViewFactory.EP.forLanguage(MakoLanguage.INSTANCE)
      .getStructureViewBuilder(file)).createStructureViewModel(null);
    // The def nested in <p> is not a root entry, so the root lists the namespace tag, the p
    // element and the code block. The code block's text ends with a space.
    assertEquals(List.of("namespace", "p", "python code block "),
                 Arrays.stream(model.getRoot().getChildren()).map(e -> e.getPresentation().getPresentableText()).toList());
  }
}
