/*
 * Checks the Mako file type, language, view provider, lexers, parser and colour page as the
 * registrations provide them. makoFile builds a PSI file through the project's view provider, and
 * the other test classes in the package use it too. outline turns a tree into a compact string of
 * its composite nodes and error messages, so parser tests compare a single line. tokens runs a
 * lexer over a string and writes each token with its text.
 */
package com.jetbrains.mako;

import com.intellij.lang.ASTNode;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.python.templateLanguages.PythonTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

/**
 * The Mako file type and language, its view provider, the lexer and parser, the highlighter and colour page,
 * each as the descriptor registers it.
 */
class MakoLanguageTest {
  /** The base tree of a .mako file the registered view provider makes. */
  static PsiFile makoFile(String text) {
    // The ".mako" name on the in-memory file lets the file type, and so the view provider, be
    // picked by extension.
    FileViewProvider provider = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.mako", text));
    // A provider can hold several language trees; the base language gives the Mako tree rather
    // than the HTML one.
    return provider.getPsi(provider.getBaseLanguage());
  }

  /** Composite nodes as TYPE(children), errors as !message; tokens left out. */
  static String outline(ASTNode node) {
    if (node instanceof PsiErrorElementImpl) return "!" + ((PsiErrorElementImpl)node).getErrorDescription();
    // The PSI's toString supplies the node name, with the "MakoPsiElement:" prefix removed to keep
    // outlines short.
    StringBuilder out = new StringBuilder(node.getPsi().toString().replace("MakoPsiElement:", ""));
    String separator = "(";
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // Leaf nodes are skipped, but error elements are kept even when they have no children, since
      // they carry the message.
      if (child.getFirstChildNode() == null && !(child instanceof PsiErrorElementImpl)) continue;
      out.append(separator).append(outline(child));
      separator = " ";
    }
    // The separator becomes " " only after a child has been written, so parentheses close only
    // nodes that printed children; a MakoTagAttributeValue with no composite children prints its
    // bare name.
    return separator.equals(" ") ? out.append(")").toString() : out.toString();
  }

  private static String tokens(Lexer lexer, String text) {
    List<String> result = new ArrayList<>();
    // Lexing stops when the token type becomes null, which is the end of the input.
    for (lexer.start(text); lexer.getTokenType() != null; lexer.advance()) result.add(lexer.getTokenType() + "'" + lexer.getTokenText() + "'");
    return String.join(" ", result);
  }

  @Test
  void fileTypeLanguageAndViewProvider() {
    PsiFile file = makoFile("<p>${a}</p>");
    FileViewProvider provider = file.getViewProvider();
    // The provider holds the Mako and HTML languages. A "<%def" tag makes a file select Mako,
    // while "{{ a }}" does not.
    assertEquals(List.of("Mako template file", "Mako", "[Mako, HTML]", true, false),
                 List.of(file.toString(), file.getFileType().getName(), String.valueOf(provider.getLanguages().stream().map(l -> l.getID()).toList()),
                         ((PythonTemplateLanguage)file.getLanguage()).isFileLeadsToLanguageSelection("<%def name='f()'/>"),
                         ((PythonTemplateLanguage)file.getLanguage()).isFileLeadsToLanguageSelection("{{ a }}")));
  }

  @Test
  void tagsControlLinesSubstitutionsAndCode() {
    // The namespace tag becomes MakoNamespace with two attributes, and "<% x = y %>" becomes a
    // Python assignment. The for line becomes MakoControlBlock with its substitution "${i.name |
    // h, trim}", and the def's name attribute is parsed as a function signature with one
    // parameter.
    assertEquals("Mako template file(MakoNamespace(MakoTagAttribute(MakoTagAttributeValue) MakoTagAttribute(MakoTagAttributeValue)) "
                 + "MakoCodeBlock(PyAssignmentStatementImpl(ASSIGNMENT_STATEMENT)(PyTargetExpressionImpl(TARGET_EXPRESSION) MakoExpr:REFERENCE)) "
                 + "MakoControlBlock(PyTargetExpressionImpl(TARGET_EXPRESSION) MakoExpr:REFERENCE "
                 + "MakoStatementList(MakoSubstitution(MakoExpr:REFERENCE(MakoExpr:REFERENCE) MakoExpr:REFERENCE MakoExpr:REFERENCE))) "
                 + "MakoFunction(MakoTag(MakoTagAttribute(MakoTagAttributeValue(MakoFunctionSignature(FUNCTION_NAME "
                 + "PyParameterListImpl(PARAMETER_LIST)(PyNamedParameterImpl(NAMED_PARAMETER)))))) MakoStatementList CLOSE_TAG))",
                 outline(makoFile("<%namespace name=\"lib\" file=\"lib.mako\"/>\n<% x = y %>\n"
                                  + "% for i in x:\n<b>${i.name | h, trim}</b>\n% endfor\n<%def name=\"f(a)\">t</%def>").getNode()));
  }

  @Test
  void unclosedAndUnmatchedBlocksAreErrors() {
    // "% for b:" is left open when "% endif" closes the if, "</%call>" closes nothing, and "<%def"
    // reaches the end of the file unclosed. Each of these becomes an error node in place.
    assertEquals("Mako template file(MakoControlBlock(MakoExpr:REFERENCE MakoStatementList(!Element for of mako template is not "
                 + "closed MakoExpr:REFERENCE)) !Closing mako template tag matches nothing MakoTag(MakoTagAttribute("
                 + "MakoTagAttributeValue(MakoFunctionSignature(FUNCTION_NAME PyParameterListImpl(PARAMETER_LIST))))) "
                 + "!Element def of mako template is not closed)",
                 outline(makoFile("% if a:\n% for b:\n% endif\n</%call>\n<%def name=\"f()\">").getNode()));
  }

  @Test
  void tagsFollowingEachOtherAreEachParsedAndAWrongCloseTagIsReported() {
    // Two self-closed includes inside the def each become their own MakoTagBlock. The close tag
    // "</%fn>" is kept as CLOSE_TAG and followed by a mismatch error.
    assertEquals("Mako template file(MakoFunction(MakoTag(MakoTagAttribute(MakoTagAttributeValue(MakoFunctionSignature(FUNCTION_NAME "
                 + "PyParameterListImpl(PARAMETER_LIST))))) MakoStatementList(MakoTagBlock(MakoTagAttribute(MakoTagAttributeValue)) "
                 + "MakoTagBlock(MakoTagAttribute(MakoTagAttributeValue))) CLOSE_TAG !Closing tag fn does not match def))",
                 outline(makoFile("<%def name=\"f()\"><%include file=\"a.mako\"/><%include file=\"b.mako\"/></%fn>").getNode()));
  }

  @Test
  void indentingLexerEndsOneLineCodeAtTheTagEnd() {
    // The lexer is created without a project.
    Lexer lexer = new com.jetbrains.mako.parser.MakoParserDefinition().createLexer(null);
    // On one line, the Python code ends with an empty STATEMENT_BREAK before "%>". Over several
    // lines, the body of the if gets INDENT and DEDENT, and one DEDENT is still issued after
    // MAKO_TAG_END.
    assertEquals("MAKO_TAG_START'<%' PYTHON_CODE' ' Py:IDENTIFIER'x' Py:SPACE' ' Py:EQ'=' Py:SPACE' ' Py:INTEGER_LITERAL'1' "
                 + "Py:SPACE' ' Py:STATEMENT_BREAK'' MAKO_TAG_END'%>'", tokens(lexer, "<% x = 1 %>"));
    assertEquals("MAKO_TAG_START'<%' Py:LINE_BREAK'\n' Py:SPACE'  ' Py:IF_KEYWORD'if' Py:SPACE' ' Py:IDENTIFIER'a' Py:COLON':' "
                 + "Py:STATEMENT_BREAK'' Py:LINE_BREAK'\n' Py:SPACE'    ' Py:INDENT'' Py:IDENTIFIER'b' Py:STATEMENT_BREAK'' "
                 + "Py:LINE_BREAK'\n' Py:DEDENT'' MAKO_TAG_END'%>' Py:DEDENT''", tokens(lexer, "<%\n  if a:\n    b\n%>"));
  }

  @Test
  void highlightingAndColourPage() {
    HostFixture.project();
    SyntaxHighlighter highlighter = SyntaxHighlighterFactory.getSyntaxHighlighter(MakoLanguage.INSTANCE, null, null);
    // Line comments, control lines and substitution delimiters get their own token types, while
    // text between them, including HTML, is TEMPLATE_CHARACTERS.
    assertEquals("COMMENT'## c' TEMPLATE_CHARACTERS'\n' CONTROL_STRUCTURE'% if' Py:SPACE' ' Py:IDENTIFIER'a' Py:COLON':' "
                 + "TEMPLATE_CHARACTERS'\n<i a=\"' SUBSTITUTION_START'${' Py:IDENTIFIER'b' SUBSTITUTION_END'}' "
                 + "TEMPLATE_CHARACTERS'\">\n' CONTROL_STRUCTURE_END'% endif'",
                 tokens(highlighter.getHighlightingLexer(), "## c\n% if a:\n<i a=\"${b}\">\n% endif"));
    ColorSettingsPage page = null;
    // The page is chosen by its display name among all registered colour pages.
    for (ColorSettingsPage p : ExtensionPointName.<ColorSettingsPage>create("com.intellij.colorSettingsPage").getExtensionList()) {
      if ("Mako Template".equals(p.getDisplayName())) page = p;
    }
    Set<TextAttributesKey> listed = new HashSet<>();
    for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) listed.add(descriptor.getKey());
    Set<String> shown = new HashSet<>();
    Lexer lexer = page.getHighlighter().getHighlightingLexer();
    // Lexes the page's demo text and records which listed attribute keys its tokens actually
    // receive.
    for (lexer.start(page.getDemoText()); lexer.getTokenType() != null; lexer.advance()) {
      for (TextAttributesKey key : page.getHighlighter().getTokenHighlights(lexer.getTokenType())) {
        if (listed.contains(key)) shown.add(key.getExternalName());
      }
    }
    // Seven keys are listed, and the demo text must show at least the six named here.
    assertEquals(7, listed.size());
    assertTrue(shown.containsAll(Set.of("MAKO.LINE_COMMENT", "MAKO.TAG", "MAKO.TAG_ID", "MAKO.ATTRIBUTE_NAME",
                                        "MAKO.ATTRIBUTE_VALUE", "MAKO.CONTROL_STRUCTURE_ID")), String.valueOf(shown));
  }
}
