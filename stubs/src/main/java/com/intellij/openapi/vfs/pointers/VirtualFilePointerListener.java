// Stand-in for the IDE host's VirtualFilePointerListener: told when pointed-to files move (nothing moves here).
package com.intellij.openapi.vfs.pointers;

public interface VirtualFilePointerListener {
}
