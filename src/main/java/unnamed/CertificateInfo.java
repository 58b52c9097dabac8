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
    return "{\"pem_issuer\":\"" + this.issuer + "\"" +
      ",\"pem_serial\":\"" + this.serial + "\"" +
      ",\"pem_start\":" + start +
      ",\"pem_expire\":" + expire + "}";
  }
}
