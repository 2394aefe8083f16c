// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.io.IOException;

public interface UINode
{
  public Object getAttributeValue(RenderingContext cxt, Object key);

  public String getID();

  public void render(RenderingContext cxt) throws IOException;
}
