/*
 * Immutable descriptor of a field: a name, a one-byte type code and a short field ID. Two
 * descriptors can be compared by type and ID alone.
 */
package unnamed;

public class TField {
  public TField() {
    // The no-arg form gives an empty name, with type and ID both zero.
    this("", (byte)0, (short)0);
  }

  public TField(String n, byte t, short i) {
    name = n;
    type = t;
    fieldId = i;
  }

  public String toString() {
    return "<TField name:'" + name + "' type:" + (int)type + " field-id:" + (int)fieldId + ">";
  }

  /**
   * The name is ignored, so fields named differently but sharing type and ID match. A null
   * otherField throws NullPointerException.
   */
  public boolean matchesTypeAndId(TField otherField) {
    return type == otherField.type && fieldId == otherField.fieldId;
  }

  public final String name;
  public final byte type;
  public final short fieldId;
}
