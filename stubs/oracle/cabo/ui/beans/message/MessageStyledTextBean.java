// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.beans.StyledTextBean;

public class MessageStyledTextBean extends BaseMessageBean
{
  public MessageStyledTextBean(String text, String styleClass)
  {
    super(null, new StyledTextBean(text, styleClass));
  }
}
