// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

import oracle.cabo.ui.RenderingContext;

/**
 * A row of data: values selected by key.
 */
public interface DataObject
{
  public Object selectValue(RenderingContext cxt, Object select);
}
