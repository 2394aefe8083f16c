package oracle.dss.thin.beans;

/**
 * A thin bean that can be the child of another, such as a page of a Wizard.
 */
public interface ChildThinBeanUI
{
  public Object getParentThinBean();

  public void setParentThinBean(Object parent);

  /**
   * @return the bean's string for a resource key, in its locale
   */
  public String getResourceString(String key);
}
