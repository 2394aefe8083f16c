// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.io.IOException;

/**
 * Draws the nodes of the classes it is registered for with the RendererManager.
 */
public interface Renderer
{
  public void render(RenderingContext cxt, UINode node) throws IOException;
}
