/*
 * Lets XML namespace prefixes in Django templates resolve through block tags. When the normal
 * lookup fails, the template element at the tag's offset is traced to its opening block, and the
 * block's reference is resolved. The lookup is then retried on the XML tag enclosing that target.
 * If that also fails, the search continues from the tag before the target, through further blocks,
 * and a set of visited blocks stops cycles. It applies only to files with the Django template view
 * provider.
 */
package com.jetbrains.django.lang.template;

import com.intellij.psi.FileViewProvider;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiReference;
import com.intellij.psi.impl.source.xml.SchemaPrefix;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.psi.xml.XmlTag;
import com.intellij.xml.DefaultXmlExtension;
import com.jetbrains.django.util.DjangoPsiUtil;
import com.jetbrains.jinja2.template.DjangoTemplateFileViewProvider;
import com.jetbrains.jinja2.template.DjangoTemplateLanguage;
import com.jetbrains.jinja2.template.tags.Jinja2BlockTag;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class DjangoXmlExtension extends DefaultXmlExtension {
    @Override
    public SchemaPrefix getPrefixDeclaration(@Nullable XmlTag context, String namespacePrefix) {
        final SchemaPrefix prefix = super.getPrefixDeclaration(context, namespacePrefix);
        if(prefix != null) {
            return prefix;
        }
        if(context == null) {
            return null;
        }

        return findPrefixDeclaration(context, namespacePrefix);

    }

    @Nullable
    private SchemaPrefix findPrefixDeclaration(@NotNull XmlTag context, String prefix) {
        final PsiFile file = context.getContainingFile();
        FileViewProvider viewProvider = file.getViewProvider();

        // Looks up the template-language element at the XML tag's offset, because block tags exist
        // in the template layer rather than in the XML tree.
        final PsiElement tag = viewProvider.findElementAt(context.getTextOffset(), DjangoTemplateLanguage.INSTANCE);

        return findBlockTagAndResolveToIt(tag, prefix, new HashSet<>());

    }

    @Nullable
    private SchemaPrefix findBlockTagAndResolveToIt(PsiElement tag, String prefix, Set<Jinja2BlockTag> blocksSet) {
        final Jinja2BlockTag block = DjangoPsiUtil.findOpeningBlock(tag);
        if(block != null) {
            return findPrefixFromBlockDeclaration(block, prefix, blocksSet);
        }
        return null;
    }

    @Nullable
    private SchemaPrefix findPrefixFromBlockDeclaration(Jinja2BlockTag block, String prefix, Set<Jinja2BlockTag> blocksSet) {
        // A block seen before ends the search with null, so blocks that resolve to each other
        // cannot recurse forever.
        if(blocksSet.contains(block)) {
            return null;
        }
        blocksSet.add(block);
        final PsiReference ref = block.getReference();
        if(ref != null) {
            PsiElement el = ref.resolve();
            if(el != null) {
                final PsiElement injection = DjangoPsiUtil.findContainingElementInTemplateDataLanguage(el);
                if(injection != null) {
                    // The prefix is looked up from the XML tag enclosing the template-data element
                    // that contains the resolved target.
                    final SchemaPrefix result = super.getPrefixDeclaration(PsiTreeUtil.getParentOfType(injection, XmlTag.class), prefix);
                    if(result != null) {
                        return result;
                    }
                    // Continues from the tag just before the resolved target, which may lead to
                    // another enclosing block and a further resolution step.
                    return findBlockTagAndResolveToIt(DjangoPsiUtil.prevFromTag(el), prefix, blocksSet);
                }
            }
        }
        return null;
    }

    @Override
    public boolean isAvailable(PsiFile file) {
        return file.getViewProvider() instanceof DjangoTemplateFileViewProvider;
    }
}
