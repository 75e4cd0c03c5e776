/*
 * Tests editing aids of Django templates through their registrations: the annotator, the brace
 * matcher, completion and folding. parse builds a Django template tree from text, and the other
 * helpers drive one aid each over it. annotate walks the tree and calls every annotator on each
 * node; complete imitates a completion call from a caret marker; the brace test reads tokens from
 * the registered editor highlighter, not from the tree.
 */
package com.jetbrains.django.lang.template;

import com.intellij.codeInsight.completion.CompletionContributor;
import com.intellij.codeInsight.completion.CompletionParameters;
import com.intellij.codeInsight.completion.CompletionResultSet;
import com.intellij.codeInsight.completion.CompletionType;
import com.intellij.codeInsight.highlighting.XmlAwareBraceMatcher;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.lang.LanguageExtension;
import com.intellij.lang.PairedBraceMatcher;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.folding.FoldingBuilder;
import com.intellij.lang.folding.FoldingDescriptor;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.EditorHighlighterProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.jetbrains.django.lang.template.highlighting.DjangoTemplateEditorHighlighterProvider;
import com.jetbrains.jinja2.template.DjangoTemplateFileType;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Editing aids of Django templates, each reached through its registration: the keyword annotator, the brace matcher
 * of tag pairs, completion of endcomment/endverbatim, folding.
 */
class DjangoTemplateEditingTest {
  private static PsiFile parse(String text) {
    // The file is created directly in the Django template language, so the tree is the template
    // tree, not an HTML one.
    return PsiFileFactory.getInstance(HostFixture.project()).createFileFromText("t.djhtml", DjangoTemplateLanguage.INSTANCE, text);
  }

  /**
   * Pre-order walk: the holder's current element is set before the annotators see each node, then
   * the children are visited in order.
   */
  private static void annotate(PsiElement element, List<Annotator> annotators, AnnotationHolder holder) {
    holder.setCurrentElement(element);
    for (Annotator annotator : annotators) annotator.annotate(element, holder);
    for (PsiElement child = element.getFirstChild(); child != null; child = child.getNextSibling()) annotate(child, annotators, holder);
  }

  @Test
  void keywordsOfLoadAndIncludeAreColoured() {
    // "from" occurs three times, as a load keyword at 17, as a parameter name in from=1, and as a
    // variable; only the first is expected to be coloured, along with "with" at 48.
    String text = "{% load humanize from lib %}{% include 'a.html' with from=1 %}{{ from }}";
    AnnotationHolder holder = new AnnotationHolder();
    annotate(parse(text), new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(DjangoTemplateLanguage.INSTANCE), holder);
    // The keyword token and the node made of it alone are both given to the annotator: one colour, given twice.
    Set<String> coloured = new LinkedHashSet<>();
    // A LinkedHashSet keeps the first-seen order and drops the repeated annotation of the same
    // range and colour.
    holder.getAnnotations().forEach(a -> coloured.add(a.getStartOffset() + ":" + text.substring(a.getStartOffset(), a.getEndOffset())
                                                    + " " + a.getTextAttributes().getExternalName()));
    assertEquals(List.of("17:from DJANGO_KEYWORD", "48:with DJANGO_KEYWORD"), new ArrayList<>(coloured));
  }

