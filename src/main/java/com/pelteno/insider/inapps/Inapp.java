/*
 * Builds an overlay popup described by a JSON object, shows it on top of an activity's decor view,
 * and records how it was shown and closed. Builder gathers the content and metadata, and create()
 * parses the layout fields. show() waits 200 ms and inflates a layout chosen by layoutStyle. It
 * then turns screen percentages into pixel sizes, adds the close button and the lead, coupon,
 * button and terms parts, and loads HTML into the web view. The web view's callbacks add the popup
 * invisibly and then start its entry animation. Closing, by a click or by a DismissListener
 * action, runs an exit animation whose end detaches the views and drops the activity references,
 * while impressionCount and dismissType feed getLog and getLeadLog.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.net.Uri;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.pelteno.insider.Config;
import com.pelteno.insider.Constants;
import com.pelteno.insider.Insider;
import com.pelteno.insider.R;
import com.pelteno.insider.StaticUtils;

import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * Acts as the DismissListener that child views call with actions, the click listener of the close
 * button, and the listener whose animation-end callback tears the popup down after the exit
 * animation.
 */
public class Inapp implements DismissListener, View.OnClickListener, Animation.AnimationListener {
    private Builder mBuilder;
    private InappJsonParser mInappJsonParser;
    private Activity mActivity;
    /**
     * Window decor view of the shown activity; the popup is added here, and a lookup of
     * R.id.insiderLayout in it stops a second popup from being attached.
     */
    private ViewGroup mDecorView;
    private LayoutInflater mInflater;
    /**
     * Root of the popup as it is added to and removed from mDecorView; for type 1 it is replaced
     * by the full-screen wrapper around the inflated layout.
     */
    private View mInflatedLayout;
    /**
     * Raised by show when type is -1, and by loadContent only when onlyOnce is true; getLog and
     * getLeadLog return empty objects while it is zero.
     */
    private int impressionCount = 0; // 0 is never showed.
    private boolean inAppAlive; // active or not.
    /**
     * Values set in this class are 5 for the close button, 6 for a tap on the web view and 8 for
     * an inapp of type -1; other values come from dismiss callers.
     */
    private int dismissType = 5; // default is close button, 5.
    private int closeBtGravity = Gravity.RIGHT;
    private int navigationBarHeight = 0; // height of the navigation bar at the bottom, subtracted from the usable height.

    private int mShowAfter = 0; // time delay as millisecond , default showAfter is 0;
    private int inappType = -1;
    /**
     * mDelay is the animation duration in milliseconds; layoutStyle picks the layout resource and
     * its sub-layout; type picks placement: 0 top banner, 1 centered, 2 bottom banner, 3 full
     * screen, -1 not displayed.
     */
    private int mDelay, layoutStyle, type;
    private String leadInput = "";
    /**
     * Set when the web view gets a touch other than a move, so onClick keeps dismissType 6 instead
     * of overwriting it with 5.
     */
    private boolean dissmissedViaPlay = false;

    /**
     * maxWidth and maxHeight are the raw decor sizes, while height is a share of the decor height
     * after the status and navigation bars are removed.
     */
    private int[] pixels = new int[]{0, 0, 0, 0}; // width, height, maxWidth, maxHeight

    /**
     * Close glyph text size in pixels; it stays 0 unless the icon font loads, and it is subtracted
     * from the width of the transparent action overlay.
     */
    private float closeBtHeight = 0;

    /**
     * Banner size as percentages of usable height and of width, used by createBannerArgs; the
     * defaults of 12 and 100 apply to inappType values other than 1, 2 and 3.
     */
    private float totalHeight = 12;
    private float totalWidth = 100;


