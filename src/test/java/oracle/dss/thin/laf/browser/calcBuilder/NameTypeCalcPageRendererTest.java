/*
 * Renders NameTypeCalcPage through CalcBuilderExample.writePage into a string and checks the HTML
 * for a new calculation, an existing one, a missing page and a missing form. Each page comes from
 * a new CalcBuilder given its context first, and render sets whether partial page rendering is
 * supported.
 */
package oracle.dss.thin.laf.browser.calcBuilder;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringWriter;
import java.util.List;
import java.util.Locale;

import org.junit.jupiter.api.Test;

import oracle.cabo.ui.RenderingContext;
import oracle.dss.selection.calcStep.CalcStep;
import oracle.dss.thin.beans.BIMessage;
import oracle.dss.thin.beans.calcBuilder.CalcBuilder;
import oracle.dss.thin.beans.calcBuilder.CalcBuilderExample;
import oracle.dss.thin.beans.calcBuilder.CalcCustomizerContext;
import oracle.dss.thin.beans.calcBuilder.NameTypeCalcPage;

class NameTypeCalcPageRendererTest
{
  /**
   * Name of the calculation name field: the input's name and id, and the key for its validation
   * message.
   */
  private static final String NAME = "bi_namecalcB_calcNT";

  private static NameTypeCalcPage page(CalcCustomizerContext cc) throws Exception
  {
    CalcBuilder builder = new CalcBuilder();
    builder.setCalcCustomizerContext(cc);
    // After the context is set the builder is on page 0, the name and type page.
    return (NameTypeCalcPage)builder.getCurrentPage();
  }

  private static String render(NameTypeCalcPage page, String form, boolean partialPage) throws Exception
  {
    StringWriter out = new StringWriter();
    // The English locale fixes the text the asserts expect.
    RenderingContext cxt = new RenderingContext(out, Locale.ENGLISH);
    cxt.setPartialPageSupported(partialPage);
    CalcBuilderExample.writePage(page, form, cxt);
    return out.toString();
  }

  private static int count(String html, String s)
  {
    // Pattern.quote makes s literal, and limit -1 keeps trailing empty pieces, so a match at the
    // end still counts; count("a,b,", ",") splits into three pieces and returns 2.
    return html.split(java.util.regex.Pattern.quote(s), -1).length - 1;
  }

  @Test
  void newCalculation() throws Exception
  {
    CalcCustomizerContext cc = new CalcCustomizerContext(List.of("Sales", "Costs", "Units"));
    NameTypeCalcPage page = page(cc);
    // The message is keyed by the field name and rendered in an error div.
    page.setValidationMessage(NAME, new BIMessage("error", "The name is taken."));
    String html = render(page, "f", false);
    // A new calculation gets the default name Sum and a 256-character limit.
    assertTrue(html.contains("<input name=\"" + NAME + "\" id=\"" + NAME + "\" value=\"Sum\" maxlength=\"256\""));
    assertTrue(html.contains("<div class=\"error\">The name is taken.</div>"));
    // With three operands all five radio buttons render and none is disabled.
    assertEquals(5, count(html, "type=\"radio\""));
    assertEquals(0, count(html, " disabled"));
    assertTrue(html.contains("<span>Sales - Costs</span><br>or<br><span>Costs - Sales</span>"));
    assertTrue(html.contains("<span>(Sales + Costs + Units) / 3</span>"));
    assertTrue(html.contains("<table id=\"calcB_calcNT\""));
    // The expand-all link submits form f with source calcB0 and the table's path.
    assertTrue(html.contains("submitForm('f',0,{'source':'calcB0','bi_cPath':'calcB_calcNT','event':'bi_expall'})"));

    // With partial rendering enabled in the context and supported by the agent, the message no
    // longer appears and the collapse-all link adds partialTargets.
    cc.setPartialRenderEnabled(true);
    html = render(page, "f", true);
    assertFalse(html.contains("The name is taken."));
    assertTrue(html.contains("'event':'bi_clpsall','partialTargets':'calcB_calcNT'})"));
  }

  @Test
  void existingCalculationAndTooFewOperands() throws Exception
  {
    CalcCustomizerContext cc = new CalcCustomizerContext(List.of("Sales", "Costs"));
    cc.setCalcStep(new CalcStep("Margin", "Sales less costs"));
    cc.setNewCalc(false);
    String html = render(page(cc), "f", false);
    // An existing calculation shows its name as text plus a hidden input, with no editable field.
    assertTrue(html.contains("<span class=\"OraDataText\">Margin</span><input type=\"hidden\" name=\"" + NAME +
      "\" value=\"Margin\">"));
    assertFalse(html.contains("<input name=\"" + NAME));
    assertTrue(html.contains("Change the description") && html.contains(">Sales less costs</textarea>"));
    // With only two operands, exactly one control is disabled.
    assertEquals(1, count(html, " disabled"));

    cc.setNewCalc(true);
    // A new calculation with a read-only name also gets only a hidden input.
    cc.setNameReadOnly(true);
    assertTrue(render(page(cc), "f", false).contains("<input type=\"hidden\" name=\"" + NAME + "\""));
  }

  @Test
  void noPageBoundOrNoForm() throws Exception
  {
    // ErrorLog prints to System.err, so stderr is captured here and restored in finally even if
    // render throws.
    PrintStream err = System.err;
    ByteArrayOutputStream log = new ByteArrayOutputStream();
    System.setErr(new PrintStream(log, true));
    String html;
    try
    {
      html = render(null, "f", false);
    }
    finally
    {
      System.setErr(err);
    }
    assertTrue(log.toString().contains("No NameTypeCalcPage is bound to the NameTypeCalcPageBean"));
    // Without a page the bean still writes its heading and the sample A + B.
    assertTrue(html.contains("<h2>Name and Type</h2>") && html.contains("<span>A + B</span>"));

    // Without a form name the output is only this error div.
    assertEquals("<div class=\"OraErrorText\">The NameTypeCalcPageBean must be placed inside a form.</div>",
      render(page(new CalcCustomizerContext(null)), null, false));
  }
}
