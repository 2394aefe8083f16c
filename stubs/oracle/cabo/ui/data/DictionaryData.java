// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

import java.util.HashMap;
import java.util.Map;

import oracle.cabo.ui.RenderingContext;

public class DictionaryData implements DataObject
{
  private final Map<Object, Object> m_values = new HashMap<Object, Object>();

  public DictionaryData(String key, Object value)
  {
    put(key, value);
  }

  public void put(Object key, Object value)
  {
    m_values.put(key, value);
  }

  public Object selectValue(RenderingContext cxt, Object select)
  {
    return m_values.get(select);
  }
}
