/*
 * Provides a FrameLayout that wraps an ImageButton showing either a built-in embedded image or a
 * caller-chosen resource, overlays a BadgeView with the user's unclaimed count, and opens the SDK
 * activity when tapped. Each constructor creates the inner button and calls initButton, which
 * registers the view with RewardButtonManager and posts a task to the main looper. That task adds
 * the button, sets the enabled state from the reward singleton's status, and draws the image and
 * badge. Later updates go through refreshEnabledState, refreshBadge and the setters that call
 * refreshBadge, which post the image and badge work to the main thread. Whether the badge appears
 * depends on two flags, the enabled-driven badgeShown and the caller's badgeVisible, and on the
 * manager's label state.
 */
package jp.co.valvilio.reward.rewardsdk.api.ui;

import ui.util.LazyBase64Drawable;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.BounceInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;

import config.AppConfig;

import app.errors.CryptoException;

import app.core.DateUtil;

import app.cookie.CookieHelper;

import http.UrlBuilder;

import java.util.Date;

import jp.co.valvilio.reward.rewardsdk.api.RakutenReward;
import jp.co.valvilio.reward.rewardsdk.api.activity.RakutenRewardSDKActivity;
import jp.co.valvilio.reward.rewardsdk.api.status.BadgePosition;
import jp.co.valvilio.reward.rewardsdk.api.status.RewardButtonColorType;
import jp.co.valvilio.reward.rewardsdk.api.status.Status;
import jp.co.valvilio.reward.rewardsdk.api.ui.RewardButtonManager.LabelState;

public class RewardButton extends FrameLayout {

    /**
     * Click handler shared by every RewardButton instance; it prepares cookies before launching
     * the activity so the page it loads can use them.
     */
    private class RewardButtonClickListener implements OnClickListener {

        @Override
        public void onClick(final View v) {
            // The intent targets the SDK activity and receives the portal address as the "weburl"
            // extra below.
            final Intent intent = new Intent(RewardButton.this.getContext(), RakutenRewardSDKActivity.class);

            try {
                // The ad id cookie and the header cookie are both set before startActivity, so the
                // launched page starts with the cookies already set; the header cookie is set to
                // expire one year from now.
                CookieHelper.setAdIdCookie(RewardButton.this.getContext().getApplicationContext());
                CookieHelper.setRewardHeaderCookie(AppConfig.getInstance().getValue("rewardhost"), DateUtil.addOneYear(new Date()), CookieHelper.isRemoteEnvironment());

                // The URL is built from three config values: host, port and one path segment, all
                // read from AppConfig under the "rewardhost", "rewardapiport" and "rewardhome"
                // keys.
                intent.putExtra("weburl", new UrlBuilder().setHost(AppConfig.getInstance().getValue("rewardhost")).setPort(AppConfig.getInstance().getValue("rewardapiport"))
                        .addPathSegment(AppConfig.getInstance().getValue("rewardhome")).build());
                // startActivity is the last call in the try block, so if any earlier step throws
                // CryptoException no activity is started and only the warning below is logged.
                RewardButton.this.getContext().startActivity(intent);
            } catch (final CryptoException ce) {
                Log.w("RewardButton", "Portal URL is wrong");
            }
        }
    }

    /**
     * Created lazily by the first updateBadge call, so it stays null until the first posted
     * refresh has run.
     */
    private BadgeView badgeView;

    /**
     * Chooses which of the two embedded images loadButtonImage decodes; LIGHT selects the first
     * one.
     */
    private RewardButtonColorType buttonColor = RewardButtonColorType.LIGHT;
    private ImageButton button;

    /**
     * True means the decoded imageDrawable is shown as the button image; false means resourceId is
     * used as the background instead. Set only by setImage.
     */
    private boolean useDrawable = true;
    private int resourceId = 0;

    /**
     * Driven by the enabled state through setShouldShowBadge, whereas badgeVisible below is the
     * caller's setting; the badge appears only while both are true.
     */
    private boolean badgeShown = true;
    private boolean badgeVisible = true;

    private BitmapDrawable imageDrawable = null;

    /**
     * Applied to the badge each time showBadgeAnimation runs, so a change takes effect on the next
     * refresh.
     */
    private BadgePosition badgePosition = BadgePosition.POSITION_TOP_RIGHT;

    /**
     * Smaller of the layout width and height in pixels, read by readAttributes and passed to the
     * BadgeView; it stays 0 for the one-argument constructor or when a size is not a plain
     * dimension.
     */
    private int buttonSize = 0;

    public RewardButton(final Context context) {
        super(context);
        // No attribute set here, so this button picks up no XML attributes and buttonSize stays 0.
        this.button = new ImageButton(this.getContext(), null);
        initButton(context);
    }

    /**
     * Shared setup for all constructors; the button field must already be assigned because it is
     * configured and later added as a child here.
     */
    private void initButton(final Context context) {
        // The button starts disabled and half transparent, matching the look setEnabled gives for
        // false, until the posted task below applies the real status.
        this.button.setEnabled(false);
        this.button.setAlpha(0.5f);
        this.button.setOnClickListener(new RewardButtonClickListener());
        this.button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        this.button.setBackgroundColor(Color.TRANSPARENT);
        this.setBackgroundColor(Color.TRANSPARENT);
        // Registers this view with the manager that also provides the label state read in the
        // posted task and in refreshBadge.
        RewardButtonManager.getInstance().addButton(this);

        // The image is decoded now, on the constructing thread, so the posted task only has to
        // attach it.
        loadButtonImage(context);

        // Adding the child, setting enabled state and drawing the badge are deferred to the main
        // looper, so they run after the constructor returns rather than inside it.
        final Handler handler = new Handler(this.getContext().getMainLooper());
        handler.post(() -> {
            int layoutParamWidth = FrameLayout.LayoutParams.MATCH_PARENT;
            int layoutParamHeight = FrameLayout.LayoutParams.MATCH_PARENT;
            final FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(layoutParamWidth, layoutParamHeight);
            layoutParams.setMargins(0, 0, 0, 0);
            // The button fills the whole frame with no margins, so the frame's size is the
            // button's size.
            RewardButton.this.addView(RewardButton.this.button, layoutParams);
            // The button is enabled only when the status is ONLINE; any other status leaves it
            // disabled at half opacity and, once a badge view exists, hides the badge.
            RewardButton.this.setEnabled(RakutenReward.getInstance().getStatus() == Status.ONLINE);

            final LabelState state = RewardButtonManager.getInstance().getLabelState();
            // The image is drawn before updateBadge, which needs the button to already have a
            // parent (added just above) and this view to be attached, otherwise it hides the
            // badge.
            RewardButton.this.updateButtonImage();
            RewardButton.this.updateBadge(state);
        });
    }

