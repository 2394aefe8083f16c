// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

import java.io.IOException;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;

public class DataTextNode extends BaseUINode
{
  private final DataBoundValue m_text;

  public DataTextNode(DataBoundValue text)
  {
    m_text = text;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write(escape(m_text.getValue(cxt)));
  }
}
