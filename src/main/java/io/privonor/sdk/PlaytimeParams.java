package io.privonor.sdk;

import androidx.annotation.NonNull;

import java.util.Objects;

/**
 * The attribution values a publisher passes with a call (user acquisition network, channel,
 * sub-publisher, placement and promotion tag). Built with {@link Builder}; any field may be null.
 */
public final class PlaytimeParams {
    public static final PlaytimeParams EMPTY = new Builder().build();

    public final String uaNetwork;
    public final String uaChannel;
    public final String uaSubPublisherCleartext;
    public final String uaSubPublisherEncrypted;
    public final String placement;
    public final String promotionTag;

    private PlaytimeParams(Builder builder) {
        this.uaNetwork = builder.uaNetwork;
        this.uaChannel = builder.uaChannel;
        this.uaSubPublisherCleartext = builder.uaSubPublisherCleartext;
        this.uaSubPublisherEncrypted = builder.uaSubPublisherEncrypted;
        this.placement = builder.placement;
        this.promotionTag = builder.promotionTag;
    }

    public boolean isEmpty() {
        return uaNetwork == null && uaChannel == null && uaSubPublisherCleartext == null
                && uaSubPublisherEncrypted == null && placement == null && promotionTag == null;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof PlaytimeParams)) return false;
        PlaytimeParams p = (PlaytimeParams) o;
        return Objects.equals(uaNetwork, p.uaNetwork) && Objects.equals(uaChannel, p.uaChannel)
                && Objects.equals(uaSubPublisherCleartext, p.uaSubPublisherCleartext)
                && Objects.equals(uaSubPublisherEncrypted, p.uaSubPublisherEncrypted)
                && Objects.equals(placement, p.placement) && Objects.equals(promotionTag, p.promotionTag);
    }

    @Override
    public int hashCode() {
        return Objects.hash(uaNetwork, uaChannel, uaSubPublisherCleartext, uaSubPublisherEncrypted, placement, promotionTag);
    }

    @NonNull
    @Override
    public String toString() {
        return "PlaytimeParams{uaNetwork=" + uaNetwork + ", uaChannel=" + uaChannel + ", uaSubPublisherCleartext="
                + uaSubPublisherCleartext + ", uaSubPublisherEncrypted=" + uaSubPublisherEncrypted + ", placement="
                + placement + ", promotionTag=" + promotionTag + "}";
    }

    public static final class Builder {
        private String uaNetwork;
        private String uaChannel;
        private String uaSubPublisherCleartext;
        private String uaSubPublisherEncrypted;
        private String placement;
        private String promotionTag;

        public Builder setUaNetwork(String uaNetwork) {
            this.uaNetwork = uaNetwork;
            return this;
        }

        public Builder setUaChannel(String uaChannel) {
            this.uaChannel = uaChannel;
            return this;
        }

        public Builder setUaSubPublisherCleartext(String uaSubPublisherCleartext) {
            this.uaSubPublisherCleartext = uaSubPublisherCleartext;
            return this;
        }

        public Builder setUaSubPublisherEncrypted(String uaSubPublisherEncrypted) {
            this.uaSubPublisherEncrypted = uaSubPublisherEncrypted;
            return this;
        }

        public Builder setPlacement(String placement) {
            this.placement = placement;
            return this;
        }

        public Builder setPromotionTag(String promotionTag) {
            this.promotionTag = promotionTag;
            return this;
        }

        public PlaytimeParams build() {
            return new PlaytimeParams(this);
        }
    }
}
