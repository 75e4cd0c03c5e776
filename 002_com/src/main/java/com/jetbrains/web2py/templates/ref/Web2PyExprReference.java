/*
 * Resolves and completes bare names written in web2py templates. multiResolve first tries template
 * sources through resolveWeb2PyReference. Inside a tag, it tries matching references in "for"
 * tags, and only if none match does it search model files, included templates and the keyword
 * arguments of "return dict(...)" in the controller function. Standard Python resolution is used
 * only when all of these find nothing. getVariants adds names from model files and those dict
 * keywords to the usual completion list.
 */
package com.jetbrains.web2py.templates.ref;

import com.google.common.collect.Lists;
import com.intellij.codeInsight.lookup.LookupElementBuilder;
import com.intellij.psi.PsiElement;
import com.intellij.psi.PsiFile;
import com.intellij.psi.ResolveResult;
import com.intellij.psi.util.PsiTreeUtil;
import com.intellij.util.PlatformIcons;
import com.jetbrains.python.psi.PyCallExpression;
import com.jetbrains.python.psi.PyExpression;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.PyKeywordArgument;
import com.jetbrains.python.psi.PyQualifiedExpression;
import com.jetbrains.python.psi.PyRecursiveElementVisitor;
import com.jetbrains.python.psi.PyReturnStatement;
import com.jetbrains.python.psi.impl.references.PyReferenceImpl;
import com.jetbrains.python.psi.resolve.CompletionVariantsProcessor;
import com.jetbrains.python.psi.resolve.PyResolveContext;
import com.jetbrains.python.psi.resolve.PyResolveProcessor;
import com.jetbrains.python.psi.resolve.PyResolveUtil;
import com.jetbrains.python.psi.resolve.RatedResolveResult;
import com.jetbrains.web2py.annotator.Web2PyControllerLineMarkerProvider;
import com.jetbrains.web2py.templates.Web2PyTemplateUtils;
import com.jetbrains.web2py.templates.psi.Web2PyFile;
import com.jetbrains.web2py.templates.psi.Web2PyReferenceExpression;
import com.jetbrains.web2py.templates.psi.Web2PyTag;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

public class Web2PyExprReference extends PyReferenceImpl {
    public Web2PyExprReference(PyQualifiedExpression element, PyResolveContext context) {
        super(element, context);
    }

    /**
     * Only a single result resolves. Zero or several candidates, e.g. a name defined in two model
     * files, give null.
     */
    @Override
    public PsiElement resolve() {
        ResolveResult[] results = multiResolve(false);
        if (results.length == 1)
            return results[0].getElement();
        return null;
    }

    @Override
    public @NotNull ResolveResult[] multiResolve(boolean incompleteCode) {
        // Standard Python results are computed first but kept only as a fallback, so any
        // web2py-specific match takes precedence over them.
        final ResolveResult[] results = super.multiResolve(incompleteCode);

        final List<ResolveResult> result = Lists.newArrayList();
        resolveWeb2PyReference(result);

        if (result.isEmpty())
            Collections.addAll(result, results);

        final ResolveResult[] ret = result.toArray(ResolveResult.EMPTY_ARRAY);
        return ret;
    }

