// Stand-in for the IDE host's (older) hash.HashMap: a plain hash map.
package com.intellij.util.containers.hash;

public class HashMap<K, V> extends java.util.HashMap<K, V> {
}
