// Stand-in for the IDE host's GridColorModelImpl: cell colors from layers, the last added layer with a color wins.
package com.intellij.database.datagrid.color;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

public class GridColorModelImpl implements GridColorModel {
  private final List<GridColorLayer> myLayers = new ArrayList<>();

  public void addLayer(GridColorLayer layer) {
    myLayers.add(layer);
  }

  public GridColorLayer getLayer(Class<? extends GridColorLayer> layerClass) {
    for (GridColorLayer layer : myLayers) if (layerClass.isInstance(layer)) return layer;
    return null;
  }

  @Override
  public Color getCellBackground(int row, int column) {
    for (int i = myLayers.size() - 1; i >= 0; i--) {
      Color color = myLayers.get(i).getCellBackground(row, column);
      if (color != null) return color;
    }
    return null;
  }
}
