/*
 * Static helpers that either cast an arbitrary object to a platform interface type or build a
 * platform builder or layout object, each by passing its arguments unchanged to a single platform
 * cast, constructor or method call. The helpers share no state and can be called in any order.
 * @JvmStatic lets Java callers use them as plain static methods.
 */
package androidx.core.os

import android.content.ClipData
import android.content.Context
import android.content.res.TypedArray
import android.graphics.ImageDecoder
import android.graphics.text.LineBreakConfig
import android.os.OutcomeReceiver
import android.text.BoringLayout
import android.text.Layout
import android.text.PrecomputedText
import android.text.TextPaint
import android.text.TextUtils
import android.util.AttributeSet
import android.view.ContentInfo
import android.view.inputmethod.EditorBoundsInfo
import androidx.coordinatorlayout.widget.CoordinatorLayout

object ApiModelOutlines {
    @JvmStatic
    fun asOnHeaderDecodedListener(value: Any): ImageDecoder.OnHeaderDecodedListener {
        // The cast is checked at run time, so a value that does not implement the listener throws
        // ClassCastException.
        return value as ImageDecoder.OnHeaderDecodedListener
    }

    @JvmStatic
    fun newLineBreakConfigBuilder(): LineBreakConfig.Builder {
        return LineBreakConfig.Builder()
    }

    @JvmStatic
    fun asOutcomeReceiver(value: Any): OutcomeReceiver<*, *> {
        // Star projections make the cast check only the receiver interface, not its result or
        // error types; any other object throws ClassCastException.
        return value as OutcomeReceiver<*, *>
    }

    @JvmStatic
    fun newBoringLayout(
        source: CharSequence?,
        paint: TextPaint?,
        outerWidth: Int,
        alignment: Layout.Alignment?,
        spacingMult: Float,
        spacingAdd: Float,
        metrics: BoringLayout.Metrics?,
        includePad: Boolean,
        ellipsize: TextUtils.TruncateAt?,
        ellipsizedWidth: Int,
        useFallbackLineSpacing: Boolean
    ): BoringLayout {
        // Forwards all eleven arguments in the same order to the BoringLayout constructor; the
        // nullable ones are passed on as given, nulls included.
        return BoringLayout(
            source,
            paint,
            outerWidth,
            alignment,
            spacingMult,
            spacingAdd,
            metrics,
            includePad,
            ellipsize,
            ellipsizedWidth,
            useFallbackLineSpacing
        )
    }

    @JvmStatic
    fun newPrecomputedTextParamsBuilder(paint: TextPaint): PrecomputedText.Params.Builder {
        return PrecomputedText.Params.Builder(paint)
    }

    @JvmStatic
    fun newContentInfoBuilder(clip: ClipData, source: Int): ContentInfo.Builder {
        // Two overloads: this one starts a builder from a clip and a source value, and the next
        // one starts from an existing ContentInfo.
        return ContentInfo.Builder(clip, source)
    }

    @JvmStatic
    fun newContentInfoBuilder(info: ContentInfo): ContentInfo.Builder {
        return ContentInfo.Builder(info)
    }

    @JvmStatic
    fun newEditorBoundsInfoBuilder(): EditorBoundsInfo.Builder {
        return EditorBoundsInfo.Builder()
    }

    @JvmStatic
    fun noOp() {
        // Intentionally empty.
    }

    @JvmStatic
    fun saveAttributeDataForStyleable(
        layout: CoordinatorLayout, context: Context?, styleable: IntArray?, attrs: AttributeSet?, typedArray: TypedArray?,
            defStyleAttr: Int, defStyleRes: Int) {
        // Delegates directly to the layout's own method, forwarding nullable arguments without
        // checks.
        layout.saveAttributeDataForStyleable(
            context,
            styleable,
            attrs,
            typedArray,
            defStyleAttr,
            defStyleRes
        )
    }
}
