package oracle.dss.bicontext;

import javax.naming.NameClassPair;

/**
 * A name of a folder listing with the class name and catalog object type of what it names.
 */
public class BINameClassPair extends NameClassPair
{
  private String m_objectType;

  public BINameClassPair(String name, String className, String objectType)
  {
    super(name, className);
    m_objectType = objectType;
  }

  public String getObjectType()
  {
    return m_objectType;
  }
}
