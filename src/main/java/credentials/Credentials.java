package credentials;

/**
 * A shop link taken from an "rpp-" deep link: the page URL and the merchant and transaction ids.
 */
public class Credentials {
    private final String merchantId;
    private final String transactionId;
    private final String url;

    private Credentials(Builder builder) {
        merchantId = builder.merchantId;
        transactionId = builder.transactionId;
        url = builder.url;
    }

    public static Builder builder() {
        return new Builder();
    }

    public String getMerchantId() {
        return merchantId;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public String getUrl() {
        return url;
    }

    public boolean isComplete() {
        return merchantId != null && transactionId != null && url != null;
    }

    public static class Builder {
        private String merchantId;
        private String transactionId;
        private String url;

        public Builder merchantId(String merchantId) {
            this.merchantId = merchantId;
            return this;
        }

        public Builder transactionId(String transactionId) {
            this.transactionId = transactionId;
            return this;
        }

        public Builder url(String url) {
            this.url = url;
            return this;
        }

        public Credentials build() {
            return new Credentials(this);
        }
    }
}
