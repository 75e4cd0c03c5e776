// Stand-in for the host Python plug-in's PyOverridingClassMembersProvider: marks a members provider whose members
// come before the class's own.
package com.jetbrains.python.psi.types;

public interface PyOverridingClassMembersProvider {
}
