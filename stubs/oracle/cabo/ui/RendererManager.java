// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The Renderer registered for each node class.
 */
public class RendererManager
{
  private static final Map<Class<?>, Renderer> s_renderers = new ConcurrentHashMap<Class<?>, Renderer>();

  public static void registerRenderer(Class<?> nodeClass, Renderer renderer)
  {
    s_renderers.put(nodeClass, renderer);
  }

  public static Renderer getRenderer(Class<?> nodeClass)
  {
    return s_renderers.get(nodeClass);
  }
}
