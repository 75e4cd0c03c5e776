/*
 * Models a template file as a Python type whose members are the Jinja2 macros defined in it.
 * Member resolution and completion both go through visitMacroTags, which walks the file's Jinja2
 * tree again on every call, so nothing is cached. resolveMember keeps macros whose name equals the
 * requested one, while getCompletionVariants offers every macro that has a name.
 */
package com.jetbrains.jinja2.tags;

import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.PsiRecursiveElementVisitor;
import com.intellij.util.ArrayUtil;
import com.intellij.util.PlatformIcons;
import com.intellij.util.ProcessingContext;
import com.intellij.util.Processor;
import com.jetbrains.jinja2.Jinja2Language;
import com.jetbrains.python.psi.AccessDirection;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.python.psi.types.PyType;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class Jinja2TemplateType implements PyType {

    /**
     * The file whose macros form this type's members; getName also shows its name.
     */
    private final PsiFile myFile;

    public Jinja2TemplateType(PsiFile psiFile) {
        myFile = psiFile;
    }

    @Override
    public List<? extends RatedResolveResult> resolveMember(@NotNull final String name, @Nullable PyExpression location, @NotNull AccessDirection direction, @NotNull PyResolveContext resolveContext) {
        // Every macro with a matching name is added with rating 0, so duplicates in one file all
        // resolve, and no match gives an empty list.
        final List<RatedResolveResult> result = new ArrayList<RatedResolveResult>();
        visitMacroTags(new Processor<Jinja2MacroTag>() {
            @Override
            public boolean process(Jinja2MacroTag jinja2MacroTag) {
                if (name.equals(jinja2MacroTag.getName())) {
                    result.add(new RatedResolveResult(0, jinja2MacroTag));
                }
                return true;
            }
        });
        return result;
    }

    private void visitMacroTags(final Processor<Jinja2MacroTag> processor) {
        // A file can hold several language trees through its view provider, and only the Jinja2
        // one holds macro tags; a file without it yields no macros.
        final PsiFile psi = myFile.getViewProvider().getPsi(Jinja2Language.INSTANCE);
        if (psi == null) return;
        psi.acceptChildren(new PsiRecursiveElementVisitor() {
            @Override
            public void visitElement(PsiElement element) {
                // Recursing first means nested macros are reported too, children before the
                // element that encloses them.
                super.visitElement(element);
                if (element instanceof Jinja2MacroTag) {
                    processor.process((Jinja2MacroTag)element);
                }
            }
        });
    }

    @Override
    public Object[] getCompletionVariants(String completionPrefix, final PsiElement location, ProcessingContext context) {
        final List<Object> result = new ArrayList<Object>();

        visitMacroTags(new Processor<Jinja2MacroTag>() {
            @Override
            public boolean process(Jinja2MacroTag jinja2MacroTag) {
                final String name = jinja2MacroTag.getName();
                if (name != null) {
                    // Macros without a name are skipped because a lookup element needs a string to
                    // show.
                    result.add(LookupElementBuilder.create(jinja2MacroTag, name).withIcon(PlatformIcons.METHOD_ICON));
                }
                return true;
            }
        });
        return result.toArray(ArrayUtil.EMPTY_OBJECT_ARRAY);
    }

    @Override
    public String getName() {
        return "Jinja2TemplateType(" + myFile.getName() + ")";
    }

    @Override
    public boolean isBuiltin() {
        return false;
    }

    @Override
    public void assertValid(String message) {
    }
}
