// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.message;

import oracle.cabo.ui.beans.form.TextInputBean;

public class InlineMessageBean extends BaseMessageBean
{
  public InlineMessageBean(String prompt)
  {
    super(prompt, null);
  }

  public InlineMessageBean(String prompt, TextInputBean field)
  {
    super(prompt, field);
  }
}
