package com.jetbrains.django.lang.template.structureView;

import com.intellij.ide.structureView.StructureViewTreeElement;
import com.intellij.ide.structureView.TreeBasedStructureViewBuilder;
import com.intellij.ide.util.treeView.smartTree.TreeElement;
import com.intellij.lang.PsiStructureViewFactory;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Structure view of Django templates: the registered factory shows the HTML tags and the Django tags of the template
 * under the file root, what stands between a Django tag and its closing tag nested under it.
 */
class DjangoStructureViewTest {
  /**
   * {% load %} has no closing tag, so it is a leaf beside the block. {% else %} nests under its
   * if. Variables and text give no nodes.
   */
  @Test
  void djangoTagsAreNestedByTheirPairsUnderTheFile() {
    String text = "{% block a %}<p>{% if x %}{{ x }}{% else %}-{% endif %}</p>{% endblock %}{% load static %}";
    assertEquals("t.djhtml[block[p[if[else]]], load]", describe(structure(text)));
  }

  @Test
  void htmlTagsNestAsTheirEndTagsClose() {
    // a void element takes no content, an end tag closes the tags left open inside it, a value goes on past a
    // template construct, a comment holds no tags
    String text = "<div><br><span>a</div><!-- a > <i> --><p title=\"{{ t }}\">{% if x %}<b>b</b>{% endif %}</p>";
    // <br> has no children though <span> follows it. The unclosed span ends at </div>. The <i>
    // inside the comment gives no node. The {{ t }} in the title does not end the p tag, so the if
    // nests in p.
    assertEquals("t.djhtml[div[br, span], p[if[b]]]", describe(structure(text)));
  }

  /** The root of the registered structure view of a Django template of that text. */
  private static StructureViewTreeElement structure(String text) {
    // The .djhtml name makes a template view provider; its PSI is taken for the template language.
    PsiFile file = PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", text))
      .getPsi(DjangoTemplateLanguage.INSTANCE);
    // The model is created with no editor; only its root is used.
    return ((TreeBasedStructureViewBuilder)PsiStructureViewFactory.EP.forLanguage(DjangoTemplateLanguage.INSTANCE)
      .getStructureViewBuilder(file)).createStructureViewModel(null).getRoot();
  }

  /**
   * Renders an element as "name[child, child]". A leaf is its name alone, without brackets.
   */
  private static String describe(TreeElement element) {
    StringBuilder sb = new StringBuilder(element.getPresentation().getPresentableText());
    TreeElement[] children = element.getChildren();
    if (children.length == 0) return sb.toString();
    sb.append('[');
    for (int i = 0; i < children.length; i++) sb.append(i == 0 ? "" : ", ").append(describe(children[i]));
    return sb.append(']').toString();
  }
}
