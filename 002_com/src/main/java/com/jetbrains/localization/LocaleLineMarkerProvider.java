/*
 * Adds gutter icons to translatable strings in templates and links them to matching msgid entries
 * in the project's django.po files. Markers come only from the slow pass, because
 * getLineMarkerInfo always returns null. Each marker carries a ViewTooltipProvider and a
 * LocaleNavigationHandler. Both call LocaleLineMarkerUtils.getReferences for the marked leaf, but
 * only when the tooltip is shown or the icon is clicked, so the locale lookup is not done while
 * markers are collected.
 */
package com.jetbrains.localization;

import com.intellij.codeInsight.daemon.GutterIconNavigationHandler;
import com.intellij.codeInsight.daemon.LineMarkerInfo;
import com.intellij.codeInsight.daemon.LineMarkerProvider;
import com.intellij.codeInsight.daemon.impl.PsiElementListNavigator;
import com.intellij.openapi.application.ApplicationManager;
import com.intellij.openapi.editor.markup.GutterIconRenderer;
import com.intellij.openapi.project.DumbAware;
import com.intellij.openapi.project.DumbService;
import com.intellij.openapi.project.Project;
import com.intellij.openapi.vfs.VfsUtilCore;
import com.intellij.openapi.vfs.VirtualFile;
import com.intellij.psi.NavigatablePsiElement;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.Function;
import com.jetbrains.django.facet.DjangoFacet;
import com.jetbrains.jinja2.template.psi.DjangoTagName;
import com.jetbrains.django.lang.template.psi.impl.DjangoStringLiteralImpl;
import com.jetbrains.jinja2.template.psi.impl.DjangoTagElementImpl;
import com.jetbrains.django.lang.template.tags.Jinja2BlockTransTag;
import com.jetbrains.django.util.DjangoTemplateUtil;
import com.jetbrains.localization.psi.impl.LocaleMsgid;
import com.jetbrains.python.codeInsight.PyElementListCellRenderer;

import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class LocaleLineMarkerProvider implements LineMarkerProvider, DumbAware {
    @Override
    public LineMarkerInfo getLineMarkerInfo(@NotNull PsiElement element) {
        return null;
    }

    @Override
    public void collectSlowLineMarkers(@NotNull List<? extends PsiElement> elements, @NotNull Collection<? super LineMarkerInfo<?>> result) {
        // Markers are built by reading PSI, which is allowed only under read access.
        ApplicationManager.getApplication().assertReadAccessAllowed();

        // An empty list has to return before the project is read from its first element; while
        // indexing (dumb mode) no markers are added.
        if (elements.isEmpty() || DumbService.getInstance(elements.get(0).getProject()).isDumb()) return;

        for (int i = 0; i < elements.size(); i++) {
            PsiElement element = elements.get(i);
            if (element instanceof Jinja2BlockTransTag) {
                // The marker is anchored on the deepest first leaf, so the icon sits on the
                // opening token and the tooltip and click handlers receive that leaf.
                PsiElement anchor = PsiTreeUtil.getDeepestFirst(element);
                result.add(new LineMarkerInfo<>(anchor, anchor.getTextRange(), LocaleFileType.INSTANCE.getIcon(), 11, new ViewTooltipProvider(), new LocaleNavigationHandler<>(), GutterIconRenderer.Alignment.LEFT));
            } else if (element instanceof DjangoStringLiteralImpl) {
                // Only string literals inside a tag named trans get a marker, as in {% trans
                // "Hello" %}; literals in other tags are ignored.
                DjangoTagElementImpl parent = PsiTreeUtil.getParentOfType(element, DjangoTagElementImpl.class, false);
                if (parent  != null) {
                    DjangoTagName parentTagName = DjangoTemplateUtil.getTagNameElement(parent);
                    if (parentTagName != null && "trans".equals(parentTagName.getTagName())) {
                        PsiElement anchor = PsiTreeUtil.getDeepestFirst(element);
                        result.add(new LineMarkerInfo<>(anchor, anchor.getTextRange(), LocaleFileType.INSTANCE.getIcon(), 11, new ViewTooltipProvider(), new LocaleNavigationHandler<>(), GutterIconRenderer.Alignment.LEFT));
                    }
                }
            }
        }
    }


    /**
     * Builds the tooltip from the msgids that reference the marked element: a fixed message for
     * none, one path for a single match, and an HTML list with one indented path per line for
     * several.
     */
    private static class ViewTooltipProvider implements Function<PsiElement, String> {
        @Override
        public String fun(PsiElement psiElement) {
            Set<LocaleMsgid> usages = LocaleLineMarkerUtils.getReferences(psiElement);
            if (usages.size() == 0) {
                return "Can't find related locale message.";
            } else if (usages.size() == 1) {
                return "Referenced from " + getReferenceLocaleName(usages.iterator().next());
            } else {
                StringBuilder result = new StringBuilder("<html>Referenced from:");
                for (LocaleMsgid usage : usages) {
                    result.append("<br>").append("&nbsp;&nbsp;").append(getReferenceLocaleName(usage));
                }
                return result.toString();
            }
        }

        /**
         * Gives the location of a msgid's .po file relative to the Django facet's project root, or
         * to the project base directory when there is no facet. With root /proj, the file
         * /proj/locale/de/LC_MESSAGES/django.po gives .../locale/de/LC_MESSAGES/django.po. A file
         * outside the root gives just .../, and a missing virtual file or root gives an empty
         * string.
         */
        private String getReferenceLocaleName(PsiElement usage) {
            PsiFile file = usage.getContainingFile();
            VirtualFile vFile = file.getVirtualFile();
            Project project = usage.getProject();
            if (vFile == null) {
                return "";
            }
            DjangoFacet facet = DjangoFacet.getInstance(usage);
            final VirtualFile root;
            if (facet != null) {
                root = facet.getConfiguration().getProjectRootFolderFile();
            } else {
                root = project.getBaseDir();
            }
            String location = "";
            if (root == null) {
                return "";
            }
            // The URL prefix test limits getRelativePath to files that lie under the root.
            if (vFile.getUrl().startsWith(root.getUrl())) {
                location = VfsUtilCore.getRelativePath(vFile, root, File.separatorChar);
            }
            location = ".../" + location;
            return location;
        }
    }

    /**
     * On a gutter click, opens a popup listing every msgid that references the clicked leaf, found
     * by the same lookup the tooltip uses.
     */
    private class LocaleNavigationHandler<T extends PsiElement> implements GutterIconNavigationHandler<T> {

        @Override
        public void navigate(MouseEvent e, T elt) {
            final Collection<? extends NavigatablePsiElement> references = LocaleLineMarkerUtils.getReferences(elt);
            PsiElementListNavigator.openTargets(e, references.toArray(new NavigatablePsiElement[references.size()]), "Select locale", "Locales", createListCellRenderer());
        }

        protected PyElementListCellRenderer createListCellRenderer() {
            return new PyElementListCellRenderer() {
                @Override
                public String getElementText(PsiElement element) {
                    // Msgid entries are listed by their id instead of the default element text.
                    if (element instanceof LocaleMsgid) {
                        return ((LocaleMsgid)element).getId();
                    }
                    return super.getElementText(element);
                }
            };
        }
    }
}
