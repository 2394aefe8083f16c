// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

public class ArrayDataSet implements DataObjectList
{
  private final DataObject[] m_items;

  public ArrayDataSet(DataObject[] items)
  {
    m_items = items;
  }

  /**
   * One row per value, holding it under key.
   */
  public ArrayDataSet(String[] values, String key)
  {
    m_items = new DataObject[values.length];
    for (int i = 0; i < values.length; i++)
      m_items[i] = new DictionaryData(key, values[i]);
  }

  public int getLength()
  {
    return m_items.length;
  }

  public DataObject getItem(int index)
  {
    return m_items[index];
  }
}
