/* Stand-in for the AdGeneration SDK (com.socdm.d.adgeneration, not served here): only the members the app calls. */
package com.socdm.d.adgeneration.nativead;

import android.content.Context;
import android.view.View;

/** The stand-in's native ad: a plain "AD" title and placeholder media, no images to fetch. */
public class ADGNativeAd {
    public static class Title {
        private final String text;

        Title(String text) { this.text = text; }

        public String getText() { return text; }
    }

    public static class Data {
        private final String value;

        Data(String value) { this.value = value; }

        public String getValue() { return value; }
    }

    public static class Image {
        private final String url;

        Image(String url) { this.url = url; }

        public String getUrl() { return url; }
    }

    public ADGNativeAd() {
    }

    public Title getTitle() { return new Title("AD"); }

    public Data getDesc() { return new Data(""); }

    public Data getSponsored() { return new Data("AD"); }

    public Data getCtatext() { return new Data("OPEN"); }

    public Image getIconImage() { return null; }

    public Image getMainImage() { return null; }

    public boolean canLoadMedia() { return true; }

    public void setClickEvent(Context context, View view, Object listener) {
    }
}
