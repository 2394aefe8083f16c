package oracle.dss.thin.beans.wizard;

import java.util.ArrayList;
import java.util.List;

import oracle.dss.thin.beans.ChildThinBeanUI;

/**
 * A thin bean that shows its child pages one at a time, in the order added.
 */
public class Wizard
{
  private String m_thinBeanName;
  private boolean m_finishEnabled = true;
  private List<ChildThinBeanUI> m_children = new ArrayList<ChildThinBeanUI>();
  private int m_currentPageIndex;

  public void setThinBeanName(String name)
  {
    m_thinBeanName = name;
  }

  public String getThinBeanName()
  {
    return m_thinBeanName;
  }

  public void setFinishEnabled(boolean enabled)
  {
    m_finishEnabled = enabled;
  }

  public boolean isFinishEnabled()
  {
    return m_finishEnabled;
  }

  /**
   * Adds a page after the others and makes this wizard its parent.
   */
  public void addChild(ChildThinBeanUI child)
  {
    m_children.add(child);
    child.setParentThinBean(this);
  }

  /**
   * @return the page at index, or null if there is none
   */
  public ChildThinBeanUI getChild(int index)
  {
    return index >= 0 && index < m_children.size() ? m_children.get(index) : null;
  }

  public int getChildCount()
  {
    return m_children.size();
  }

  public void setCurrentPageIndex(int index)
  {
    m_currentPageIndex = index;
  }

  public int getCurrentPageIndex()
  {
    return m_currentPageIndex;
  }

  public ChildThinBeanUI getCurrentPage()
  {
    return getChild(m_currentPageIndex);
  }
}
