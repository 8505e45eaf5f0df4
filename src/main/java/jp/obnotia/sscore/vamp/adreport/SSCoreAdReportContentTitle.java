package jp.obnotia.sscore.vamp.adreport;

import androidx.annotation.NonNull;

import java.util.Locale;

import jp.obnotia.sscore.vamp.type.Optional;

/**
 * A report item's title in Japanese and English; an absent one is an empty string.
 */
public final class SSCoreAdReportContentTitle {
    @NonNull
    public final String japanese;

    @NonNull
    public final String english;

    public SSCoreAdReportContentTitle(@NonNull Optional<String> japanese, @NonNull Optional<String> english) {
        this.japanese = (String) japanese.valueOrEmpty();
        this.english = (String) english.valueOrEmpty();
    }

    /**
     * Japanese when the device language is Japanese, else English.
     */
    @NonNull
    public final String localized() {
        return "ja".equals(Locale.getDefault().getLanguage()) ? japanese : english;
    }
}
