// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.io.IOException;

public class TextNode extends BaseUINode
{
  private final String m_text;

  public TextNode(String text)
  {
    m_text = text;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    cxt.getWriter().write(escape(m_text));
  }
}
