package oracle.dss.selection;

/**
 * A dimension member of an OlapQDR, with its hierarchy and level.
 */
public class OlapQDRMember
{
  /** The type of a member given by its id */
  public static final int MEMBER = 0;

  private int m_type;
  private Object m_data;
  private String m_hierarchy;
  private String m_level;

  public OlapQDRMember(String member, String hierarchy, String level)
  {
    m_type = MEMBER;
    m_data = member;
    m_hierarchy = hierarchy;
    m_level = level;
  }

  public int getType()
  {
    return m_type;
  }

  public Object getData()
  {
    return m_data;
  }

  public String getHierarchy()
  {
    return m_hierarchy;
  }

  public String getLevel()
  {
    return m_level;
  }
}
