package oracle.dss.thin.beans.calcBuilder;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Locale;

import oracle.cabo.ui.RenderingContext;
import oracle.cabo.ui.UINode;
import oracle.cabo.ui.beans.form.FormBean;

/**
 * Writes the HTML of a CalcBuilder's first page, for three operands, inside a form to standard
 * output.
 */
public class CalcBuilderExample
{
  public static void main(String[] args) throws Exception
  {
    CalcBuilder builder = new CalcBuilder();
    builder.setCalcCustomizerContext(new CalcCustomizerContext(Arrays.asList("Sales", "Costs", "Units")));
    Writer out = new OutputStreamWriter(System.out, StandardCharsets.UTF_8);
    writePage((NameTypeCalcPage)builder.getCurrentPage(), "calcForm", new RenderingContext(out, Locale.getDefault()));
    out.write(System.lineSeparator());
    out.flush();
  }

  /**
   * Renders the page through a NameTypeCalcPageBean, inside a form of that name unless it is null.
   */
  public static void writePage(NameTypeCalcPage page, String formName, RenderingContext cxt) throws IOException
  {
    UINode node = new NameTypeCalcPageBean(page);
    if (formName != null)
    {
      FormBean form = new FormBean(formName);
      form.addIndexedChild(node);
      node = form;
    }
    node.render(cxt);
  }
}