    /**
     * Replaces imageDrawable with the image for the current buttonColor; LIGHT picks the first
     * embedded image and any other color type picks the second. It does not redraw the button;
     * callers follow with updateButtonImage.
     */
    private void loadButtonImage(final Context context) {
        if (this.buttonColor == RewardButtonColorType.LIGHT) {
            this.imageDrawable = new LazyBase64Drawable(
                    "iVBORw0KGgoAAAANSUhEUgAAAEwAAABMCAYAAADHl1ErAAANVUlEQVR4XsVcCdi11RRdyzxFSKkkQ0kpaZ4HpCJUKjRRJKVBCI00SUlKQlQqlWiSoURFoVRImQkZMg/JPGV51tc5Pdv7vfe+57z3vfffz/M///Pde4Z91pn2XnufSwwkknYE8PiBmptWMz8AcCHJ//TtgH0rxnqSXgbg9CHamkEbx5A8sG8/EwMmaTkA1wF4RF8lZlzvXwCWJPm7Pv0OAdgVADbp0/kCrHMcyTf06X8iwCS9BMBZIzr+C4AVSf6kj2KT1pG0NIAvAVi8pa27ADyZpM+0KukNmKQlAbjDB6Qe/wngcgBbBg1uILl2lUYDFJZ0vwTWqqG5HwF4Qvj7HJI713Y3CWCfAfCs0OEhAN4B4CbPXvj8RJKvqVVskvKSjgOwf2jjewCeBuDrAJZNnwvACiS/W9NXL8AkeWY+GDr6BoBVSN4l6YkJtIeG7zcjaYCnLi3HhE2I1UneIumFAD4SlLCJsV2NUtWASVoCwA/DVvSt81SSnsU5kbQHgPcGRe4EsDzJX9YoV1s2TdZXACwc6m5H8sKg2y3WN3zvib65tK8+gLnzbUIHB5A8NnYoye1eAuD54fPLSG5RqlhtOUkPAXAZgA1C3ZNJ7tPQbVsAF4TPLiLpz4qkCjBJWwO4OLR8I8m12nqS9CAAnu3lw/f7kzy+SLPKQpI+AGDXUO0aAFuQ/GuzKUlfS2eav/KNuRbJr5Z0WQyYJLs9XwbwyNTwv90pyW+P6kjSiqlOvkmt3NNJfqFEudIykryKTgrlbZSuTPIXIybzOQA+CSCP/1KSzy3prwgwSfcC4EP7maHRg0ke3dWJpN0BvK8xmJVI/qqrbsn3ktZInsZ9UnmbN1uS/PS4+pIMWD4ifGOuR9J221gpBexVAN4dWvJWW5OkO+oUSb6ZfENluRXAzzorlhWwCeOLKEvpRK4G4AYA904VryLZ6bF0AibpsQB8s8Sbxyvkm2Xjmbs1bWIYpEVL6/Qs9znbhjZvSupL+ljjYvJZduO4uiWAvQ7A20MjZ5A0O1ElkjYCcHVVpbrCtwNYh6T/LxJJKyVjNpe/iaRX3kgpAWyz5PLkRrwN1+6aibYeJR0JwB5BFNtotfyUL5EHh0a8otYg6duvWJILZaP7SaGSfcx7bMpmY52AuYKkEwDsFyp7Fr0t/1isXSoo6bO+KUO9qhWbbmvTSY8ObbyYZLTgi9SSZFcuum12nVYdt6VLAbMzayXjcr2G5MZFmoVCkhZLh63ZhCx7kXxPV1sjbLuzSO7SVbf5vaS9AJwcPvcltG7Xli4CLK2ypQB4dSwTOjmB5Gt7KLtmmoB8Q7kJnz/Xj2tL0ikAXhnKVN3WuZ4km0c2K7J9aPfOZoXbGyvFgCXQmjaPP96E5FVdHbXMsG24SBX/NPmbf2trS9LLAZwWvrMFb77txzV9S/JW9o1tVyrLgSSPKWmnCrAE2p4A4vb5fbrKaw9cu06fArBhUPRMktG9mftK0srpho2mzY4kP1QyyLCybNzay4gc3UW2EUn+t6StasDSAJp+mzklb6mqS0DS4xIV9PCg7E4kzw2DNEgepN2sLPOc6pLBSjKDYiYliw/5jWr07gvY/QH4vDEpl8VG4DalRmMA5AUAPMtZTG37pro1sR7nA4hswqUAtqoNlUnaDcCpoR9Prs+tkb5w2yT0AiytMnsA9vAXCQ0fQvItJbMdy7SYLeanzIIcAODwUNbn1Wok/1DTh6TVAVwLwLe9xXbbtiRNQVVJb8ASaLanfHNm8W1j1+TzVVrcfU65TuSy7BVEs8VnzAYkbd4USzJFfMhHf7P4kG92NBFgCTSThzFkZXvG59nPi0d1N2A2V+yferu3SZFT3Vi5XlE2H2Ls4XKSz67RLZadGLAE2hkAovHoVeDDtMrlkbQVgI+2DKaae096nQjg1aE9X06mpP+xoAFbCIC9/BgtOpWkubBikeSIzjkm/xLt4gm173pw2vq3kDRx2SktpKJ5Mp9/3+qsPKbAICsszaYZWd+ckcLZg2QkD/9PFUmrpPiAt0iMIY4bkwPDvpGvJtm2Gr293ZZXedzepqvN+U8kgwGWQDOD6TMjiq/uew7qxBB45e0bYoR9B/HnFJ1y6H8uVyIFmM2c2pXLcixJ37gTy6CAJYXfBuD1QbPfAliO5B2SXgrgXQC8hceJt6FdJN+M9giiz9lWz+VsftgwdUTI3FuW60muMzFSqYFpAPbAtGXizWQXyL5bNBvyGHy2OLhittSRnjucgkDyT2kC7CDbI7AP+BQADlbYror2X27L9plvxuwnmtfaeKj4gTsZHLA0SA/GxqfzL3xTOojif1Gcl+E4geOCVfx+ikFunrisdRvtuj8D57E54l7l43atxKkAlkBzPNJsZnM7/SZtHxOHf+9SsOt7SV7JNh9WaJS1F2Impcq/7epvKoBJMitgRuMVDQW8ot5U69p0DSL1t3eaiJjTYdppe5I+RweRaQFmYByay2JDcR+Skc8aZACxkRSjdCqD/dws3pLrk2zl2WqVGBwwSTsBOLuhyCA2UMngkvF7ZQO0XjR2W3+DAjaC35oZWHmAkpw4Zw4tOtymnmJeSAn+88oMDViTcdiXpO2ukSLJmUDOwLaf9zyfN8kDcObPYwA8DMCvU6T87NKUKUnm6mzAZt7elPbSJM0Q95bBAEtG6ZlBk/NJvqhLM0mmcbKhaT/S50+krZtNOKfW9ExnrpmkZhDagDsvt7cMAlhyd74Tckgd0LCj25na3cKDlQzGxu3mJcHklnSAsYHars6HAsxpj6aSs+xOMtLB47ZkcxvHsubUbNSaK2ta9o6YL9M1KSnw64TgLKeQdCCnlwwFmN2azI7elqLi8xLZ2jQcscLsKu2XnXZJZh3MaDjHwzm0WYp4MkkOquyQKpkVXriv0TwxYCkEZqs6W/RV9G8LYPY7nd81j/eS5NcmXpH2KbMs25Vvnzh9T0KWPUk6KFwtQwB2BIBDU8/248xMxC0wVqkGYHbElxjnCUjyhWAnPcuhJI/qGrkkO+I56aQqrzW2PQRgZlodEbdcR3K9LuXj9w3AWgO5zfYkOQKUne5zSdpY7pqYmDnkbbkUSfu1VTIEYOaicjvVb3gagB1O8rCuETTCcmZeYzZQa3VJzi70u6gszyDps7dKJgIssZsxga3aqm8A9laSB3WNQJIfVeRnLxeTjGnwowCzARvZkV1JRruxq9u57ycFzGTeJ0JPG9ZmSDcAu41kfA80bxCS/Njq+4EkPIpkPkO7tqW34n1ToZNIxojSTABrJgvbLvIrkWJpuSV3ITnqhZw5+2YSnLMhndzbKZKsW56QS0j63UGVTLrC3gggpgktUuurjbDDdiB5XhyJJJstTkNwn1muJbl+6Ygl2fzJ0amirOlm25MC5mCHgx5ZFq0l68a4Rs7cdu6DLxWfP74JYyTIdpqDssVxxsYLkCtIbloKdi43KWBmVN8fOvVzOvuUxdLTlzRYm5KsysqWZDfLDIjlApLx7UCRzpMC5hmKLy6cHlCViNIAzA9UHQuI+a/Ngdhi37vE8W5WlGTDOnskx5OMbypnAtijAETjb+vaFKKmHZb8Rb/q9RZ0Mp35MEeB/G7IORxXlqYLNM5Ax0LnQndJ5p2TJYhNtMLcgaR4VZ9Gshn4GKtHH8O1ZGAtq6v5uNSpU1+sbWsIwOwsO0ZouZmk8yWKZYaA+dlhzvh2isHibU8DuxQfArCmaeEngb7himSGgJnMzE8Xq3dCHswQgDm67VTK/PyuKnd/FoBJMpcWM3d6nV8GbWLA0jlm9yg/0DRL6mc1ppE7ZUaAfdwBlqSM45MLlaaZNwcwFGBN86KIo0pgR4q6iK3onIVQQJIzd2JebDWjEvsbBLA0cNtHzqqxmG/3Wdb5SmOaKywlrZhszO6Qs6cXq3XfpgWYfbr4ltvZO863H/tqV5IHlMNqg64wSfFm9LiPIPnmmhU6lS2ZG5Xk9MyY13oeyRx8aNVTUszDGOwHQVp+osvpVabPi57IjAJ1sC2ZtqXzW53iFPNcHf155ygFJNkC9wq7s48h2dauJCfu+aCPb5N6PSKb6gpLoDlfyyyDUy2zTO33KpoDkmS62jkUEazDSMYXJb135aArLGxN08emf2PWoWOKB/XxA0tHlzKH/GjU/meWosBKaR9TASytNL9v9JkWMxDtAZhRLf6tm5KBSDJlYya2+cNDnrTdah+MjetzaoAl0JyB44BFnHFzWf7s6Jr45Yizys8GfcmYpompBL6Z/YDV2Y4THfJTP8NazhT/RqIfcMVcLRdzBMc5/UeS9EVRLJIMjgMfXlHNX6Aze7IzyZjrUdx2V8GprrBwpjkN3Mzs9iMUcs6WfxXAWT/+wTbnivkzrw7nrDpwYaPYFLXfI8WfTYhNOqjsLVg1AV0gxe9nAlgAzsatI9DVv0bQMSgnwNjoHRltqgFlgZ1hozqW5F8VcMqRjdr86LPPmJzLejrJD/ep3KfOTFdYy/lmsPyE2b6e7Te/Yhunk4MYfsLsQIuzCYsYkT7AjKqzQAEbcfP5vHPapg1P23F+A357V+LckKCMa+t/BufXifBehd4AAAAASUVORK5CYII=").getDrawable(context);
        } else {
            this.imageDrawable = new LazyBase64Drawable(
                    "iVBORw0KGgoAAAANSUhEUgAAAEoAAABKCAYAAAAc0MJxAAAScklEQVR4Xs1cD3QV5ZW/d15eTAIYEmyFlm1rRSAJWAQRyFOJZL5JIopLNW1prdS6tmvPKqLdbV3UhQYopdR/5ygC3aqVxVZq18q64c1MQsAX2OB/bdXtboXtUq1/SgjQTJL3Zu6e+87MO5+PvMzMey9sv3M4nLz5vu/e7zffn3t/936DUKRy6NChiaWlpZVF6q6o3TiOY0+ePPl3iEj5doz5NpTbLVmy5FIiegIA/iKBAgAbEQ8MDAxcrev6n/MZc8FAaZo2xrbtFwFgWj4KnM42RLSys7PzvnxkFgyUqqr3IOLKfIR7bRARUqkUDA0NQXl5eSFd+bV9h4hqTdPs86uY/bwgoDRN4yW3BwCUYQQfRMTVjuOU+ill2zbU1tZCY2MjbNmyBfjvfIuiKDYR1QHAOgCIZPdjWdYdiURiQ9j+8waKlxwRPQ8ANa5QXvv8pj7h/j0IAJ83DOPfwypVaH0hxF4AuFTqJwkAUf7bsqz3t23bVltTU/OnMHLyBkoI8SMAuE0S9h0iakdEBu8M9/deRVEuisfj/x1GqULqqqr6z4j4dWlZ/xQAOonoURcouOGGG9Zcf/31q8PIyQuopqamSxzH6fKWHBG9VFVVtWDnzp1Dqqreioj3SooeqKysbOBnYRTLp66mad8goi1S298S0UW8JwkhXgOAmY7jQHV19dFZs2bVrlq16r2gckIDdeWVV1YMDAzwrKl1hfC0rjcM4wVPqBDiKV52khI/Mgzj20GVyqdeY2PjXEVR9gFAmdve4uXn6aVp2jVEtJOfMViKovzAMIzvBpUVGihN035IRPKg2wzDuFsW2NDQcFY0GmUwP+P9TkR/bZrmr4IqFqbe4sWLq4aGhnoA4Dyp3Y2GYfzY+3v16tVKd3f3fwDAXP6NiI47jlPb2dn5hyCyQgGlqurFiMgbpXfKvVJSUjK/vb2dN+6PFCHEQgDokE6eD2zbntvZ2fk/QRQLU0fTtF8Q0dXSS9lqmuY3s/tQVXUxIv6b9Pv9hmHcGkRWYKDmzJlTUV1dfRAA+OjlklIUJRaPx/m3YYuqqqsQca30sCuZTIqurq5UEOWC1BFC/AMA/ECq+/zJkycXHjhwgJfeKUVV1X2IeIn74M/JZHJGV1fXYT9ZgYGKxWIbKyoq/l7qcL1hGKt8BKAQoh0AmkK289M7/VzTtEVEpEuz9igAzDcM479ydcBtHMfpYCM3/bZTqS179uz5Wz+BgYC66667Ynv27NlbXl6eNuAQ8bWhoaF5XV1dA34ChBBsV/FGP8mtS4j4SwDILFe2yidOnAjnnnsu9PT0eJutX9e8zwgA+JhXERGX6rr+tF9DIYTObV2PYGDSpEnn79ixIye46TH7dXr06NHKW265JXHkyJEZ0WjaZjvJQkzT5I0xUNE0rYWIchqeRXJhgszwtL4bNmyo37NnT8JxHOSXNGnSpEd37Nhx/UiD8QVq//79zbfffnv7uHHj+A1yX+2GYVweCCGpkhBiPQDckasdH9nJZBLOOMOzVUNJiMdisctXr17tBG3V1ta2Q9f1ZSyPiJL333//3BkzZryaq70vUEeOHJl80003vdrf31+tKOnDboiIvmqa5pNBleJ6DQ0NJSUlJZ3SRso/HwOA/bZtn1FZWQlnn302HDp0KL30chRerp8DgE9Kz3+fTCZ5G/hjGH02b968evv27f9UUVEBJ06cgBUrVty2bNmyjKGc3ZcvUNxg1apVS/fu3ftLybM/rihKfTwe/00Y5TRNO8f1DydwOyI6EYlE1JFOTrn/5ubmz9i23S35k0lFURrj8fhzYfRYs2ZN08GDB58ZHBws5VUSjUY/vPfee2M1NTW/zXtGeQ1jsdiaiooK2bD8dUlJSay9vf14GCVlC9ltd6ivr2/uwYMHR3RSXY8gAQAXSPJuNQzj/jDyW1pazh0YGDigKMrHeIWkUimaPHnyFY8//viIznugGeUqwkc9nyhLPMWI6OemaX4pjKJcV9O0B4joZq9df3//U93d3deM1I+maY8R0XVeHUTkPeYrYWS7YLOPmrbOudi2fUdnZ6cv7RIGKGhqaqq2bXs/Isps5ncNw5ANPl/dGxoayqLRKC+XC7nywMAA72Er2traHhiusaqqNyOi/OzX5eXl9c8888wJX2FSBSEEMwjL83nRoYBiAaqqXoCIPMgxrkCHiC43TTMeRmlVVZnH6kHEcbxPlJWVDdx4442XXHXVVRnn2pXHbhO7QmkCkPc1AIiZpvl6GHmapq0konvcWcT9vDZu3LiLg4IdGigWJIS4FgAelxR9LxKJzN+9e7evKyAPTtO05R5PxKxmWVnZW0Q0z9v3GhoaJkajUbbXPi0tuWt1Xf+XkCAJ5srYgndplmPnnHNO/caNG98M2k9eQLlgbQKA26UBHIhEIpcN5yCPpIxMtPEgIpHIT3Vd5+XBe+Ju3tKk9oGdWK+Ne9IeAICz+TfLsvgU/3xLS8u/BgWJ6+UNVGtra6Svr283EamSwC2GYfj6TbKCDQ0NY91Z4znb7CLxjGVTok3aT57r7e1tfPHFF5n/ClQWLFhQPnbsWOb053kNLMtak0gkQrGbBQHFjXMsjW/qur410EjcSk1NTbNt204goheCYXahRF7atm3PC0vRZNPCRPS0aZpLw+iWWTH5NMraZ+qJqFPiyQeI6LIwviD319zc/K1kMvmga/3LIjiqsjjsYaFp2i1EJNtYb5WWltY/++yzvfmMOe+llwVWNld9CBHn67r+fhil2traHjUM41rX32Pd+N+dhmGwnxi4uPQLn8LpWel6AJfE4/Gcvpxf50UBioUIITYDQGZ/QsTd9fX1i0dyVFtbW0uPHTt2vuM4884666xZY8aMmXn48OELIpEIO5WsG///KiL+kYj+k+kax3EOdnR05HQ1Fi1a9OlIJMKbt0fr8J63TNf1n/mBMdLzogHV0tJyRiqVYnsnllnXiBt0XT+FMRBCzCKiLyPilQAw3aNZXL/LYyly6c2O8YuI+ItUKvWkzHm7hizrUC81DhVEyCW0aECxAFVVP6UoSg8RTZQEfsEwjHT0Q1XV+YjI1C0DlNmsC+CjjhLRY9Fo9J729vYjQohtAPA3kuz2WCx2RRj65bQA5S7BRgDg/cELZ/cpirLUcRwOX31ruPC74zjvVFdXv15bW/tGT0/PYdu2ecPlk4/JqY8T0bmIOMPl60/JmHGXpgkAbFakCyL+LhKJLGhvb/+gkCWX6a8YnWT3IbsLI/TPA3iKiDgG+HyQxAmXVl6IiF8kohbPrZFk9Luh85NsqMqxxkLHWdSlJysjhHgYAE4JGQHAhwDwQDKZ3BaWbJP7V1V1pptFw1a8nCTCNOza7FjjXzJQ3wOAu7IUfMKlNYoW23PD+8xMzpFkfUBE15um+WyhAI3q0hNC/KObduPJ4ZNqhWEYcl5AscYALs/ESSOy+2Qh4hW6rrMxXHAp+tLTNO0rRLRd0uwYEbWapsmb7agWIcR3OMgiCfmT4zj1I9ldQRUqKlCNjY21bB4AwFhWwLWIF4fltIMqP1w9VVW/jYg/lJ69kEwmLwkSgxxJbtGA4ihLNBrlvATP2ONN9WrDMHLSGa6BuM6yrGnNzc2r77zzzheYTWAuXlGU8wGg2nGck4qi/CYSiXQHPeo1TbuXiOScgsAxv1xgFQ0oIQSfcHzSecVXOSEE8++/4nhebW3t/gsvvHD79u3bv60oyme9kLfU33uI+EhZWdl6P1bSfWlMr1zsth9SFGV22KiRDFpRgFJVtRIROXTlxdteHT9+/EV+yWMyw8nuCye7BgiAvkxE15im+fZIS8XdBphWTlM3iPiUrusjBjBGfellk/+IqOm6bvjtNcNQynITDl8x+3BmVsCT67ypKMrF8XickzJyFiEEBz3YZeJiO44zu6OjgzPvQpeCZ5Q7zV/x0oE4S9g0zUVBNMkGimeVoigc8b0TAHbV19d/2NPTMzaVSvESYrssYysh4jZd178xkhxN09j9eQsAqtx6DxqG8XdBdMuuUzBQQghmCzgwmS5BM0q4rgyUC9K7juM0mqZ5Cum/ZMmScZZlcZDS23eYEq4bKcWHZaiq+iAiso/J5Z1kMjmtq6uLXZxQpRhAydP7SFlZ2bRdu3axz+VbZKA4q2TJkiXXrVy5Uo7ufKQPTdOmE9HLUp7m7YZhpENQuYrLWDA/lS79/f1ad3e377YwGjOKlZjvdvyIYRiZ1GU/pDygOFRVXV39/tq1a6dMnz59xKCmEIL5Jm9pbzcM46sjyWFysK+v7w1mILjewMDA93/+85/Z8wlVCppRblIrJ2CNZ6lEtNw0Tc7rDlQ8oPi0mzZt2itbt26V8wqG7UPTtK1EdKP7cJdhGJkQfy6hQgiepWkKxrIsI5FIyCGwQLoWBJSmaXOIyIvsEhHNMU2Tl0ag4gHlJnP9fs2aNVPPO++8UxJn5c40zXiaiK5yf/OdUVxPpn0sy3p7y5YtNXV1daHy3gsF6koiesZVmtORp3Z0dAROcpf3KMdxaPny5ep1112X04l1ZzCfYum0IUS8Tdf1nDlNHsCqql6FiOmURcuyjm/atGnq/PnzA+uZlhXo1eeoJBuMAHAEEaeHuQ+XBRSMGTPmpePHjy/MdSoJIX4CAF4KIedG1Qa5PiKfzJZlJdetW1e3cOHCEXM2s4dcEFBCCKY1OPqSpl4rKytr/axxWYFsO8q9UZBQFGVFPB5/SZoRn0LENQDwNe+3IHaUV1feIizLctavXz/z0ksvfSPMJCkUKCbymdDncjiZTNaE8dJHsMyZL+cgxWFEPMsNiacPDLcEsswloOYRUTo51zIse+PGjTPq6+t5CQcuhQLVCgBeLueHpaWlU8NEYrOAcgYHB5Vi+XpZM5dPuXRakmVZ/evWrZu+cOHC/w2MUhH2KL7YyNQKl5TjOHVhSDIPKGYPpkyZ8kosFnuI2QNEnDoce1Qp8uPIDIxwAkpBiG++6+39VSxmEAoDaPPhyeFrvZhZbAdG8Jt3qb6cUcbM3ebNUWu2K1EbGBbl3gYkKe8zuRckiM8cJ5+hXGFQwRm+mgyzHjhIHuhGmfV3h/pWG9q58QCZ6CiuVqbp2lBGEQxvpWDKlCUdEm1dlIEZAnXZPgaO4BBUPtkyhyrDr3jDbSSPU3OdS+U8fmCHDSTvAPQzqsLnrVLkFIEcgR5qvX04k7oEUZ/Kak70p7/W4X0AF00s2zfU+ZxZIPVNqXP1gmhUU+Wcc8sGyp79eqUp6tqTx2tCUhHz8cLl4YQUlVfQj6VhDYv/aVq4MuNqcP5cWBTkx8ZAzBCY0kmE+D11M1cejd3MPK+hnwV+8jWo0DQV8lI5PdgqmL6cIAdAavKz+MHGy5YqF09bkQGyIp4Pfh8/1h+Lc/1BFMgMgc9gYo9VFVf1YC1o7DpdYkRNdQtJDRiusHTEjy1Ph7zzYTOkRTYQr/WCKyk7Z91L7zgO8WTrfSEtpc67ZU+YGJ7ZaSn7mLMJnWsFO2EuWu0Bfw+1VgybWAs3CaGP1arz+pPhW0SL8X1DubnhgqrWHikVSgeN/GVX+D6f9OeHfCGtevyg2/OirkgiWXfppPLr6YlGkeocN/G7wR2m3yVr8p4Rj6EuUuD0+pSa8AdHUypm6r8+I+qVbGLTTLKiYz6tV7IIBnT8AMWoSFm6KuVvgvhIBAPCW7YA7nhxbKuFSlcfgb7qWVhO1YLXyzm1AuOcvZW/q8m4x6qtDZ+Hoq3sMtCR4kWS69asH6gmIAGZ+TLTNWK1jS+NTbNkS0PrLvpKBpM6I10Hc3jtXdoYVOZTf37WLNtvRGwyeE/tlvDF4Dz4jaAhD8mDArFhjWBsZiXCIp4FCmZiWdA8eh0SgaLeFmnK+4Cn8Lg2vdB9JrklhG1nYZcbVgGR32LgqwIVfwnR4Bo/kL4p0YOI6JJAXpWNdv8lIdg/6hVy1CxXHS7aznbRbSOQ94Qb+2yPw9DVyD74k/nzCxp3NWYFDEzY45Q9o5g85KM9Wy4D3n5qN+aMp7Y9Y/2KkKbTjVd2n0dtlQWAS54ZFDvhb2wMHfYLtPzzsD7wtNuOBE0WapJQRq6nmHd3KqzT3rXr2Ulkr7dSqZUqzB3qO75yDXbiJRdbo/nuLZbnR65k/jvcUPs52dmeNs61Wij1zcl6DgQP1EOS+AL1wYTQHUXgPJUvEChsHvJ4hxaYEvCVOB5oqsXZxvoKqj9yQ4FAnUhvhOfoOiMXhAj3A4Xz0kWRuR2aSHaO6K6LiqeNZTRz7t4YMz+wJh6GBVtg0hvTs1zwZjyp7kQUuPZaC3LzZ3vEIx4+bEhR4MzZeF6S4G25+qLJDcrvnUmaeHmm8E2RHr/AuAYOW7NJJyRf/PsVkXg+ds6fl8qx7x6FmpxqrNoPmH7EOyCKKS4IJp3ZMRsmI+Wr0svbNmOKr8DXTBM/8wA5wdTeHAvcIy2yHZ6WA6f0yaqY6BvSbx0vwzoipdfP7YdJOyOdr8unR3b8ZdXSBuVvRObqrhg+nO4yLFbkw8xSM5sc4hbQtm1CbzgRqpz3bmR+zivZ8uSsVxLQ6O+LwVWSFxXE+ATr6cg3VgIjeq/QfTt4CdUF/e9j6tyVKkMM6CWenNHf6OLBXTzbf/Pm8vgLoyGpRujxU61gTNkA2/aePprXnH1lL+Hnp/sDm/j9UbL1gXNjc1hO3jbyXsXl0OttKFvN+LJuILAAuaVkhvOnqR8BxZt+wJZcuJ0wl7BBZ6OebbIuzZY+iRuWgiUHfdDVS2hGlmV7nb4hjcNAfp+jYGtrX+/Zz8kPxPE1zzrrAM3dhTKtPahnyj7Mr8ctPYxfjbq5jTfnwSDnvndcoFXUUiTYOSHCtsnRrrFR3Wmzk/2ssWnr6MUeWD4ldz7yrJsLFWRfX3bKQN+y6CnNhGhl/Jt2DrEFXOlm99/uTzQnHf8fNVVk7d7tYkeRdcWcIr9v5d9KI/jwTZbu/PDSHd7zTy4rwdsNoN40+MEIkx7Zc0t0IYuJahu3U+2/sQD5WNXDUG7yLpl43lNUUUWesX3YeTnt6dqfWtzWvJL5JWEsi5Kff1Ct1Wl00cZP3JvUxmdsaIzq+U7xNQUyt7SvhJ+GPyPqdVfKLpBtMcfs/DhZZ//dCpD3fiapuyXzaSwU+pChUqR/WyJ1/6jezxKgBnc1PcDqlXe9SV1wAy/6wRxJEm3Xdl4NKjvZ7Jyyj4v+VW7qgIBZ1Hs1pD+5Yf45F8fZzpvDSYGAUWlTqqkgVz1ePKuYcyV7B9vqKGbYIf66+4A7aSD3zbf6NSpYxVXVw5mRnbfOIyfIRRu+uhhpFaWSbZW2RkkMoFtUFzAP/fN4XmNFTMgUA4efYRVVgqBJfSevb9QWBpyhVkjNMm1dB5ncO8MXUuVrN5G24LHR2ppNQcWKkgz6AyJVCGLJ4J7yDbLTZNhs+PtoV3jrIg6nwjLLhvm3vi0Ifz3l0KiDbXRHxeHbW7BjU6vBdj8wVdXf9Q48MWe8eVcPDj5gMUOR7E1qhtKSmBFFkQlc1dqmfpOcJrwQyzklgM2gwoHVQ6YDaVewPuAnsJiaDkOv2o5ksXWZmWffqjI7f4dHn8N5VoRu9qazqmQR0LArPvA9XTJCKGmeVYMo/n6rUzDtc5XGx8fRE0x00XPqgd1nrJkgG4XcEGd43x6ZbtQJW4cuhdbzvrAGF5NQGwnP8bqSt52Gx2TLCqS8KWQX+uDUGzfCUlLOgx8TyS4unWt5xG2WEdmMw9iDS3ZYJr13WGfZo3xnwOttK+eNbXJWTHTv7OFThnwlZOkANe1p0v1xQNXnylMntYMTy+6zX2Ts5xz+sEzCCXFNgG3LyrKKOVsWWVnLA6CJNTKCXlUF5Gbkvq/j0zCKQG9IXtqpOUzS3SsE7QjFhOecuBTTvWy7jyvxRx1ffBbmpfWX1mrmazrkvdq/hZRWgOemSPd1+zVfPFU+IbB5iXTM0g7KvfoeRmXnUKXGkqixkDMK30zkfkyhe0pPoDAQFxeKkFOiV0JYWmVubdkTtptdUSgAiyZXZQS2DvlZdEKrsVRyedb4LZ3JN7bTJrrG+VY+cWGZ6vfMP1oEK23iwmYIAlPFgqJ+KtE9L4YxkLdW8+JOgvQvr6plnaoI5nZ0Zm0Rxew28tUgVbpLLvZbtDiAzcIvIdXeoUaxeMfhhh41ipSNrxixfqSWt5ZRqbdZFFdyD9XVv2/wPgWp/ncKbqEcA0ANFZ/7MeKSU2IbjYYcNpRnVZl8YlE8y1Vyj4v7e+WabWl51SkLVK2AzjGx4XJJbPlJKHaCZcVvYj1LxdYXbuplnUpFDyIXhaYrb9VhNy1yCngrqk8wKibTCSkPrvcrbqVk9t1/v1iJ2VUHtb+xbSr55FBs//KHpT8F2GPOCkKsZa0bdmStnzG9HQBkcf1P3i9JOg8ctDi/x7pLeOtyjuDCqeQT+bp+V9z2j34BUMBQgpoD9sr3AxJ1rZjnS0lo+86i52vFDeOpdh/u1xtuBbxMEuNzOTC7Kb0d9jq96QdnW5HDt2HcYbHSvtj5eo+CLLPZ7oVYpWUzSnqYjsHDLH5D4PX0yFbGVKk+J+hOu1VoSJfGJJ7M3zHRfS1iVS/Vcbn0ym4ZerJ6bvgZpNZZS5gc6uR9Uh3hKz8LkOm2XfNDFH1k2mXFS7AJ5rtiPLoX9JaRNoelwx1Z8ntvGrpdV5CdMZkn6XvJQ9S8MstG6eXtmsdyF1FX/dG9mC+fCHNuorDgMYW5WqVL7dW4aHvXXb1k9s4dpQmHYa1EqqIYKrcpjGr+SusEHmt5OD2DH9aEr6Mb5rk2EGdW+9PlZVqn7PmhqGC0P2PQkxGYLLNiUZbEKfkHQp2vaXOaWXp9kHwOMlsGYU65u6xHH+vadfKFyJGmp7rJg07ouBsJbsrWD2gJZ9BXGzd5uQjkIm4hJv+AOx4Kw/E12KZi8txGvkOM1sRyNYD4pYcIxWmurJqqE32ckY8T6rTGLXi3Ppvap9/OzrimC7/AomCD7trGPmPCVZ7hDPmzv7yDxdcx6OXNj/s0yPeJEU7+I2zK8frw9nmt5kRkVSjVKNxaMVJQ1zCxzyvUbM+Utw9H/mPmXJCFhivO9SsHNT5Tap26y2qdwG+Q7OrOJmqPqmTRWNHAf7RRv+E82/MBuGKWfT09dIkGpXjN6qc1OO1ueZ9DMh9lLt+cPqKowE6UvzNeS6JgVYdkWnQwXhdAkGl2BJXevuRo2sCp/3BZ6vdF+gf14bTHiVgdHnpj/cU+W/UT0QUWY9vvZg0Osbt1dyBdY5kb9CqxW8ZurvVdVoyl0h/IrlEvYzFT3sXW0h4xgx6BLv18yd4uevy/EuOPuF/ghm33P9WY41J2SDdZi+xE/q6E/rbJKmnjb4jQOpzlZJ6RZ5xfTJbzSfBb/8CE8SKpzvM3ptpnaZDQA66Mr/0EyrZLfxsSLm+eqcS0ndAhHNNP70y2lKfSa4yDCpQMUeaWOkfqS4IvqT2D3t+Pc1k6tHQHY2wYhiJ7SEvLIRIz5WDSIqZPg6c/X8+n6eqsxG/zG9/9Mkbqe/2tYbkXpDRNzmVXS0xr3DYlx36MD1xJ6lO04yVSlN/vMsZTgaemvy1Gnt71qfQFBMwVUJCRnXsyu59a1Q4l5a9wxa1Pqsov7sEo1vUNBRHdwZ7TAAAAAElFTkSuQmCC").getDrawable(context);
        }
    }

