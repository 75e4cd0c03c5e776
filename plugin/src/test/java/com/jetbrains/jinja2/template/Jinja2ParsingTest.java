package com.jetbrains.jinja2.template;

import com.intellij.lang.ASTNode;
import com.intellij.lang.PsiBuilder;
import com.intellij.lang.impl.PsiBuilderImpl;
import com.intellij.openapi.fileTypes.SyntaxHighlighterFactory;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.intellij.psi.tree.IFileElementType;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.jinja2.parsing.Jinja2TemplateParsing;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParser;
import com.jetbrains.jinja2.template.parsing.parser.DjangoTemplateParsing;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Jinja2 template grammar (Jinja2TemplateParsing with its tag parsers, under the shared template parser) over the
 * registered Jinja2 lexer. Its parser definition is not in the build yet (its PSI needs the Django model), so the
 * parser is set up here as that definition sets it up, and the tree is read as AST.
 */
class Jinja2ParsingTest {
  private static String parse(String text) {
    HostFixture.project();
    PsiBuilder builder = new PsiBuilderImpl(null, DjangoTemplateTokenTypes.WHITESPACES, DjangoTemplateTokenTypes.COMMENT_TOKENS,
                                            SyntaxHighlighterFactory.getSyntaxHighlighter(Jinja2Language.INSTANCE, null, null).getHighlightingLexer(), text);
    DjangoTemplateParser parser = new DjangoTemplateParser() {
      @Override
      protected DjangoTemplateParsing createParsing(PsiBuilder b) {
        return new Jinja2TemplateParsing(b);
      }
    };
    return outline(parser.parse(new IFileElementType("FILE", Jinja2Language.INSTANCE), builder).getFirstChildNode());
  }

  /**
   * Composite nodes as TYPE(children), errors as !message; tokens left out.
   */
  private static String outline(ASTNode node) {
    if (node instanceof PsiErrorElementImpl) return "!" + ((PsiErrorElementImpl)node).getErrorDescription();
    StringBuilder out = new StringBuilder(node.getElementType().toString());
    String separator = "(";
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      if (child.getFirstChildNode() == null && !(child instanceof PsiErrorElementImpl)) continue;
      out.append(separator).append(outline(child));
      separator = " ";
    }
    return separator.equals(" ") ? out.append(")").toString() : out.toString();
  }

  @Test
  void tagsAndExpressions() {
    assertEquals("HTML_DOCUMENT(XML_TAG(FOR_TAG(TAG_NAME NAMED_EXPR VAR SOFT_KEYWORD MEMBER(VAR MEMBER_NAME))) "
                 + "XML_TAG(BINOP(MEMBER(VAR MEMBER_NAME) FILTERS(NUMBER FILTER(FILTER_NAME NUMBER)))) XML_TAG(TAG_NAME) "
                 + "XML_TAG(SET_TAG(TAG_NAME NAMED_EXPR NAMED_EXPR TUPLE(NUMBER STRING))) "
                 + "XML_TAG(MACRO_TAG(TAG_NAME NAMED_EXPR MACRO_PARAMETER(NAMED_EXPR) MACRO_PARAMETER(NAMED_EXPR NUMBER))))",
                 parse("<ul>{% for x in items if x.ok %}{{ x.price * 2|round(1) }}{% endfor %}"
                       + "{% set a, b = 1, 'z' %}{%- macro m(p, q=2) -%}</ul>"));
  }

  @Test
  void errorsStayInsideTheirTag() {
    assertEquals("HTML_DOCUMENT(XML_TAG(SET_TAG(TAG_NAME !Identifier expected)) XML_TAG(VAR !Expected }}) "
                 + "XML_TAG(FOR_TAG(TAG_NAME NAMED_EXPR !'in' expected VAR)) XML_TAG(!Tag name expected))",
                 parse("{% set %}{{ a }{% for x items %}{% %}"));
  }
}
