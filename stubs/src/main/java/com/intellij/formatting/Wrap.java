// Stand-in for the IDE host's Wrap: where a formatting block may wrap (none is made here).
package com.intellij.formatting;

public abstract class Wrap {
}
