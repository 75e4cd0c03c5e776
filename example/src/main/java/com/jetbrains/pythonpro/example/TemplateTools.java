package com.jetbrains.pythonpro.example;

import com.intellij.codeInsight.generation.CommenterWithLineSuffix;
import com.intellij.lang.Commenter;
import com.intellij.lang.CustomUncommenter;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageCommenters;
import com.intellij.lexer.Lexer;
import com.intellij.openapi.editor.colors.TextAttributesKey;
import com.intellij.openapi.editor.impl.DocumentImpl;
import com.intellij.openapi.editor.impl.EditorImpl;
import com.intellij.openapi.editor.highlighter.EditorHighlighter;
import com.intellij.openapi.editor.highlighter.EditorHighlighterFactory;
import com.intellij.openapi.editor.highlighter.HighlighterIterator;
import com.intellij.openapi.fileTypes.FileType;
import com.intellij.openapi.fileTypes.LanguageFileType;
import com.intellij.openapi.fileTypes.SyntaxHighlighter;
import com.intellij.openapi.extensions.ExtensionPointName;
import com.intellij.openapi.options.ConfigurableBuilder;
import com.intellij.openapi.options.colors.AttributesDescriptor;
import com.intellij.openapi.options.colors.ColorSettingsPage;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.util.Couple;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiManager;
import com.intellij.psi.templateLanguages.MultipleLangCommentProvider;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.jetbrains.jinja2.Jinja2CodeInsightSettings;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

/**
 * {@code template-tools <path>}: opens a Django or Jinja2 template of the project and prints what the template
 * languages give for it: its file type and language, its view provider with the template data language, the commenter
 * the comment action takes (a registered multi-language comment provider that processes the file, else the language's
 * commenter) and what it does with the file, and its tokens with their highlighting keys (the registered
 * editor highlighter: the template lexer's tokens, the data language's text from its own layer).
 */
final class TemplateTools {
  private TemplateTools() {
  }

  static void show(Project project, List<String> args) throws IOException {
    VirtualFile file = project.getBaseDir().findFileByRelativePath(args.get(0));
    if (file == null) {
      System.err.println("no such file: " + args.get(0));
      // exit ends the process, so a missing file never reaches the lines below.
      System.exit(1);
    }
    FileType type = file.getFileType();
    System.out.println("file type: " + type.getName() + " (" + type.getDescription() + ")");
    // A file type without a language prints only its type line.
    if (!(type instanceof LanguageFileType)) return;
    Language language = ((LanguageFileType)type).getLanguage();
    System.out.println("language: " + language.getID());
    // Read as UTF-8; every offset below indexes this string.
    String text = new String(file.contentsToByteArray(), StandardCharsets.UTF_8);
    FileViewProvider provider = PsiManager.getInstance(project).findViewProvider(file);
    // Languages are sorted by ID so the line does not depend on the provider's own order.
    System.out.println("view provider: " + provider.getClass().getSimpleName() + ", languages " +
                       provider.getLanguages().stream().map(Language::getID).sorted().toList() +
                       (provider instanceof TemplateLanguageFileViewProvider
                        ? ", template data language " + ((TemplateLanguageFileViewProvider)provider).getTemplateDataLanguage().getID() : ""));

    // as the comment action: the multi-language comment providers that process the file first, then the language's commenter
    PsiFile psi = provider.getPsi(provider.getBaseLanguage());
    Commenter commenter = null;
    String from = null;
    // The first provider that can process the file decides; later ones are not asked.
    for (MultipleLangCommentProvider multi : ExtensionPointName.<MultipleLangCommentProvider>create("com.intellij.multiLangCommenter").getExtensionList()) {
      if (!multi.canProcess(psi, provider)) continue;
      // The languages passed are those at offset 0 and at the end of the first line; for a first
      // line "{% if x %}" that is offset 10. With an empty text both are offset 0.
      commenter = multi.getLineCommenter(psi, new EditorImpl(new DocumentImpl(text), 0), languageAt(provider, 0, language),
                                         languageAt(provider, text.lines().findFirst().orElse("").length(), language));
      from = multi.getClass().getSimpleName();
      break;
    }
    // Also reached when the chosen provider returns no commenter.
    if (commenter == null) {
      commenter = LanguageCommenters.INSTANCE.forLanguage(language);
      from = "LanguageCommenters";
    }
    // Without any commenter the comment lines are skipped, but the tokens still print.
    if (commenter != null) {
      System.out.println("commenter: " + commenter.getClass().getSimpleName() + " (from " + from + ")");
      showComments(commenter, text);
    }

    EditorHighlighter editorHighlighter = EditorHighlighterFactory.getInstance().createEditorHighlighter(project, file);
    // Without a highlighter the method ends here, after the commenter output.
    if (editorHighlighter == null) {
      System.out.println("no editor highlighter is registered for " + language.getID());
      return;
    }
    System.out.println("tokens (" + editorHighlighter.getClass().getSimpleName() + ", the data language's text from its layer):");
    // The highlighter gets the same UTF-8 text that the offsets below index.
    editorHighlighter.setText(text);
    for (HighlighterIterator it = editorHighlighter.createIterator(0); !it.atEnd(); it.advance()) {
      List<String> keys = new ArrayList<>();
      for (TextAttributesKey key : it.getTextAttributesKeys()) keys.add(key.getExternalName());
      // Columns have fixed widths (5, 28, 26), and longer values push the rest right. Line breaks
      // in a token are escaped so each token stays on one line.
      System.out.printf("  %5d %-28s %-26s %s%n", it.getStart(), it.getTokenType(),
                        "'" + text.substring(it.getStart(), it.getEnd()).replace("\n", "\\n") + "'", keys);
    }
  }

