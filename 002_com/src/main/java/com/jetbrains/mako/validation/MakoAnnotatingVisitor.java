/*
 * Builds the list of annotator instances from the annotator classes that the Mako language
 * supplies. It then forwards every element the IDE asks about, with its holder, to each instance
 * in list order. A class that fails to instantiate is logged and skipped, so one broken annotator
 * does not disable the rest.
 */
package com.jetbrains.mako.validation;

import com.intellij.codeInsight.daemon.impl.HighlightRangeExtension;
import com.intellij.lang.annotation.AnnotationHolder;
import com.intellij.lang.annotation.Annotator;
import com.intellij.openapi.diagnostic.Logger;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.jetbrains.mako.MakoFileType;
import com.jetbrains.mako.MakoLanguage;
import com.jetbrains.mako.psi.impl.MakoFile;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Proper annotator for in-file highlighting of errors
 * <p/>
 */
public class MakoAnnotatingVisitor implements Annotator, HighlightRangeExtension {
    private static final Logger LOGGER = Logger.getInstance(MakoAnnotatingVisitor.class.getName());
    /**
     * Filled once in the constructor and only read afterwards; order follows getAnnotators().
     */
    private final List<MakoAnnotator> myAnnotators = new ArrayList<MakoAnnotator>();

    public MakoAnnotatingVisitor() {
        // The cast assumes the file type's language is a MakoLanguage; any other class would throw
        // ClassCastException here.
        for (Class<? extends MakoAnnotator> cls : ((MakoLanguage)MakoFileType.INSTANCE.getLanguage()).getAnnotators()) {
            MakoAnnotator annotator;
            try {
                // newInstance needs an accessible no-argument constructor on each annotator class.
                annotator = cls.newInstance();
            }
            catch (InstantiationException e) {
                LOGGER.error(e);
                continue;
            }
            catch (IllegalAccessException e) {
                LOGGER.error(e);
                continue;
            }
            myAnnotators.add(annotator);
        }
    }

    public void annotate(@NotNull PsiElement psiElement, @NotNull AnnotationHolder holder) {
        // All annotators share the same holder, so their annotations accumulate on one element.
        for (MakoAnnotator annotator : myAnnotators) {
            annotator.annotateElement(psiElement, holder);
        }
    }

    /**
     * Returns true only for MakoFile instances, so parent highlighting is forced only for Mako
     * templates.
     */
    public boolean isForceHighlightParents(@NotNull PsiFile file) {
        return file instanceof MakoFile;
    }
}
