/*
 * Builds the endpoint URLs once, at class load, from one of two sets of base hosts chosen by
 * AppConfig.testServer. Each public URL joins a base with a fixed versioned path, so switching
 * servers only changes the four private bases. The choice happens in the static initialiser, so
 * changing testServer after the class has loaded has no effect.
 */
package unnamed;

public class ServerUrls {
    private static String baseUrl;
    private static String dxbbUrl;
    private static String aipUrl;
    private static String antispamUrl;

    public static final String cuUrl;
    public static final String adInfoUrl;
    public static final String reportAddUrl;
    public static final String userUrl;
    public static final String reportQueryUrl;
    public static final String scanSmsUrl;
    public static final String reportTagListUrl;
    public static final String configQueryUrl;

    static {
        if (AppConfig.testServer) {
            baseUrl = "http://misc.acme.example";
            dxbbUrl = "http://misc.acme.example/acmebb";
            aipUrl = "http://ads.acme.example";
            antispamUrl = "http://misc.acme.example/antispam";
        } else {
            baseUrl = "http://staging.acme.example:8080/toolsmisc";
            dxbbUrl = "http://staging.acme.example:8080/acmebb";
            aipUrl = "http://staging.acme.example:8080";
            antispamUrl = "http://staging.acme.example:8080/antispam";
        }

        cuUrl = baseUrl + "/2.0/cu";
        // The ad info URL also carries a fixed engine query parameter.
        adInfoUrl = aipUrl + "/aip/adinfo?engine=acme";
        reportAddUrl = dxbbUrl + "/3.1/report/op/add";
        userUrl = dxbbUrl + "/2.0/user";
        reportQueryUrl = dxbbUrl + "/4.0/report/query";
        scanSmsUrl = antispamUrl + "/1.0/scan_sms";
        reportTagListUrl = dxbbUrl + "/3.1/reporttag/list";
        configQueryUrl = baseUrl + "/1.0/config/query";

    }
}
