package com.jetbrains.web2py;

import com.intellij.lang.LanguageExtension;
import com.intellij.lang.annotation.Annotation;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.lang.html.HTMLLanguage;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.fileTypes.FileTypeManager;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.python.PythonDialectsTokenSetProvider;
import com.jetbrains.python.inspections.PyShadowingNamesInspection;
import com.jetbrains.python.inspections.PythonVisitorFilter;
import com.jetbrains.python.inspections.unresolvedReference.PyUnresolvedReferencesInspection;
import com.jetbrains.python.psi.PyAssignmentStatement;
import com.jetbrains.python.psi.PyElementVisitor;
import com.jetbrains.pythonpro.HostFixture;
import com.jetbrains.web2py.templates.Web2PyLanguage;
import com.jetbrains.web2py.templates.file.Web2PyFileType;
import com.jetbrains.web2py.templates.psi.Web2PyElementTypes;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;
import com.jetbrains.web2py.templates.psi.Web2PyFile;
import com.jetbrains.web2py.templates.psi.Web2PyPsiElement;
import com.jetbrains.web2py.templates.psi.Web2PyTag;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import static org.junit.jupiter.api.Assertions.*;

/** The web2py template language: file type, view provider, lexer, parser, highlighting, annotator, token sets. */
class Web2PyTemplateTest {
  private static Web2PyFile parse(String text) {
    return (Web2PyFile)HostFixture.parse("view.web2py", text);
  }

  private static List<String> errors(PsiFile file) {
    return PsiTreeUtil.findChildrenOfType(file, PsiErrorElement.class).stream().map(PsiErrorElement::getErrorDescription)
      .collect(Collectors.toList());
  }

  @Test
  void fileTypeComesFromTheRegisteredFactoryAndOutputTagsSelectTheLanguage() {
    assertSame(Web2PyFileType.INSTANCE, FileTypeManager.getInstance().getFileTypeByFileName("index.web2py"));
    assertTrue(Web2PyLanguage.INSTANCE.isFileLeadsToLanguageSelection("<p>{{=x}}</p>"));
    assertFalse(Web2PyLanguage.INSTANCE.isFileLeadsToLanguageSelection("<p>{{x}}</p>"));
  }

  @Test
  void viewProviderKeepsTheTemplateAndItsHtmlData() {
    HostFixture.project();
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project())
      .findViewProvider(new LightVirtualFile("index.web2py", "<p>{{=x}}</p>"));
    assertEquals(HTMLLanguage.INSTANCE, provider.getLanguages().stream().filter(l -> l != Web2PyLanguage.INSTANCE).findFirst().orElse(null));
    assertTrue(provider.getPsi(Web2PyLanguage.INSTANCE) instanceof Web2PyFile);
  }

  @Test
  void highlightingLexerGivesWeb2PyWordsOnlyAtTheStartOfATag() {
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(Web2PyLanguage.INSTANCE, HostFixture.project(), null);
    Lexer lexer = highlighter.getHighlightingLexer();
    lexer.start("a{{ extend 'x'}}{{=block}}");
    List<String> tokens = new ArrayList<>();
    for (; lexer.getTokenType() != null; lexer.advance()) {
      String keys = Arrays.stream(highlighter.getTokenHighlights(lexer.getTokenType())).map(k -> k.getExternalName()).collect(Collectors.joining(","));
      tokens.add(lexer.getTokenType() + ":" + lexer.getTokenText() + (keys.isEmpty() ? "" : "=" + keys));
    }
    assertEquals(List.of("TEMPLATE_CHARACTERS:a", "WEB2PY_TAG_START:{{", "Py:SPACE: ", "WEB2PY_EXTEND:extend=WEB2PY.EXTEND",
                         "Py:SPACE: ", "Py:SINGLE_QUOTED_STRING:'x'=PY.STRING.B", "WEB2PY_TAG_END:}}", "WEB2PY_TAG_START:{{",
                         "Py:EQ:=", "Py:IDENTIFIER:block", "WEB2PY_TAG_END:}}"), tokens);
  }

  @Test
  void tagsAreParsedAsWeb2PyStatements() {
    Web2PyFile file = parse("{{extend 'layout.html'}}<ul>{{for item in items:}}<li>{{=item}}</li>{{pass}}</ul>{{include}}");
    assertEquals(List.of(), errors(file));
    List<Web2PyExtendIncludeTag> tags = file.getIncludeExtendTags();
    assertEquals(2, tags.size());
    assertTrue(tags.get(0).isExtend());
    assertEquals("layout.html", tags.get(0).getFile());
    assertFalse(tags.get(1).isExtend());
    assertNull(tags.get(1).getFile());
    assertEquals(List.of("extend", "for", "=", "pass", "include"),
                 Arrays.stream(file.getChildren()).filter(c -> c instanceof Web2PyPsiElement)
                   .map(c -> ((Web2PyPsiElement)c).getName()).collect(Collectors.toList()));
  }

  @Test
  void malformedTagsAreReported() {
    assertEquals(List.of(), errors(parse("{{if x:}}{{else:}}{{pass}}")));
    assertEquals(List.of("Colon expected", "Closing '}}' expected."), errors(parse("{{if x}}")));
    assertEquals(List.of("Colon expected", "Closing '}}' expected."), errors(parse("{{else}}")));
    assertEquals(List.of("Closing '}}' expected."), errors(parse("<p>{{=x")));
  }

  @Test
  void codeOnSeveralLinesOfATagKeepsTheIndentOfItsFirstLine() {
    Web2PyFile file = parse("<p>\n{{\n    x = 1\n    y = 2\n}}</p>");
    assertEquals(List.of(), errors(file));
    assertEquals(2, PsiTreeUtil.findChildrenOfType(file, PyAssignmentStatement.class).size());
  }

  @Test
  void registeredAnnotatorMarksEmptyTags() {
    HostFixture.project();
    List<String> found = new ArrayList<>();
    AnnotationHolder holder = (element, message) -> {
      found.add(element.getTextRange().getStartOffset() + ":" + message);
      return new Annotation(element.getTextRange(), "ERROR", message);
    };
    List<Annotator> annotators = new LanguageExtension<Annotator>("com.intellij.annotator").allForLanguage(Web2PyLanguage.INSTANCE);
    for (String text : List.of("a{{}}", "a{{=x}}")) {
      for (PsiElement element : PsiTreeUtil.findChildrenOfType(parse(text), PsiElement.class)) {
        for (Annotator annotator : annotators) annotator.annotate(element, holder);
      }
    }
    assertEquals(List.of("3:Empty web2py tag."), found);
  }

  @Test
  void pythonChecksAreSwitchedOffAndReferencesCountAsExpressions() {
    PsiFile file = parse("{{=x}}");
    List<PythonVisitorFilter> filters = PythonVisitorFilter.INSTANCE.allForLanguage(Web2PyLanguage.INSTANCE);
    assertFalse(filters.stream().allMatch(f -> f.isSupported((Class<? extends PyElementVisitor>)(Class<?>)PyUnresolvedReferencesInspection.class, file)));
    assertTrue(filters.stream().allMatch(f -> f.isSupported((Class<? extends PyElementVisitor>)(Class<?>)PyShadowingNamesInspection.class, file)));
    assertTrue(PythonDialectsTokenSetProvider.INSTANCE.getExpressionTokens().contains(Web2PyElementTypes.WEB2PY_REFERENCE));
  }
}
