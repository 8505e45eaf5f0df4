/*
 * Builds a full-screen dimmed overlay holding a tutorial card with two title lines, a four-page
 * image pager, a page indicator, an optional sign-in button, and a close button that overlaps the
 * card's top edge. The constructor stores the listener and calls init, which builds the container,
 * then the card through createContent, and then the close button. createContent in turn builds the
 * pager with its adapter and the indicator, and stores them in fields that the page-change
 * listener uses. Button taps reach the listener through the inner click classes. close clears the
 * listener and detaches the view, so taps that arrive later do nothing. Sizes switch between
 * portrait and landscape values through isPortrait.
 */
package tutorial;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;

import app.reward.action.RewardAppInfo;
import config.AppConfig;
import jp.co.valvilio.reward.rewardsdk.R;
import ui.base.ScreenAwareLayout;
import ui.util.LazyBase64Drawable;
import ui.util.UiFactory;

public class TutorialView extends ScreenAwareLayout {
    /**
     * Not final because close sets it to null; both click classes read it on every tap, so a null
     * value silences both buttons.
     */
    private TutorialListener listener;

    private ImageButton closeButton;
    private Button signInButton;
    private ViewPager pager;
    /**
     * Assigned in createContent right after the pager is built; PageChangeListener dereferences it
     * on every scroll callback.
     */
    private PageIndicator indicator;

    /**
     * Creates an instance of TutorialView.
     * @param context The context.
     * @param listener The tutorial listener.
     */
    public TutorialView(Context context, TutorialListener listener) {
        super(context);

        this.listener = listener;

        // The whole view hierarchy is built here during construction, so every field except
        // signInButton is set once the constructor returns.
        init(context);
    }

    private TextView createTitle(Context context, String title) {
        TextView view = new TextView(context);

        // Keeps the current typeface family and only adds bold style.
        view.setTypeface(view.getTypeface(), Typeface.BOLD);
        // Size is in dp units: 13 in portrait, 18 in landscape, shared with the sign-in button
        // text.
        view.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());

        view.setGravity(Gravity.CENTER);
        view.setText(title);
        view.setBackgroundColor(Color.TRANSPARENT);
        view.setTextColor(Color.BLACK);

