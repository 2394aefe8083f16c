// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.beans.form.TextInputBean;

public class MessageTextInputBean extends BaseMessageBean
{
  private final TextInputBean m_input;

  public MessageTextInputBean(String name, String value, int columns, int rows)
  {
    this(new TextInputBean(name, value, columns, rows));
  }

  private MessageTextInputBean(TextInputBean input)
  {
    super(null, input);
    m_input = input;
  }

  public void setMaximumLength(int length)
  {
    m_input.setMaximumLength(length);
  }

  /**
   * Sets the id of the input.
   */
  public void setID(String id)
  {
    m_input.setID(id);
  }
}
