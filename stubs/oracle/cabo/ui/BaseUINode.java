// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node with attributes and indexed children. It is drawn by the Renderer registered for its
 * class, else it writes itself as HTML.
 */
public class BaseUINode implements MutableUINode
{
  private final Map<Object, Object> m_attributes = new HashMap<Object, Object>();
  private final List<UINode> m_children = new ArrayList<UINode>();

  public Object getAttributeValue(RenderingContext cxt, Object key)
  {
    return m_attributes.get(key);
  }

  public void setAttributeValue(Object key, Object value)
  {
    m_attributes.put(key, value);
  }

  public String getID()
  {
    return (String)m_attributes.get(UIConstants.ID_ATTR);
  }

  public void setID(String id)
  {
    setAttributeValue(UIConstants.ID_ATTR, id);
  }

  public void addIndexedChild(UINode child)
  {
    m_children.add(child);
  }

  public List<UINode> getIndexedChildren()
  {
    return m_children;
  }

  public void render(RenderingContext cxt) throws IOException
  {
    Renderer renderer = RendererManager.getRenderer(getClass());
    if (renderer != null)
      renderer.render(cxt, this);
    else
      renderHTML(cxt);
  }

  /**
   * Writes this node as HTML: by default its children one after another.
   */
  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    for (UINode child : m_children)
      child.render(cxt);
  }

  /**
   * Writes the children, each in a div of its own.
   */
  protected void renderStacked(RenderingContext cxt) throws IOException
  {
    for (UINode child : m_children)
    {
      cxt.getWriter().write("<div>");
      child.render(cxt);
      cxt.getWriter().write("</div>");
    }
  }

  /**
   * @return ' name="value"' with the value escaped, or "" for a null value
   */
  public static String attr(String name, Object value)
  {
    return value == null ? "" : " " + name + "=\"" + escape(value) + "\"";
  }

  public static String escape(Object value)
  {
    if (value == null)
      return "";
    return value.toString().replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
      .replace("\"", "&quot;");
  }
}
