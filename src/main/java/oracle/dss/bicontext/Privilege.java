package oracle.dss.bicontext;

/**
 * A privilege on a catalog object. Each privilege includes those below it:
 * List (10), Read (20), Add Folder (30), Write (40), Full Control (50).
 */
public class Privilege
{
  public static final Privilege LIST = new Privilege("List", 10);
  public static final Privilege READ = new Privilege("Read", 20);
  public static final Privilege ADD_FOLDER = new Privilege("Add Folder", 30);
  public static final Privilege WRITE = new Privilege("Write", 40);
  public static final Privilege FULL_CONTROL = new Privilege("Full Control", 50);

  private static final Privilege[] s_all = {LIST, READ, ADD_FOLDER, WRITE, FULL_CONTROL};

  private String m_name;
  private int m_value;

  private Privilege(String name, int value)
  {
    m_name = name;
    m_value = value;
  }

  /**
   * @return the privilege of the given name, or null if there is none
   */
  public static Privilege getPrivilege(String name)
  {
    for (Privilege p : s_all)
      if (p.m_name.equalsIgnoreCase(name))
        return p;
    return null;
  }

  /**
   * @return the privilege of the given number, or null if there is none
   */
  public static Privilege getPrivilege(int value)
  {
    for (Privilege p : s_all)
      if (p.m_value == value)
        return p;
    return null;
  }

  public String getName()
  {
    return m_name;
  }

  public int getValue()
  {
    return m_value;
  }

  public String toString()
  {
    return m_name;
  }
}
