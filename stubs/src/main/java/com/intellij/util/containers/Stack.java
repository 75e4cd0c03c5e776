// Stand-in for the IDE host's Stack: a last-in first-out list.
package com.intellij.util.containers;

public class Stack<T> extends java.util.Stack<T> {
}
