/*
 * Checks that EvaluateArguments separates options from positional arguments wherever they stand,
 * and that each fault yields false with error text naming the cause, followed by the usage.
 */
package oracle.dss.persistence;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class EvaluateArgumentsTest
{
  /**
   * Declares options u, v and s. By the tests below, v takes no value, u is required, a negative
   * count allows up to that many arguments, and a count of zero or more requires exactly that
   * many.
   */
  private static EvaluateArguments ea(int count, String... args)
  {
    return new EvaluateArguments(args, new String[] {"u", "v", "s"},
      new boolean[] {false, true, false}, new boolean[] {true, false, false}, count, "usage", null);
  }

  @Test
  void optionsAnywhereAmongArguments()
  {
    EvaluateArguments e = ea(-3, "a", "-u", "scott", "b", "-v", "c");
    assertTrue(e.evaluate());
    assertArrayEquals(new String[] {"a", "b", "c"}, e.getArguments());
    assertEquals("scott", e.getOptions().get("u"));
    assertTrue(e.getOptions().containsKey("v"));
    assertFalse(e.getOptions().containsKey("s"));
    assertTrue(ea(-3, "-u", "x").evaluate());
    assertTrue(ea(2, "-u", "x", "a", "b").evaluate());
  }

  @Test
  void faultsNameTheCauseAndGiveTheUsage()
  {
    String[][] bad = {
      {"-u is required", "-v"},
      {"Unknown option -w", "-u", "x", "-w"},
      {"-u needs a value", "-u"},
      {"Wrong number of arguments: 4", "-u", "x", "a", "b", "c", "d"},
    };
    for (String[] c : bad)
    {
      // Drops the expected message at index 0 and passes the rest as arguments.
      EvaluateArguments e = ea(-3, java.util.Arrays.copyOfRange(c, 1, c.length));
      assertFalse(e.evaluate(), c[0]);
      assertTrue(e.getErrorText().contains(c[0]) && e.getErrorText().endsWith("\nusage"),
                 e.getErrorText());
    }
    assertFalse(ea(0, "-u", "x", "a").evaluate());
    assertFalse(ea(2, "-u", "x", "a").evaluate());
  }
}
