// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

public interface MutableUINode extends UINode
{
  public void addIndexedChild(UINode child);

  public void setID(String id);
}