    /**
     * Layout size is read before the button is built, so buttonSize is known before the first
     * updateBadge creates the BadgeView.
     */
    public RewardButton(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        readAttributes(attrs);
        this.button = new ImageButton(this.getContext(), null);
        initWithAttributes(context, attrs);
    }

    /**
     * Passes the style attribute on to both the frame and the inner ImageButton built in
     * initWithStyle.
     */
    public RewardButton(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(attrs);
        initWithStyle(context, attrs, defStyleAttr);
    }

    private void initWithAttributes(final Context context, final AttributeSet attrs) {
        this.button = new ImageButton(this.getContext(), attrs);
        initButton(context);
    }

    private void initWithStyle(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        this.button = new ImageButton(this.getContext(), attrs, defStyleAttr);
        initButton(context);
    }

    /**
     * Reads android:layout_width and android:layout_height from the XML attributes. For example,
     * 120px by 80px gives buttonSize 80, and a missing value counts as 0, so the minimum is then
     * 0.
     */
    private void readAttributes(final AttributeSet attrs) {
        final int[] sizeAttrs = new int[]{android.R.attr.layout_width, android.R.attr.layout_height};

        final TypedArray ta = this.getContext().obtainStyledAttributes(attrs, sizeAttrs);
        if (ta != null) {
            try {
                // TypedArray.getDimensionPixelSize throws UnsupportedOperationException for values
                // that are not dimensions, such as match_parent or wrap_content; the catch leaves
                // buttonSize at its earlier value in that case.
                this.buttonSize = Math.min(ta.getDimensionPixelSize(0, 0), ta.getDimensionPixelSize(1, 0));
            } catch (final UnsupportedOperationException e) {
            }
            // recycle is reached whether or not the read threw, so the TypedArray is always
            // returned.
            ta.recycle();
        }
    }

