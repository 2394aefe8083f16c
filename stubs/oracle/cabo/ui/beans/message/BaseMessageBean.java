// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.message;

import java.io.IOException;
import java.io.Writer;

import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.layout.LabeledFieldLayoutBean;

/**
 * Writes the prompt (marked when required), the field, the children and the message: as a table
 * row inside a LabeledFieldLayoutBean, else as a div.
 */
public abstract class BaseMessageBean extends BaseUINode implements MessageBean
{
  private final UINode m_field;
  private String m_prompt;
  private String m_required;
  private String m_messageType;
  private String m_message;

  protected BaseMessageBean(String prompt, UINode field)
  {
    m_prompt = prompt;
    m_field = field;
  }

  public void setPrompt(String prompt)
  {
    m_prompt = prompt;
  }

  /**
   * @param required "yes" or "uiOnly" to mark the field required, "no" not to
   */
  public void setRequired(String required)
  {
    m_required = required;
  }

  public void setMessageType(String type)
  {
    m_messageType = type;
  }

  public void setMessage(String message)
  {
    m_message = message;
  }

  protected void renderHTML(RenderingContext cxt) throws IOException
  {
    Object width = cxt.getProperty(LabeledFieldLayoutBean.LABEL_WIDTH_PROPERTY);
    Writer w = cxt.getWriter();
    String label = (m_required == null || "no".equals(m_required) ? "" : "<span class=\"OraRequired\">*</span>") +
      (m_prompt == null ? "" : "<label" + attr("for", m_field == null ? null : m_field.getID()) + ">" +
      escape(m_prompt) + "</label>");
    w.write(width != null ? "<tr><td" + attr("width", width) + ">" + label + "</td><td>" : "<div>" + label + " ");
    if (m_field != null)
      m_field.render(cxt);
    super.renderHTML(cxt);
    if (m_message != null)
      w.write("<div" + attr("class", m_messageType) + ">" + escape(m_message) + "</div>");
    w.write(width != null ? "</td></tr>" : "</div>");
  }
}
