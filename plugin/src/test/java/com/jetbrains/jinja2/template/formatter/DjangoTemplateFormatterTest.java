package com.jetbrains.jinja2.template.formatter;

import com.intellij.formatting.Block;
import com.intellij.formatting.BlockEx;
import com.intellij.formatting.Indent;
import com.intellij.lang.LanguageFormatting;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiManager;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.formatter.xml.HtmlPolicy;
import com.intellij.psi.formatter.xml.XmlBlock;
import com.intellij.testFramework.LightVirtualFile;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.pythonpro.HostFixture;
import org.junit.jupiter.api.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.jupiter.api.Assertions.assertEquals;

/**
 * Reformat of Django templates: the registered formatter builds the model of the HTML data tree, and the Django
 * tag pairs indent the blocks between their tags.
 */
class DjangoTemplateFormatterTest {
  private static FileViewProvider open(String text) {
    // The ".djhtml" name selects the Django template file type; the file exists in memory only.
    return PsiManager.getInstance(HostFixture.project()).findViewProvider(new LightVirtualFile("t.djhtml", text));
  }

  @Test
  void wholeFileIsFormattedThroughItsHtmlTree() {
    String text = "<ul>\n{% for x in y %}<li>{{ x }}</li>{% endfor %}\n</ul>\n";
    FileViewProvider provider = open(text);
    // Default code style settings, so all indents are the defaults.
    Block root = LanguageFormatting.INSTANCE.forLanguage(DjangoTemplateLanguage.INSTANCE)
      .createModel(provider.getPsi(DjangoTemplateLanguage.INSTANCE), new CodeStyleSettings()).getRootBlock();
    // The for pair's indenting puts a wrapper with the new sub-blocks in place of the data tree's root block.
    Block original = ((MutableBlockWrapper)root).getOriginalBlock();
    // The wrapper keeps the range of the whole text, no indent, and the HTML language of the block
    // it stands for.
    assertEquals(List.of("DjangoXmlBlock", new TextRange(0, text.length()), Indent.getNoneIndent(), "HTML"),
                 List.of(original.getClass().getSimpleName(), root.getTextRange(), root.getIndent(), ((BlockEx)root).getLanguage().getID()));
  }

  @Test
  void blocksBetweenNestedPairedTagsAndAroundElifAreIndented() {
    String text = "{% if a %}{% for x in y %}{{ x }}{% endfor %}{% elif b %}none{% endif %}{{ z }}";
    PsiElement djangoRoot = open(text).getPsi(DjangoTemplateLanguage.INSTANCE);
    // One block per Django element of the template, under one parent, as the data tree's outer elements give them.
    List<Block> blocks = new ArrayList<>();
    HtmlPolicy policy = new HtmlPolicy(new CodeStyleSettings(), null);
    // The blocks are the children of the Django file's first child. Blank ones are skipped so that
    // white space between tags does not become a block.
    for (PsiElement e = djangoRoot.getFirstChild().getFirstChild(); e != null; e = e.getNextSibling()) {
      // Each block gets no wrap, no alignment and no indent, so every indent in the result comes
      // from the reformat.
      if (!e.getText().isBlank()) blocks.add(new XmlBlock(e.getNode(), null, null, policy, Indent.getNoneIndent(), e.getTextRange()));
    }
    // A flat list goes in and pairs come back as nested indenting blocks. Tags stay at NONE and
    // the blocks between them are NORMAL; elif keeps the if's level while the text after it is
    // indented; {{ z }} after endif is back at NONE.
    Block root = new DjangoTemplateBlockTreeFormatter().reformat(policy, new DjangoCompositeBlock(blocks), djangoRoot);
    // the nested for pair is indented inside the if pair, level by level
    assertEquals("[[{% if a %} NONE, [{% for x in y %} NONE, {{ x }} NORMAL, {% endfor %} NONE], {% elif b %} NONE, none NORMAL, "
                 + "{% endif %} NONE], {{ z }} NONE]",
                 describe(text, root.getSubBlocks()));
  }

  /**
   * Prints an indenting block as a bracketed list of its sub-blocks, and any other block as its
   * source text followed by its indent.
   */
  private static String describe(String text, List<Block> blocks) {
    List<String> result = new ArrayList<>();
    for (Block b : blocks) {
      result.add(b instanceof DjangoIndentingBlock ? describe(text, b.getSubBlocks()) : b.getTextRange().substring(text) + " " + b.getIndent());
    }
    return result.toString();
  }
}