    /**
     * Applies the current badgePosition with zero margin, then shows the badge with a bounce
     * animation.
     */
    private void showBadgeAnimation() {
        this.badgeView.setBadgePosition(this.badgePosition);
        this.badgeView.setBadgeMargin(0, 0);

        // Moves the badge from its place to 8 pixels lower over 400 ms with a bouncing curve;
        // fillAfter keeps it at the end offset once the animation stops.
        final Animation translation = new TranslateAnimation(0, 0, 0, 8);
        translation.setRepeatMode(Animation.REVERSE);
        translation.setInterpolator(new BounceInterpolator());
        translation.setFillAfter(true);
        translation.setDuration(400);
        this.badgeView.show(translation);
    }

    /**
     * Shows the unclaimed count only when the button is in place, this view is attached, both
     * badge flags are true, the label state is LABEL_STATE_NORMAL and the count is positive; in
     * every other case the text is cleared and the badge hidden.
     */
    private void updateBadge(final LabelState state) {
        if (this.badgeView == null) {
            // The badge is anchored to the inner button, not to this frame, and sized with
            // buttonSize.
            this.badgeView = new BadgeView(this.getContext(), this.button, this.buttonSize);
        }

        if ((this.button != null) && (this.getParent() != null) && (this.button.getParent() != null) && this.badgeShown && this.badgeVisible) {
            // The count is read fresh on each call, so a posted refresh shows the value at the
            // time it runs.
            final int mNplCount = RakutenReward.getInstance().getUser().getUnclaimed();
            if (state.equals(LabelState.LABEL_STATE_NORMAL) && (mNplCount > 0)) {
                String text;
                // Counts cap at two digits: 7 shows "7", 99 shows "99", and 150 shows "99+".
                if (mNplCount > 99) {
                    text = "99+";
                } else {
                    text = String.valueOf(mNplCount);
                }
                this.badgeView.setText(text);
                showBadgeAnimation();
            } else {
                this.badgeView.setText(null);
                this.badgeView.hide();
            }
        } else {
            this.badgeView.setText(null);
            this.badgeView.hide();
        }
    }

