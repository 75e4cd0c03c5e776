// Stand-in for the IDE host's FileReferenceHelper: helps file references find their contexts (nothing here).
package com.intellij.psi.impl.source.resolve.reference.impl.providers;

public class FileReferenceHelper {
}
