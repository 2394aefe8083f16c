package oracle.dss.thin.beans;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.cabo.share.url.URLEncoder;
import oracle.cabo.ui.BaseUINode;
import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UIConstants;
import oracle.cabo.ui.UINode;

/**
 * What the thin beans' renderers share over the UI library.
 */
public class CaboUtils
{
  public static URLEncoder getURLEncoder(RenderingContext cxt)
  {
    return cxt.getURLEncoder();
  }

  /**
   * @return the name of the form that node is rendered in, or null outside a form
   */
  public static String getParentFormName(RenderingContext cxt, UINode node)
  {
    return (String)cxt.getProperty(UIConstants.FORM_NAME_PROPERTY);
  }

  /**
   * Without a form (formName null) writes the error that node, drawing bean, must be inside one.
   * @return true when it did, so that the caller renders nothing else
   */
  public static boolean renderParentFormNull(RenderingContext cxt, UINode node, String formName,
                                             ChildThinBeanUI bean)
    throws IOException
  {
    if (formName != null)
      return false;
    String msg = MessageFormat.format(bean.getResourceString("noParentForm"), node.getClass().getSimpleName());
    cxt.getWriter().write("<div class=\"OraErrorText\">" + BaseUINode.escape(msg) + "</div>");
    return true;
  }

  /**
   * Only the default facet takes input; others, such as "printable", only show.
   */
  public static boolean isEditableFacet(RenderingContext cxt)
  {
    return cxt.getFacet() == null;
  }

  public static boolean supportsPartialPage(RenderingContext cxt)
  {
    return cxt.isPartialPageSupported();
  }

  /**
   * Builds the script that submits form formName with the event, source and value (where not
   * null) and the parameters: submitForm(form, validate, {name: value, ...}), or, with partial
   * targets, _submitPartialChange with a "partialTargets" parameter naming them.
   * @param javascriptURL whether to start with "javascript:", for a link
   * @param validate whether the form is validated before it is submitted
   * @param encodeNames whether parameter names go through the context's URL encoder
   * @param returnVoid whether to end with void(0), so that a link does not replace the page
   */
  public static String getBaseSubmitFormScript(RenderingContext cxt, boolean javascriptURL, boolean validate,
                                               boolean encodeNames, String formName, String event,
                                               String source, String[][] parameters, String value,
                                               boolean returnVoid, String[] partialTargets)
  {
    List<String[]> params = new ArrayList<String[]>();
    String[][] common = { { "event", event }, { "source", source }, { "value", value } };
    for (String[] p : common)
      if (p[1] != null)
        params.add(p);
    if (parameters != null)
      params.addAll(Arrays.asList(parameters));
    if (partialTargets != null)
      params.add(new String[] { "partialTargets", String.join(" ", partialTargets) });
    StringBuilder script = new StringBuilder(javascriptURL ? "javascript:" : "");
    script.append(partialTargets != null ? "_submitPartialChange(" : "submitForm(");
    script.append(quote(formName)).append(validate ? ",1,{" : ",0,{");
    for (int i = 0; i < params.size(); i++)
    {
      String name = params.get(i)[0];
      script.append(i > 0 ? "," : "").append(quote(encodeNames ? cxt.getURLEncoder().encodeParameter(name) : name))
        .append(":").append(quote(params.get(i)[1]));
    }
    return script.append(returnVoid ? "});void(0)" : "})").toString();
  }

  private static String quote(String s)
  {
    return "'" + s.replace("\\", "\\\\").replace("'", "\\'") + "'";
  }
}
