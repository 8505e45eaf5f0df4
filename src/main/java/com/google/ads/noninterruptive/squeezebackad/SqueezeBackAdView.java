package com.google.ads.noninterruptive.squeezebackad;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.graphics.ColorUtils;
import androidx.palette.graphics.Palette;

import com.google.ads.noninterruptive.Utils;
import com.google.android.gms.ads.MediaContent;
import com.google.android.gms.ads.nativead.AdChoicesView;
import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Squeeze back ad container view with sub views.
 *
 * <pre>
 *   View Hierarchy:
 *     SqueezeBackAdView
 *     └── NativeAdView
 *         └── ConstraintLayout (container)
 *             ├── MediaView
 *             ├── Gradient view
 *             ├── Description text
 *             ├── Banner card
 *             ├── Close button
 *             ├── "Ad" attribution label
 *             ├── AdChoicesView
 *             └── Interaction preventing view
 * </pre>
 */
class SqueezeBackAdView extends FrameLayout {
  // Minimum size of the {@link MediaView}, in dp.
  private static final int MIN_MEDIA_SIZE_DP = 120;
  // The vertical distance between the top of this view and the top of the description text view.
  private static final int DESCRIPTION_TOP_MARGIN_DP = 78;
  // Description text size, in sp.
  private static final int DESCRIPTION_TEXT_SIZE_SP = 24;
  // The horizontal distance between the start and end of the banner card and the start and end of
  // this view.
  private static final int DESCRIPTION_AND_BANNER_CARD_HORIZONTAL_MARGIN_DP = 16;
  // The vertical distance between the bottom of the banner card and the bottom of this view.
  private static final int BANNER_CARD_VERTICAL_MARGIN_DP = 40;
  // Size of the close button, in dp.
  private static final int CLOSE_BUTTON_SIZE_DP = 30;
  // Padding of the close button, in dp.
  private static final int CLOSE_BUTTON_PADDING_DP = 6;
  // The horizontal distance between the start of this view and the start of the close button.
  private static final int CLOSE_BUTTON_HORIZONTAL_MARGIN_DP = 16;
  // The vertical distance between the top of this view and the top of the close button.
  private static final int CLOSE_BUTTON_VERTICAL_MARGIN_DP = 32;
  // Text for the "Ad" attribution label.
  private static final String AD_ATTRIBUTION_TEXT = "Ad";
  // Horizontal padding between the contents of the "Ad" attribution label, and its borders.
  private static final int AD_ATTRIBUTION_PADDING_HORIZONTAL_PX = 6;
  // Vertical padding between the contents of the "Ad" attribution label, and its borders.
  private static final int AD_ATTRIBUTION_PADDING_VERTICAL_PX = 4;
  // Background border width of the "Ad" attribution label, in pixels.
  private static final int AD_ATTRIBUTION_BORDER_WIDTH_PX = 2;
  // Background corner radius of the "Ad" attribution label, in pixels.
  private static final float AD_ATTRIBUTION_CORNER_RADIUS_PX = 8.0f;
  // Text size of the "Ad" attribution label, in sp.
  private static final float AD_ATTRIBUTION_TEXT_SIZE = 17.0f;

  private final NativeAd nativeAd;

  // A layout wrapping all the sub views.
  final ConstraintLayout container;
  // The media view with image or video content. This is set as the
  // {@link com.google.android.gms.ads.nativead.MediaView} to the native ad.
  final MediaView mediaView;
  // A view that overlays on the media asset, showing a fading gradient for better text
  // legibility.
  final View gradientView;
  // The native ad description asset. This is set as the
  // {@link com.google.android.gms.ads.nativead.NativeAdView}
  // body view to the native ad.
  final TextView descriptionView;
  // A banner card view that shows the icon, headline, star rating and call to action assets.
  final BannerCardView bannerCard;
  // A button that allows the user to close the squeeze back ad.
  final ImageButton closeButton;
  // An asset that allows the user to change their ad settings or take action on the ad. This is set
  // as the {@link com.google.android.gms.ads.nativead.AdChoicesView} to the native ad.
  final AdChoicesView adChoicesView;
  // The "Ad" attribution label indicating that this is an ad.
  final TextView adAttributionTextView;
  // A transparent view that overlays on the entire layout, preventing all user interactions tapping
  // on the clickable assets.
  final View interactionPreventView;

