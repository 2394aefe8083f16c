// Stand-in for the oracle.cabo UI library, writing plain HTML.
package oracle.cabo.share.url;

/**
 * Encodes the names of the parameters a page submits.
 */
public interface URLEncoder
{
  public String encodeParameter(String name);
}
