/* Stand-in for the GMA non-interruptive ad formats library (com.google.ads.noninterruptive, no Maven artifact): only the members the app calls. */
package com.google.ads.noninterruptive.squeezebackad;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/** A row card: icon, headline, star rating and call-to-action button. */
class BannerCardView extends LinearLayout {
    /** The text colour of the card, for a dark (WHITE) or light (BLACK) background. */
    enum Theme {
        WHITE(Color.WHITE), BLACK(Color.BLACK);

        final int textColor;

        Theme(int textColor) {
            this.textColor = textColor;
        }
    }

    private final ImageView imageView;
    private final TextView headlineLabel;
    private final TextView ratingLabel;
    private final Button ctaButton;

    BannerCardView(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        imageView = new ImageView(context);
        headlineLabel = new TextView(context);
        ratingLabel = new TextView(context);
        ctaButton = new Button(context);
        addView(imageView);
        addView(headlineLabel);
        addView(ratingLabel);
        addView(ctaButton);
    }

    void populate(Drawable icon, String headline, Double starRating, String callToAction) {
        imageView.setImageDrawable(icon);
        headlineLabel.setText(headline);
        ratingLabel.setText(starRating != null ? String.valueOf(starRating) : "");
        ratingLabel.setVisibility(starRating != null ? VISIBLE : GONE);
        ctaButton.setText(callToAction);
    }

    void setTheme(Theme theme, int backgroundColor) {
        setBackgroundColor(backgroundColor);
        headlineLabel.setTextColor(theme.textColor);
        ratingLabel.setTextColor(theme.textColor);
    }

    TextView getHeadlineLabel() { return headlineLabel; }

    Button getCtaButton() { return ctaButton; }

    ImageView getImageView() { return imageView; }

    TextView getRatingLabel() { return ratingLabel; }
}
