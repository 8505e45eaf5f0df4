package app.core;

import java.net.MalformedURLException;
import java.net.URL;

import credentials.Credentials;

public abstract class DeepLinkUtil {

    private static String joinSegments(String[] segments) {
        StringBuilder builder = new StringBuilder();
        for (int i = 1; i < segments.length; i++) {
            builder.append(segments[i]);
            if (i != segments.length - 1) {
                builder.append("://");
            }
        }
        return builder.length() > 0 ? builder.toString() : null;
    }

    private static String extractLast(String[] segments) {
        String[] parts = segments[0].split("-");
        // Requires at least three dash parts; "rpp-abc-123" gives "123".
        if (parts.length >= 3) {
            return parts[parts.length - 1];
        }
        return null;
    }

    private static String extractMiddle(String[] segments) {
        String[] parts = segments[0].split("-");
        if (parts.length >= 3) {
            StringBuilder builder = new StringBuilder();
            // Keeps the parts between the first and last, re-joined with dashes; "rpp-ab-cd-9"
            // gives "ab-cd" once the substring drops the trailing dash.
            for (int i = 1; i <= parts.length - 2; i++) {
                builder.append(parts[i]);
                builder.append("-");
            }

            return builder.substring(0, builder.length() - 1);
        }
        return null;
    }

    public static String extractIasid(String url) throws MalformedURLException {
        if (url == null) {
            return null;
        }

        String iasid = null;
        // java.net.URL throws MalformedURLException for schemes it has no handler for.
        URL parsedUrl = new URL(url);
        if (parsedUrl.getQuery() != null) {
            String[] queries = parsedUrl.getQuery().split("&");
            for (String cQuery : queries) {
                String[] cQueries = cQuery.split("=");
                // Pairs whose value contains "=" are skipped, values are not URL-decoded, and a
                // repeated iasid keeps the last one.
                if (cQueries.length == 2 && cQueries[0].equals("iasid")) {
                    iasid = cQueries[1];
                }
            }
        }

        return iasid;
    }

    public static Credentials parse(String value) {
        if (value == null || "".equals(value)) {
            return null;
        }

        String[] split = value.split("://");
        if (split.length < 2) {
            return null;
        }

        final String url = joinSegments(split);
        final String merchantId = extractLast(split);
        final String transactionId = extractMiddle(split);
        final Credentials credentials = Credentials.builder()
                .merchantId(merchantId)
                .transactionId(transactionId)
                .url(url)
                .build();

        // Incomplete credentials yield null rather than a partially filled object.
        return credentials.isComplete() ? credentials : null;
    }

    public static boolean isRppLink(String url) {
        return url != null && !"".equals(url) && url.startsWith("rpp-");
    }

    public static String buildItemUrl(String iasid, String shopCode, String itemCode) {
        if (shopCode == null || itemCode == null) { return null; }
        // Codes are inserted without encoding, and a null iasid becomes the text "null" through
        // String.format.
        return String.format("shop-app://www.shop.example/item_detail?item_code=%s:%s&iasid=%s", shopCode, itemCode, iasid);
    }
}
