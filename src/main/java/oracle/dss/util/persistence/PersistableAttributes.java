package oracle.dss.util.persistence;

/**
 * The catalog's object type and the class name of a stored object.
 */
public class PersistableAttributes
{
  private String m_objectType;
  private String m_className;

  public PersistableAttributes(String objectType, String className)
  {
    m_objectType = objectType;
    m_className = className;
  }

  public String getObjectType()
  {
    return m_objectType;
  }

  public String getClassName()
  {
    return m_className;
  }
}
