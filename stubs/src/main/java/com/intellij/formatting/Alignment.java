// Stand-in for the IDE host's Alignment: how a formatting block lines up with others (none is made here).
package com.intellij.formatting;

public abstract class Alignment {
}
