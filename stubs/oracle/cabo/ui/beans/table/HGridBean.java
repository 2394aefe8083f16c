// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.table;

import java.io.IOException;
import java.io.Writer;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.data.DataObject;
import oracle.cabo.ui.data.DataObjectList;
import oracle.cabo.ui.data.tree.BaseHGridDataProxy;

/**
 * A tree as a table. The tree data is a DataObject whose "children" are a DataObjectList of rows;
 * a row's own "children" show below it while its "expanded" value is true. Each visible row has
 * the selection's radio, the node column with the row's "text" (and an expand or collapse link
 * where it has children), and a cell per indexed child stamped with the row. When proxied and
 * submitting the form, the links go to the proxy's destinations.
 */
public class HGridBean extends BaseUINode
{
  private String m_summary;
  private String m_width;
  private DataObject m_treeData;
  private BaseHGridDataProxy m_proxy;
  private boolean m_proxied;
  private boolean m_formSubmitted;
  private ColumnBean m_nodeStamp;
  private UINode m_columnHeaderStamp;
  private DataObjectList m_columnHeaderData;
  private DataObjectList m_columnHeaderFormats;
  private SingleSelectionBean m_selection;

  public void setSummary(String summary)
  {
    m_summary = summary;
  }

  public void setWidth(String width)
  {
    m_width = width;
  }

  public void setTreeData(DataObject treeData)
  {
    m_treeData = treeData;
  }

  public void setProxy(BaseHGridDataProxy proxy)
  {
    m_proxy = proxy;
  }

  public void setProxied(boolean proxied)
  {
    m_proxied = proxied;
  }

  public void setFormSubmitted(boolean formSubmitted)
  {
    m_formSubmitted = formSubmitted;
  }

  public void setNodeStamp(ColumnBean nodeStamp)
  {
    m_nodeStamp = nodeStamp;
  }

  public void setColumnHeaderStamp(UINode stamp)
  {
    m_columnHeaderStamp = stamp;
  }

  public void setColumnHeaderData(DataObjectList data)
  {
    m_columnHeaderData = data;
  }

  public void setColumnHeaderFormats(DataObjectList formats)
  {
    m_columnHeaderFormats = formats;
  }

  public void setTableSelection(SingleSelectionBean selection)
  {
    m_selection = selection;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    Writer w = cxt.getWriter();
    boolean links = m_proxy != null && m_proxied && m_formSubmitted;
    w.write("<table" + attr("id", getID()) + attr("summary", m_summary) + attr("width", m_width) + ">");
    if (links && m_proxy.isExpandAllEnabled(cxt, m_treeData))
      w.write("<tr><td colspan=\"" + (getIndexedChildren().size() + 2) + "\">" +
        link(m_proxy.getExpandAllDestination(cxt, m_treeData), "Expand All") + " " +
        link(m_proxy.getCollapseAllDestination(cxt, m_treeData), "Collapse All") + "</td></tr>");
    w.write("<tr><th></th><th" + noWrap(cxt, m_nodeStamp.getColumnHeaderFormat()) + ">");
    m_nodeStamp.getColumnHeader().render(cxt);
    w.write("</th>");
    for (int i = 0; m_columnHeaderData != null && i < m_columnHeaderData.getLength(); i++)
    {
      cxt.setCurrentDataObject(m_columnHeaderData.getItem(i));
      w.write("<th" + noWrap(cxt, m_columnHeaderFormats == null ? null : m_columnHeaderFormats.getItem(i)) + ">");
      m_columnHeaderStamp.render(cxt);
      w.write("</th>");
    }
    w.write("</tr>");
    renderRows(cxt, m_treeData, 0, new int[1], links);
    cxt.setCurrentDataObject(null);
    w.write("</table>");
  }

  /**
   * Writes the rows under parent at the given depth; index counts the visible rows.
   */
  private void renderRows(RenderingContext cxt, DataObject parent, int depth, int[] index, boolean links)
    throws IOException
  {
    Writer w = cxt.getWriter();
    DataObjectList rows = parent == null ? null : (DataObjectList)parent.selectValue(cxt, "children");
    DataObject format = m_nodeStamp.getColumnFormat();
    for (int i = 0; rows != null && i < rows.getLength(); i++)
    {
      DataObject row = rows.getItem(i);
      boolean container = row.selectValue(cxt, "children") != null;
      boolean expanded = Boolean.TRUE.equals(row.selectValue(cxt, "expanded"));
      cxt.setCurrentDataObject(row);
      w.write("<tr><td>");
      if (m_selection != null)
        m_selection.render(cxt, (String)getAttributeValue(cxt, UIConstants.NAME_ATTR), index[0]);
      index[0]++;
      w.write("</td><td" + attr("width", format == null ? null : format.selectValue(cxt, "width")) +
        " style=\"padding-left:" + depth + "em\">");
      if (container && links)
        w.write(expanded ? link(m_proxy.getCollapseDestination(cxt, parent, i), "[-]") + " " :
          link(m_proxy.getExpandDestination(cxt, parent, i), "[+]") + " ");
      w.write(escape(row.selectValue(cxt, "text")) + "</td>");
      for (UINode child : getIndexedChildren())
      {
        w.write("<td>");
        child.render(cxt);
        w.write("</td>");
      }
      w.write("</tr>");
      if (container && expanded)
        renderRows(cxt, row, depth + 1, index, links);
    }
  }

  private static String noWrap(RenderingContext cxt, DataObject format)
  {
    return format != null && Boolean.TRUE.equals(format.selectValue(cxt, "cellNoWrapFormat")) ? " nowrap" : "";
  }

  private static String link(String destination, String text)
  {
    return "<a" + attr("href", destination) + ">" + text + "</a>";
  }
}