    /**
     * If parsing throws, the fields that are not yet read keep their defaults, for example
     * inappType -1 and type, layoutStyle and mDelay 0, and the failure only goes to the error log.
     */
    private Inapp(Builder builder) {
        try {
            mBuilder = builder;
            mInappJsonParser = new InappJsonParser(builder.mContent);
            mShowAfter = mBuilder.mSeconds * 1000; // conversion, show after (sec) to milliseconds.
            layoutStyle = mInappJsonParser.getJsonInt("layoutStyle");
            type = mInappJsonParser.getJsonInt("type");
            inappType = mInappJsonParser.getJsonInt("inappType");
            // An inappType 1 at the bottom (type 2) uses the slide animations in startInapp and
            // destroy with a fixed 250 ms; every other popup uses the Builder delay, which
            // defaults to 400 ms.
            mDelay = (inappType == 1 && type == 2) ? 250 : builder.mDelay;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Watches the height of the activity content view. A drop in height, such as when a soft
     * keyboard resizes the window, moves the popup frame to the top. A rise back moves it to its
     * start position, centered when center is true and at the bottom otherwise.
     */
    private void addKeyboardListener(final boolean center) {
        final View content = mActivity.findViewById(android.R.id.content);
        content.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    // Starts at 0, so the first layout pass only records the height; a move needs
                    // a second pass to compare against.
                    private int mPreviousHeight;

                    @Override
                    public void onGlobalLayout() {
                        try {
                            // The inapp is gone, so its listener goes too.
                            if (mActivity == null) {
                                content.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                                return;
                            }
                            int newHeight = content.getHeight();
                            if (mPreviousHeight != 0 && mActivity != null) {
                                // Looks the frame up again on each pass, so nothing moves once the
                                // popup has been removed and the lookup returns null.
                                FrameLayout frame = mActivity.findViewById(R.id.insiderLayout);
                                if (frame != null) {
                                    if (mPreviousHeight > newHeight) {
                                        moveInappToTop(frame, center);
                                    } else if (mPreviousHeight < newHeight) {
                                        moveInappToInitialPosition(frame, center);
                                    }
                                }
                            }
                            // Stored after every pass, including passes where the height did not
                            // change.
                            mPreviousHeight = newHeight;
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                });
    }

    /**
     * Sets the final visibility before the animation starts, and sets the duration to mDelay
     * whatever the animation resource says. Registering this as listener means that, when an exit
     * animation ends with inAppAlive false, onAnimationEnd calls destroyObjects.
     */
    private void animCreator(int anim, int visibility) {
        try {
            if (mInflatedLayout != null) {
                mInflatedLayout.setVisibility(visibility);
                Animation animation = AnimationUtils.loadAnimation(mActivity, anim);
                animation.setAnimationListener(this);
                animation.setDuration(mDelay);
                mInflatedLayout.setAnimation(animation);
                animation.start();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * checks that the decor view exists and no inapp is attached to it yet
     *
     * @return boolean
     */
    private boolean checkView() {
        try {
            // show calls this both before and inside the delayed build, so a popup attached by
            // another caller during the 200 ms wait blocks this one.
            return mDecorView != null && mDecorView.findViewById(R.id.insiderLayout) == null;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return false;
    }

    /**
     * inappType 2 or 3 gives a 100% by 25% banner and inappType 1 gives 80% by 6%. For example, on
     * a 1080 px wide decor with 2142 px usable height, inappType 1 gives 864 by 128 px.
     */
    private void createBannerArgs() {
        if (inappType == 2 || inappType == 3) {
            totalHeight = 25;
        } else if (inappType == 1) {
            totalHeight = 6;
            totalWidth = 80;
        }
        // getPixels reads the current decor size and navigationBarHeight, so show sets that height
        // before this runs.
        pixels = getPixels(totalWidth, totalHeight);
    }

    /**
     * layoutStyle 0 fills only the texts. Styles 1 and 2 first place a square web view on the left
     * or the right, and style 3 sets the web view to half the popup height. Styles 4, 5 and -1 do
     * nothing here.
     */
    private void createBasedOnLayoutStyle() {
        try {
            if (layoutStyle != -1) {
                switch (layoutStyle) {
                    case 0:
                        setTitleAndBody();
                        break;

                    case 1:
                        // The first rule goes to the square web view and the second to the body
                        // scroll view beside it.
                        layoutDirectionSetter(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.ALIGN_PARENT_RIGHT);
                        setTitleAndBody();
                        break;

                    case 2:
                        layoutDirectionSetter(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.ALIGN_PARENT_LEFT);
                        setTitleAndBody();
                        break;

                    case 3:
                        WebView view = (WebView) mInflatedLayout.findViewById(R.id.htmlView);
                        // For example, a popup height of 1071 px gives a web view 535 px high
                        // after truncation.
                        int height = (int) ((pixels[1] * 50.0f) / 100);
                        view.getLayoutParams().height = height;
                        setTitleAndBody();
                        break;
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createButtonLayout() {
        try {
            if (mInappJsonParser.contains("buttonLayout")) {
                int buttonLayout = mInappJsonParser.getJsonInt("buttonLayout");
                // A missing buttonLayout key or the value 3 builds no buttons; this instance is
                // passed so the buttons can reach dismiss or onClick.
                if (buttonLayout != 3)
                    ViewHelper.createButtonLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels, this);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * All styling depends on the insider.ttf font loading; without it the close view keeps its
     * layout defaults and closeBtHeight stays 0.
     */
    private void createCloseBt() {
        try {
            final TextView closeBt = mInflatedLayout.findViewById(R.id.closeBt);
            closeBt.setOnClickListener(this);
            Typeface tf = StaticUtils.getAsset(mActivity, "insider.ttf");
            if (tf != null) {
                // closeSize is a percentage of the decor width, scaled by 5/6: a width of 1080 and
                // closeSize 10 give 108 × 5/6 = 90 px.
                closeBtHeight = ((pixels[2] * mInappJsonParser.getJsonFloat("closeSize")) / 100) * (float) 5 / 6;
                closeBt.setTextSize(TypedValue.COMPLEX_UNIT_PX, closeBtHeight);
                closeBt.setTypeface(tf);

                if (mInappJsonParser.contains("closeColor")) {
                    closeBt.setTextColor(Color.parseColor(mInappJsonParser.getJsonString("closeColor")));
                }
                if (mInappJsonParser.contains("closeStyle")) {
                    // Default glyph for any closeStyle other than the two named cases.
                    String str = "\uE802";
                    switch (mInappJsonParser.getJsonString("closeStyle")) {
                        case "fa-times-circle":
                            str = "\uE801";
                            break;

                        case "fa-times-circle-o":
                            str = "\uE800";
                            break;
                    }
                    closeBt.setText(str);
                }
                // Raises the close view above the siblings it has at this point in the build.
                closeBt.bringToFront();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createCouponLayout() {
        try {
            // Only inappType 3 gets this part, sized from the current pixels.
            if (inappType == 3) {
                ViewHelper.createCouponLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Applies the sizing params to the insiderLayout frame, adds an action overlay when requested
     * and paints the rounded background. It then builds an HTML string and hands it to the web
     * view, whose load and invalidate callbacks forward to listener. A layout without htmlView
     * calls loadContent and then invalidate directly, so the popup is still added before it is
     * animated in.
     */
    private void createInAppContentScreen(final FrameLayout.LayoutParams params, final ContentLoadedListener listener) {
        try {
            FrameLayout frame = mInflatedLayout.findViewById(R.id.insiderLayout);
            frame.setLayoutParams(params);

            if (mInappJsonParser.contains("action")) {
                String key = "";
                if (mInappJsonParser.contains("actionHelper")) {
                    key = mInappJsonParser.getJsonString("actionHelper");
                }
                // here we only cover the WebView, not the close bt.
                frame.addView(new TransparentView(mActivity, (int) (pixels[0] - closeBtHeight), closeBtGravity, mInappJsonParser.getJsonInt("action"), key, this));
            }
            //create inside views
            View middleBody = null;

            // Style 4 paints the background on the button container; all others paint it on
            // parentOfInapp.
            switch (layoutStyle) {
                case 4:
                    middleBody = mInflatedLayout.findViewById(R.id.buttonContainer);
                    break;
                default:
                    middleBody = mInflatedLayout.findViewById(R.id.parentOfInapp);
                    break;
            }

            final float cornerRadius = mInappJsonParser.contains("borderRadius") ? mInappJsonParser.getJsonFloat("borderRadius") : 0f;

            // The returned radius is reused both as the CSS corner radius and for the web view
            // clipping radii below.
            final float bgRadius = ViewHelper.setRadiusAndBackground(pixels[2], middleBody, mInappJsonParser.getJsonString("backgroundColor"), cornerRadius);

            InsiderView insiderView = mInflatedLayout.findViewById(R.id.htmlView);
            if (insiderView != null) {

                insiderView.setCallbacks(new InsiderView.Browsed() {
                    @Override
                    public void invalidate() {
                        listener.invalidate();
                    }

                    @Override
                    public void load() {
                        listener.loadContent(mInflatedLayout);
                    }
                });

                final float density = mActivity.getResources().getDisplayMetrics().density;
                // Converts device pixels to CSS pixels: at density 2.0, a radius of 24 px becomes
                // 12px in the style.
                float convertDP = 1.0f / density;
                String html;

                final String sum = "margin:0 auto;";

                final String htmlStyle = "*{margin:0;padding:0;-webkit-tap-highlight-color:rgba(255,255,255,0);}";

                String figure = "{border-radius:" + bgRadius * convertDP + "px;";

                if (mInappJsonParser.contains("image")) {
                    float[] radiusArray;
                    // With an image, the HTML is only a style block that covers the page with the
                    // image, so the corner shape comes from radiusArray instead of CSS.
                    String img = "url(" + mInappJsonParser.getJsonString("image") + ") no-repeat center center fixed; -webkit-background-size: cover;background-size: cover;}";
                    html = "<style>html {background: " + img + "</style>";
                    if (layoutStyle == 4) {
                        // Style 4 rounds all eight entries. inappType 1 rounds the first two and
                        // last two entries for style 1, and the middle four otherwise. Every other
                        // popup rounds the first four.
                        radiusArray = new float[]{bgRadius, bgRadius, bgRadius, bgRadius, bgRadius, bgRadius, bgRadius, bgRadius};
                    } else {
                        if (inappType == 1) {
                            if (layoutStyle == 1) {
                                radiusArray = new float[]{bgRadius, bgRadius, 0, 0, 0, 0, bgRadius, bgRadius};
                            } else {
                                radiusArray = new float[]{0, 0, bgRadius, bgRadius, bgRadius, bgRadius, 0, 0};
                            }
                        } else
                            radiusArray = new float[]{bgRadius, bgRadius, bgRadius, bgRadius, 0, 0, 0, 0};
                    }
                    insiderView.setRadius(radiusArray);
                } else {
                    String backgroundColor = "#FFFFFF";
                    final String wrapper = "{position:absolute;}";
                    String figure2 = "{width:" + pixels[0] * convertDP + "px;";
                    String figure3 = "height:" + pixels[1] * convertDP + "px;";
                    final String box = "overflow:hidden;}";
                    final String background = "background-color: " + backgroundColor + ";}";

                    // Banner types 0 and 2 get the raw HTML centered with an auto margin. Other
                    // types get a full document whose box has the exact popup size in CSS pixels:
                    // 810 px at density 3 becomes 270px.
                    if (type == 2 || type == 0) {
                        html = "<style>" + htmlStyle + "</style><div style='" + sum + "'>" + mInappJsonParser.getJsonString("html") + "</div>";
                    } else {
                        html = "<!DOCTYPE html><html><head><meta charset='UTF-8' /></head><body><style>" + htmlStyle + "#wrapper" + wrapper + "#middle" + figure + box + "#box" + figure2 + figure3 + background + "</style><div id='wrapper'><div id='middle'><div id='box'>" + mInappJsonParser.getJsonString("html") + "</div></div></div></body></html>";
                    }

                    // A non-move event marks the dismissal as a web view tap and returns false, so
                    // the web view still handles it. A move returns true, which consumes it.
                    insiderView.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                            // if user has scrolled the WebView, we don't dismiss the pop up.
                            if (event.getAction() != MotionEvent.ACTION_MOVE) {
                                dismissType = 6;
                                dissmissedViaPlay = true;
                                return false;
                            }
                            return true;
                        }
                    });
                }

                // Passes this instance to browse, while the callbacks set above carry load and
                // invalidate back to listener.
                insiderView.browse(html, this);

            } else {
                listener.loadContent(mInflatedLayout);
                listener.invalidate();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createLeadLayout() {
        try {
            if (inappType == 2) {
                // Reads the same type key as the type field: 0 (top banner) adds no keyboard
                // listener, 1 moves the popup as centered, and any other value moves it as a
                // bottom banner.
                int leadType = mInappJsonParser.getJsonInt("type");
                if (leadType != 0) {
                    boolean center = leadType == 1;
                    addKeyboardListener(center);
                }
                ViewHelper.createLeadLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Wraps the popup in a full-screen frame that consumes every touch, so the screen beneath
     * cannot be touched while it shows. The frame keeps a bottom margin of the navigation bar
     * height. It replaces mInflatedLayout, and later findViewById calls still reach the inner
     * views through it.
     */
    private void createMiddleInappWrapper() {
        try {
            FrameLayout wrapper = new FrameLayout(mActivity);
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            int alpha70 = 179; // about 70% opacity
            if (mInappJsonParser.contains("overlayColor")) {
                int color = Color.parseColor(mInappJsonParser.getJsonString("overlayColor"));
                // Keeps the overlay's red, green and blue but forces alpha 179 of 255; for
                // example, #000000 becomes argb(179, 0, 0, 0).
                wrapper.setBackgroundColor(Color.argb(alpha70, Color.red(color), Color.green(color), Color.blue(color)));
            }

            params.setMargins(0, 0, 0, navigationBarHeight);
            wrapper.setLayoutParams(params);
            wrapper.addView(mInflatedLayout);

            wrapper.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            mInflatedLayout = wrapper;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void createTermsLayout() {
        try {
            if (mInappJsonParser.contains("terms")) {
                // Built only when the JSON has a terms key; this instance is passed so the terms
                // view can call back into it.
                ViewHelper.createTermsLayout(mInflatedLayout, mActivity, mInappJsonParser, pixels, this);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Detaches the popup and clears every view and activity reference. An activity whose local
     * class name contains the inapp activity constant is finished with no transition animation.
     * Clearing mActivity also makes a registered keyboard listener remove itself on its next
     * layout pass.
     */
    private void destroyObjects() {
        try {
            if (mInflatedLayout != null && mDecorView != null) mDecorView.removeView(mInflatedLayout);
            mInflatedLayout = null;
            mDecorView = null;
            if (mActivity != null && mActivity.getLocalClassName().contains(Constants.INSIDER_INAPP_ACTIVITY)) {
                mActivity.finish();
                mActivity.overridePendingTransition(0, 0);
            }
            mActivity = null;
            mInflater = null;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * adjusting parameters according to the InApp type (TOP, BOTTOM , FULL_SCREEN or MIDDLE + styles)
     *
     * @return FrameLayout.LayoutParams
     */
    private FrameLayout.LayoutParams getInAppParams() {
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        try {
            if (type != -1) {
                switch (type) {
                    case 1:
                        // A centered popup is 80% by 45% for inappType 2 or 3 and 75% by 50%
                        // otherwise.
                        pixels = inappType == 3 || inappType == 2 ? getPixels(80, 45) : getPixels(75, 50);
                        layoutParams.gravity = Gravity.CENTER;
                        createMiddleInappWrapper();
                        break;
                    case 0:
                        createBannerArgs();
                        layoutParams.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
                        int top = StaticUtils.getStatusBarHeight(mDecorView);
                        // inappType 1 sits lower by twice its own height: a 72 px status bar and a
                        // 128 px banner give a top margin of 328.
                        layoutParams.setMargins(0, top + (inappType == 1 ? pixels[1] * 2 : 0), 0, 0);
                        break;
                    case 2:
                        createBannerArgs();
                        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
                        // inappType 1 sits above the navigation bar by an extra half of its
                        // height: a 126 px bar and a 128 px banner give 190.
                        layoutParams.setMargins(0, 0, 0, navigationBarHeight + (inappType == 1 ? pixels[1] / 2 : 0));
                        break;
                    case 3:
                        pixels = getPixels(100, 100);
                        layoutParams.gravity = Gravity.TOP;
                        layoutParams.setMargins(0, StaticUtils.getStatusBarHeight(mDecorView), 0, 0);
                        break;
                }
            }

            // Style 5 keeps the MATCH_PARENT width and WRAP_CONTENT height; other styles take the
            // exact sizes in pixels.
            if (layoutStyle != 5 && (type != 0 || type != 2)) {
                layoutParams.width = pixels[0];
                layoutParams.height = pixels[1];
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return layoutParams;
    }

    /**
     * here will return size of inApp (with its width and height percentages)
     *
     * @return [width, height, maxWidth, maxHeight]
     */
    private int[] getPixels(float percentWidth, float percentHeight) {
        try {
            int maxWidth = mDecorView.getWidth();
            int maxHeight = mDecorView.getHeight();
            return new int[]{(int) (maxWidth * percentWidth / 100.0f), (int) (((float) maxHeight - (StaticUtils.getStatusBarHeight(mDecorView) + navigationBarHeight)) * percentHeight / 100.0f), maxWidth, maxHeight};
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return new int[]{0, 0, 0, 0};
    }

    private void layoutDirectionSetter(int left, int right) {
        try {
            //html frame
            WebView imageLayout = (WebView) mInflatedLayout.findViewById(R.id.htmlView);
            // The web view is a square with the popup height as its side, and the body fills the
            // rest of the width: 864 by 140 gives a 140 px square and a 724 by 140 body.
            RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(pixels[1], pixels[1]);
            imageParams.addRule(left);
            imageLayout.setLayoutParams(imageParams);
            //body frame
            ScrollView bodyLayout = (ScrollView) mInflatedLayout.findViewById(R.id.bottomContentSv);
            RelativeLayout.LayoutParams bodyParams = new RelativeLayout.LayoutParams(pixels[0] - pixels[1], pixels[1]);
            bodyParams.addRule(right);
            bodyLayout.setLayoutParams(bodyParams);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * moves the inapp back to its initial position when the keyboard hides.
     *
     * @param wrapper FrameLayout
     * @param center  boolean is pop up in the middle?
     */
    private void moveInappToInitialPosition(FrameLayout wrapper, boolean center) {
        try {
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
            // Clears the top margin added by moveInappToTop; the listener is not added for top
            // banners, so they never come here.
            params.gravity = (center ? Gravity.CENTER : Gravity.BOTTOM);
            params.setMargins(0, 0, 0, 0);
            wrapper.setLayoutParams(params);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * moves the inapp to the top of the screen when the keyboard shows.
     *
     * @param wrapper FrameLayout
     * @param center  boolean is pop up in the middle?
     */
    private void moveInappToTop(FrameLayout wrapper, boolean center) {
        // A centered popup gets 15 dp of space below the status bar, while a banner sits right
        // under it.
        int marginTop = 0;
        try {
            if (center) {
                marginTop = StaticUtils.dpToPx(mActivity, 15);
            }
            marginTop += StaticUtils.getStatusBarHeight(mDecorView);

            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) wrapper.getLayoutParams();
            params.gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
            params.setMargins(0, marginTop, 0, 0);
            wrapper.setLayoutParams(params);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void setInflatedLayout() {
        try {
            // The resource name comes from layoutStyle; for example, style 3 loads
            // ins_lay_xcv_sty_3.
            String layoutID = "ins_lay_xcv_sty_" + layoutStyle;
            int layoutCode = StaticUtils.getLayoutById(mActivity, layoutID);
            // With a null parent, the root's layout params from XML are not applied; the params
            // from getInAppParams are set later on the insiderLayout frame.
            mInflatedLayout = mInflater.inflate(layoutCode, null);

            // Styles 0, 1, 3, 4 and 5 put the close button on the left, and all others on the
            // right; createInAppContentScreen passes this side to the action overlay.
            switch (layoutStyle) {
                case 0:
                case 1:
                case 3:
                case 4:
                case 5:
                    closeBtGravity = Gravity.LEFT;
                    break;

                default:
                    closeBtGravity = Gravity.RIGHT;
                    break;
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Text sizes are a percentage of the decor width. Side margins are a share of the popup width.
     * The share is 4% for most popups. inappType 2 uses 10% when centered or full screen and 5% as
     * a banner. inappType 3 uses 10%. Integer math truncates: 4% of 810 is 32.
     */
    private void setTitleAndBody() {
        try {
            TextView headerTv = mInflatedLayout.findViewById(R.id.headerTv);
            if (headerTv != null) {
                if (mInappJsonParser.contains("headerText") && mInappJsonParser.getJsonString("headerText").length() > 0) {
                    ViewHelper.textAttrSetter(headerTv, mInappJsonParser.getJsonString("headerText"), Color.parseColor(mInappJsonParser.getJsonString("headerColor")), (mInappJsonParser.getJsonFloat("headerSize") * pixels[2] / 100), mInappJsonParser.getJsonInt("headerWeight"));

                    if (inappType != 2 && inappType != 3) {
                        ViewHelper.setMarginsBetween(headerTv, (4 * pixels[0]) / 100, 0);

                    } else {
                        switch (inappType) {
                            case 2:
                                if (type != 0 && type != 2)
                                    ViewHelper.setMarginsBetween(headerTv, (10 * pixels[0]) / 100, 0);
                                else
                                    ViewHelper.setMarginsBetween(headerTv, (5 * pixels[0]) / 100, 0);
                                break;
                            case 3:
                                ViewHelper.setMarginsBetween(headerTv, (10 * pixels[0]) / 100, 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // A header key that is missing or empty hides the header view, so it takes no
                    // space.
                    headerTv.setVisibility(View.GONE);
                }
            }
            TextView bodyTv = mInflatedLayout.findViewById(R.id.bodyTv);
            if (bodyTv != null) {
                if (mInappJsonParser.getJsonString("bodyText").length() > 0) {
                    ViewHelper.textAttrSetter(bodyTv, mInappJsonParser.getJsonString("bodyText"), Color.parseColor(mInappJsonParser.getJsonString("bodyColor")), (mInappJsonParser.getJsonFloat("bodySize") * pixels[2] / 100), mInappJsonParser.getJsonInt("bodyWeight"));
                    if (inappType != 2 && inappType != 3) {
                        ViewHelper.setMarginsBetween(bodyTv, (4 * pixels[0]) / 100, 0);
                    } else {
                        switch (inappType) {
                            case 2:
                                if (type != 0 && type != 2)
                                    ViewHelper.setMarginsBetween(bodyTv, (10 * pixels[0]) / 100, 0);
                                else
                                    ViewHelper.setMarginsBetween(bodyTv, (5 * pixels[0]) / 100, 0);
                                break;
                            case 3:
                                ViewHelper.setMarginsBetween(bodyTv, (10 * pixels[0]) / 100, 0);
                                break;
                            default:
                                break;
                        }
                    }
                } else {
                    // An empty body text hides the body view.
                    bodyTv.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    private void startInapp() {
        try {
            if (mInflatedLayout != null) {
                // Set before the animation starts, so dismiss and onClick work during the entry
                // animation, and onAnimationEnd leaves the popup in place.
                inAppAlive = true;
                int anim = inappType == 1 && type == 2 ? R.anim.ins_anim_xcv_slideup : R.anim.ins_anim_xcv_fadein;
                animCreator(anim, View.VISIBLE);
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public boolean checkAvailibility() {
        // True only when the popup has been shown at least once and the show type is not "event";
        // with onlyOnce, show then skips it.
        return !mBuilder.mShowType.equals("event") && impressionCount > 0;
    }

    public void destroy() {
        try {
            // The flag must be cleared before the animation starts, because onAnimationEnd tears
            // down only when it is false.
            inAppAlive = false;
            int anim = inappType == 1 && type == 2 ? R.anim.ins_anim_xcv_slidedown : R.anim.ins_anim_xcv_fadeout;
            animCreator(anim, View.INVISIBLE);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Removes the popup without an exit animation and leaves inAppAlive unchanged.
     */
    public void destroyForSameActivity() {
        try {
            destroyObjects();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Skips the exit animation: it clears the flag and removes everything at once.
     */
    public void destroyImmediately() {
        try {
            inAppAlive = false;
            destroyObjects();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void dismiss(int dismissType, int action, String key) {
        try {
            if (inAppAlive) {
                this.dismissType = dismissType;
                switch (action) {
                    case 0:
                        // Action 0 copies the key text to the clipboard.
                        StaticUtils.setClipboard(mActivity, key);
                        break;
                    case 1:
                    case 2:
                        try {
                            // Actions 1 and 2 open this app's details settings; if that throws,
                            // the general app list settings screen opens instead.
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + mActivity.getPackageName()));
                            mActivity.startActivity(intent);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                            Intent intent = new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS);
                            mActivity.startActivity(intent);
                        }
                        break;
                    case 3:
                        Intent intent;
                        try {
                            // A key such as {"page":"shop"} stores each pair as deep linking data
                            // and opens Config.landingActivity. A key that is not a JSON object
                            // fails to parse and is opened as a URI with ACTION_VIEW.
                            JSONObject jsonObject = new JSONObject(key);
                            Iterator<?> keys = jsonObject.keys();
                            while (keys.hasNext()) {
                                String jsKey = (String) keys.next();
                                Insider.Instance.putDeepLinkingData(jsKey, jsonObject.getString(jsKey));
                            }
                            intent = new Intent(mActivity, Config.landingActivity);
                        } catch (Exception e) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(key));
                        }
                        mActivity.startActivity(intent);
                        break;
                    case 6:
                        EditText leadInputEditText = mInflatedLayout.findViewById(R.id.insider_lead_content);
                        CheckBox isTermsOK = mInflatedLayout.findViewById(R.id.isTermsOkCb);
                        InappJsonParser.LeadJson leadJson = mInappJsonParser.getLeadJson();
                        InappJsonParser.TermsJson termsJson = mInappJsonParser.getTermsJson();
                        // The terms check applies only when the layout has the checkbox.
                        if (isTermsOK != null && !isTermsOK.isChecked()) {
                            Toast.makeText(mActivity, termsJson.getAcceptError(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        if (leadInputEditText.getText() != null && leadInputEditText.getText().toString().length() == 0) {
                            Toast.makeText(mActivity, leadJson.getInputError(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        String input = leadInputEditText.getText().toString();
                        // Validation type 1 requires an email and type 2 a phone number; any other
                        // type accepts any non-empty input.
                        if (leadJson.getValidationType() == 1 && !StaticUtils.isEmail(input)) {
                            Toast.makeText(mActivity, leadJson.getInputError(), Toast.LENGTH_SHORT).show();
                            return;
                        } else if (leadJson.getValidationType() == 2 && !StaticUtils.isPhone(input)) {
                            Toast.makeText(mActivity, leadJson.getInputError(), Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // An empty attribute key skips the user attribute, but the input is still
                        // kept for getLeadLog.
                        if (!leadJson.getLeadAttributeKey().equals("")) {
                            HashMap<String, Object> attrs = new HashMap<>();
                            attrs.put(leadJson.getLeadAttributeKey(), input);
                            Insider.Instance.setUserAttributes(attrs);
                        }
                        leadInput = input;
                        break;
                    case 10:
                        StaticUtils.startInappActivity(mActivity, "url", key, shouldOpenActivity());
                        return;
                }
                destroy();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    public Activity getActivity() {
        return mActivity;
    }

    public JSONObject getContent() {
        return mBuilder.mContent;
    }

    public int getInappID() {
        return mBuilder.mInappId;
    }

    /**
     * Returns an empty object until the popup has been shown at least once with a non-zero inapp
     * id. input is the last accepted lead entry, or the empty string if none was accepted.
     */
    public JSONObject getLeadLog() {
        JSONObject leadLog = new JSONObject();
        try {
            if (impressionCount > 0) {
                try {
                    if (mBuilder.mInappId != 0) {
                        leadLog.put("inapp_id", mBuilder.mInappId);
                        leadLog.put("variant_id", mBuilder.mVariantId);
                        leadLog.put("input", leadInput);
                    }
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return leadLog;
    }

    /**
     * Follows the same empty-object rule as getLeadLog and reports the current impressionCount and
     * dismissType.
     */
    public JSONObject getLog() {
        JSONObject ia = new JSONObject();
        try {
            if (impressionCount > 0) {
                try {
                    if (mBuilder.mInappId != 0) {
                        ia.put("inapp_id", mBuilder.mInappId);
                        ia.put("variant_id", mBuilder.mVariantId);
                        ia.put("impression_count", impressionCount);
                        ia.put("dismiss_type", dismissType);
                    }
                } catch (Exception e) {
                    Insider.Instance.putErrorLog(e);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return ia;
    }

    public int getPriority() {
        return mBuilder.mPriority;
    }

    public int getShowAfter() {
        return mShowAfter;
    }

    public String getShowType() {
        return mBuilder.mShowType;
    }

    public String getTrigger() {
        return mBuilder.mTrigger;
    }

    public int getTriggerCount() {
        return mBuilder.mTriggerCount;
    }

    public int getVariantID() {
        return mBuilder.mVariantId;
    }

    /**
     * True from startInapp until destroy or destroyImmediately clears it.
     */
    public boolean isInAppAlive() {
        return inAppAlive;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        try {
            if (!inAppAlive)
                destroyObjects();// destroy everything when the closing animation ends.
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        try {
            if (inAppAlive) {
                if (!dissmissedViaPlay) // if it's dismissed not via play.
                    dismissType = 5;
                destroy();
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * The body text is read only in setTitleAndBody, so only a call made before the delayed build
     * reaches that point can change what is shown.
     */
    public void setBodyText(String bodyText) {
        try {
            mInappJsonParser.setBodyText(bodyText);
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Stored as given, with none of the seconds-to-milliseconds conversion the constructor
     * applies.
     */
    public void setShowAfter(int showAfter) {
        mShowAfter = showAfter;
    }

    public boolean shouldOpenActivity() {
        // True for centered (1) and full-screen (3) popups; passed on when action 10 opens the
        // inapp activity.
        return type == 1 || type == 3;
    }

    /**
     * A null activity is ignored. The popup is also skipped when another popup is already
     * attached, or when onlyOnce is true and checkAvailibility reports an earlier non-event
     * showing. Type -1 only counts an impression with dismissType 8 and shows nothing.
     */
    public void show(Activity activity, final boolean onlyOnce) {
        if (activity != null) {
            try {
                mDecorView = (ViewGroup) activity.getWindow().getDecorView();

                if (checkView() && !(checkAvailibility() && onlyOnce)) {
                    if (type == -1) {
                        dismissType = 8;
                        ++impressionCount;
                    } else {
                        mActivity = activity;
                        mInflater = LayoutInflater.from(mActivity);
                        ViewHelper.hideKeyboardIfVisible(mActivity);

                        // The build runs 200 ms later, posted on the decor view. The navigation
                        // bar height is read first because getPixels subtracts it. The inflate
                        // step and getInAppParams then come before the other create methods, which
                        // read pixels and the current mInflatedLayout.
                        mDecorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    if (checkView()) {
                                        navigationBarHeight = StaticUtils.getNavigationBarHeight(mDecorView);
                                        setInflatedLayout();

                                        FrameLayout.LayoutParams params = getInAppParams();

                                        createBasedOnLayoutStyle();
                                        createCloseBt();
                                        createLeadLayout();
                                        createCouponLayout();
                                        createButtonLayout();
                                        createTermsLayout();

                                        createInAppContentScreen(params, new ContentLoadedListener() {
                                            @Override
                                            public void invalidate() {
                                                try {
                                                    startInapp();
                                                } catch (Exception e) {
                                                    Insider.Instance.putErrorLog(e);
                                                }
                                            }

                                            @Override
                                            public void loadContent(View view) {
                                                try {
                                                    if (checkView()) {
                                                        ViewHelper.hideKeyboardIfVisible(mActivity);
                                                        if (onlyOnce)
                                                            ++impressionCount;
                                                        // The popup is added invisible; the invalidate
                                                        // callback then calls startInapp, which makes it
                                                        // visible through the entry animation.
                                                        mInflatedLayout.setVisibility(View.INVISIBLE);
                                                        mDecorView.addView(view);
                                                    }
                                                } catch (Exception e) {
                                                    Insider.Instance.putErrorLog(e);
                                                }
                                            }
                                        });
                                    }
                                } catch (Exception e) {
                                    Insider.Instance.putErrorLog(e);
                                }
                            }
                        }, 200);
                    }
                }
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }

    /**
     * Collects content and metadata. create() must be called before Builder.show, because show
     * uses the Inapp from the most recent create, and that field is null before it. mContent is
     * handed to the JSON parser in the Inapp constructor.
     */
    public static class Builder {
        private JSONObject mContent;
        private int mDelay = 400;
        private int mSeconds = 0;
        private int mVariantId = 0;
        private int mPriority = 0;
        private int mInappId = 0;
        private String mShowType;
        private String mTrigger;
        private int mTriggerCount = -1;
        private Inapp inapp;

        public Inapp create() {
            inapp = new Inapp(this);
            return inapp;
        }

        public Builder setContent(JSONObject mContent) {
            this.mContent = mContent;
            return this;
        }

        public Builder setDelay(int mDelay) {
            this.mDelay = mDelay;
            return this;
        }

        public Builder setInappId(int mInappId) {
            this.mInappId = mInappId;
            return this;
        }

        public Builder setPriority(int mPriority) {
            this.mPriority = mPriority;
            return this;
        }

        public Builder setShowType(String mShowType) {
            this.mShowType = mShowType;
            return this;
        }

        public Builder setTrigger(String mTrigger) {
            this.mTrigger = mTrigger;
            return this;
        }

        public Builder setTriggerCount(int mTriggerCount) {
            this.mTriggerCount = mTriggerCount;
            return this;
        }

        public Builder setVariantId(int mVariantId) {
            this.mVariantId = mVariantId;
            return this;
        }

        public void show(final Activity activity, final boolean onlyOnce) {
            inapp.show(activity, onlyOnce);
        }

        /**
         * Takes seconds; the Inapp constructor multiplies them by 1000, so 3 becomes a
         * getShowAfter of 3000.
         */
        public Builder showAfter(final int sec) {
            mSeconds = sec;
            return this;
        }
    }

}
