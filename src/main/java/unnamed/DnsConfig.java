/*
 * An immutable holder whose fields are all set once by the constructor: the query URL format, the
 * account id and key, and the names of the cipher algorithm and transformation.
 */
package unnamed;

/**
 * HTTPDNS 配置（查询地址格式、账号 id 和 key、加密算法与变换）。只是配置的持有者：客户端不用它解析
 * 域名，域名由系统解析。
 */
public class DnsConfig {
    private final String urlFormat;
    private final String id;
    private final String key;
    private final String algorithm;
    private final String transformation;

    public DnsConfig(String urlFormat, String id, String key, String algorithm, String transformation) {
        this.urlFormat = urlFormat;
        this.id = id;
        this.key = key;
        this.algorithm = algorithm;
        this.transformation = transformation;
    }
}
