// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

/**
 * The value under a key of the context's current data row.
 */
public class DataBoundValue
{
  private final String m_select;

  public DataBoundValue(String select)
  {
    m_select = select;
  }

  public Object getValue(RenderingContext cxt)
  {
    DataObject data = cxt.getCurrentDataObject();
    return data == null ? null : data.selectValue(cxt, m_select);
  }
}
