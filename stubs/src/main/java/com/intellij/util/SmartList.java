// Stand-in for the IDE host's SmartList: a list (the host's is light for zero or one element).
package com.intellij.util;

import java.util.ArrayList;

public class SmartList<E> extends ArrayList<E> {
}
