// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.data;

public interface DataObjectList
{
  public int getLength();

  public DataObject getItem(int index);
}
