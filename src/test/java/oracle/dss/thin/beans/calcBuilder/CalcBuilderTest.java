/*
 * Checks that CalcBuilder holds three pages, enables finish only on the last, and that
 * setCalcCustomizerContext and reset hand one shared context to every page and return to page 0.
 */
package oracle.dss.thin.beans.calcBuilder;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.Test;

class CalcBuilderTest
{
  /**
   * Reads the context from the page at the given index, cast to BaseCalcPage.
   */
  private static CalcCustomizerContext contextOf(CalcBuilder builder, int page)
  {
    return ((BaseCalcPage)builder.getChild(page)).getCalcCustomizerContext();
  }

  @Test
  void pagesFinishAndContext() throws Exception
  {
    CalcBuilder builder = new CalcBuilder();
    assertEquals(3, builder.getChildCount());
    assertTrue(builder.getChild(0) instanceof NameTypeCalcPage);
    assertTrue(builder.getChild(1) instanceof TemplateCalcPage);
    assertTrue(builder.getChild(2) instanceof SaveCalcPage);
    assertFalse(builder.isFinishEnabled());
    builder.setCurrentPageIndex(2);
    assertTrue(builder.isFinishEnabled());
    builder.setCurrentPageIndex(1);
    assertFalse(builder.isFinishEnabled());

    CalcCustomizerContext cc = new CalcCustomizerContext(List.of("Sales"));
    builder.setCurrentPageIndex(2);
    // Setting the context after moving to page 2 resets the builder to page 0, as the next asserts
    // show.
    builder.setCalcCustomizerContext(cc);
    for (int i = 0; i < 3; i++)
      assertSame(cc, contextOf(builder, i));
    assertEquals(0, builder.getCurrentPageIndex());
    assertFalse(builder.isFinishEnabled());

    builder.setCurrentPageIndex(2);
    ((BaseCalcPage)builder.getChild(1)).setCalcCustomizerContext(null);
    builder.reset();
    assertSame(cc, contextOf(builder, 1));
    assertEquals(0, builder.getCurrentPageIndex());
    // "calcB0" is the same source value the renderer test expects in its submitForm call.
    assertArrayEquals(new String[] { "calcB0" }, builder.getAlternateSources());
  }
}
