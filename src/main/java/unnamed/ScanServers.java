package unnamed;

/**
 * The hosts the scan clients talk to, one setting each. A run points them elsewhere with the
 * system properties named below; tests set the fields to the local scan server.
 */
public class ScanServers {
    // Key exchange and the encrypted scan
    public static String scanApi = System.getProperty("hi.host.scanapi", "http://scanapi.example");
    // The plaintext scan (regions GO and GODH)
    public static String scanner = System.getProperty("hi.host.scanner", "https://scanner.example");
    // The plaintext scan of the INTL and CHN regions
    public static String intl = System.getProperty("hi.host.sla.intl", "https://sla-intl.trustlook.com");
    public static String chn = System.getProperty("hi.host.sla.cn", "https://sla-cn.trustlook.com");
    // The remote config
    public static String config = System.getProperty("hi.host.config", "http://config.example");
}