  /** The language of the tree that holds the offset (the first line's start or end), the file's where none does. */
  private static Language languageAt(FileViewProvider provider, int offset, Language language) {
    PsiElement element = provider.findElementAt(offset);
    return element == null ? language : element.getContainingFile().getLanguage();
  }

  /**
   * What the comment actions do with the registered commenter: the first line commented with a line comment and
   * with a block comment, and, for a commenter that finds its own comments, the text uncommented.
   */
  private static void showComments(Commenter commenter, String text) {
    // Only a commenter with a line suffix adds one; for others the line comment ends with nothing.
    String suffix = commenter instanceof CommenterWithLineSuffix ? ((CommenterWithLineSuffix)commenter).getLineCommentSuffix() : "";
    String firstLine = text.lines().findFirst().orElse("");
    System.out.println("line comment: " + commenter.getLineCommentPrefix() + firstLine + suffix);
    System.out.println("block comment: " + commenter.getBlockCommentPrefix() + firstLine + commenter.getBlockCommentSuffix());
    // Only a commenter that finds its own comments is asked to uncomment.
    if (commenter instanceof CustomUncommenter uncommenter) {
      TextRange commented = uncommenter.findMaximumCommentedRange(text);
      System.out.println("commented range: " + commented);
      // A null range means no comment was found, and nothing is deleted.
      if (commented != null) {
        StringBuilder result = new StringBuilder(text);
        // Copied into a list so it can be walked by index from the end.
        List<Couple<TextRange>> ranges = new ArrayList<>(uncommenter.getCommentRangesToDelete(text));
        // For ranges in ascending order, deleting from the last pair back, and each pair's second
        // range before its first, keeps every offset still to be used valid. In "<!-- a -->" with
        // the pair (0-4, 7-10), removing 7-10 first leaves 0-4 in place, and the result is " a ".
        for (int i = ranges.size() - 1; i >= 0; i--) {
          result.delete(ranges.get(i).second.getStartOffset(), ranges.get(i).second.getEndOffset());
          result.delete(ranges.get(i).first.getStartOffset(), ranges.get(i).first.getEndOffset());
        }
        System.out.println("uncommented: " + result.toString().replace("\n", "\\n"));
      }
    }
  }

  /**
   * {@code template-colors}: the registered colour settings page of Django templates: its colour keys, and its demo
   * text's tokens coloured by the page's highlighter.
   */
  static void showColors() {
    for (ColorSettingsPage page : ExtensionPointName.<ColorSettingsPage>create("com.intellij.colorSettingsPage").getExtensionList()) {
      // Only pages whose class is in the Django template package are shown.
      if (!page.getClass().getName().startsWith("com.jetbrains.django.lang.template")) continue;
      System.out.println("colour page: " + page.getDisplayName());
      for (AttributesDescriptor descriptor : page.getAttributeDescriptors()) {
        System.out.println("  " + descriptor.getDisplayName() + " = " + descriptor.getKey().getExternalName());
      }
      System.out.println("demo text:");
      SyntaxHighlighter highlighter = page.getHighlighter();
      Lexer lexer = highlighter.getHighlightingLexer();
      // The lexer runs over the page's demo text; a null token type ends it.
      lexer.start(page.getDemoText());
      for (; lexer.getTokenType() != null; lexer.advance()) {
        TextAttributesKey[] keys = highlighter.getTokenHighlights(lexer.getTokenType());
        // Tokens without keys are skipped, and only the first key of each token prints.
        if (keys.length > 0) System.out.printf("  %-22s %s%n", "'" + lexer.getTokenText() + "'", keys[0].getExternalName());
      }
    }
  }

  /**
   * {@code template-settings}: the registered smart-keys settings page of Django templates, opened as its plain
   * component: its check boxes; the first one is clicked and applied, and the setting it writes is printed.
   */
  static void showSettings() {
    for (ConfigurableBuilder page : ExtensionPointName.<ConfigurableBuilder>create("com.intellij.editorSmartKeysConfigurable").getExtensionList()) {
      if (!page.getClass().getName().startsWith("com.jetbrains.django.lang.template")) continue;
      System.out.println("settings page: " + page.getDisplayName());
      JComponent component = page.createComponent();
      List<JCheckBox> boxes = new ArrayList<>();
      // Only direct children are looked at; a check box nested in another panel is not collected.
      for (java.awt.Component child : component.getComponents()) {
        if (child instanceof JCheckBox box) boxes.add(box);
      }
      for (JCheckBox box : boxes) System.out.println("  [" + (box.isSelected() ? "x" : " ") + "] " + box.getText());
      // The page needs at least one direct check box; with none, get(0) throws
      // IndexOutOfBoundsException.
      boxes.get(0).doClick();
      // isModified reports the click before apply; the value printed below is read after apply.
      System.out.println("clicked: modified=" + page.isModified());
      page.apply();
      System.out.println("applied: JINJA2_AUTOINSERT_TAG_CLOSE=" + Jinja2CodeInsightSettings.Companion.getInstance().getJINJA2_AUTOINSERT_TAG_CLOSE());
    }
  }
}
