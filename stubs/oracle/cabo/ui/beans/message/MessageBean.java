// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui.beans.message;

/**
 * A field with a prompt and a message of a type such as "error".
 */
public interface MessageBean
{
  public void setPrompt(String prompt);

  public void setMessageType(String type);

  public void setMessage(String message);
}