    /**
     * Both the background resource and the image are cleared first, so switching between the
     * drawable and a resource id never leaves the previous one showing underneath.
     */
    private void updateButtonImage() {
        this.button.setBackgroundResource(0);
        this.button.setImageBitmap(null);
        if (this.useDrawable) {
            this.button.setImageDrawable(this.imageDrawable);
        } else {
            // With resourceId 0 this leaves the button with no background and, because the image
            // was cleared above, no image at all.
            this.button.setBackgroundResource(this.resourceId);
        }
    }

    /**
     * Re-reads the status and applies it; setEnabled also pushes the result into badgeShown, and
     * the explicit refresh below redraws image and badge even when no badge view exists yet.
     */
    protected void refreshEnabledState() {
        this.setEnabled(RakutenReward.getInstance().getStatus() == Status.ONLINE);
        this.refreshBadge();
    }

    /**
     * The label state is read on the calling thread, but the image and badge update runs later on
     * the main looper, so callers on any thread can use this.
     */
    protected void refreshBadge() {
        final LabelState state = RewardButtonManager.getInstance().getLabelState();
        final Handler mainHandler = new Handler(this.getContext().getMainLooper());
        mainHandler.post(() -> {
            RewardButton.this.updateButtonImage();
            RewardButton.this.updateBadge(state);
        });
    }

