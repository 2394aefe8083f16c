// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.ui;

public interface UIConstants
{
  public static final Object NAME_ATTR = "name";
  public static final Object ID_ATTR = "id";
  /** RenderingContext property: the name of the form being rendered */
  public static final Object FORM_NAME_PROPERTY = "formName";
}
