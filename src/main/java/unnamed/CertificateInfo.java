/*
 * Holds one signing certificate's issuer, serial and validity times, and renders them as a small
 * JSON object whose two string values are escaped by hand.
 */
package unnamed;

public class CertificateInfo {
  public String issuer;
  public long start;
  public long expire;
  public String serial;

  public void setIssuer(String issuer) {
    this.issuer = issuer;
  }

  public void setStart(long start) {
    this.start = start;
  }

  public void setExpire(long expire) {
    this.expire = expire;
  }

  public void setSerial(String serial) {
    this.serial = serial;
  }

  @Override
  public String toString() {
    return "{\"pem_issuer\":\"" + escapeJson(this.issuer) + "\"" +
      ",\"pem_serial\":\"" + escapeJson(this.serial) + "\"" +
      ",\"pem_start\":" + start +
      ",\"pem_expire\":" + expire + "}";
  }

  private static String escapeJson(String s) {
    // String.valueOf turns a null field into the text "null", so toString still emits a quoted
    // string instead of throwing.
    String v = String.valueOf(s);
    StringBuilder sb = new StringBuilder(v.length());
    for (int i = 0; i < v.length(); i++) {
      char c = v.charAt(i);
      if (c == '"' || c == '\\') {
        sb.append('\\').append(c);
      } else if (c < 0x20) {
        sb.append(String.format("\\u%04x", (int) c));
      } else {
        sb.append(c);
      }
    }
    return sb.toString();
  }
}