        return view;
    }

    private FrameLayout createContainer(Context context) {
        FrameLayout container = new FrameLayout(context);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        container.setLayoutParams(params);
        // The container keeps this same params object, so replacing MATCH_PARENT here still sets
        // its width; for example, a 1080 by 1920 phone screen gives 1080 × 0.9 = 972 px.
        params.width = getContentWidth(context);
        container.setBackgroundColor(Color.TRANSPARENT);

        return container;
    }

    private ImageButton createCloseButton(Context context) {
        ImageButton closeButton = new ImageButton(context);

        // Taps are forwarded to listener.onClose only while the view has not been closed.
        closeButton.setOnClickListener(new CloseClickListener());
        closeButton.setBackgroundColor(Color.TRANSPARENT);
        closeButton.setScaleType(ImageView.ScaleType.FIT_CENTER);
        // The icon comes from an embedded Base64 image string wrapped by LazyBase64Drawable rather
        // than from app resources.
        closeButton.setImageDrawable(new LazyBase64Drawable("iVBORw0KGgoAAAANSUhEUgAAAJQAAACUCAYAAAB1PADUAAASHUlEQVR4Xu2djXXVuhJG5Q6ggkAFgQpyqSChgkAFuVRAqACoAKgAUgGkAkgFQAU3Hfit7XjO07H1a8u2ZFtrZR1IfGxZ2vpmNPqr1J72EkhYAlXCe63iVnVd/9N5kUdKqWfa734ppe61/99XVcXv9qSU2hxQdV0LIEBy0sLShWYoHAIbn3+VUnz+qqpKB3DovYv43uqBqusacFCdsxaeJwvUzB+l1A+l1B2fa1a01QHVKtBFCxCfqE9uSQC7aQFbjYKtAigNonOlFBCVlr4ppYDrW+nmsWigWgf6Uin1qjSCLPlFqYDrS1VVmMjiUnFAaWr0Vik12h+6v79Xv379Un/+/FF//+JHq+b//N6XHj16pJ49e+gAnpycqCdPnjT/5/cJEmbxXWmqVQxQLUj/KqWuhvpFgMLP3d1d8/njx7EI/PPPQ8QAMPjxJR08072A6/T0tIFMwPPd0/B3yP6olPpQgjnMHqgxIKE63759U7e3tw08ojqAI5UNOALSgMo++oqudl1oUS2ec35+3nyGANvJTxFgZQvUUJBQjS9fvjQA8W+pyLOzs6YiRyjFYN5EDXWwycfl5aW6uLiIhasBq6qq68EZmvCLWQJV1zU9tfehPhLK8Pnz5wYkKo/WT0UBEZ+5JVTz5uamUU/yLnC9evUqxv/Cx3pTVRVOfDYpK6DqusZx+dQGIr2FhAoBETChRMBDq09lwrwZSHBBFy6gurq6ilFSHMHXVVUB2OIpG6DqukbC6bl5EyC9e/euMWuo0du3bxuYEvWuvM+f4gKUCrh4L3w/GgXvFdg4MIPvqqr6MEXeYu65OFDt0AiqpA/AGt8BgF6/fj2kwGPKZPFr9QYTCdbiarUoUHVdE5DEV3IGbkYU8OJwjMnAwPdGrfCtPo959tDvLgJU24MDJGeEG+nHBOAjRbbUoeWR5fcA682bN02HAx/r/fv3IeYdoADLH6FN+NazA9U63l99Ju7Dhw8NTCQKkILceqJhARYJ/+rff4nzOhPTZ17O6bDPClQ79gZMVhOHKuEn0SopMAquZGfbV+Oxf8d5p6HR4FDtT58++eJYKNSLuabMzAZU6y/hfFuTqBIAUVCBPZzYOlnF9dJBAbBABSe0MLlfNQtQdV2jzfhMxkShoEp0m3dVCuedcsMEYgoDfavJoZocqLquUSWrA4Sj+fLlyyZijCrlGNkOr+JlrqQh0iCJyVGGnuElBpkfHLEJ0qRA+WASJ5OC+Pr1q88XmOD113NLfE8aJp8BDfNzVVWvp3j7yYDywYS/hFwHSvUU7766e+omEKg8PeNJoJoEKB9MyDPqdH193fTi9pS2BGioNFiAAixHYrgm6ayF5ED5enMCU0ALSlvKG7sbDZayDoAqqaOeFKgdpryoXQKqZEC1g7w/bUW6K9MysAVClSz4mQSodjgFmIwR8B2mZWCSp0ZA9XTs2F8qoIDJOP1kh2lZmLpQETgmsm5JLJt/PibHo4Fy9eikZewO+JgqSvfdwPoYFfgcBVQ795vB3l4iekugzdMi0pXWfqegEhCL8f37d9dYKTMUBs1VHwyUy29iOOXFixfNMIonDhJUCPtFaUuAhs7g8s+fP22jEzjpg/ypMUB9Ny0mIFoLTCRawT71JC0MKe6m1xFQWRL7LLyMfd4goFyzB2TWADAtsQYutgC2er1YERn6spRDtOmLBspl6sRv2p3wMjAVJ52Becssj2jTNwQonPDe6klGuZ8/f777TWWwdMil+FO/f/+2uSdRg8hRQLVTePGdegm/CaiwybvfVA5V+FNPnz5tenwolSUxhThoe6FYoH6bloeLqfN0Rcsp5Y3lVOrPYfqCA57BQNkGfgMJT1pFKCEquHYlxHGeq2OD6eN5DgsTNCshCKh2HR39y96mSTKn2WGDk8IkvRNmea45LDH3kJX4wDKn31Bpf6qqeuqrzFCgjPsOkAnsL2NDAWvEfHnx/l1gkn2eaL1rhEpgkgKZq9fM8iwmPSIOlv2rvCoVCtR/ppkEIpNkYOrUhUmetzaoujDNDZU46JYRDq9KeYGy+U6E7unZzdF6bDCtDSobTHNCJbGpoSoVApSxZ6cPr0ytTjyru4dl95mlK5UPJt6XTsh//2Espk1jVMoJlG02gaiTo5uZ9I1l7AmlcqVSoQqFaa7hrACVssalfEAZB4Bl74E5fCcBaK1Q5QaTlLdHpawDx1ag2jG7nrctPbs5fKeuGoVCRdSX1px7yhUmyi1ApZje0tuG0QUU80R7+8VI3GkOW24CIhSqgOVDi/KWM0wUjASsHXEp45o+F1BGZ/zx48eHDS2WqpHSocodJqlXxINhGYtrYwwhGIGyDQIHyOBsjJUKVSkwUZHi3jg6X8+7+07ZgDLumCK7pOTin5QGVUkwiTIwJYnesyXQ2VvQYAOqZ+6oPMzdEs64S/ZKgapEmHTnHJ/ZMBjfM3s9oGwrgMXcWW48m6kr0VEvFSZxzj1CcmT2TEAZB4IxdyTHJKwdKkMJlAyTvA4jFbKZmeEV2Wn4sOG+CShjMLOqquzM3dA41VwhhTXARBnL3qeWUBFnKD8sc+qeit7Oe+oNFsmMPseA4aLqpD88F59qLTDpvT3bjNwKtbEAxQmEvRAz8QhZGJgNOY6MLA3VmmCSYmYoBmW3bBB3GNs7Mnm2A3zoOjKc4dhkITvOloJqjTBRuXLGjiVkdIiad4Gy+k9zzSxISebcUK0VJj18UNe1qYoOg8VdoHozM2WqSgn+05IhhTXDpPtRLGIwLJw4xKMOQNkcco+Hn1JQJrvX1Eq1dpikYohH2U5tEMdcB8rokHts52QQpL7xVFBtBSbqg3gU6mTxpRvHXAfKeHwGN5GjxVJX8tz3Sw3VlmCiruSINYtj3qyI0YEyRshLCGjGgJkKqq3BFBDgbHp6OlDWHt7alpiPhWqLMAGUdNBcPT0nUHKDHAeEY1QpZe9vqzBRhiwSISZp6ek1QzA6UNaQgYXIsXW6+PdjlWrLMB2GVqqqma9vOMuw2VBDB6oXsVpDyMBHbShUjLYzg9GVmC8011In33tN9Xd8aluQm9CBEyjWumP2cpmhOVUhhUK1dZh4f9lUzjSmdwDKFtTcClAU1BiotqBM0phcYSQdKGNQc0tADYVqSzBJcNMRl3zcmDzbKpetARUL1dZgCgDqoZdnA2otwy6xvldIb457lrqXQmx56Nd7Rk7cQHnGbsbkK9vvhsIkL7A1qEYBtTWTFwvTFqHagQrUwqEwbQ0qD1APgU3bWrytKNRYmLYEVVDYoIWqFynfAlAhMOEnER2WPUVdord2n2o0UCyhcpxYFGhQ8rwsFCbZaTg0+LlmqFj9cnV1Zdz12Tv0Iuvx1jg4HAuTNImtQ8VonWt9nj6W1zs32DP/JU/ZCcjVUJh2qJRyANWbvtKbYOeZ/xJQdfldMhamLUPlmR/XA8q4J5RL4vLDxZ2jEJhihlO2Zv48LlCzV5R3TrlnCXIxTKWGaYtKRa/f0UnrzSl/pZRCpY6SZyuXIoCaCqatQeXZ0qm3jGqVU1imhmlLULkm1zH3jv02u0vRe8FN2bmuxNDBXDBtBSrf9F/KoQtUL3QgO8FaVjpka/LmhmntUHn2uDhsOtYFytjTY007c4jnOBMvBaFLwbRmqHDIsVaWPcsPuwF3gTIuR899f00dwqVhWitUns7Z4WDGLlDPlFKYvaNUynKqXGBaI1SeLQkO576YNm3tLfgswY/KDaY1QeXZY/Vor3ITUF+VUhddlSLAeXFxkeW2iLnCtBaoPHusfq6q6rW8qwkoY4DTc5BMCl960D1yh2kNUHnE5OhgaxNQj5RSva2lcxwoLgWmkqEKqPfHVVXdWxWKP9R13YtH8fuczF5pMJUKlccy9U72tB0eZAwf5GL2SoWpRKg85yMembtepFxe2Hc87JJbTJcOU0lQBZygcWTurEC1Zs+4ox0BLuYMLXGI0FpgKgUq6ppk2X3HeJC10eS1QBl7e0ud6rk2mHKHKuA0z565cypUC1UvyLmEc75WmIZANdcKJMqcAWHL2N19VVWPTXEeq0K1QBlPRmegkOEYHmY45XFQPMn1JVFF2zUx03aTZy7RDUOmE891LJuoE/uRWyYEGE9ED1GoJ0opjos9SgFHsCcq5v/fxgbVGmAKUaq5YCIvAYJxGLvrVrRToVqVMg7FBDx0cqjWBJMLqjlhEnW6vr62HWV2NNQyBCjj1GBRKV52zmPPRKnWCJMJqjlh4vn4ToQLHO6MVZ28Jk9esK5rYwgBlYLkuU+qAiqWextORUquikvdkAb78eNHm0pMki1RJ8fJ90fHwUY75RpQRpWSHp9sJjHJW+43na0EiDsBlaVnRz4OJ3faMuX1oXwqJdHUtR3fMVstZvKggHp0+k7yGjFAGXt8DbYt2cRI5ggjZFIHq8kG5pUlUh5L4/SdooFqe3zGRQzIJBma20FfTY0u/CIM+uOXIgicGGFIh0UIvqwGK1QLFHOliEvxeZQIdJKx3fT5ijyvv8vyKEcQk7lOqNNhzpPrDaKAaqEyTm3ZTV9eoITkRkI/skGa5TvGMbvRTrl+A1sYQUwfO+0vMRshpBD3a/5fAiyPk/E6i+/rDRN0yzNaoVqVMi634m/SW3BI6F6nGZRAgIuCiWO/AvcRXJ13GQSUz/ThS5Hh0pavZ1DPs2RB/CbH8Ar5eFNV1YfYDA0GqoXKGEEXf4oJ7o6eQ2xe9+sTlAB1Ijv5OtwS4+S5kMePBcra65PpGGRCdtENydB+zXQlEFgnUb26JD5Ux0G3DstIayC2sUM1HSghdxaY6Dh5rIZ3eMX1vFEKJTeu6/paKfXW9CCBilXHDDruaZkSwMxRF54jbAf5TfobJQGq9aeMUXT+Jk7g3FMxlqm6/J4qU1I8MAWN1fneLiVQ+FM46YQUeknmMe1Q+aok7d8DYfrVziQIioZPbvI00wdUrDo2DggJVGL+9oHktPDod9N9Jo8yJYOJ5ydTKA0qFAql6o33cc3uqE8Hkdw5AiYUCSccqJKk5EC1/lQwVDjqa555maSWIm5Cg2VIBag8ypQcpkkUKlSp6L7y4nwSYGP8b0/jSoBhL3ymgDDNJDBNClSIUtGKxGn0DAOMK+kNfFvm9wf4p5PBNDlQIVBxjRSGzFLYnfXwFkCjlFkDAQPyk8I0C1AaVMSpjCEFriFWJbsN41fR0vbkLgExcTRAyszjNuB4v4ydPRBbB5M45aZM1HXtjFPxHd0EBkh37Luu5voB5ZQ0NOAqyNmAapUKqNgvgZ1drElaHhcg4wRD9/RQArLFN/8OVPIkEfDQ8p8VKMlUXdfWacRyDa1QJs8j5ZzksOWeIC4B5UFYgA0sKI8AXzNq+m4oNNkolJ6Ruq7xp9g3wRhVl2spSDmdHaWiIC0rM1KUR3b3IKwiW1FGNCxmWeIvJQtYhhbMIgqlKRUmEGfd64EzbANYFPAWwOI95XwVGhANKdD0f2OLgtBVKqGghF63KFAaWDhJ+FbG4Rr9ZXSwcNw58n1NplBX5EiQCAkAEkAtlrIAqnXYMX1A5VUrrgcsNpPAp6DgAYsWHOBXLFbYtgfjL8r7oEw0kMvLy1BF4raLqpL+XtkApakVQAGW07fSfawvX740FUJCtaiM3ONYQERv9ubmpvmkIYjiRoxt4iuhSj9yaSXZAdWqFaaPnuBViBnkO1JBwIXZELjOz8+bFp+DI4/6kDeBSM8jMEWoK+btY1VVzJTNKmUJlKZWqBRTi6MCUaaKAyjAOjs7m21vKcwxP7e3tw1I5GsERFIsSDFTdUdPhpuCxKyBGguWbhalUkW9+JsoF7Cdnp42CsFPhMlpgEEdgeXv37/NpwAtz+c5AvOIDgQgsVlq1MLLKaBx3bMIoDpgYQZRLG+P0PbiQECl393dHYDQQet+T4fAd50ACaCAGgOnIb+NaaMPkjtIkveigNLAAiagAq4g5z20pYriyPWiPPL/k5OTI38sVtEC80FAEpBYcJmlabO9R5FA6S/TRtwBi97hYNUKrOgpLwMcuv8427NHuFO9WPFAdeACqvOC4BKIbpYOSO5AeUqgVS4AO8P/TlVgCe5DTOO2NWfFKtFqTV5oBdd1DVQMSJ+2n9bJfqH3DLgOYPi54zOnAGRA3gddsiqTF1sCrYrhd4mCAZv4YXy6oAMUcZj5BBoSCsThOqtTn5Dy3TRQIQW0XxNXAv8D0UFphpCivXAAAAAASUVORK5CYII=").getDrawable(context));

        int margin = UiFactory.dpToPx((getResources()), 10);
        // The square side is the 40 dp button size plus the 10 dp margin, each converted to
        // pixels, so the tappable area is larger than the base button size.
        int size = getButtonSize(context) + margin;
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(size, size);
        // FrameLayout places it at the default top edge, aligned to the end side and inset by the
        // margin, so it sits over the card's top corner.
        params.gravity = Gravity.END;
        params.setMargins(0, 0, margin, 0);
        closeButton.setLayoutParams(params);

        return closeButton;
    }

    private LinearLayout createContent(Context context) {
        LinearLayout content = new LinearLayout(context);

        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.TOP;

        int margin = UiFactory.dpToPx((getResources()), 26);
        // Half the button size (20 dp in pixels) pushes the card down so the close button,
        // anchored at the container's top, straddles the card's upper edge.
        int buttonMargin = getButtonSize(context) / 2;

        params.setMargins(margin, buttonMargin, margin, 0);
        content.setLayoutParams(params);
        content.setOrientation(LinearLayout.VERTICAL);

        GradientDrawable background = new GradientDrawable();
        background.setCornerRadius(10f);
        // Light grey at alpha 210 of 255, so the dimmed backdrop shows faintly through the card.
        background.setColor(Color.argb(210, 210, 210, 210));

        content.setBackground(background);

        // Both title strings are looked up by key from AppConfig at build time, not from Android
        // resources.
        TextView welcome = createTitle(context, AppConfig.getInstance().getString("rewarduitutorialwelcome"));

        LinearLayout.LayoutParams welcomeParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        welcomeParams.setMargins(0, UiFactory.dpToPx(getResources(), 21), 0, 10);
        welcome.setLayoutParams(welcomeParams);

        content.addView(welcome);

        TextView points = createTitle(context, AppConfig.getInstance().getString("rewarduitutorialrakutenpoint"));
        points.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

        content.addView(points);

        // Stored in the field as well as added to the card, so the pager stays reachable after
        // construction.
        pager = createPager(context);

        GradientDrawable pagerBackground = new GradientDrawable();
        pagerBackground.setCornerRadius(10f);
        pagerBackground.setColor(Color.WHITE);
        pager.setBackground(pagerBackground);

        content.addView(pager);

        // Built with four dots to match the four pages added in createPagerAdapter; changing the
        // page count means changing this count too.
        indicator = createIndicator(context);

        content.addView(indicator);

        String merchantId = RewardAppInfo.getInstance(getContext()).getAppCode();
        // The sign-in button exists only when RewardAppInfo reports a non-empty app code;
        // otherwise signInButton stays null and the card ends with the indicator.
        if (!RewardAppInfo.isEmpty(merchantId)) {
            signInButton = createSignInButton(context);

            content.addView(signInButton);
        }

        return content;
    }

    private Button createSignInButton(Context context) {
        Button signInButton = new Button(context);

        signInButton.setText(AppConfig.getInstance().getString("rewarduitutorialsignin"));
        signInButton.setTextSize(TypedValue.COMPLEX_UNIT_DIP, getTitleTextSize());
        signInButton.setBackgroundColor(Color.RED);
        signInButton.setTextColor(Color.WHITE);

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        int margin = UiFactory.dpToPx(getResources(), 30);
        // Horizontal insets of 30 dp, with 22 dp above and 21 dp below, so the button sits inside
        // the card's rounded area.
        params.setMargins(margin,
                UiFactory.dpToPx(getResources(), 22),
                margin,
                UiFactory.dpToPx(getResources(), 21));
        signInButton.setLayoutParams(params);
        // Taps are forwarded to listener.onSignIn only while the view has not been closed.
        signInButton.setOnClickListener(new SignInClickListener());

        return signInButton;
    }

    private ViewPager createPager(Context context) {
        ViewPager pager = new ViewPager(context);

        pager.addOnPageChangeListener(new PageChangeListener());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Replaces the WRAP_CONTENT height with a fixed one: 150 dp in portrait or 200 dp in
        // landscape, converted to pixels.
        params.height = UiFactory.dpToPx(context.getResources(), getPageHeight());
        int margin = UiFactory.dpToPx(getResources(), getPagerMargin());
        params.setMargins(margin, UiFactory.dpToPx(getResources(), 20), margin, 10);
        pager.setLayoutParams(params);
        pager.setAdapter(null);
        // The adapter is created here, so the page images are loaded when the pager is built.
        pager.setAdapter(createPagerAdapter(context));

        return pager;
    }

    private TutorialPagerAdapter createPagerAdapter(Context context) {
        List<TutorialPage> pages = new ArrayList<>();

        // The order of these additions is the swipe order, starting with tutorial_1 at position 0.
        pages.add(new TutorialPage(R.drawable.tutorial_1, context));
        pages.add(new TutorialPage(R.drawable.tutorial_2, context));
        pages.add(new TutorialPage(R.drawable.tutorial_3, context));
        pages.add(new TutorialPage(R.drawable.tutorial_4, context));

        return new TutorialPagerAdapter(context, pages);
    }

    /**
     * The orientation getters below each return the portrait value when isPortrait is true and a
     * larger landscape value otherwise; they are read only while the views are being built.
     */
    private int getPageControlCircleMargin() {
        return isPortrait() ? 5 : 15;
    }

    private int getPageControlMargin() {
        return isPortrait() ? 5 : 25;
    }

    private int getPageHeight() {
        return isPortrait() ? 150 : 200;
    }

    private int getPagerMargin() {
        return isPortrait() ? 30 : 60;
    }

    private float getTitleTextSize() {
        return isPortrait() ? 13f : 18f;
    }

    private int getButtonSize(Context context) {
        // A fixed 40 dp converted to pixels in every orientation; it sets both the close button
        // size and the card's top offset, which keeps the two aligned.
        return UiFactory.dpToPx(context.getResources(), 40);
    }

    private PageIndicator createIndicator(Context context) {
        // The third argument is the orientation-dependent circle margin: 5 in portrait, 15 in
        // landscape.
        PageIndicator indicator = new PageIndicator(context, 4, getPageControlCircleMargin());

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                UiFactory.dpToPx(context.getResources(), 60), UiFactory.dpToPx(context.getResources(), 20));
        params.setMargins(0, getPageControlMargin(), 0, 0);
        params.gravity = Gravity.CENTER;
        indicator.setLayoutParams(params);

        return indicator;
    }

    private int getContentWidth(Context context) {
        // Tablets use half of the smaller screen side and other devices 90 percent, so the card
        // keeps the same width in both orientations.
        float factor = UiFactory.isTablet(context) ? 0.5f : 0.9f;

        // Uses the smaller of the two screen dimensions
        int screenSize = screenHeight > screenWidth ? screenWidth : screenHeight;

        return (int) (screenSize * factor);
    }

    /**
     * Closes the tutorial immediately.
     */
    public void close() {
        // Cleared first, so a click that arrives while the view is being detached reaches no
        // listener.
        listener = null;

        // Removes the view only when its parent is a ViewGroup; when the view is not attached,
        // close only clears the listener.
        if (getParent() != null && getParent() instanceof ViewGroup) {
            ((ViewGroup)getParent()).removeView(this);
        }
    }

    private class CloseClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // The field is read once into a local, so the null check and the call use the same
            // reference even if close clears the field in between.
            TutorialListener li = listener;

            if (li != null) {
                li.onClose();
            }
        }
    }

    private class SignInClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            // Same single read as in CloseClickListener, so a tap after close is ignored.
            TutorialListener li = listener;

            if (li != null) {
                li.onSignIn();
            }
        }
    }

    private class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int i, float v, int i1) {
            // Here i is the position of the leftmost visible page, passed on every scroll frame,
            // so the indicator follows a drag as it happens rather than waiting for it to settle.
            indicator.setCurrent(i);
        }

        @Override
        public void onPageSelected(int i) {

        }

        @Override
        public void onPageScrollStateChanged(int i) {

        }
    }

    /**
     * Initialize TutorialView.
     * @param context The context.
     */
    public void init(Context context) {
        // Clickable, so touches on the dimmed area are consumed and don't reach the views behind
        // the overlay.
        setClickable(true);
        // Black at alpha 180 of 255 dims whatever is underneath.
        setBackgroundColor(Color.argb(180, 0, 0, 0));

        // Build order matters: createContent must run before the close button, because it fills
        // pager and indicator while the card is assembled.
        FrameLayout container = createContainer(context);

        container.addView(createContent(context));
        // Added after the card, so in the FrameLayout it draws above the card and receives touches
        // there first.
        container.addView(closeButton = createCloseButton(context));

        setGravity(Gravity.CENTER);
        // The container holds both the card and the close button, and the centering set above
        // places the pair in the middle of the overlay.
        addView(container);
    }
}
