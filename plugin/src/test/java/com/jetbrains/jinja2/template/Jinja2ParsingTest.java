/*
 * Parses Jinja2 template text and compares the AST with a compact outline string. The cases are a
 * mix of for, set and macro tags with expressions, error recovery inside malformed tags, and
 * subscriptions holding comma-separated items. The outline helper recurses over the tree: it
 * prints each composite node's element type followed by its composite children in parentheses,
 * drops leaf tokens, and prints error elements as ! plus their message.
 */
package com.jetbrains.jinja2.template;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiFileFactory;
import com.intellij.psi.impl.source.tree.PsiErrorElementImpl;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * The Jinja2 template grammar (Jinja2TemplateParsing with its tag parsers, under the shared template parser) through
 * the registered Jinja2 parser definition; the tree is read as AST.
 */
class Jinja2ParsingTest {
  /**
   * Starting at the file node's first child makes every outline begin at HTML_DOCUMENT rather than
   * the file element.
   */
  private static String parse(String text) {
    PsiFile file = PsiFileFactory.getInstance(HostFixture.project()).createFileFromText("t.jinja2", Jinja2Language.INSTANCE, text);
    return outline(file.getNode().getFirstChildNode());
  }

  /**
   * Composite nodes as TYPE(children), errors as !message; tokens left out.
   */
  private static String outline(ASTNode node) {
    // Error elements are checked before the leaf test. An error element with no children still has
    // to show its message.
    if (node instanceof PsiErrorElementImpl) return "!" + ((PsiErrorElementImpl)node).getErrorDescription();
    StringBuilder out = new StringBuilder(node.getElementType().toString());
    String separator = "(";
    for (ASTNode child = node.getFirstChildNode(); child != null; child = child.getTreeNext()) {
      // A node with no first child is a leaf token and is skipped. The exception is an error
      // element, which can be childless yet must appear.
      if (child.getFirstChildNode() == null && !(child instanceof PsiErrorElementImpl)) continue;
      out.append(separator).append(outline(child));
      separator = " ";
    }
    // separator becomes " " only once a child has been appended. A node without composite children
    // prints as its bare type, e.g. TAG_NAME, with no empty parentheses.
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
    // Recovery stays local to each tag. In "for x items", x still becomes NAMED_EXPR, the error
    // for the missing 'in' follows, and items is still parsed as VAR.
    assertEquals("HTML_DOCUMENT(XML_TAG(SET_TAG(TAG_NAME !Identifier expected)) XML_TAG(VAR !Expected }}) "
                 + "XML_TAG(FOR_TAG(TAG_NAME NAMED_EXPR !'in' expected VAR)) XML_TAG(!Tag name expected))",
                 parse("{% set %}{{ a }{% for x items %}{% %}"));
  }

  @Test
  void subscriptionItemsAfterACommaAreParsed() {
    // Both indices land under one SUBSCRIPTION, so the item after the comma is not lost.
    assertEquals("HTML_DOCUMENT(XML_TAG(SUBSCRIPTION(VAR NUMBER NUMBER)))", parse("{{ a[1, 2] }}"));
  }
}