  @Test
  void openingAndClosingTagsAreBraces() {
    HostFixture.project();
    // The cast assumes the registered matcher is an XmlAwareBraceMatcher and throws
    // ClassCastException otherwise.
    PairedBraceMatcher matcher = new LanguageExtension<PairedBraceMatcher>("com.intellij.lang.braceMatcher").forLanguage(DjangoTemplateLanguage.INSTANCE);
    XmlAwareBraceMatcher xml = (XmlAwareBraceMatcher)matcher;
    String text = "{% for x in y %}{% if x %}{{ x }}{% endif %}{% endfor %}";
    EditorHighlighterProvider provider = null;
    // The last DjangoTemplateEditorHighlighterProvider in the list wins; if none is registered,
    // provider stays null and the next call throws.
    for (Object extension : ExtensionPointName.create("com.intellij.editorHighlighterProvider").getExtensionList()) {
      if (extension instanceof DjangoTemplateEditorHighlighterProvider) provider = (EditorHighlighterProvider)extension;
    }
    // The highlighter is requested with null project, file and colour scheme, as only its tokens
    // are needed.
    EditorHighlighter highlighter = provider.getEditorHighlighter(null, DjangoTemplateFileType.INSTANCE, null, null);
    highlighter.setText(text);
    List<String> braces = new ArrayList<>();
    for (HighlighterIterator it = highlighter.createIterator(0); !it.atEnd(); it.advance()) {
      boolean left = xml.isLBraceToken(it, text, DjangoTemplateFileType.INSTANCE);
      // Each brace token is recorded as "(" or ")" plus its tag name, so the expected list pairs
      // for and if in nesting order.
      if (left || xml.isRBraceToken(it, text, DjangoTemplateFileType.INSTANCE)) braces.add((left ? "(" : ")") + xml.getTagName(text, it));
    }
    assertEquals(List.of("(for", "(if", ")if", ")for"), braces);
  }

  private static List<String> complete(String text) {
    // "|" marks the caret; its index is the completion offset once the marker is removed, for
    // example 23 in "{% comment %}old {% end|".
    int offset = text.indexOf('|');
    String source = text.replace("|", "");
    PsiFile original = parse(source);
    // The copy gets "IntellijIdeaRulezzz " inserted at the caret, the usual completion dummy
    // identifier, so the element at the offset is an identifier; the original stays unmodified.
    PsiFile copy = parse(source.substring(0, offset) + "IntellijIdeaRulezzz " + source.substring(offset));
    // The result set starts with an empty prefix, so the contributors alone decide which items are
    // returned.
    CompletionResultSet result = new CompletionResultSet("");
    CompletionParameters parameters = new CompletionParameters(copy.findElementAt(offset), original, CompletionType.BASIC, offset);
    // Every contributor registered for the language fills the same result set.
    for (CompletionContributor contributor : CompletionContributor.EP.allForLanguage(DjangoTemplateLanguage.INSTANCE)) {
      contributor.fillCompletionVariants(parameters, result);
    }
    List<String> items = new ArrayList<>();
    for (LookupElement item : result.getElements()) items.add(item.getLookupString());
    return items;
  }

  @Test
  void endOfCommentAndVerbatimBlocksIsCompleted() {
    assertEquals(List.of("endcomment"), complete("{% comment %}old {% end|"));
    assertEquals(List.of("endverbatim"), complete("{% verbatim %}{{ raw }}{% endv|"));
    // Without an opening "{%" before "end", no end tag is offered.
    assertEquals(List.of(), complete("{% comment %}old end|"));
  }

  @Test
  void pairedTagsAndBlockCommentsFold() {
    // Two nested paired tags, a comment block and a single {% load x %}, which has no pair and
    // should give no region.
    String text = "{% block a %}<p>{% if x %}y{% endif %}</p>{% endblock %}{% comment %}old{% endcomment %}{% load x %}";
    PsiFile file = parse(text);
    FoldingBuilder builder = new LanguageExtension<FoldingBuilder>("com.intellij.lang.foldingBuilder").forLanguage(DjangoTemplateLanguage.INSTANCE);
    List<String> regions = new ArrayList<>();
    // The document argument is null; regions are read from the tree only.
    for (FoldingDescriptor descriptor : builder.buildFoldRegions(file.getNode(), null)) {
      regions.add(descriptor.getRange().substring(text) + " -> " + builder.getPlaceholderText(descriptor.getElement()));
    }
    // Inner pairs close first; a placeholder is the opening text less its last two characters, then "... %}".
    assertEquals(List.of("{% if x %}y{% endif %} -> {% if x ... %}",
                         "{% block a %}<p>{% if x %}y{% endif %}</p>{% endblock %} -> {% block a ... %}",
                         "{% comment %}old{% endcomment %} -> {% comment %}old{% endcomment ... %}"), regions);
  }
}
