/*
 * Supplies extra members for the google.appengine.api.memcache module: the public methods of its
 * top-level Client class, wrapped as bound functions so they appear as module-level names.
 * getMembers checks a per-file user-data cache first and otherwise defers to the base class, which
 * reaches getMembersByQName. Only the memcache branch stores its result in that cache, so later
 * calls on the same file return the stored list.
 */
package com.jetbrains.appengine.model;

import com.intellij.openapi.util.Key;
import com.jetbrains.python.codeInsight.PyCustomMember;
import com.jetbrains.python.psi.PyClass;
import com.jetbrains.python.psi.PyFile;
import com.jetbrains.python.psi.PyFunction;
import com.jetbrains.python.psi.impl.PyBoundFunction;
import com.jetbrains.python.psi.resolve.PointInImport;
import com.jetbrains.python.psi.types.PyModuleMembersProvider;
import com.jetbrains.python.psi.types.TypeEvalContext;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;

import org.jetbrains.annotations.NotNull;

public class AppEngineModuleMembersProvider extends PyModuleMembersProvider {

    private static final Key<Collection<PyCustomMember>> MEMBER_CACHE = Key.create("PY_MEMBER_CACHE");

    @NotNull
    @Override
    public Collection<PyCustomMember> getMembers(@NotNull PyFile module, @NotNull PointInImport point, @NotNull TypeEvalContext context) {
        Collection<PyCustomMember> result = module.getUserData(MEMBER_CACHE);
        if (result != null) {
            return result;
        }
        // A miss stores nothing here; the cache is filled inside getMembersByQName only when the
        // qualified name matches.
        Collection<PyCustomMember> members = super.getMembers(module, point, context);
        return members;
    }

    @Override
    protected Collection<PyCustomMember> getMembersByQName(PyFile module, String qName) {
        // With no context from the caller, the code-insight fallback context of the module's
        // project is used.
        return getMembersByQName(module, qName, TypeEvalContext.codeInsightFallback(module.getProject()));
    }

    @NotNull
    @Override
    protected Collection<PyCustomMember> getMembersByQName(@NotNull PyFile module, @NotNull String qName,
                                                           @NotNull TypeEvalContext context) {
        if ("google.appengine.api.memcache".equals(qName)) {
            Collection<PyCustomMember> result = getMemcacheMembers(module);
            module.putUserData(MEMBER_CACHE, result);
            return result;
        }
        return Collections.emptyList();
    }

    private static Collection<PyCustomMember> getMemcacheMembers(PyFile module) {
        PyClass client = module.findTopLevelClass("Client");
        if (client != null) {
            Collection<PyCustomMember> result = new ArrayList<PyCustomMember>();
            for (PyFunction function : client.getMethods()) {
                String name = function.getName();
                // Methods with a null name or a leading underscore are skipped, so a Client with
                // get, set and _validate contributes only get and set.
                if (name != null && !name.startsWith("_")) {
                    result.add(new PyCustomMember(name, new PyBoundFunction(function)));
                }
            }
            return result;
        }
        return Collections.emptyList();
    }
}
