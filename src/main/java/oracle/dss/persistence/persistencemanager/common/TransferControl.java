package oracle.dss.persistence.persistencemanager.common;

import javax.naming.directory.Attributes;

/**
 * Options of an export, import or transfer.
 */
public class TransferControl
{
  private boolean m_overwrite;
  private Attributes m_matchingAttributes;

  /** @return whether an object already bound under a name is replaced (else the name fails) */
  public boolean isOverwrite()
  {
    return m_overwrite;
  }

  public void setOverwrite(boolean overwrite)
  {
    m_overwrite = overwrite;
  }

  /** @return the attributes a top-level binding must match to be taken, null for all */
  public Attributes getMatchingAttributes()
  {
    return m_matchingAttributes;
  }

  public void setMatchingAttributes(Attributes matchingAttributes)
  {
    m_matchingAttributes = matchingAttributes;
  }
}
