/*
 * Builds parts of an in-app message at runtime (a button row, a coupon box, a lead input field and
 * a terms row with a checkbox) and sizes them as percentages of appWH, where index 0 is a width,
 * index 1 a height and index 2 the base for text size and corner radius. Each create method
 * inflates a layout picked from the parsed JSON's "type", "inappType" or "buttonLayout" values and
 * fills it from InappJsonParser. It then adds the layout to a container found by id in the given
 * view, and only then edits its layout params, because a view inflated with a null root has no
 * params until addView gives it its parent's kind. Button clicks and terms-text clicks report
 * through DismissListener. Several methods catch every exception and pass it to
 * Insider.Instance.putErrorLog instead of throwing.
 */
package com.pelteno.insider.inapps;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.text.Html;
import android.text.InputType;
import android.text.Spanned;
import android.util.TypedValue;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteno.insider.Insider;
import com.pelteno.insider.R;

import java.util.HashMap;

public class ViewHelper {
    /**
     * Shrinks the text until it fits on one line. The view stays invisible while it shrinks, so
     * the intermediate sizes are never shown. Each setTextSize call causes another layout pass and
     * so another callback. For example, 20 px text that wraps becomes 19.5, then 19.0, and so on
     * until getLineCount is 1.
     */
    private static void alignCouponWidth(final TextView textView, float originalSize) {
        textView.setVisibility(View.INVISIBLE);
        textView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept as a field so the size can be lowered across callbacks; the captured parameter
            // cannot be changed from inside the listener.
            private float mOriginalSize = originalSize;

            @Override
            public void onGlobalLayout() {
                if (textView.getLineCount() > 1) {

                    mOriginalSize -= 0.5;
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mOriginalSize);

                } else {
                    textView.setVisibility(View.VISIBLE);

                    // Once the text fits, the listener must be removed, or it would keep running
                    // on every later layout. The removal method was renamed at Jelly Bean, hence
                    // the two branches.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN)
                        textView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                    else
                        textView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                }

            }
        });
    }

    /**
     * Sizes come from appWH. With appWH[0]=1000 and appWH[1]=1600, margin is 40 and buttonHeight
     * is 144. A "buttonLayout" of 0, 1 or 2 selects the single, stacked or adjacent layout. Any
     * other value, or a lead or coupon "type" outside 0 to 2, leaves buttonLayout null, and
     * nothing is added.
     */
    public static void createButtonLayout(final View view, final Activity activity, final InappJsonParser json, final int[] appWH, final DismissListener dismissListener) {
        try {
            int margin = 4 * appWH[0] / 100;
            int buttonHeight = 9 * appWH[1] / 100;
            int buttonWidth = 0;
            boolean isMargin = false;
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout buttonLayout = null;

            int buttonLayoutType = json.getJsonInt("buttonLayout");
            int inappType = json.getJsonInt("inappType");
            int type = json.getJsonInt("type");

            switch (buttonLayoutType) {
                case 0:
                    //Single button
                    if (inappType == 2 || inappType == 3) {
                        switch (type) {
                            case 0:
                            case 2:
                                buttonWidth = 30 * appWH[0] / 100;
                                buttonLayout = (LinearLayout) view.findViewById(inappType == 2 ? R.id.insider_lead_layout : R.id.insider_coupon_layout);
                                break;
                            case 1:
                                buttonHeight = 15 * appWH[1] / 100;
                                buttonWidth = 60 * appWH[0] / 100;
                                buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_single, null);
                                isMargin = true;
                                break;
                        }
                    } else {
                        buttonWidth = 92 * appWH[0] / 100;
                        buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_single, null);
                    }
                    break;
                case 1:
                    //Stacked buttons
                    buttonWidth = 92 * appWH[0] / 100;
                    buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_stacked, null);
                    isMargin = true;
                    break;
                case 2:
                    //Adjacent buttons
                    buttonWidth = 44 * appWH[0] / 100;
                    buttonLayout = (LinearLayout) inflater.inflate(R.layout.ins_but_xcv_adjacent, null);
                    isMargin = true;
                    break;
            }

            if (buttonLayout != null) {
                for (InappJsonParser.ButtonJson button : json.getButtonJsons()) {
                    // Lead and coupon types 0 and 2 always use child 1, the button beside their
                    // input, whatever the button position. Others use child 1 only for positions 2
                    // and 4.
                    boolean isRight = (button.getButtonPosition() == 2 || button.getButtonPosition() == 4 || ((inappType == 2 || inappType == 3) && (type == 2 || type == 0)));
                    // The JSON size is a percentage of appWH[2]. For example, 5 with appWH[2]=800
                    // gives 40 px. A result of zero or less keeps the layout's own text size.
                    float textSize = button.getTextSize() * appWH[2] / 100;
                    Button but = (Button) buttonLayout.getChildAt(isRight ? 1 : 0);
                    but.setText(button.getButtonText());
                    but.setTextColor(Color.parseColor(button.getTextColor()));
                    if (textSize > 0)
                        but.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    // The JSON values are stored as tags on the button, and the click listener
                    // reads them back from the clicked view.
                    but.setTag(R.id.button_position, button.getButtonPosition());
                    but.setTag(R.id.action, button.getAction());
                    but.setTag(R.id.action_helper, button.getActionHelper());
                    but.setTag(R.id.button_event, button.getButtonEvent());
                    but.setTag(R.id.button_attribute, button.getButtonAttributes());

                    // Tags the button event and user attributes 800 ms after the click, then dismisses.
                    but.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            // Dismissal runs at once, while event tagging and user attributes are
                            // sent 800 ms later. getHandler needs the view to still be attached
                            // when clicked.
                            view.getHandler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    String tagEventName = (String) view.getTag(R.id.button_event);
                                    if (tagEventName != null && tagEventName.length() > 0) {
                                        Insider.Instance.tagEvent(activity, ((String) view.getTag(R.id.button_event)));
                                    }
                                    Object attr = view.getTag(R.id.button_attribute);
                                    if (attr != null) {
                                        Insider.Instance.setUserAttributes((HashMap) attr);
                                    }
                                }
                            }, 800);

                            // The casts to int unbox the tags, so the button position and action
                            // tags must hold Integer values.
                            dismissListener.dismiss(
                                    (int) view.getTag(R.id.button_position),
                                    (int) view.getTag(R.id.action),
                                    (String) view.getTag(R.id.action_helper));
                        }
                    });

                    // The corner radius is the JSON radius taken as a percentage of appWH[2].
                    setRadiusAndBackground(appWH[2], but, button.getBackgroundColor(), button.getBorderRadius());
                    // Buttons beside a lead or coupon input only get a width, so their height
                    // comes from the inflated layout. All other buttons get an explicit width and
                    // height.
                    if ((inappType == 2 || inappType == 3) && (type == 2 || type == 0)) {
                        but.setWidth(buttonWidth);
                    } else {
                        LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(buttonWidth, buttonHeight);
                        // With margins enabled, position 2 gets no top margin and position 4 no
                        // left margin. Otherwise all four sides get the margin, except for
                        // inappType 2, which then gets none.
                        if(isMargin && button.getButtonPosition() == 2){
                            buttonParams.setMargins(margin,0,margin,margin);
                        }else if(isMargin && button.getButtonPosition() == 4){
                            buttonParams.setMargins(0,margin,margin,margin);
                        }else if(inappType != 2){
                            buttonParams.setMargins(margin,margin,margin,margin);
                        }
                        but.setLayoutParams(buttonParams);
                    }
                }

                // Layout style 4 pins the row to the bottom of a RelativeLayout. The cast to
                // RelativeLayout.LayoutParams holds only because addView has just run.
                if (json.getJsonInt("layoutStyle") == 4){
                    RelativeLayout buttonContainer = (RelativeLayout) view.findViewById(R.id.buttonContainer);
                    buttonContainer.addView(buttonLayout);
                    RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) buttonLayout.getLayoutParams();
                    param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                    buttonLayout.setLayoutParams(param);

                }else{
                    // Lead and coupon type 1 put the row into contentLayout at full width. The
                    // coupon gets twice the top margin, for example 80 instead of 40 when appWH[0]
                    // is 1000.
                    if((inappType == 2 || inappType == 3) && type == 1){
                        LinearLayout ctl = (LinearLayout) view.findViewById(R.id.contentLayout);
                        ctl.addView(buttonLayout);
                        LinearLayout.LayoutParams param = (LinearLayout.LayoutParams) buttonLayout.getLayoutParams();
                        param.topMargin = inappType == 3 ? margin * 2 : margin;
                        param.height = buttonHeight;
                        param.width = appWH[0];
                        buttonLayout.setLayoutParams(param);
                    }else{
                        // Lead and coupon types 0 and 2 keep the buttons inside their own layout.
                        if ((inappType != 2 && inappType != 3) || (type != 2 && type != 0)){
                            LinearLayout ctl = (LinearLayout) view.findViewById(R.id.parentOfInapp);
                            ctl.addView(buttonLayout);
                        }
                    }
                }
            }
        }catch (Exception e){
            // A missing view, a colour string that parseColor rejects, or a failed cast ends the
            // work here. Views added before the failure stay in place.
            Insider.Instance.putErrorLog(e);
        }

    }

    /**
     * No try/catch here, so a failure propagates to the caller. Type 0 or 2 uses a 90% wide layout
     * with 60% wide content and 25% height. Type 1 uses 80% for both and 15% height. Any other
     * type adds nothing.
     */
    public static void createCouponLayout(View view, Activity activity, InappJsonParser json, int[] appWH) {
        int margin = 5 * appWH[0] / 100;
        int contentWidth = 0;
        int layoutHeight = 0;
        int layoutWidth = 0;
        int topMargin = 0;
        LayoutInflater inflater = LayoutInflater.from(activity);
        LinearLayout couponLayout = null;

        switch (json.getJsonInt("type")) {
            case 0:
            case 2:
                contentWidth = 60 * appWH[0] / 100;
                layoutWidth = 90 * appWH[0] / 100;
                layoutHeight = 25 * appWH[1] / 100;
                couponLayout = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_cou_bot_top, null);
                topMargin = margin;
                break;
            case 1:
                contentWidth = 80 * appWH[0] / 100;
                layoutWidth = 80 * appWH[0] / 100;
                layoutHeight = 15 * appWH[1] / 100;
                couponLayout = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_cou_dir, null);
                topMargin = margin * 2;
                break;
        }

        if (couponLayout != null) {
            InappJsonParser.CouponJson couponJson = json.getCouponJson();
            // Text size is a percentage of appWH[2], as for the buttons.
            float textSize = couponJson.getTextSize() * appWH[2] / 100;
            TextView couponContent = (TextView) couponLayout.findViewById(R.id.insider_coupon_content);
            textAttrSetter(couponContent, couponJson.getCoupon(), Color.parseColor(couponJson.getTextColor()), textSize, Typeface.NORMAL);
            // The border takes the coupon's text colour and is drawn dashed.
            createDashedLined(couponContent, couponJson.getTextColor(), true);
            // This must follow the text and size settings, because the shrink loop starts from
            // textSize and measures the current text.
            alignCouponWidth(couponContent, textSize);

            LinearLayout ctl = (LinearLayout) view.findViewById(R.id.contentLayout);
            // The layout is added before setViewParams, whose cast to LinearLayout.LayoutParams
            // needs the LinearLayout parent.
            ctl.addView(couponLayout);
            setViewParams(couponLayout, layoutWidth, layoutHeight, margin, topMargin);
            // A sidesMargin of 0 makes setViewParams skip margins, so the content keeps the
            // inflated margins.
            setViewParams(couponContent, contentWidth, layoutHeight, 0, 0);
        }

    }

    /**
     * Sets a background that draws only a 3 px stroked rectangle outline in the given colour.
     * Dashed mode uses 4 px dashes with 4 px gaps; otherwise the interval pair is {0, 0}.
     */
    private static void createDashedLined(View view, String lineColor, boolean isDashed) {
        ShapeDrawable sd = new ShapeDrawable(new RectShape());
        Paint paint = sd.getPaint();
        paint.setColor(Color.parseColor(lineColor));
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3);
        float[] sizes = isDashed ? new float[]{4, 4} : new float[]{0, 0};
        paint.setPathEffect(new DashPathEffect(sizes, 0));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            view.setBackground(sd);
        } else {
            view.setBackgroundDrawable(sd);
        }
    }

    /**
     * Type 0 or 2 gives a 60% wide, 25% high field. Type 1 gives 80% by 15%. Any other type adds
     * nothing. The field gets a fixed grey hint colour and an undashed light-grey outline.
     */
    public static void createLeadLayout(View view, Activity activity, InappJsonParser json, int[] appWH) {
        try {
            int margin = 10 * appWH[0] / 100;
            int contentHeight = 0;
            int contentWidth = 0;
            LayoutInflater inflater = LayoutInflater.from(activity);
            LinearLayout leadLayout = null;

            int type = json.getJsonInt("type");
            switch (type) {
                case 0:
                case 2:
                    contentWidth = 60 * appWH[0] / 100;
                    contentHeight = 25 * appWH[1] / 100;
                    leadLayout = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_bot_top, null);
                    break;
                case 1:
                    contentWidth = 80 * appWH[0] / 100;
                    contentHeight = 15 * appWH[1] / 100;
                    leadLayout = (LinearLayout) inflater.inflate(R.layout.ins_lay_xcv_lead, null);
                    break;
            }

            if (leadLayout != null) {
                InappJsonParser.LeadJson leadJson = json.getLeadJson();
                InappJsonParser.TermsJson currentTerms = json.getTermsJson();
                EditText leadContentEt = (EditText) leadLayout.findViewById(R.id.insider_lead_content);
                leadContentEt.setHint(leadJson.getHintText());
                leadContentEt.setHintTextColor(Color.parseColor("#cccccc"));
                createDashedLined(leadContentEt, "#d3d3d3", false);

                LinearLayout ctl = (LinearLayout) view.findViewById(R.id.contentLayout);
                ctl.addView(leadLayout);

                // The params are edited only after addView, so the cast to
                // LinearLayout.LayoutParams holds.
                LinearLayout.LayoutParams leadContentEtParams = (LinearLayout.LayoutParams) leadContentEt.getLayoutParams();
                leadContentEtParams.height = contentHeight;
                leadContentEtParams.width = contentWidth;
                leadContentEt.setLayoutParams(leadContentEtParams);
                // Left padding is 4% of the width, for example 40 px when appWH[0] is 1000.
                leadContentEt.setPadding(4 * appWH[0] / 100, 0, 0, 0);

                // Validation type 2 changes the keyboard input type. Other validation types keep
                // the input type from the layout.
                if (leadJson.getValidationType() == 2) {
                    leadContentEt.setInputType((InputType.TYPE_CLASS_PHONE | InputType.TYPE_CLASS_TEXT));
                }

                LinearLayout.LayoutParams clayoutParams = (LinearLayout.LayoutParams) leadLayout.getLayoutParams();
                switch (type) {
                    case 0:
                    case 2:
                        // For example, appWH[0]=1000 gives 10 px above and below and 50 px at each
                        // side.
                        int bottomMargin = 1 * appWH[0] / 100;
                        int leftRightMargin = 5 * appWH[0] / 100;
                        clayoutParams.setMargins(leftRightMargin, bottomMargin, leftRightMargin, bottomMargin);
                        break;
                    case 1:
                        clayoutParams = (LinearLayout.LayoutParams) leadLayout.getLayoutParams();
                        clayoutParams.width = contentWidth;
                        leadLayout.setLayoutParams(clayoutParams);
                        // When terms follow, the top margin is halved, for example 50 instead of
                        // 100 when appWH[0] is 1000, so the field sits closer to the terms row.
                        clayoutParams.setMargins(margin, currentTerms == null ? margin : margin / 2, margin, 0);
                        break;
                }

                leadLayout.setLayoutParams(clayoutParams);
            }
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Needs a terms entry in the JSON; a null one throws on first use, and the exception is
     * logged. The row is 80% wide for type 1 and 90% otherwise. A type outside 0 to 2 leaves the
     * row unattached, so getLayoutParams returns null and the exception is caught.
     */
    public static void createTermsLayout(final View view, final Activity activity, InappJsonParser json, int[] appWH, final DismissListener dismissListener) {
        try {
            int type = json.getJsonInt("type");
            int width = (type == 1 ? 80 : 90) * appWH[0] / 100;
            int margin = 6 * appWH[0] / 100;
            LayoutInflater inflater = LayoutInflater.from(activity);

            final InappJsonParser.TermsJson terms = json.getTermsJson();
            float textSize = terms.getTextSize() * appWH[2] / 100;
            LinearLayout.LayoutParams textParam;

            LinearLayout termsLayout = (LinearLayout) inflater.inflate(R.layout.ins_lay_ter_con, null);
            final TextView tv = (TextView) termsLayout.findViewById(R.id.isTermsOkTv);
            textParam = (LinearLayout.LayoutParams) tv.getLayoutParams();
            textParam.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tv.setLayoutParams(textParam);

            // The checkbox is built in code with Insider.activityTheme and gets a fixed id. It is
            // inserted at index 0, so it sits before the text.
            CheckBox checkBox = new CheckBox(new ContextThemeWrapper(activity, Insider.activityTheme));
            checkBox.setId(R.id.isTermsOkCb);
            termsLayout.addView(checkBox, 0);

            // The terms text is parsed as HTML, so markup in it is rendered.
            textAttrSetter(tv, setHtml(terms.getText()), Color.parseColor(terms.getTextColor()), textSize);

            tv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // A click on the text dismisses with position 5, action 10 and the terms link.
                    dismissListener.dismiss(5, 10, terms.getLink());
                }
            });

            switch (type) {
                case 0:
                case 1:
                case 2:
                    LinearLayout ctl = (LinearLayout) view.findViewById(R.id.contentLayout);
                    ctl.addView(termsLayout);
                    break;
            }

            LinearLayout.LayoutParams tLayoutParams = (LinearLayout.LayoutParams) termsLayout.getLayoutParams();
            tLayoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            tLayoutParams.width = width;

            switch (type) {
                case 0:
                case 2:
                    int bothSidesMargin = 3 * appWH[0] / 100;
                    tLayoutParams.setMargins(bothSidesMargin, 0, bothSidesMargin, 0);
                    break;
                case 1:
                    // Type 1 gets the full margin at the sides and half of it on top; type 0 and 2
                    // get 3% at the sides and no top margin.
                    tLayoutParams.setMargins(margin, margin / 2, margin, 0);
                    break;
            }

            termsLayout.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
            termsLayout.setLayoutParams(tLayoutParams);
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }

    }

    /**
     * Converts using the display density. For example, 10 dp at density 2 gives 20 px. It returns
     * 0 if the conversion throws.
     */
    public static float dpToPx(Context context, float dp) {
        float result = 0;
        try {
            result = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.getResources().getDisplayMetrics());
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }
        return  result;
    }

    /**
     * Acts only when some view in the activity has focus, and uses that view's window token to
     * hide the soft keyboard.
     */
    public static void hideKeyboardIfVisible(Activity activity) {
        try {
            if(activity != null && activity.getCurrentFocus() != null) {
                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
            }
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Searches the window's decor view for the terms container. Returns true only when it was
     * found and removeView was called, and false for a null activity or when nothing is found.
     */
    public static boolean removeTermsView(Activity activity){
        if(activity != null){
            ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
            if(decorView != null){
                FrameLayout termsLayout = (FrameLayout) decorView.findViewById(R.id.termsViewLayout);
                if(termsLayout != null){
                    decorView.removeView(termsLayout);
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * From Android N on, these flags separate headings, lists, list items, divs, paragraphs and
     * blockquotes with a single line break. Older versions use the one-argument call.
     */
    private static Spanned setHtml(String html){
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                ?
                Html.fromHtml(html, Html.FROM_HTML_SEPARATOR_LINE_BREAK_HEADING| Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST
                        | Html.FROM_HTML_SEPARATOR_LINE_BREAK_LIST_ITEM | Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV  |
                        Html.FROM_HTML_SEPARATOR_LINE_BREAK_PARAGRAPH | Html.FROM_HTML_SEPARATOR_LINE_BREAK_BLOCKQUOTE )
                :
                Html.fromHtml(html);
    }

    /**
     * Sets equal side margins and the given top margin, with no bottom margin. The existing params
     * object is changed in place without a setLayoutParams call, so the change shows when the view
     * is next laid out.
     */
    public static void setMarginsBetween(View view, int sidesMargin, int betweenMargin){
        try {
            LinearLayout.LayoutParams clayoutParams = (LinearLayout.LayoutParams) view.getLayoutParams();
            clayoutParams.setMargins(sidesMargin, betweenMargin, sidesMargin, 0);
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }

    }

    /**
     * The radius is a percentage of width, for example 800 with radius 5 gives 40. An empty colour
     * keeps the current background but still returns the radius. A colour that parseColor rejects
     * is logged, and the radius is still returned.
     */
    public static float setRadiusAndBackground(float width, View floatView, String backgroundColor, float radius){
        float cornerRadius = width * radius / 100;
        try {
            if (!backgroundColor.equals("")) {
                PaintDrawable bgColor = new PaintDrawable(Color.parseColor(backgroundColor));
                bgColor.setCornerRadius(cornerRadius);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                    floatView.setBackground(bgColor);
                } else {
                    floatView.setBackgroundDrawable(bgColor);
                }
            }
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }

        return cornerRadius;
    }

    /**
     * Requires params that are already LinearLayout.LayoutParams, meaning the view must be in a
     * LinearLayout. Margins are applied only when sidesMargin is nonzero, with betweenMargin on
     * top and no bottom margin.
     */
    private static void setViewParams(View view, int width, int height, int sidesMargin, int betweenMargin) {
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) view.getLayoutParams();
        p.height = height;
        p.width = width;
        p.gravity = Gravity.CENTER;
        if (sidesMargin != 0)
            p.setMargins(sidesMargin, betweenMargin, sidesMargin, 0);
        view.setLayoutParams(p);
    }

    /**
     * Takes an already parsed Spanned, such as the output of setHtml, and a size in raw pixels.
     */
    public static void textAttrSetter(TextView tv, Spanned html, int textColor, float textSize){
        try {
            tv.setText(html);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Sets plain text and applies the style to the default font family, since the typeface passed
     * is null.
     */
    public static void textAttrSetter(TextView tv, String html, int textColor, float textSize, int style){
        try {
            tv.setText(html);
            tv.setTextColor(textColor);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            tv.setTypeface(null, style);
        }catch (Exception e){
            Insider.Instance.putErrorLog(e);
        }
    }
}
