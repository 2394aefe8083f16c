// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data.tree;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.data.DataObject;

/**
 * Gives an HGrid the destinations of its expand and collapse links.
 */
public abstract class BaseHGridDataProxy
{
  public abstract boolean isExpandAllEnabled(RenderingContext cxt, DataObject parent);

  public abstract String getExpandDestination(RenderingContext cxt, DataObject parent, int index);

  public abstract String getCollapseDestination(RenderingContext cxt, DataObject parent, int index);

  public abstract String getExpandAllDestination(RenderingContext cxt, DataObject parent);

  public abstract String getCollapseAllDestination(RenderingContext cxt, DataObject parent);
}