    public BadgePosition getBadgePosition() {
        return this.badgePosition;
    }

    protected ImageButton getButton() {
        return this.button;
    }

    public RewardButtonColorType getButtonColor() {
        return this.buttonColor;
    }

    protected int getResourceId() {
        return this.resourceId;
    }

    /**
     * Reports the combined result of both badge flags, so it returns false when the button is
     * disabled even if setBadgeVisible(true) was called.
     */
    public boolean isBadgeVisible() {
        return this.badgeVisible && this.badgeShown;
    }

    @Override
    public boolean isEnabled() {
        // The frame and the inner button must both be enabled for this to return true.
        return super.isEnabled() && this.button.isEnabled();
    }

    public void setBadgePosition(final BadgePosition badgePosition) {
        this.badgePosition = badgePosition;
        // The new position is used when the posted refresh reaches showBadgeAnimation; nothing
        // moves if the badge is hidden then.
        this.refreshBadge();
    }

    public void setBadgeVisible(final boolean badgeVisible) {
        this.badgeVisible = badgeVisible;
        this.refreshBadge();
    }

    /**
     * Unlike the badge setters, this reloads and redraws immediately on the calling thread; if a
     * resource id is in use, the new drawable is loaded but only appears after setImage switches
     * back to it.
     */
    public void setButtonColor(final RewardButtonColorType buttonColor) {
        final Context context = this.getContext();
        this.buttonColor = buttonColor;
        loadButtonImage(context);
        this.updateButtonImage();
    }

