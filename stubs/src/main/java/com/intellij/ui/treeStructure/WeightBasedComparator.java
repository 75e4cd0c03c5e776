// Stand-in for the IDE host's WeightBasedComparator: orders nodes by weight, heaviest first, then by text.
package com.intellij.ui.treeStructure;

import java.util.Comparator;

public class WeightBasedComparator implements Comparator<SimpleNode> {
  private final boolean myCompareToString;

  public WeightBasedComparator(boolean compareToString) {
    myCompareToString = compareToString;
  }

  @Override
  public int compare(SimpleNode a, SimpleNode b) {
    int byWeight = Integer.compare(b.getWeight(), a.getWeight());
    return byWeight != 0 || !myCompareToString ? byWeight : a.toString().compareTo(b.toString());
  }
}