  // Uses to apply constraints to {@link container}.
  final ConstraintSet constraintSet = new ConstraintSet();
  // Uses to register the views for native ads. This is set as top-level view in
  // {@link SqueezeBackAdView}.
  final NativeAdView nativeAdView;

  SqueezeBackAdView(Context context, NativeAd nativeAd) {
    super(context);
    this.nativeAd = nativeAd;

    container = new ConstraintLayout(context);
    mediaView = new MediaView(context);
    gradientView = new View(context);
    descriptionView = new TextView(context);
    bannerCard = new BannerCardView(context);
    closeButton = new ImageButton(context);
    adChoicesView = new AdChoicesView(context);
    adAttributionTextView = new TextView(context);
    interactionPreventView = new View(context);
    nativeAdView = new NativeAdView(context);

    setUpViews();
    setUpViewConstraints();
  }

  /** Disables all user interactions on this view. */
  void disableInteractions() {
    interactionPreventView.setVisibility(View.VISIBLE);
    interactionPreventView.setClickable(true);
  }

  /** Enables all user interactions on this view. */
  void enableInteractions() {
    // GONE takes the blocking view out of touch dispatch, so touches reach the assets beneath it.
    interactionPreventView.setVisibility(View.GONE);
    interactionPreventView.setClickable(false);
  }

  /** Sets the listener for when the close button is clicked. */
  void setOnCloseButtonClicked(Runnable callback) {
    // This replaces any earlier listener. The callback must be non-null, or the click throws.
    closeButton.setOnClickListener(v -> callback.run());
  }

  /** Shows the close button. */
  void showCloseButton() {
    closeButton.setVisibility(View.VISIBLE);
    closeButton.setClickable(true);
    closeButton.setEnabled(true);
  }

  /** Hides the close button. */
  void hideCloseButton() {
    closeButton.setVisibility(View.GONE);
    closeButton.setClickable(false);
    closeButton.setEnabled(false);
  }

  /** Call after finish using the {@link SqueezeBackAdView}. */
  void destroy() {
    // Clearing the listener drops the reference to the callback before the views are released.
    closeButton.setOnClickListener(null);
    if (nativeAdView != null) {
      nativeAdView.destroy();
    }
    removeAllViews();
  }

  private void setUpViews() {
    // Set up the media view.
    mediaView.setId(View.generateViewId());
    mediaView.setImageScaleType(ImageView.ScaleType.FIT_END);
    int minMediaSizePx = Utils.dpToPx(getContext(), MIN_MEDIA_SIZE_DP);
    // The minimum size keeps the media view at least 120 dp on each side even before constraints
    // apply.
    mediaView.setMinimumHeight(minMediaSizePx);
    mediaView.setMinimumWidth(minMediaSizePx);

    // Set up the gradient view. The background will be set after the layout is applied.
    gradientView.setId(View.generateViewId());

    // Set up the description text view.
    descriptionView.setId(View.generateViewId());
    descriptionView.setTypeface(descriptionView.getTypeface(), Typeface.BOLD);
    descriptionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, DESCRIPTION_TEXT_SIZE_SP);
    descriptionView.setTextColor(Color.WHITE);
    descriptionView.setGravity(Gravity.CENTER_HORIZONTAL);
    descriptionView.setMaxLines(1);
    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
    // A missing body leaves the text view empty. Long bodies are cut to one line with an ellipsis.
    descriptionView.setText(nativeAd.getBody());

    // Set up the banner card.
    bannerCard.setId(View.generateViewId());
    Drawable iconDrawable = null;
    // The icon is optional; populate receives null when the ad has none.
    if (nativeAd.getIcon() != null) {
      iconDrawable = nativeAd.getIcon().getDrawable();
    }
    bannerCard.populate(
        iconDrawable, nativeAd.getHeadline(), nativeAd.getStarRating(), nativeAd.getCallToAction());

    // Set up the close button.
    GradientDrawable buttonDrawable = new GradientDrawable();
    buttonDrawable.setShape(GradientDrawable.OVAL);
    // An alpha of 204 out of 255 gives about 80% opacity.
    buttonDrawable.setColor(Color.argb(204, 48, 48, 48));

