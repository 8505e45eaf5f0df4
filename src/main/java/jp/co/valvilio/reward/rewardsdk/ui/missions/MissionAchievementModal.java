/*
 * Builds a modal announcing an achieved mission and passes its taps to the MissionBannerListener
 * held by the base class. The constructor hands the data and listener to the base class, then
 * calls buildContent. buildContent dims the whole view and sizes a content container from the
 * screen. Inside it goes a rounded card holding a title, two text rows, a remotely loaded icon and
 * an action strip, with a close button over the card's corner. Taps on the card, strip or arrow
 * report onMissionSelected with the achievement data, and the close button reports onCloseClicked.
 * The icon arrives through the ImageDownloadListener callbacks, which write into the iconView
 * field set during the build.
 */
package jp.co.valvilio.reward.rewardsdk.ui.missions;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Locale;
import java.util.UUID;

import config.AppConfig;
import jp.co.valvilio.reward.rewardsdk.R;
import jp.co.valvilio.reward.rewardsdk.api.data.MissionAchievementData;
import listener.ImageDownloadListener;
import response.ImageResult;
import task.ImageDownloadTask;
import ui.util.LazyBase64Drawable;
import ui.util.UiFactory;

/**
 * Represents a modal view that appears when a mission goal is achieved
 */
public class MissionAchievementModal extends MissionModalBase implements ImageDownloadListener {

    /**
     * Kept so buildContent can add it to the content container after the card, which draws it
     * above the card.
     */
    private ImageButton closeButton;
    /**
     * The action strip at the bottom of the card; it is created before the two text rows but added
     * after the icon, so the addView order, not creation order, fixes its position.
     */
    private FrameLayout actionPanel;
    /**
     * Set in createIconLayout before the download task starts, so the download callbacks find it
     * already assigned in the normal build path.
     */
    private ImageView iconView;
    private ImageDownloadTask iconLoadTask;

    /**
     * Success callback of the icon download: puts the returned bitmap into the icon view, where
     * FIT_XY stretches it to the fixed square size set in createIconLayout.
     */
    @Override
    public void downloadBitmapImage(ImageResult imageResult) {
        // Skips the update when no icon view has been created.
        if(iconView != null) {
            iconView.setImageBitmap(imageResult.getBitmap());
        }
    }

    /**
     * Failure callback only logs a warning without the error message; the icon view stays empty
     * over its transparent background.
     */
    @Override
    public void downloadBitmapImageFailed(String errorMessage) {
        Log.w("ModalOverlay", "Image download failed");
    }

