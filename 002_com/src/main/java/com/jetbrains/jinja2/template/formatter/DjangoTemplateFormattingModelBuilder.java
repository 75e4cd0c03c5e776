/*
 * Builds formatting models for template files, choosing a path by the file's template data
 * language. createModel handles two kinds of element: the template file root, which goes to an
 * XML, JavaScript or plain data-language model, and an outer-language element injected in HTML,
 * whose template elements become leaf blocks under one root. The XML and injection paths both take
 * their XmlFormattingPolicy from getPolicy. Indent options come from the code style of the data
 * language's file type, not from the template language.
 */
package com.jetbrains.jinja2.template.formatter;

import com.google.common.collect.Lists;
import com.intellij.formatting.Alignment;
import com.intellij.formatting.Block;
import com.intellij.formatting.FormatTextRanges;
import com.intellij.formatting.FormattingMode;
import com.intellij.formatting.FormattingModel;
import com.intellij.formatting.FormattingModelBuilder;
import com.intellij.formatting.FormattingModelBuilderEx;
import com.intellij.formatting.FormattingModelProvider;
import com.intellij.formatting.Indent;
import com.intellij.formatting.Wrap;
import com.intellij.formatting.WrapType;
import com.intellij.lang.ASTNode;
import com.intellij.lang.Language;
import com.intellij.lang.LanguageFormatting;
import com.intellij.lang.xml.XMLLanguage;
import com.intellij.openapi.util.TextRange;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiErrorElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiWhiteSpace;
import com.intellij.psi.codeStyle.CodeStyleSettings;
import com.intellij.psi.codeStyle.CommonCodeStyleSettings;
import com.intellij.psi.formatter.FormattingDocumentModelImpl;
import com.intellij.psi.formatter.xml.HtmlPolicy;
import com.intellij.psi.formatter.xml.XmlFormattingPolicy;
import com.intellij.psi.formatter.xml.XmlPolicy;
import com.intellij.psi.impl.source.html.HtmlScriptInjectionBlockerExtension;
import com.intellij.psi.impl.source.html.HtmlScriptLanguageInjector;
import com.intellij.psi.templateLanguages.OuterLanguageElement;
import com.intellij.psi.templateLanguages.SimpleTemplateLanguageFormattingModelBuilder;
import com.intellij.psi.templateLanguages.TemplateLanguageFileViewProvider;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlAttribute;
import com.intellij.psi.xml.XmlTag;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.parsing.DjangoTemplateTokenTypes;
import com.jetbrains.jinja2.template.psi.DjangoTemplatePsiUtil;
import com.jetbrains.jinja2.template.psi.impl.DjangoTemplateFileImpl;
import com.jetbrains.python.templateLanguages.PyTemplatesUtil;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoTemplateFormattingModelBuilder extends SimpleTemplateLanguageFormattingModelBuilder implements FormattingModelBuilderEx {
  @NotNull
  public FormattingModel createModel(@NotNull final PsiElement element, final CodeStyleSettings settings) {
    final PsiFile psiFile = element.getContainingFile();
    // Only files whose view provider mixes a template language with a data language get the
    // special handling; any other file falls through to the superclass model.
    if (psiFile.getViewProvider() instanceof TemplateLanguageFileViewProvider) {
     final TemplateLanguageFileViewProvider vProvider = (TemplateLanguageFileViewProvider)psiFile.getViewProvider();

      if (element instanceof DjangoTemplateFileImpl) {
        final Language templateDataLanguage = vProvider.getTemplateDataLanguage();
        final Language baseLanguage = vProvider.getBaseLanguage();

        // An instanceof test, so XMLLanguage and any subclass of it take the XML block path.
        if (templateDataLanguage instanceof XMLLanguage) {
          return createXmlFormattingModel(vProvider.getPsi(templateDataLanguage), vProvider.getPsi(baseLanguage), settings, psiFile);
        }
        // JavaScript is matched by its language ID string rather than by class.
        if (templateDataLanguage.getID().equals("JavaScript")) {
          return createJavascriptFormattingModel(vProvider.getPsi(templateDataLanguage), vProvider.getPsi(baseLanguage), settings, psiFile, templateDataLanguage);
        }

        // Any other data language is formatted by its own registered builder, with template
        // elements left out of the block tree.
        return createBaseLanguageFormattingModel(templateDataLanguage, vProvider.getPsi(templateDataLanguage), settings);
      }
      // An outer-language element is formatted only when it is a template injection in HTML; its
      // template-language elements are collected through the view provider.
      if (element instanceof OuterLanguageElement && element.getNode().getElementType() == DjangoTemplateTokenTypes.DJANGO_INJECTION_IN_HTML) {
        final List<PsiElement> list = DjangoTemplatePsiUtil.findAllDjangoElementsInsideOuterLanguageElement(element, vProvider);
        return createDjangoFormattingModel(element, list, settings, psiFile);
      }
    }
    return super.createModel(element, settings);
  }

  private FormattingModel createBaseLanguageFormattingModel(Language templateDataLanguage, PsiElement psi, CodeStyleSettings settings) {
    final FormattingModelBuilder modelBuilder = LanguageFormatting.INSTANCE.forLanguage(templateDataLanguage);
    // Falls back to the superclass when nothing is registered for the data language, or when the
    // registered builder is this class or the simple template builder, so formatting does not
    // re-enter a template builder.
    if (modelBuilder == null || modelBuilder instanceof DjangoTemplateFormattingModelBuilder || modelBuilder instanceof SimpleTemplateLanguageFormattingModelBuilder) {
      return super.createModel(psi, settings);
    }
    return modelBuilder.createModel(psi, settings);
  }

  private static FormattingModel createXmlFormattingModel(final PsiElement rootInTemplateDataLanguage,
                                                   final PsiElement djangoPsiRoot,
                                                   CodeStyleSettings settings, final PsiFile psiFile) {
    assert rootInTemplateDataLanguage.getNode() != null;
    assert psiFile != null;
    final XmlFormattingPolicy policy = getPolicy(settings, psiFile);
    // The root block has no wrap, a fresh alignment and no indent, and covers the whole text range
    // of the data-language root.
    final Block block = new DjangoXmlBlock(rootInTemplateDataLanguage.getNode(), null, Alignment.createAlignment(), policy,
                                           Indent.getNoneIndent(), rootInTemplateDataLanguage.getTextRange());
    final DjangoTemplateBlockTreeFormatter formatter = new DjangoTemplateBlockTreeFormatter();
    // The formatter receives the template-language root as well, and the block it returns, not the
    // XML block, becomes the model's root.
    final Block rootBlock = formatter.reformat(policy, block, djangoPsiRoot);
    return FormattingModelProvider.createFormattingModelForPsiFile(psiFile, rootBlock, settings);
  }

  private static FormattingModel createJavascriptFormattingModel(PsiElement templateDataPsiElement,
                                                                 PsiElement djangoPsiRoot,
                                                                 CodeStyleSettings settings,
                                                                 PsiFile psiFile, Language templateDataLanguage) {
    // A registered JavaScript builder formats only the data-language PSI; the XML path is used
    // only when no builder is registered.
    final FormattingModelBuilder languageModelBuilder = LanguageFormatting.INSTANCE.forLanguage(templateDataLanguage);
    if (languageModelBuilder != null) {
      return languageModelBuilder.createModel(templateDataPsiElement, settings);
    }
    return createXmlFormattingModel(templateDataPsiElement, djangoPsiRoot, settings, psiFile);
  }

  @Override
  public TextRange getRangeAffectingIndent(PsiFile file, int offset, ASTNode elementAtOffset) {
    // Null is returned for every offset, so no range is reported as affecting indentation.
    return null;
  }

  @NotNull
  private static FormattingModel createDjangoFormattingModel(final PsiElement djangoElement,
                                                             @NotNull final List<PsiElement> elements, @NotNull
                                           CodeStyleSettings settings,
                                                    @NotNull
                                           final PsiFile psiFile) {
    final XmlFormattingPolicy policy = getPolicy(settings, psiFile);
    final List<Block> blocks = Lists.newArrayList();
    for (PsiElement element : elements) {
      assert element.getNode() != null;
      // Error and whitespace elements get no block, so only real template nodes are counted below.
      if (element instanceof PsiErrorElement || element instanceof PsiWhiteSpace) {
        continue;
      }
      final DjangoTemplateBlock block = new DjangoTemplateBlock(
        element.getNode(), selectWrap(djangoElement), null, policy);
      blocks.add(block);
    }
    final Block rootBlock;
    // Two or more blocks are grouped under a composite block, and a single block is used as the
    // root directly. For example, [whitespace, tag] leaves one block, which becomes the root; a
    // list of only whitespace and errors throws.
    if (blocks.size() > 1) {
      rootBlock = new DjangoCompositeBlock(blocks);
    } else if (blocks.size() > 0) {
      rootBlock = blocks.get(0);
    } else {
      throw new IllegalStateException("Block list cant be empty!");
    }

    return FormattingModelProvider.createFormattingModelForPsiFile(psiFile, rootBlock, settings);
  }

  private static Wrap selectWrap(PsiElement djangoElement) {
    final Wrap wrap;
    // Inside an XML attribute a NONE wrap keeps the injected template text from being wrapped.
    // Elsewhere null means the block has no wrap of its own.
    if (isInAttribute(djangoElement)) {
      wrap = Wrap.createWrap(WrapType.NONE, false);
    } else {
      wrap = null;
    }
    return wrap;
  }

  public static boolean isInAttribute(PsiElement injection) {
    // getParentOfType walks the ancestors, so any enclosing XmlAttribute at any depth counts.
    return PsiTreeUtil.getParentOfType(injection, XmlAttribute.class) != null;
  }

  private static XmlFormattingPolicy getPolicy(CodeStyleSettings settings, PsiFile psiFile) {
    final FormattingDocumentModelImpl documentModel;
    // For a Django view provider the document model is built on the data-language PSI. Only the
    // exact XMLLanguage instance gets XmlPolicy, so a subclass of it gets HtmlPolicy.
    if (psiFile.getViewProvider() instanceof DjangoTemplateFileViewProvider) {
      final DjangoTemplateFileViewProvider vProvider = (DjangoTemplateFileViewProvider)psiFile.getViewProvider();
      final Language language = vProvider.getTemplateDataLanguage();
      documentModel = FormattingDocumentModelImpl.createOn(vProvider.getPsi(language));
      if (language == XMLLanguage.INSTANCE) {
        return new XmlPolicy(settings, documentModel);
      }
    } else {
      documentModel = FormattingDocumentModelImpl.createOn(psiFile);
    }
    // The anonymous HtmlPolicy also treats script tags whose injection is blocked as text, in
    // addition to the tags the base policy already counts.
    return new HtmlPolicy(settings, documentModel){
      @Override
      public boolean isTextElement(XmlTag tag) {
        return super.isTextElement(tag) || isProtectedFromInjection(tag);
      }
    };
  }

  private static boolean isProtectedFromInjection(@NotNull XmlTag tag) {
    final Language language = HtmlScriptLanguageInjector.getScriptLanguageToInject(tag);
    // True only when the tag has a script language to inject and an extension blocks that
    // injection.
    return language != null && HtmlScriptInjectionBlockerExtension.isInjectionBlocked(tag, language);
  }

  @NotNull
  public FormattingModel createModel(@NotNull PsiElement element, @NotNull CodeStyleSettings settings, @NotNull FormattingMode mode) {
    // The formatting mode is ignored; every mode builds the same model.
    return createModel(element, settings);
  }

  @Nullable
  @Override
  public CommonCodeStyleSettings.IndentOptions getIndentOptionsToUse(@NotNull PsiFile file, @NotNull FormatTextRanges ranges, @NotNull CodeStyleSettings settings) {
    return getIndentOptions(file, settings);
  }

  @Nullable
  public static CommonCodeStyleSettings.IndentOptions getIndentOptions(@NotNull PsiFile file, @NotNull CodeStyleSettings settings) {
    final Language templateLanguage = PyTemplatesUtil.getTemplateDataLanguage(file, DjangoTemplateFileViewProvider.class);
    // Returns null when the template data language cannot be found, so the caller gets no indent
    // options.
    return templateLanguage != null ? settings.getIndentOptions(templateLanguage.getAssociatedFileType()) : null;
  }

}
