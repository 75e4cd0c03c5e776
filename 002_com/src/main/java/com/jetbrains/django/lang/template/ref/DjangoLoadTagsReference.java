/*
 * Links the library path in a Jinja2 load tag to the Python module it names, and completes such
 * paths. Both resolve() and completion go through processCustomTagsModules, which feeds candidate
 * package prefixes to a Processor: first django.templatetags, then a templatetags package under
 * each installed app of the element's module. ResolveTagsProcessor appends the member names and
 * stops at the first module that resolves. CollectTagsProcessor visits every candidate and gathers
 * the Python files below each resolved directory as dotted names.
 */
package com.jetbrains.django.lang.template.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElement;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.lang.ASTNode;
import com.intellij.openapi.module.Module;
import com.intellij.openapi.module.ModuleUtil;
import com.intellij.openapi.util.TextRange;
import com.intellij.openapi.util.io.FileUtil;
import com.intellij.openapi.util.text.StringUtil;
import com.intellij.psi.PsiDirectory;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.tree.TokenSet;
import com.intellij.psi.util.QualifiedName;
import com.intellij.util.ArrayUtil;
import com.intellij.util.IncorrectOperationException;
import com.intellij.util.Processor;
import com.jetbrains.django.codeInsight.DjangoSettingsPy;
import com.jetbrains.jinja2.template.Jinja2TemplateElementGenerator;
import com.jetbrains.jinja2.template.psi.Jinja2TemplateElementTypes;
import com.jetbrains.jinja2.template.tags.Jinja2LoadTag;
import com.jetbrains.python.BaseReference;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.resolve.ResolveImportUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.NotNull;

public class DjangoLoadTagsReference extends BaseReference {

  /**
   * Selects the MEMBER_NAME children of the member node, whose texts become the trailing
   * components of the module's qualified name.
   */
  private static final TokenSet MEMBER_NAMES = TokenSet.create(Jinja2TemplateElementTypes.MEMBER_NAME);
  private static final String TEMPLATE_TAGS = "templatetags";

  private final Jinja2LoadTag myLoadTag;
  private final ASTNode myMemberNode;

  public DjangoLoadTagsReference(Jinja2LoadTag element, ASTNode memberNode) {
    super(element);
    myLoadTag = element;
    myMemberNode = memberNode;
  }

  public ASTNode getMemberNode() {
    return myMemberNode;
  }

  @Override
  public PsiElement handleElementRename(@NotNull String newElementName) throws IncorrectOperationException {
    final PsiElement psi = myMemberNode.getPsi();
    // Returns null when the member node has no PSI, so nothing is replaced.
    return psi != null ? psi.replace(Jinja2TemplateElementGenerator.Companion.getInstance(psi.getProject()).createLoadTagReference(newElementName)) : null;
  }

  @Override
  public TextRange getRangeInElement() {
    // Both ends are shifted by the load tag's text offset so the range is relative to the tag; a
    // tag offset of 100 and a member node at 110..118 give 10..18.
    final int startOffset = myMemberNode.getStartOffset() - myLoadTag.getTextOffset();
    final int endOffset = myMemberNode.getTextRange().getEndOffset() - myLoadTag.getTextOffset();
    return new TextRange(startOffset, endOffset);
  }

  private class ResolveTagsProcessor implements Processor<List<String>> {
    /**
     * Module resolved for the first prefix that worked; stays null if none did.
     */
    private PsiElement myResult;
    private final ASTNode[] myMemberNameTags;

    public ResolveTagsProcessor(ASTNode[] memberNameTags) {
      myMemberNameTags = memberNameTags;
    }

    @Override
    public boolean process(List<String> strings) {
      // Copies the prefix so that appending member names leaves the caller's list untouched; the
      // prefix myapp, templatetags plus members foo and bar gives myapp.templatetags.foo.bar.
      final List<String> components = Lists.newArrayList(strings);
      for (ASTNode tag : myMemberNameTags) {
        components.add(tag.getText());
      }
      final QualifiedName qName = QualifiedName.fromComponents(ArrayUtil.toStringArray(components));
      myResult = ResolveImportUtil.resolveModuleInRoots(qName, myLoadTag);
      // Returning false once a module is found tells processCustomTagsModules to stop, so the
      // first candidate in search order wins.
      return myResult == null;
    }
  }

  @Override
  public PsiElement resolve() {
    final ASTNode[] memberNameTags = myMemberNode.getChildren(MEMBER_NAMES);
    final ResolveTagsProcessor processor = new ResolveTagsProcessor(memberNameTags);

    processCustomTagsModules(processor, myLoadTag);
    return processor.myResult;
  }

  private static void processCustomTagsModules(Processor<List<String>> processor, PsiElement foothold) {
    final Module module = ModuleUtil.findModuleForPsiElement(foothold);

    // django.templatetags is always tried first, even when no module is found for the element.
    if (!processor.process(Arrays.asList("django", TEMPLATE_TAGS))) return;
    if (module != null) {
      // Installed apps are tried in the order DjangoSettingsPy returns them, after the django
      // prefix.
      final List<String> installedApps = DjangoSettingsPy.getInstalledApps(module);
      for (String installedApp : installedApps) {
        // A dotted app name is split into components, so myapp.sub becomes myapp, sub,
        // templatetags.
        final List<String> installedAppComponents = Lists.newArrayList(StringUtil.split(installedApp, "."));
        installedAppComponents.add(TEMPLATE_TAGS);
        if (!processor.process(installedAppComponents)) return;
      }
    }
  }

  @NotNull
  @Override
  public Object[] getVariants() {
    final List<LookupElement> results = getTagsCompletionVariants(myLoadTag);
    return results.toArray();
  }

  public static List<LookupElement> getTagsCompletionVariants(PsiElement foothold) {
    final CollectTagsProcessor processor = new CollectTagsProcessor(foothold);
    processCustomTagsModules(processor, foothold);
    // Returns the processor's own list, which can hold repeated names when two packages contain
    // files of the same name.
    return processor.myResults;
  }

  private static class CollectTagsProcessor implements Processor<List<String>> {
    private final List<LookupElement> myResults = new ArrayList<LookupElement>();

    private final PsiElement myFoothold;

    public CollectTagsProcessor(PsiElement foothold) {
      this.myFoothold = foothold;
    }

    @Override
    public boolean process(List<String> strings) {
      final QualifiedName qName = QualifiedName.fromComponents(ArrayUtil.toStringArray(strings));
      final PsiElement dir = ResolveImportUtil.resolveModuleInRoots(qName, myFoothold);
      // Prefixes that resolve to nothing or to something other than a directory add no variants.
      if (dir instanceof PsiDirectory) {
        collectTagFiles((PsiDirectory) dir, "");
      }
      // Always returns true so every candidate package is scanned.
      return true;
    }

    private void collectTagFiles(PsiDirectory dir, String prefix) {
      for (final PsiFile file : dir.getFiles()) {
        // Package __init__.py files are not offered; every other Python file becomes one variant
        // named without its extension.
        if (file instanceof PyFile && !file.getName().equals("__init__.py")) {
          final LookupElement element = LookupElementBuilder.create(file,
                                                                    prefix + FileUtil.getNameWithoutExtension(file.getName()));
          myResults.add(element);
        }
      }
      for (final PsiDirectory childDir : dir.getSubdirectories()) {
        // Subdirectory names are joined to the prefix with a dot, so extra/util.py under a
        // templatetags directory is offered as extra.util.
        collectTagFiles(childDir, prefix + childDir.getName() + ".");
      }
    }
  }
}
