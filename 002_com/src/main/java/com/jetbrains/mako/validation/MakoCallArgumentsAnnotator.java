/*
 * Checks Mako call tags against the function their reference resolves to. It warns about required
 * parameters that the call leaves unfilled and about arguments that the function does not declare.
 * Each check resolves the reference itself and reports nothing unless the target is a
 * MakoFunction. Unfilled-parameter warnings go on the call's TAG_END token, one per name.
 * Unexpected-argument warnings go on the offending attribute.
 */
package com.jetbrains.mako.validation;

import com.intellij.lang.ASTNode;
import com.intellij.psi.PsiElement;
import com.jetbrains.mako.MakoTokenTypes;
import com.jetbrains.mako.psi.impl.MakoCall;
import com.jetbrains.mako.psi.impl.MakoFunction;
import com.jetbrains.mako.psi.impl.MakoTagAttribute;
import com.jetbrains.mako.ref.MakoCallReference;
import com.jetbrains.python.PyBundle;
import com.jetbrains.python.psi.PyNamedParameter;
import com.jetbrains.python.psi.PyParameter;
import com.jetbrains.python.psi.PyParameterList;

import java.util.HashSet;
import java.util.Set;

public class MakoCallArgumentsAnnotator extends MakoAnnotator {


    @Override
    public void visitMakoCall(MakoCall node) {
        highlightMissedArguments(node);
        highlightIncorrectArguments(node);
    }

    private void highlightIncorrectArguments(MakoCall node) {
        MakoCallReference reference = node.getReference();
        PsiElement resolved = reference.resolve();
        if (resolved instanceof MakoFunction) {
            MakoFunction function = (MakoFunction)resolved;
            PyParameterList list = function.getParameterList();
            // A *args or **kwargs container can absorb any name, so no argument can be called
            // unexpected.
            if (list.hasKeywordContainer() || list.hasPositionalContainer()) {
                return;
            }
            PyParameter[] parameters = list.getParameters();
            // Includes parameters with defaults, since passing those by name is valid.
            Set<String> paramNames = new HashSet<String>();
            for (PyParameter parameter : parameters) {
                paramNames.add(parameter.getName());
            }
            MakoTagAttribute[] arguments = node.getArguments();
            for (MakoTagAttribute argument : arguments) {
                // Example: for def foo(a, b=1), a call with attributes a and c warns only on c.
                if (!paramNames.contains(argument.getName())) {
                    getHolder().createWarningAnnotation(argument, PyBundle.message("INSP.unexpected.arg"));
                }
            }
        }
    }

    private void highlightMissedArguments(MakoCall node) {
        MakoCallReference reference = node.getReference();
        PsiElement resolved = reference.resolve();
        // A set, so each unfilled parameter name is reported once.
        Set<String> missedArgs = new HashSet<String>();
        if (resolved instanceof MakoFunction) {
            MakoFunction function = (MakoFunction)resolved;
            PyParameterList list = function.getParameterList();
            PyParameter[] parameters = list.getParameters();
            Set<String> arguments = node.getArgumentsNames();

            for (PyParameter parameter : parameters) {

                // A parameter is required when it has no default and is not a *args or **kwargs
                // container; a parameter that is not a PyNamedParameter counts as required unless
                // it has a default.
                if (!parameter.hasDefaultValue() &&
                        (!(parameter instanceof PyNamedParameter) ||
                                (!((PyNamedParameter)parameter).isKeywordContainer() &&
                                        !((PyNamedParameter)parameter).isPositionalContainer()))) {

                    String paramName = parameter.getName();
                    // Example: for def foo(a, b=1), a call passing only b reports a.
                    if (!arguments.contains(paramName)) {
                        missedArgs.add(paramName);
                    }

                }
            }
        }
        ASTNode cNode = node.getNode();
        ASTNode tag_end = cNode.findChildByType(MakoTokenTypes.TAG_END);
        // If the call has no TAG_END token, unfilled parameters produce no warning at all.
        if (tag_end != null) {
            for (String missedArg : missedArgs) {
                getHolder().createWarningAnnotation(tag_end, PyBundle.message("INSP.parameter.$0.unfilled", missedArg));
            }
        }
    }
}