    /**
     * Appends to the caller's list. If the list is non-empty after the "for" step, the method
     * returns without searching further.
     */
    public void resolveWeb2PyReference(final @NotNull List<ResolveResult> result) {
        // Inside a template tag, prefer a same-named reference from any "for" tag of the file
        final Web2PyTag forTag = PsiTreeUtil.getParentOfType(myElement, Web2PyTag.class);
        // forTag is only checked for presence and its own name is never tested, so being inside
        // any tag is enough to enable the "for" search.
        if (forTag != null) {
            final Collection<Web2PyTag> tags = PsiTreeUtil.findChildrenOfType(myElement.getContainingFile(), Web2PyTag.class);
            for (Web2PyTag tag : tags) {
                if ("for".equals(tag.getName())) {
                    Collection<Web2PyReferenceExpression> children = PsiTreeUtil.findChildrenOfType(tag, Web2PyReferenceExpression.class);
                    for (Web2PyReferenceExpression expr : children) {
                        if (expr.getText().equals(myElement.getText())) {
                            result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, expr));
                            // Only the first match in each "for" tag is kept. Two "for" tags that
                            // both use x add two results, so resolve() returns null for x.
                            break;
                        }
                    }
                }
            }
        }
        // Any loop-variable match ends the search here, so models, included templates and the
        // controller are not consulted.
        if (!result.isEmpty()) {
            return;
        }

        final String name = myElement.getReferencedName();
        final PsiFile file = myElement.getContainingFile();
        // The set records elements already added so that addResolveFromFile skips duplicates
        // across model and included files.
        final Set<PsiElement> elements = new HashSet<>();
        for (ResolveResult r : result) {
            elements.add(r.getElement());
        }

        if (name != null && file instanceof Web2PyFile) {
            // Model files are searched before included templates, so their definitions come first
            // in the result list.
            final List<PyFile> modelFiles = Web2PyTemplateUtils.getModelFiles((Web2PyFile)file);
            for (PyFile pyFile : modelFiles) {
                addResolveFromFile(result, name, elements, pyFile);
            }

            final List<Web2PyFile> files = Web2PyTemplateUtils.getIncludedFiles((Web2PyFile)file);
            for (Web2PyFile webpyFile : files) {
                addResolveFromFile(result, name, elements, webpyFile);
            }

        }

        // Keyword arguments of "return dict(...)" in the controller function are template variables
        final PyFunction function = Web2PyControllerLineMarkerProvider.getControllerFunction(file);
        // This step runs even when models or includes matched, so a name can end up with several
        // targets. Here getControllerFunction gets the file without the Web2PyFile check used
        // above.
        if (function != null) {
            function.accept(new PyRecursiveElementVisitor() {
                @Override
                public void visitPyReturnStatement(PyReturnStatement node) {
                    final PyExpression expression = node.getExpression();
                    if (!(expression instanceof PyCallExpression)) {
                        return;
                    }
                    final PyExpression callee = ((PyCallExpression) expression).getCallee();
                    // Only a call whose callee is named dict counts. Returning a dict literal or
                    // any other call adds nothing.
                    if (callee != null && "dict".equals(callee.getName())) {
                        final PyExpression[] arguments = ((PyCallExpression) expression).getArguments();
                        for (PyExpression argument : arguments) {
                            if (argument instanceof PyKeywordArgument) {
                                final String keyword = ((PyKeywordArgument) argument).getKeyword();

                                // The match compares the element's full text with the keyword, and
                                // these results bypass the elements set, so the same keyword
                                // returned in two branches yields two results.
                                if (myElement.getText().equals(keyword)) {
                                    final PsiElement variable = argument;
                                    result.add(new RatedResolveResult(RatedResolveResult.RATE_NORMAL, variable));
                                }
                            }
                        }
                    }
                }
            });
        }
    }

    /**
     * Crawls the file's scope for definitions of name, then appends each result whose element is
     * not yet in elements and records it there, so later files cannot add it again.
     */
    private void addResolveFromFile(final @NotNull List<ResolveResult> result, final @NotNull String name, final @NotNull Set<PsiElement> elements, final @NotNull PyFile pyFile) {
        PyResolveProcessor proc = new PyResolveProcessor(name);
        PyResolveUtil.scopeCrawlUp(proc, pyFile, name, pyFile);
        final List<RatedResolveResult> resultsFromProcessor = getResultsFromProcessor(name, proc, pyFile, pyFile);
        for (RatedResolveResult r: resultsFromProcessor) {
            final PsiElement e = r.getElement();
            if (!elements.contains(e)) {
                result.add(r);
                elements.add(e);
            }
        }
    }

    @NotNull
    @Override
    public Object[] getVariants() {
        final List<Object> ret = Lists.newArrayList();
        // The original file is used because completion works on a copy, and the model and
        // controller lookups need the real file.
        final PsiFile file = myElement.getContainingFile().getOriginalFile();
        // Standard variants come first, then model-file names, then dict keywords, and duplicates
        // across these sources are not filtered.
        final Object[] variants = super.getVariants();
        Collections.addAll(ret, variants);
        if (file instanceof Web2PyFile) {
            final List<PyFile> modelFiles = Web2PyTemplateUtils.getModelFiles((Web2PyFile)file);
            for (PyFile pyFile: modelFiles) {
                CompletionVariantsProcessor proc = new CompletionVariantsProcessor(myElement);
                // A null name makes the processor collect every name visible from the file's scope
                // instead of one match.
                PyResolveUtil.scopeCrawlUp(proc, pyFile, null, null);
                ret.addAll(proc.getResultList());
            }

            // Unlike resolution, controller keywords are offered only when the file is a
            // Web2PyFile.
            final PyFunction function = Web2PyControllerLineMarkerProvider.getControllerFunction(file);
            if (function != null) {
                function.accept(new PyRecursiveElementVisitor() {
                    @Override
                    public void visitPyReturnStatement(PyReturnStatement node) {
                        final PyExpression expression = node.getExpression();
                        if (!(expression instanceof PyCallExpression)) {
                            return;
                        }
                        final PyExpression callee = ((PyCallExpression) expression).getCallee();
                        if (callee != null && "dict".equals(callee.getName())) {
                            final PyExpression[] arguments = ((PyCallExpression) expression).getArguments();
                            for (PyExpression argument : arguments) {
                                if (argument instanceof PyKeywordArgument) {
                                    final String name = ((PyKeywordArgument) argument).getKeyword();
                                    // Keywords that come back null are skipped, and every other
                                    // one becomes a lookup item shown with the field icon.
                                    if (name != null)
                                        ret.add(LookupElementBuilder.create(name).withIcon(PlatformIcons.FIELD_ICON));
                                }
                            }
                        }
                    }
                });
            }
        }
        final Object[] ret2 = ret.toArray();
        return ret2;
    }
}
