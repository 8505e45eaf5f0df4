package jp.obnotia.sscore.vamp.adreport;

import androidx.annotation.NonNull;

import java.util.List;

import jp.obnotia.sscore.vamp.type.Optional;

/**
 * One item of the report reason tree; an item with child contents is a category.
 */
public final class SSCoreAdReportContent {
    @NonNull
    public final SSCoreAdReportContentTitle title;

    @NonNull
    public final Optional<List<SSCoreAdReportContent>> contents;

    public SSCoreAdReportContent(
            @NonNull SSCoreAdReportContentTitle title,
            @NonNull Optional<List<SSCoreAdReportContent>> contents
    ) {
        this.title = title;
        this.contents = contents;
    }
}