    closeButton.setId(View.generateViewId());
    closeButton.setBackground(buttonDrawable);
    closeButton.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    int padding = Utils.dpToPx(getContext(), CLOSE_BUTTON_PADDING_DP);
    closeButton.setPadding(padding, padding, padding, padding);
    // If the icon cannot be loaded, the button keeps only its dark oval background.
    try {
      closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
      closeButton.setColorFilter(Color.argb(204, 242, 242, 242), PorterDuff.Mode.SRC_ATOP);
    } catch (RuntimeException ignore) {
      // The cross icon cannot be loaded; we leave the close button drawable as-is.
    }
    // The close button starts hidden and disabled; it only appears after showCloseButton.
    closeButton.setVisibility(View.GONE);
    closeButton.setEnabled(false);

    // Set up the "Ad" attribution label.
    adAttributionTextView.setId(View.generateViewId());
    GradientDrawable textViewDrawable = new GradientDrawable();
    textViewDrawable.setShape(GradientDrawable.RECTANGLE);
    textViewDrawable.setColor(Color.WHITE);
    textViewDrawable.setStroke(AD_ATTRIBUTION_BORDER_WIDTH_PX, Color.BLACK);
    textViewDrawable.setCornerRadius(AD_ATTRIBUTION_CORNER_RADIUS_PX);
    adAttributionTextView.setBackground(textViewDrawable);
    adAttributionTextView.setTextColor(Color.BLACK);
    // These paddings, like the border width and corner radius, are raw pixels and do not scale
    // with screen density.
    adAttributionTextView.setPadding(
        AD_ATTRIBUTION_PADDING_HORIZONTAL_PX,
        AD_ATTRIBUTION_PADDING_VERTICAL_PX,
        AD_ATTRIBUTION_PADDING_HORIZONTAL_PX,
        AD_ATTRIBUTION_PADDING_VERTICAL_PX);
    // The single-argument setTextSize interprets the value as sp.
    adAttributionTextView.setTextSize(AD_ATTRIBUTION_TEXT_SIZE);
    adAttributionTextView.setText(AD_ATTRIBUTION_TEXT);

    // Set up the ad choices view.
    adChoicesView.setId(View.generateViewId());

    // Set up the event prevention view.
    interactionPreventView.setId(View.generateViewId());
    // The blocking view starts visible and clickable, so all interactions are blocked from
    // construction until enableInteractions is called.
    interactionPreventView.setClickable(true);
    interactionPreventView.setBackgroundColor(Color.TRANSPARENT);

    // Compile the views into the main container.
    container.addView(mediaView);
    container.addView(gradientView);
    container.addView(descriptionView);
    container.addView(bannerCard);
    container.addView(closeButton);
    container.addView(adAttributionTextView);
    container.addView(adChoicesView);
    container.addView(interactionPreventView);

    // Set their elevations.
    mediaView.setElevation(1.0f);
    gradientView.setElevation(2.0f);
    descriptionView.setElevation(3.0f);
    bannerCard.setElevation(3.0f);
    closeButton.setElevation(4.0f);
    adAttributionTextView.setElevation(4.0f);
    adChoicesView.setElevation(4.0f);
    // The highest elevation puts the blocking view above every sibling. Touches are dispatched to
    // it first and consumed because it is clickable.
    interactionPreventView.setElevation(5.0f);

    // Set up native ad view: register it as a container for the native ad.
    android.widget.FrameLayout.LayoutParams nativeAdLayoutParams =
        new android.widget.FrameLayout.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    nativeAdView.addView(container, nativeAdLayoutParams);
    LayoutParams layoutParams =
        new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
    // nativeAdView is the only child of this view and fills it.
    this.addView(nativeAdView, layoutParams);

