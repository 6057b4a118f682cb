// Stand-in for the maker's swim.uri.Uri: a URI kept as its text.
package swim.uri;

import swim.structure.Form;
import swim.structure.Item;
import swim.structure.Text;

public final class Uri {

  private static final Form<Uri> FORM = new Form<>() {
    @Override
    public Item mold(Uri uri) {
      return Text.from(uri.toString());
    }

    @Override
    public Uri cast(Item item) {
      String text = item.stringValue(null);
      return text == null ? null : parse(text);
    }
  };

  private final String text;

  private Uri(String text) {
    this.text = text;
  }

  /**
   * Unlike swim's Uri.parse, which splits the text into components and rejects malformed input,
   * this stub keeps the text unparsed.
   */
  public static Uri parse(String text) {
    return new Uri(text);
  }

  public static Form<Uri> form() {
    return FORM;
  }

  public boolean isEmpty() {
    return text.isEmpty();
  }

  @Override
  public boolean equals(Object other) {
    return other instanceof Uri && text.equals(((Uri) other).text);
  }

  @Override
  public int hashCode() {
    return text.hashCode();
  }

  @Override
  public String toString() {
    return text;
  }

}
