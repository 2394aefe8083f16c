package oracle.dss.thin.beans;

/**
 * A message shown on a field, of a type such as "error" or "warning".
 */
public class BIMessage
{
  private String m_messageType;
  private String m_message;

  public BIMessage(String messageType, String message)
  {
    m_messageType = messageType;
    m_message = message;
  }

  public String getMessageType()
  {
    return m_messageType;
  }

  public String getMessage()
  {
    return m_message;
  }
}
