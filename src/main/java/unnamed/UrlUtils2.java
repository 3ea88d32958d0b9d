package unnamed;

import java.util.List;

/**
 * url
 */
public abstract class UrlUtils2 {

    /**
     * @param queryString 符合 url 编码规范
     */
    public static String appendQuery(String url, String queryString) {
        // 采用最笨的方式 (如果url中有 # 以及后面 会滑动到 锚)
        if (!StringUtils.isBlank(queryString)) {
            // Always inserts "?", whatever url already contains.
            return url + "?" + queryString;
        }
        return url;
    }

    /**
     * 拼接成 key=value&key=value 形式的查询串, 不做 url 编码
     *
     * @param paramList
     * @return uri query
     */
    public static String toQueryString(List<StringPair> paramList) {
        // An empty list yields "". Pairs keep list order, duplicate keys are all kept, and a null
        // key or value is written as "null".
        StringBuilder queryString = new StringBuilder();
        boolean first = true;
        for (StringPair pair : paramList) {
            if (!first) queryString.append("&");
            first = false;
            queryString.append(pair.getKey()).append("=").append(pair.getValue());
        }
        return queryString.toString();
    }
}
