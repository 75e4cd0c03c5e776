/*
 * Rewrites the file path of an extend or include tag by swapping in a new string literal built
 * from newContent.
 */
package com.jetbrains.web2py.templates.ref;

import com.intellij.openapi.util.TextRange;
import com.intellij.psi.AbstractElementManipulator;
import com.jetbrains.python.psi.PyElementGenerator;
import com.jetbrains.python.psi.PyStringLiteralExpression;
import com.jetbrains.web2py.templates.psi.Web2PyExtendIncludeTag;

import org.jetbrains.annotations.NotNull;

public class Web2PyStringLiteralManipulator extends AbstractElementManipulator<Web2PyExtendIncludeTag> {

    @Override
    public Web2PyExtendIncludeTag handleContentChange(@NotNull Web2PyExtendIncludeTag element, @NotNull TextRange range, String newContent) {
        // The range argument is not used: the whole literal is replaced, and a tag with no file
        // string is returned unchanged.
        PyStringLiteralExpression fileString = element.getFileString();
        if (fileString != null) {
            // The old literal is handed to the generator along with the new text.
            PyStringLiteralExpression newExpression = PyElementGenerator.getInstance(element.getProject()).createStringLiteral(fileString, newContent);
            fileString.replace(newExpression);
        }
        return element;
    }
}
