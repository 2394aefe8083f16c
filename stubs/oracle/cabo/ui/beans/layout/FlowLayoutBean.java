// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.layout;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.TextNode;

/**
 * Children one after another in a line.
 */
public class FlowLayoutBean extends BaseUINode
{
  public void addIndexedChild(String text)
  {
    addIndexedChild(new TextNode(text));
  }
}
