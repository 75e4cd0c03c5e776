// Stand-in for the graph library's Graph2DView: a component that draws each node's renderer where its realizer
// stands, and the edges as lines between them.
package com.intellij.openapi.graph.view;

import com.intellij.openapi.graph.base.Edge;
import com.intellij.openapi.graph.base.Node;

import javax.swing.CellRendererPane;
import javax.swing.JComponent;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

public class Graph2DView {
  private final Graph2D myGraph;
  private BackgroundRenderer myBackgroundRenderer;
  private final JComponent myComponent = new JComponent() {
    private final CellRendererPane myPane = new CellRendererPane();

    {
      add(myPane);
    }

    @Override
    protected void paintComponent(Graphics g) {
      if (myBackgroundRenderer instanceof DefaultBackgroundRenderer) {
        g.setColor(((DefaultBackgroundRenderer)myBackgroundRenderer).getColor());
        g.fillRect(0, 0, getWidth(), getHeight());
      }
      g.setColor(Color.GRAY);
      for (Edge edge : myGraph.getEdgeList()) {
        NodeRealizer source = myGraph.getRealizer(edge.source());
        NodeRealizer target = myGraph.getRealizer(edge.target());
        // Edges are straight grey lines between points a fixed 60 by 30 from each node's corner;
        // the library draws edges through their own realizers.
        g.drawLine((int)source.getX() + 60, (int)source.getY() + 30, (int)target.getX() + 60, (int)target.getY() + 30);
      }
      for (Node node : myGraph.getNodeList()) {
        NodeRealizer realizer = myGraph.getRealizer(node);
        JComponent c = realizer.getRenderer().getRendererComponent(Graph2DView.this, realizer, node, myGraph.isSelected(node));
        Dimension size = c.getPreferredSize();
        myPane.paintComponent(g, c, this, (int)realizer.getX(), (int)realizer.getY(), size.width, size.height, true);
      }
    }
  };

  public Graph2DView(Graph2D graph) {
    myGraph = graph;
    myComponent.setPreferredSize(new Dimension(800, 600));
  }

  public Graph2D getGraph2D() { return myGraph; }

  public JComponent getJComponent() { return myComponent; }

  public BackgroundRenderer getBackgroundRenderer() { return myBackgroundRenderer; }

  public void setBackgroundRenderer(BackgroundRenderer renderer) { myBackgroundRenderer = renderer; }

  public void updateView() { myComponent.repaint(); }
}
