package oracle.dss.selection.calcStep;

/**
 * A named calculation, with a description and labels of several lengths.
 */
public class CalcStep
{
  private String m_name;
  private String m_description;
  private String[] m_labels = new String[3];

  public CalcStep(String name, String description)
  {
    m_name = name;
    m_description = description;
  }

  public String getName()
  {
    return m_name;
  }

  public String getDescription()
  {
    return m_description;
  }

  /**
   * @param type 0 for the short label, 1 the medium one, 2 the long one
   */
  public String getDescription(int type)
  {
    return m_labels[type];
  }

  public void setDescription(int type, String label)
  {
    m_labels[type] = label;
  }
}