    /**
     * Reads the inherited listener field at tap time, so whatever value it holds when tapped is
     * used, and a null listener makes the tap do nothing.
     */
    private class CloseClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Issue listener event
            MissionBannerListener listener = MissionAchievementModal.this.listener;
            if (listener != null) {
                listener.onCloseClicked();
            }
        }
    }
    /**
     * Attached to three views (the card, the action strip and its arrow), so a tap on any of them
     * reports the same selection with the achievement data passed to the constructor.
     */
    private class ActionClickListener implements OnClickListener {
        @Override
        public void onClick(View v) {
            // Issue listener event
            MissionBannerListener listener = MissionAchievementModal.this.listener;
            if (listener != null) {
                listener.onMissionSelected(MissionAchievementModal.this.achievementData);
            }
        }
    }

    // Constructor with mission data
    public MissionAchievementModal(Context context, MissionAchievementData achievementData, MissionBannerListener listener) {
        // buildContent reads achievementData and the screenWidth and screenHeight fields inherited
        // from the base class, so the build runs only after the super call.
        super(context, achievementData, listener);

        // Build the content
        this.buildContent(context);
    }

    /**
     * Builds one of the two small black rows under the title: 11 dp text centred across its own
     * width.
     */
    private TextView createCenteredText(Context context, String text)
    {
        TextView pointRow = new TextView(context);
        pointRow.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 11);
        pointRow.setGravity(Gravity.CENTER);
        pointRow.setText(text);
        pointRow.setTextColor(Color.BLACK);
        return pointRow;
    }

    // Returns a content container sized to the modal width
    private FrameLayout createContentContainer(Context context) {
        // Create the content container
        FrameLayout popupContentView = new FrameLayout(context);
        // MATCH_PARENT is only provisional: the width is replaced by the computed modal width
        // below, while the height wraps the card and the close button.
        FrameLayout.LayoutParams contentParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        contentParams.gravity = Gravity.TOP;
        // Example: a 1080 × 1920 phone screen gives a container 1080 × 0.85 = 918 px wide.
        contentParams.width = this.getModalWidth(context);
        popupContentView.setLayoutParams(contentParams);
        return popupContentView;
    }



    private TextView createAcquireButton(Context context)
    {
        TextView mission = UiFactory.createLightText(context);
        // MATCH_PARENT in both directions lets the label fill the strip, so its centred text sits
        // in the middle of the strip while the arrow is overlaid at the end.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;

        mission.setLayoutParams(params);
        mission.setGravity(Gravity.CENTER);
        mission.setBackgroundColor(Color.TRANSPARENT);
        mission.setText(AppConfig.getInstance().getString("rewarduiacquire"));
        // Size from getButtonTitleSize: 13 dp on low density screens, 18 dp otherwise.
        mission.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getButtonTitleSize());
        return mission;
    }

    // Returns the arrow at the end of the button strip; a tap on it is a mission click
    private ImageButton createGoButton(Context context) {
        ImageButton goButton = new ImageButton(context);
        goButton.setImageResource(R.drawable.rakutenreward_right_arrow);
        goButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        goButton.setBackgroundColor(Color.TRANSPARENT);
        goButton.setOnClickListener(new ActionClickListener());
        return goButton;
    }

     // Returns a popup button panel
    private FrameLayout createButtonPanel(Context context) {
        // Create a button panel
        FrameLayout buttonPanel = new FrameLayout(context);
        // LinearLayout params because the strip's parent is the vertical card layout built in
        // createModalLayout.
        buttonPanel.setLayoutParams(new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Alpha 229 of 255 makes the black strip about 90 percent opaque.
        buttonPanel.setBackgroundColor(Color.argb(229, 0, 0, 0));
        // Clickable with ActionClickListener makes the whole strip a selection target, not just
        // the arrow.
        buttonPanel.setClickable(true);
        buttonPanel.setOnClickListener(new ActionClickListener());

        View goButton = createGoButton(context);
        // The arrow is a 40 dp square pinned to the top end corner, with 3 dp above and below and
        // 10 dp from the end edge.
        int buttonSize = UiFactory.dpToPx(context.getResources(), 40);
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonSize, buttonSize);
        buttonParams.gravity = Gravity.TOP | Gravity.END;

        buttonParams.setMargins(0, UiFactory.dpToPx(getResources(), 3),
                UiFactory.dpToPx(getResources(), 10), UiFactory.dpToPx(getResources(), 3));
        goButton.setLayoutParams(buttonParams);

        // The label is added first so the arrow, added after it, is drawn on top of the full-size
        // label.
        buttonPanel.addView(createAcquireButton(context));
        buttonPanel.addView(goButton);

        return buttonPanel;
    }

    // Returns a close button
    private ImageButton createCloseButton(Context context) {
        // This listener is the one path in this class that reports onCloseClicked.
        ImageButton closeButton = new ImageButton(context);
        closeButton.setOnClickListener(new CloseClickListener());
        int margin = UiFactory.dpToPx(getResources(), 10);
        // The view is the 40 dp close size plus the 10 dp margin, so 50 dp square; FIT_CENTER
        // keeps the image inside that square.
        int buttonWidthHeight = getCloseButtonSize(context) + margin;
        FrameLayout.LayoutParams buttonParams = new FrameLayout.LayoutParams(buttonWidthHeight, buttonWidthHeight);
        // END with no vertical gravity places the button at the top end corner of the content
        // container, over the card's corner.
        buttonParams.gravity =  Gravity.END;
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The close icon is drawn from an embedded encoded image through LazyBase64Drawable rather
        // than from a drawable resource.
        closeButton.setImageDrawable(new LazyBase64Drawable("iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAASHUlEQVR4Xu2djXXVuhJG5Q6ggkAFgQpyqSChgkAFuVRAqACoAKgAUgGkAkgFQAU3Hfit7XjO07H1a8u2ZFtrZR1IfGxZ2vpmNPqr1J72EkhYAlXCe63iVnVd/9N5kUdKqWfa734ppe61/99XVcXv9qSU2hxQdV0LIEBy0sLShWYoHAIbn3+VUnz+qqpKB3DovYv43uqBqusacFCdsxaeJwvUzB+l1A+l1B2fa1a01QHVKtBFCxCfqE9uSQC7aQFbjYKtAigNonOlFBCVlr4ppYDrW+nmsWigWgf6Uin1qjSCLPlFqYDrS1VVmMjiUnFAaWr0Vik12h+6v79Xv379Un/+/FF//+JHq+b//N6XHj16pJ49e+gAnpycqCdPnjT/5/cJEmbxXWmqVQxQLUj/KqWuhvpFgMLP3d1d8/njx7EI/PPPQ8QAMPjxJR08072A6/T0tIFMwPPd0/B3yP6olPpQgjnMHqgxIKE63759U7e3tw08ojqAI5UNOALSgMo++oqudl1oUS2ec35+3nyGANvJTxFgZQvUUJBQjS9fvjQA8W+pyLOzs6YiRyjFYN5EDXWwycfl5aW6uLiIhasBq6qq68EZmvCLWQJV1zU9tfehPhLK8Pnz5wYkKo/WT0UBEZ+5JVTz5uamUU/yLnC9evUqxv/Cx3pTVRVOfDYpK6DqusZx+dQGIr2FhAoBETChRMBDq09lwrwZSHBBFy6gurq6ilFSHMHXVVUB2OIpG6DqukbC6bl5EyC9e/euMWuo0du3bxuYEvWuvM+f4gKUCrh4L3w/GgXvFdg4MIPvqqr6MEXeYu65OFDt0AiqpA/AGt8BgF6/fj2kwGPKZPFr9QYTCdbiarUoUHVdE5DEV3IGbkYU8OJwjMnAwPdGrfCtPo959tDvLgJU24MDJGeEG+nHBOAjRbbUoeWR5fcA682bN02HAx/r/fv3IeYdoADLH6FN+NazA9U63l99Ju7Dhw8NTCQKkILceqJhARYJ/+rff4nzOhPTZ17O6bDPClQ79gZMVhOHKuEn0SopMAquZGfbV+Oxf8d5p6HR4FDtT58++eJYKNSLuabMzAZU6y/hfFuTqBIAUVCBPZzYOlnF9dJBAbBABSe0MLlfNQtQdV2jzfhMxkShoEp0m3dVCuedcsMEYgoDfavJoZocqLquUSWrA4Sj+fLlyyZijCrlGNkOr+JlrqQh0iCJyVGGnuElBpkfHLEJ0qRA+WASJ5OC+Pr1q88XmOD113NLfE8aJp8BDfNzVVWvp3j7yYDywYS/hFwHSvUU7766e+omEKg8PeNJoJoEKB9MyDPqdH193fTi9pS2BGioNFiAAixHYrgm6ayF5ED5enMCU0ALSlvKG7sbDZayDoAqqaOeFKgdpryoXQKqZEC1g7w/bUW6K9MysAVClSz4mQSodjgFmIwR8B2mZWCSp0ZA9XTs2F8qoIDJOP1kh2lZmLpQETgmsm5JLJt/PibHo4Fy9eikZewO+JgqSvfdwPoYFfgcBVQ795vB3l4iekugzdMi0pXWfqegEhCL8f37d9dYKTMUBs1VHwyUy29iOOXFixfNMIonDhJUCPtFaUuAhs7g8s+fP22jEzjpg/ypMUB9Ny0mIFoLTCRawT71JC0MKe6m1xFQWRL7LLyMfd4goFyzB2TWADAtsQYutgC2er1YERn6spRDtOmLBspl6sRv2p3wMjAVJ52Becssj2jTNwQonPDe6klGuZ8/f777TWWwdMil+FO/f/+2uSdRg8hRQLVTePGdegm/CaiwybvfVA5V+FNPnz5tenwolSUxhThoe6FYoH6bloeLqfN0Rcsp5Y3lVOrPYfqCA57BQNkGfgMJT1pFKCEquHYlxHGeq2OD6eN5DgsTNCshCKh2HR39y96mSTKn2WGDk8IkvRNmea45LDH3kJX4wDKn31Bpf6qqeuqrzFCgjPsOkAnsL2NDAWvEfHnx/l1gkn2eaL1rhEpgkgKZq9fM8iwmPSIOlv2rvCoVCtR/ppkEIpNkYOrUhUmetzaoujDNDZU46JYRDq9KeYGy+U6E7unZzdF6bDCtDSobTHNCJbGpoSoVApSxZ6cPr0ytTjyru4dl95mlK5UPJt6XTsh//2Espk1jVMoJlG02gaiTo5uZ9I1l7AmlcqVSoQqFaa7hrACVssalfEAZB4Bl74E5fCcBaK1Q5QaTlLdHpawDx1ag2jG7nrctPbs5fKeuGoVCRdSX1px7yhUmyi1ApZje0tuG0QUU80R7+8VI3GkOW24CIhSqgOVDi/KWM0wUjASsHXEp45o+F1BGZ/zx48eHDS2WqpHSocodJqlXxINhGYtrYwwhGIGyDQIHyOBsjJUKVSkwUZHi3jg6X8+7+07ZgDLumCK7pOTin5QGVUkwiTIwJYnesyXQ2VvQYAOqZ+6oPMzdEs64S/ZKgapEmHTnHJ/ZMBjfM3s9oGwrgMXcWW48m6kr0VEvFSZxzj1CcmT2TEAZB4IxdyTHJKwdKkMJlAyTvA4jFbKZmeEV2Wn4sOG+CShjMLOqquzM3dA41VwhhTXARBnL3qeWUBFnKD8sc+qeit7Oe+oNFsmMPseA4aLqpD88F59qLTDpvT3bjNwKtbEAxQmEvRAz8QhZGJgNOY6MLA3VmmCSYmYoBmW3bBB3GNs7Mnm2A3zoOjKc4dhkITvOloJqjTBRuXLGjiVkdIiad4Gy+k9zzSxISebcUK0VJj18UNe1qYoOg8VdoHozM2WqSgn+05IhhTXDpPtRLGIwLJw4xKMOQNkcco+Hn1JQJrvX1Eq1dpikYohH2U5tEMdcB8rokHts52QQpL7xVFBtBSbqg3gU6mTxpRvHXAfKeHwGN5GjxVJX8tz3Sw3VlmCiruSINYtj3qyI0YEyRshLCGjGgJkKqq3BFBDgbHp6OlDWHt7alpiPhWqLMAGUdNBcPT0nUHKDHAeEY1QpZe9vqzBRhiwSISZp6ek1QzA6UNaQgYXIsXW6+PdjlWrLMB2GVqqqma9vOMuw2VBDB6oXsVpDyMBHbShUjLYzg9GVmC8011In33tN9Xd8aluQm9CBEyjWumP2cpmhOVUhhUK1dZh4f9lUzjSmdwDKFtTcClAU1BiotqBM0phcYSQdKGNQc0tADYVqSzBJcNMRl3zcmDzbKpetARUL1dZgCgDqoZdnA2otwy6xvldIb457lrqXQmx56Nd7Rk7cQHnGbsbkK9vvhsIkL7A1qEYBtTWTFwvTFqHagQrUwqEwbQ0qD1APgU3bWrytKNRYmLYEVVDYoIWqFynfAlAhMOEnER2WPUVdord2n2o0UCyhcpxYFGhQ8rwsFCbZaTg0+LlmqFj9cnV1Zdz12Tv0Iuvx1jg4HAuTNImtQ8VonWt9nj6W1zs32DP/JU/ZCcjVUJh2qJRyANWbvtKbYOeZ/xJQdfldMhamLUPlmR/XA8q4J5RL4vLDxZ2jEJhihlO2Zv48LlCzV5R3TrlnCXIxTKWGaYtKRa/f0UnrzSl/pZRCpY6SZyuXIoCaCqatQeXZ0qm3jGqVU1imhmlLULkm1zH3jv02u0vRe8FN2bmuxNDBXDBtBSrf9F/KoQtUL3QgO8FaVjpka/LmhmntUHn2uDhsOtYFytjTY007c4jnOBMvBaFLwbRmqHDIsVaWPcsPuwF3gTIuR899f00dwqVhWitUns7Z4WDGLlDPlFKYvaNUynKqXGBaI1SeLQkO576YNm3tLfgswY/KDaY1QeXZY/Vor3ITUF+VUhddlSLAeXFxkeW2iLnCtBaoPHusfq6q6rW8qwkoY4DTc5BMCl960D1yh2kNUHnE5OhgaxNQj5RSva2lcxwoLgWmkqEKqPfHVVXdWxWKP9R13YtH8fuczF5pMJUKlccy9U72tB0eZAwf5GL2SoWpRKg85yMembtepFxe2Hc87JJbTJcOU0lQBZygcWTurEC1Zs+4ox0BLuYMLXGI0FpgKgUq6ppk2X3HeJC10eS1QBl7e0ud6rk2mHKHKuA0z565cypUC1UvyLmEc75WmIZANdcKJMqcAWHL2N19VVWPTXEeq0K1QBlPRmegkOEYHmY45XFQPMn1JVFF2zUx03aTZy7RDUOmE891LJuoE/uRWyYEGE9ED1GoJ0opjos9SgFHsCcq5v/fxgbVGmAKUaq5YCIvAYJxGLvrVrRToVqVMg7FBDx0cqjWBJMLqjlhEnW6vr62HWV2NNQyBCjj1GBRKV52zmPPRKnWCJMJqjlh4vn4ToQLHO6MVZ28Jk9esK5rYwgBlYLkuU+qAiqWextORUquikvdkAb78eNHm0pMki1RJ8fJ90fHwUY75RpQRpWSHp9sJjHJW+43na0EiDsBlaVnRz4OJ3faMuX1oXwqJdHUtR3fMVstZvKggHp0+k7yGjFAGXt8DbYt2cRI5ggjZFIHq8kG5pUlUh5L4/SdooFqe3zGRQzIJBma20FfTY0u/CIM+uOXIgicGGFIh0UIvqwGK1QLFHOliEvxeZQIdJKx3fT5ijyvv8vyKEcQk7lOqNNhzpPrDaKAaqEyTm3ZTV9eoITkRkI/skGa5TvGMbvRTrl+A1sYQUwfO+0vMRshpBD3a/5fAiyPk/E6i+/rDRN0yzNaoVqVMi634m/SW3BI6F6nGZRAgIuCiWO/AvcRXJ13GQSUz/ThS5Hh0pavZ1DPs2RB/CbH8Ar5eFNV1YfYDA0GqoXKGEEXf4oJ7o6eQ2xe9+sTlAB1Ijv5OtwS4+S5kMePBcra65PpGGRCdtENydB+zXQlEFgnUb26JD5Ux0G3DstIayC2sUM1HSghdxaY6Dh5rIZ3eMX1vFEKJTeu6/paKfXW9CCBilXHDDruaZkSwMxRF54jbAf5TfobJQGq9aeMUXT+Jk7g3FMxlqm6/J4qU1I8MAWN1fneLiVQ+FM46YQUeknmMe1Q+aok7d8DYfrVziQIioZPbvI00wdUrDo2DggJVGL+9oHktPDod9N9Jo8yJYOJ5ydTKA0qFAql6o33cc3uqE8Hkdw5AiYUCSccqJKk5EC1/lQwVDjqa555maSWIm5Cg2VIBag8ypQcpkkUKlSp6L7y4nwSYGP8b0/jSoBhL3ymgDDNJDBNClSIUtGKxGn0DAOMK+kNfFvm9wf4p5PBNDlQIVBxjRSGzFLYnfXwFkCjlFkDAQPyk8I0C1AaVMSpjCEFriFWJbsN41fR0vbkLgExcTRAyszjNuB4v4ydPRBbB5M45aZM1HXtjFPxHd0EBkh37Luu5voB5ZQ0NOAqyNmAapUKqNgvgZ1drElaHhcg4wRD9/RQArLFN/8OVPIkEfDQ8p8VKMlUXdfWacRyDa1QJs8j5ZzksOWeIC4B5UFYgA0sKI8AXzNq+m4oNNkolJ6Ruq7xp9g3wRhVl2spSDmdHaWiIC0rM1KUR3b3IKwiW1FGNCxmWeIvJQtYhhbMIgqlKRUmEGfd64EzbANYFPAWwOI95XwVGhANKdD0f2OLgtBVKqGghF63KFAaWDhJ+FbG4Rr9ZXSwcNw58n1NplBX5EiQCAkAEkAtlrIAqnXYMX1A5VUrrgcsNpPAp6DgAYsWHOBXLFbYtgfjL8r7oEw0kMvLy1BF4raLqpL+XtkApakVQAGW07fSfawvX740FUJCtaiM3ONYQERv9ubmpvmkIYjiRoxt4iuhSj9yaSXZAdWqFaaPnuBViBnkO1JBwIXZELjOz8+bFp+DI4/6kDeBSM8jMEWoK+btY1VVzJTNKmUJlKZWqBRTi6MCUaaKAyjAOjs7m21vKcwxP7e3tw1I5GsERFIsSDFTdUdPhpuCxKyBGguWbhalUkW9+JsoF7Cdnp42CsFPhMlpgEEdgeXv37/NpwAtz+c5AvOIDgQgsVlq1MLLKaBx3bMIoDpgYQZRLG+P0PbiQECl393dHYDQQet+T4fAd50ACaCAGgOnIb+NaaMPkjtIkveigNLAAiagAq4g5z20pYriyPWiPPL/k5OTI38sVtEC80FAEpBYcJmlabO9R5FA6S/TRtwBi97hYNUKrOgpLwMcuv8427NHuFO9WPFAdeACqvOC4BKIbpYOSO5AeUqgVS4AO8P/TlVgCe5DTOO2NWfFKtFqTV5oBdd1DVQMSJ+2n9bJfqH3DLgOYPi54zOnAGRA3gddsiqTF1sCrYrhd4mCAZv4YXy6oAMUcZj5BBoSCsThOqtTn5Dy3TRQIQW0XxNXAv8D0UFphpCivXAAAAAASUVORK5CYII=")
                .getDrawable(context));
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        // The 10 dp end margin, against the card's 26 dp side margin, lets the button overhang the
        // card's end edge; the card's top margin of half the close size does the same vertically.
        buttonParams.setMargins(0, 0, margin, 0);
        closeButton.setLayoutParams(buttonParams);
        return closeButton;
    }

    /**
     * Vertical wrapper for the mission icon; building it also starts the asynchronous icon
     * download, so each call begins a new task.
     */
    private LinearLayout createIconLayout(Context context) {
        LinearLayout layout = new LinearLayout(context);
        LinearLayout.LayoutParams iconLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        layout.setLayoutParams(iconLayoutParams);
        layout.setOrientation(LinearLayout.VERTICAL);

        // Assigned to the field before the task starts so the download callbacks can reach it.
        iconView = new ImageView(context);
        iconView.setBackgroundColor(Color.TRANSPARENT);
        // Already in pixels despite the name: getIconSize converts 80 or 100 dp.
        int iconSizeDp = getIconSize(context);
        LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                iconSizeDp, iconSizeDp);
        iconParams.gravity = Gravity.CENTER;
        iconParams.setMargins(0, UiFactory.dpToPx(getResources(),10), 0,
                UiFactory.dpToPx(getResources(),15));

        // FIT_XY stretches the bitmap to the square, so a non-square icon is distorted rather than
        // letterboxed.
        iconView.setScaleType(ImageView.ScaleType.FIT_XY);
        iconView.setLayoutParams(iconParams);
        layout.addView(iconView);

        // Load the remote image in a new task
        iconLoadTask = new ImageDownloadTask(achievementData.getIconurl(), UUID.randomUUID().toString(), this);
        // The task gets the icon URL, a fresh random UUID and this modal as listener, so its
        // result comes back through downloadBitmapImage or downloadBitmapImageFailed.
        iconLoadTask.execute();

        return layout;
    }

    /**
     * Dp values, applied with COMPLEX_UNIT_DIP by createAcquireButton.
     */
    private float getButtonTitleSize() {
        if(isLowDensity()) return 13f;
        else return 18f;
    }

    /**
     * These radii go to GradientDrawable.setCornerRadius without dp conversion, so they are pixel
     * values: 5 px on low density screens, 15 px otherwise.
     */
    private int getModalCornerRadius() {
        if(isLowDensity()) return 5;
        else return 15;
    }

    /**
     * Builds the card, a vertical stack whose child order is title, caption, points row, icon
     * block, then action strip.
     */
    private LinearLayout createModalLayout(Context context) {
        // Create the modal layout
        LinearLayout layout = new LinearLayout(context);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.TOP;
        // 26 dp side margins inset the card in the content container; the top margin of half the
        // close size (20 dp) leaves room for the close button to straddle the card's top edge.
        int margin = UiFactory.dpToPx(getResources(), 26);
        int topMargin = getCloseButtonSize(context) / 2;
        layoutParams.setMargins(margin,topMargin, margin, 0);
        layout.setLayoutParams(layoutParams);

        layout.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable mainBackgroundDrawable = new GradientDrawable();
        mainBackgroundDrawable.setCornerRadius(getModalCornerRadius());
        // Alpha 229 gives a white card about 90 percent opaque over the dimmed background.
        mainBackgroundDrawable.setColor(Color.argb(229, 255, 255, 255));
        layout.setBackground(mainBackgroundDrawable);

        // Add the title
        TextView titleView = createTitleView(context);

        LinearLayout.LayoutParams titleParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        titleParams.setMargins(0, UiFactory.dpToPx(getResources(), 25),
                0, UiFactory.dpToPx(getResources(), 4));
        titleView.setLayoutParams(titleParams);
        // A single line with end ellipsis keeps a long mission name from growing the card's
        // height.
        titleView.setSingleLine(true);
        titleView.setEllipsize(TextUtils.TruncateAt.END);
        layout.addView(titleView);

        // Add the button panel
        actionPanel = createButtonPanel(context);

        layout.addView(createCenteredText(context, AppConfig.getInstance().getString("rewarduimodaltitle")));
        // %d under Locale.JAPAN prints the points with ASCII digits and no grouping separators,
        // then appends the configured suffix; for example 1500 points gives "1500" followed by
        // that suffix.
        layout.addView(createCenteredText(context, String.format(Locale.JAPAN, "%d%s", achievementData.getPoint(), AppConfig.getInstance().getString("rewarduimodalpoint"))));
        layout.addView(createIconLayout(context));
        layout.addView(actionPanel);
        // Clickable with the listener makes any tap on the card that no child consumes count as a
        // selection.
        layout.setClickable(true);

        layout.setOnClickListener(new ActionClickListener());
        return layout;
    }

    /**
     * Bold 20 dp black title showing the mission name; createModalLayout adds its margins,
     * single-line setting and ellipsis.
     */
    private TextView createTitleView(Context context) {
        // Create the mission title label
        TextView titleView = new TextView(context);
        // Configure styling
        titleView.setTypeface(titleView.getTypeface(), Typeface.BOLD);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        titleView.setGravity(Gravity.CENTER);
        titleView.setText(achievementData.getName());
        titleView.setBackgroundColor(Color.TRANSPARENT);
        titleView.setTextColor(Color.BLACK);
        return titleView;
    }

    /**
     * 40 dp in pixels; createModalLayout also uses it for the card's top margin, so changing it
     * moves the card as well as resizing the close button.
     */
    private int getCloseButtonSize(Context context) {
         return UiFactory.dpToPx(context.getResources(), 40);

    }

    /**
     * 80 dp on low density screens, 100 dp otherwise, returned in pixels.
     */
    private int getIconSize(Context context) {
        int sizeDP;
        if(isLowDensity())
            sizeDP = 80;
        else
            sizeDP = 100;
        return UiFactory.dpToPx(context.getResources(), sizeDP);
    }

    /**
     * Width comes from the shorter screen side, so the modal keeps one width in portrait and
     * landscape: 45 percent of it on tablets, 85 percent otherwise, truncated to whole pixels.
     */
    private int getModalWidth(Context context) {
        float scale;
        if(UiFactory.isTablet(context)) {
            scale = 0.45f;
        } else {
            scale = 0.85f;
        }
        // Get the smallest screen dimension
        int smallestDimension;
        // When both sides are equal the else branch takes the height, which is the same value.
        if (this.screenHeight > this.screenWidth) {
            smallestDimension = this.screenWidth;
        } else {
            smallestDimension = this.screenHeight;
        }
        // Compute the target width
        int modalWidth = (int) (smallestDimension * scale);
        return modalWidth;
    }

    /**
     * Called by the constructor; it relies on achievementData and the screen size fields already
     * being set.
     */
    public void buildContent(Context context) {

        // Set up the background view
        this.setClickable(true);
        // Alpha 102 gives about a 40 percent black dim; because this view is clickable it consumes
        // taps aimed at views behind the modal, and with no listener of its own such a tap does
        // nothing.
        this.setBackgroundColor(Color.argb(102, 0, 0, 0));

        // Create the content container
        FrameLayout popupContentView = createContentContainer(context);

        // Add the modal layout
        LinearLayout modalLayout = createModalLayout(context);
        // The card is added before the close button, so the button, added second, is drawn over
        // it.
        popupContentView.addView(modalLayout);

        this.closeButton = createCloseButton(context);
        popupContentView.addView(this.closeButton);

        // Centres the width-limited content container inside this dimmed view.
        this.setGravity(Gravity.CENTER);
        this.addView(popupContentView);
    }

}
