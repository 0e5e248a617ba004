package unnamed;

public class ApnInfo {
    private NetworkManager.NetworkType networkType;
    private String apn;
    private String proxyHost;
    private int proxyPort;

    public NetworkManager.NetworkType getNetworkType() {
        return networkType;
    }

    public void setNetworkType(NetworkManager.NetworkType networkType) {
        this.networkType = networkType;
    }

    public String getApn() {
        return apn;
    }

    public void setApn(String apn) {
        this.apn = apn;
    }

    public String getProxyHost() {
        return proxyHost;
    }

    public void setProxyHost(String proxyHost) {
        this.proxyHost = proxyHost;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(int proxyPort) {
        this.proxyPort = proxyPort;
    }
}