    @Override
    public void setEnabled(final boolean enabled) {
        // The null checks let this run before the button exists or before the first updateBadge
        // has created the badge view.
        super.setEnabled(enabled);
        if (this.badgeView != null) {
            // Disabling the button also hides its badge, and enabling it lets the badge show again
            // on the posted refresh.
            this.setShouldShowBadge(enabled);
        }
        if (this.button != null) {
            this.button.setEnabled(enabled);
            // 0.5 alpha is the same disabled look that initButton sets at creation.
            this.button.setAlpha(enabled ? 1.0f : 0.5f);
        }
    }

    // Negative values switch back to the built-in image
    public void setImage(final int resourceId) {
        // 0 and all larger values are taken as a resource id. Passing 0 clears the background
        // and shows no image.
        if (resourceId < 0) {
            this.useDrawable = true;
            this.resourceId = 0;
        } else {
            this.useDrawable = false;
            this.resourceId = resourceId;
        }
        // The image changes at once on the calling thread; the badge is left as it is.
        this.updateButtonImage();
    }

    /**
     * Called from setEnabled with the enabled value; the posted refresh redraws image and badge
     * with the new flag.
     */
    protected void setShouldShowBadge(final boolean badgeShown) {
        this.badgeShown = badgeShown;
        this.refreshBadge();
    }
}