    // Register the assets for receiving click and impression events.
    nativeAdView.setMediaView(mediaView);
    nativeAdView.setBodyView(descriptionView);
    nativeAdView.setAdChoicesView(adChoicesView);
    nativeAdView.setHeadlineView(bannerCard.getHeadlineLabel());
    nativeAdView.setCallToActionView(bannerCard.getCtaButton());
    nativeAdView.setIconView(bannerCard.getImageView());
    nativeAdView.setStarRatingView(bannerCard.getRatingLabel());
    // setNativeAd comes after every asset view is registered, so the SDK can attach click and
    // impression tracking to them.
    nativeAdView.setNativeAd(nativeAd);
  }

  private void setUpViewConstraints() {
    // The constraints are built in a posted runnable because they read nativeAdView and container
    // sizes, which are only known after the first layout pass. The max width and height are fixed
    // at the values read here and do not follow later resizes.
    nativeAdView.post(
        () -> {
          Context context = getContext();
          // Set up the media view constraints.
          constraintSet.clone(container);
          MediaContent mediaContent = nativeAd.getMediaContent();
          if (mediaContent != null) {
            // 0 is the value of ConstraintSet.PARENT_ID, so these four edges pin the media view to
            // the container.
            constraintSet.connect(mediaView.getId(), ConstraintSet.TOP, 0, ConstraintSet.TOP);
            constraintSet.connect(mediaView.getId(), ConstraintSet.BOTTOM, 0, ConstraintSet.BOTTOM);
            constraintSet.connect(mediaView.getId(), ConstraintSet.START, 0, ConstraintSet.START);
            constraintSet.connect(mediaView.getId(), ConstraintSet.END, 0, ConstraintSet.END);
            // A vertical bias of 1.0 pushes the media to the bottom when the ratio leaves spare
            // height. This matches the FIT_END scale type and the gradient math, which assumes the
            // media sits at the bottom.
            constraintSet.setVerticalBias(mediaView.getId(), 1.0f);
            constraintSet.constrainWidth(mediaView.getId(), ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainHeight(mediaView.getId(), ConstraintSet.MATCH_CONSTRAINT);
            constraintSet.constrainMaxHeight(mediaView.getId(), nativeAdView.getHeight());
            constraintSet.constrainMaxWidth(mediaView.getId(), nativeAdView.getWidth());
            // The aspect ratio is passed as width/height. For example, 16:9 becomes "1.7777778",
            // giving 608 px of height at 1080 px of width.
            constraintSet.setDimensionRatio(mediaView.getId(), String.valueOf(mediaContent.getAspectRatio()));
            constraintSet.centerHorizontally(mediaView.getId(), ConstraintSet.PARENT_ID);
          } else {
            // Without media content, the media view is hidden and no theme is applied below, so
            // the gradient view keeps no background.
            mediaView.setVisibility(View.GONE);
          }
          constraintSet.connect(
              gradientView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
          constraintSet.connect(
              gradientView.getId(),
              ConstraintSet.BOTTOM,
              ConstraintSet.PARENT_ID,
              ConstraintSet.BOTTOM);
          constraintSet.connect(
              gradientView.getId(), ConstraintSet.START, ConstraintSet.PARENT_ID, ConstraintSet.START);
          constraintSet.connect(
              gradientView.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END);

          // Set up the description text view constraints.
          int horizontalPadding = Utils.dpToPx(context, DESCRIPTION_AND_BANNER_CARD_HORIZONTAL_MARGIN_DP);
          constraintSet.connect(
              descriptionView.getId(),
              ConstraintSet.TOP,
              ConstraintSet.PARENT_ID,
              ConstraintSet.TOP,
              Utils.dpToPx(context, DESCRIPTION_TOP_MARGIN_DP));
          constraintSet.connect(
              descriptionView.getId(),
              ConstraintSet.START,
              ConstraintSet.PARENT_ID,
              ConstraintSet.START,
              horizontalPadding);
          constraintSet.connect(
              descriptionView.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END,
              horizontalPadding);
          constraintSet.constrainWidth(descriptionView.getId(), ConstraintSet.MATCH_CONSTRAINT);

          // Set up the banner card constraints.
          int bottomPadding = Utils.dpToPx(context, BANNER_CARD_VERTICAL_MARGIN_DP);
          constraintSet.connect(
              bannerCard.getId(),
              ConstraintSet.BOTTOM,
              ConstraintSet.PARENT_ID,
              ConstraintSet.BOTTOM,
              bottomPadding);
          constraintSet.connect(
              bannerCard.getId(),
              ConstraintSet.START,
              ConstraintSet.PARENT_ID,
              ConstraintSet.START,
              horizontalPadding);
          constraintSet.connect(
              bannerCard.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END,
              horizontalPadding);
          constraintSet.constrainWidth(bannerCard.getId(), ConstraintSet.MATCH_CONSTRAINT);

          // Set up the close button constraints.
          int closeButtonSizePx = Utils.dpToPx(context, CLOSE_BUTTON_SIZE_DP);
          int closeButtonHorizontalMarginPx = Utils.dpToPx(context, CLOSE_BUTTON_HORIZONTAL_MARGIN_DP);
          int closeButtonVerticalMarginPx = Utils.dpToPx(context, CLOSE_BUTTON_VERTICAL_MARGIN_DP);
          constraintSet.constrainWidth(closeButton.getId(), closeButtonSizePx);
          constraintSet.constrainHeight(closeButton.getId(), closeButtonSizePx);
          constraintSet.connect(
              closeButton.getId(),
              ConstraintSet.TOP,
              ConstraintSet.PARENT_ID,
              ConstraintSet.TOP,
              closeButtonVerticalMarginPx);
          constraintSet.connect(
              closeButton.getId(),
              ConstraintSet.START,
              ConstraintSet.PARENT_ID,
              ConstraintSet.START,
              closeButtonHorizontalMarginPx);

          // Set up the AdChoices view constraints.
          constraintSet.connect(
              adChoicesView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
          constraintSet.connect(
              adChoicesView.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END);

          // Set up the "Ad" attribution label constraints.
          constraintSet.constrainWidth(adAttributionTextView.getId(), ConstraintSet.WRAP_CONTENT);
          constraintSet.constrainHeight(adAttributionTextView.getId(), ConstraintSet.WRAP_CONTENT);
          constraintSet.connect(
              adAttributionTextView.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END);
          constraintSet.connect(
              adAttributionTextView.getId(),
              ConstraintSet.BOTTOM,
              ConstraintSet.PARENT_ID,
              ConstraintSet.BOTTOM);

          // Set up the interaction preventing view constraints.
          constraintSet.connect(
              interactionPreventView.getId(), ConstraintSet.TOP, ConstraintSet.PARENT_ID, ConstraintSet.TOP);
          constraintSet.connect(
              interactionPreventView.getId(),
              ConstraintSet.BOTTOM,
              ConstraintSet.PARENT_ID,
              ConstraintSet.BOTTOM);
          constraintSet.connect(
              interactionPreventView.getId(),
              ConstraintSet.START,
              ConstraintSet.PARENT_ID,
              ConstraintSet.START);
          constraintSet.connect(
              interactionPreventView.getId(),
              ConstraintSet.END,
              ConstraintSet.PARENT_ID,
              ConstraintSet.END);

          constraintSet.applyTo(container);

          // Measure and lay out the container right away with the applied constraints.
          int widthMeasureSpec =
              View.MeasureSpec.makeMeasureSpec(container.getWidth(), View.MeasureSpec.EXACTLY);
          int heightMeasureSpec =
              View.MeasureSpec.makeMeasureSpec(container.getHeight(), View.MeasureSpec.EXACTLY);
          container.measure(widthMeasureSpec, heightMeasureSpec);
          container.layout(
              container.getLeft(), container.getTop(), container.getRight(), container.getBottom());

          // Apply coloring based on media.
          if (nativeAd.getMediaContent() != null && nativeAd.getMediaContent().hasVideoContent()) {
            applyThemeForVideo();
          } else if (nativeAd.getMediaContent() != null) {
            Drawable mainImage = nativeAd.getMediaContent().getMainImage();
            if (mainImage != null) {
              applyThemeForImage(mainImage);
            }
          }
        });
  }

  /**
   * Applies text and background coloring for video content.
   */
  private void applyThemeForVideo() {
    // Create a vertical gradient that fades from desired background color.
    int desiredBackgroundColor = Color.WHITE;
    // The video theme uses the same gradient geometry as the image theme, with white fixed as the
    // background color.
    int gradientStartY = mediaView.getHeight();
    int gradientEndY = container.getHeight();
    // The gradient's steep point is the y where the bottom-aligned media starts. Example:
    // container 1920 px, 16:9 media at 1080 px wide, so 608 px tall; the steep point is 1920 - 608
    // = 1312.
    float gradientSteepStartY = gradientEndY - gradientStartY;
    Drawable gradient =
        createFadingGradient(
            desiredBackgroundColor,
            0,
            0,
            0,
            gradientEndY,
            gradientSteepStartY);
    gradientView.setBackground(gradient);

    descriptionView.setTextColor(Color.WHITE);

    bannerCard.setTheme(BannerCardView.Theme.BLACK, desiredBackgroundColor);
  }

  /**
   * Applies text and background coloring based on the dominant color in the image.
   */
  private void applyThemeForImage(Drawable mainImage) {
    descriptionView.setTextColor(Color.WHITE);

    // Find the dominant color.
    int desiredBackgroundColor = getDominantColor(mainImage);

    // Create a vertical gradient that fades from desired background color.
    int gradientStartY = mediaView.getHeight();
    int gradientEndY = container.getHeight();
    float gradientSteepStartY = gradientEndY - gradientStartY;
    Drawable gradient =
        createFadingGradient(
            desiredBackgroundColor,
            0,
            0,
            0,
            gradientEndY,
            gradientSteepStartY);
    gradientView.setBackground(gradient);

    // Set the banner theme based on the background luminance.
    boolean isBackgroundDark = ColorUtils.calculateLuminance(desiredBackgroundColor) < 0.5;
    BannerCardView.Theme bannerTheme =
        isBackgroundDark ? BannerCardView.Theme.WHITE : BannerCardView.Theme.BLACK;
    bannerCard.setTheme(bannerTheme, desiredBackgroundColor);
  }

  private int getDominantColor(Drawable drawable) {
    Bitmap bitmap = null;
    if (drawable instanceof BitmapDrawable) {
      bitmap = ((BitmapDrawable) drawable).getBitmap();
    } else if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
      try {
        bitmap =
            Bitmap.createBitmap(
                drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
      } catch (Exception ignore) {
        // Image bitmap cannot be loaded.
        bitmap = null;
      }
    }
    // A null bitmap, whether from a failed draw or a BitmapDrawable without one, yields white.
    // White is also returned when Palette finds no dominant swatch.
    if (bitmap == null) {
      return Color.WHITE;
    }
    // Palette generation runs synchronously on the calling thread, here the UI thread.
    Palette palette = Palette.from(bitmap).generate();
    return palette.getDominantColor(Color.WHITE);
  }

  /** Creates a {@link ShapeDrawable} that's a vertical gradient */
  private Drawable createFadingGradient(
      final int dominantColor,
      final float startX,
      final float startY,
      final float endX,
      final float endY,
      final float steepPointY) {
    ShapeDrawable gradientDrawable = new ShapeDrawable(new RectShape());
    gradientDrawable.setShaderFactory(
        new ShapeDrawable.ShaderFactory() {
          // The width and height passed to resize are not used. The gradient spans the coordinates
          // given when it was created, which match the container because the gradient view is
          // pinned to all four parent edges.
          @Override
          public Shader resize(int width, int height) {
            // Fraction of the gradient length at which the dominant color is reached; zero when the
            // gradient has no length.
            float steepStartFraction = endY > startY ? (steepPointY - startY) / (endY - startY) : 0;
            // The start fraction is kept in [0.15, 1]. When the media fills the whole view (steep
            // point 0), the top 15% still fades from black to the dominant color.
            float steepStartFractionClamped = Math.max(0.15f, Math.min(1, steepStartFraction));
            // The end stop never passes 1. When the start is 0.85 or more, the last stops
            // coincide, which LinearGradient accepts because positions only need to be
            // non-decreasing.
            float steepEndFractionClamped = Math.min(1, steepStartFractionClamped + 0.15f);
            return new LinearGradient(
                startX,
                startY,
                endX,
                endY,
                new int[] {Color.BLACK, dominantColor, Color.TRANSPARENT, Color.TRANSPARENT},
                new float[] {0, steepStartFractionClamped, steepEndFractionClamped, 1},
                Shader.TileMode.CLAMP);
          }
        });
    return gradientDrawable;
  }
}
