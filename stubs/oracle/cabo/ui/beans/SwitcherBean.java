// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataBoundValue;

/**
 * Draws the one named child whose name the current data row gives.
 */
public class SwitcherBean extends BaseUINode
{
  private final Map<String, UINode> m_named = new HashMap<String, UINode>();
  private DataBoundValue m_childName;

  public void setChildNameBinding(String select)
  {
    m_childName = new DataBoundValue(select);
  }

  public void setNamedChild(String name, UINode child)
  {
    m_named.put(name, child);
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    UINode child = m_childName == null ? null : m_named.get(m_childName.getValue(cxt));
    if (child != null)
      child.render(cxt);
  }
}
