package oracle.dss.bicontext;

import java.util.Hashtable;

/**
 * Maps the class names stored with objects to the classes created for them, and definition names
 * to others.
 */
public class ObjectFactory
{
  private Hashtable m_instanceClassNames = new Hashtable();
  private Hashtable m_defNames = new Hashtable();

  /** @return the class to create for a stored class name: its mapping, else the name itself */
  public String getObjectInstanceClassName(String objectClassName)
  {
    Object name = m_instanceClassNames.get(objectClassName);
    return name == null ? objectClassName : (String) name;
  }

  public void setObjectInstanceClassName(String objectClassName, String objectInstanceClassName)
  {
    m_instanceClassNames.put(objectClassName, objectInstanceClassName);
  }

  public String getObjectDefName(String def)
  {
    Object name = m_defNames.get(def);
    return name == null ? def : (String) name;
  }

  public void setObjectDefName(String oldDefName, String newDefName)
  {
    m_defNames.put(oldDefName, newDefName);
  }

  /** Prints the mappings. */
  public void dump()
  {
    System.out.println("instance classes: " + m_instanceClassNames);
    System.out.println("definitions: " + m_defNames);
  }
}
