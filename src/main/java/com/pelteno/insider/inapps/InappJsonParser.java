/*
 * Parses an in-app message's content JSON once, in the constructor, into button, terms, lead and
 * coupon holders, and afterwards serves typed lookups of any other key from the same object.
 * Required keys throw inside one shared try, so a failure in one section logs the error and leaves
 * every later section unparsed. A button without buttonPosition, for example, keeps the earlier
 * buttons but leaves terms, lead and coupon null. The nested holder classes only carry the parsed
 * values.
 */
package com.pelteno.insider.inapps;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inapps json parser class.
 *
 */

@SuppressWarnings({"WeakerAccess", "FieldCanBeLocal"})
public class InappJsonParser {

    // Kept by reference, not copied; setBodyText writes into it, so the caller's object changes
    // too.
    private JSONObject mContent;
    // One entry per parsed button, in array order; empty, not null, when there are none.
    private ArrayList<ButtonJson> buttonJsons = new ArrayList<>();
    // Stays null unless its section is present and complete; the same holds for leadJson and
    // couponJson.
    private TermsJson termsJson = null;
    private LeadJson leadJson = null;
    private CouponJson couponJson = null;

    public InappJsonParser(JSONObject content) {

        mContent = content;

        try {
            if (mContent.has("buttons")) {
                JSONArray buttonArray = mContent.getJSONArray("buttons");
                if (buttonArray != null && buttonArray.length() > 0) {
                    for (int i = 0; i < buttonArray.length(); ++i) {
                        JSONObject jsonObject = buttonArray.getJSONObject(i);
                        // Optional button keys default to action -1 and empty actionHelper and
                        // buttonEvent; an absent buttonAttribute leaves an empty map rather than
                        // null.
                        int action = -1;
                        String actionHelper = "";
                        String buttonEvent = "";
                        Map<String, Object> buttonAttributes = new HashMap<>();

                        if (jsonObject.has("action")) {
                            action = jsonObject.getInt("action");
                        }

                        if (jsonObject.has("actionHelper")) {
                            actionHelper = jsonObject.getString("actionHelper");
                        }

                        if (jsonObject.has("buttonEvent")) {
                            buttonEvent = jsonObject.getString("buttonEvent");
                        }

                        if (jsonObject.has("buttonAttribute")) {
                            JSONObject attributeObject = jsonObject.getJSONObject("buttonAttribute");
                            Iterator<String> iter = attributeObject.keys();
                            while (iter.hasNext()) {
                                String key = iter.next();
                                // Values are copied as raw JSON values, so nested objects or
                                // arrays arrive as JSONObject or JSONArray instances.
                                buttonAttributes.put(key, attributeObject.get(key));
                            }
                        }

                        // These six keys are required; a missing one throws, which ends parsing of
                        // this button, all later buttons and every later section.
                        buttonJsons.add(new ButtonJson(jsonObject.getInt("buttonPosition"),
                                (float) jsonObject.getDouble("borderRadius"),
                                (float) jsonObject.getDouble("textSize"),
                                jsonObject.getString("backgroundColor"),
                                jsonObject.getString("buttonText"),
                                jsonObject.getString("textColor"),
                                action, actionHelper, buttonEvent, buttonAttributes));
                    }
                }
            }

            if (mContent.has("terms")) {
                JSONObject jsonObject = mContent.getJSONObject("terms");

                // All five terms keys are required.
                termsJson = new TermsJson(jsonObject.getString("link"),
                        jsonObject.getString("text"),
                        jsonObject.getString("textColor"),
                        jsonObject.getString("acceptError"),
                        (float) jsonObject.getDouble("textSize"));
            }

            if (mContent.has("lead")) {
                JSONObject jsonObject = mContent.getJSONObject("lead");
                // Lead needs hintText and inputError; leadAttributeKey defaults to empty and
                // validationType to 0.
                String leadKey = "";
                int validationType = 0;

                if (jsonObject.has("leadAttributeKey")) {
                    leadKey = jsonObject.getString("leadAttributeKey");
                }

                if (jsonObject.has("validationType")) {
                    validationType = jsonObject.getInt("validationType");
                }

                leadJson = new LeadJson(jsonObject.getString("hintText"),
                        jsonObject.getString("inputError"),
                        validationType, leadKey);
            }

            if (mContent.has("coupon")) {
                JSONObject jsonObject = mContent.getJSONObject("coupon");
                // All three coupon keys are required.
                couponJson = new CouponJson(jsonObject.getString("coupon"),
                        jsonObject.getString("textColor"),
                        (float) jsonObject.getDouble("textSize"));
            }

        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }
    }

    // Null-safe presence test on the raw content.
    public boolean contains(String key) {
        return mContent != null && mContent.has(key);
    }

    public ArrayList<ButtonJson> getButtonJsons() {
        return buttonJsons;
    }

    public CouponJson getCouponJson() {
        return couponJson;
    }

    // Returns -1.0 and logs the error when the key is missing or not a number, so a stored -1
    // cannot be told apart from absence.
    public float getJsonFloat(String key) {
        float defaultResult = -1.0F;

        try {
            defaultResult = (float) mContent.getDouble(key);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

        return defaultResult;
    }

    // Falls back to -1 like getJsonFloat, but without logging.
    public int getJsonInt(String key) {
        int defaultResult = -1;
        try {
            defaultResult = mContent.getInt(key);
        } catch (Exception ignored) {
        }

        return defaultResult;
    }

    // Returns an empty string on failure and logs the error.
    public String getJsonString(String key) {
        String defaultResult = "";
        try {
            defaultResult = mContent.getString(key);
        } catch (Exception exception) {
            Insider.Instance.putErrorLog(exception);
        }

        return defaultResult;
    }

    public LeadJson getLeadJson() {
        return leadJson;
    }

    public TermsJson getTermsJson() {
        return termsJson;
    }

    // Stores bodyText in the shared content, so later getJsonString calls for bodyText see it; a
    // failure is ignored.
    public void setBodyText(String text) {
        try {
            mContent.put("bodyText", text);
        } catch (Exception ignored) {
        }
    }

    // Style and action of one button; the field defaults are always overwritten by the only
    // constructor, which takes the values parsed above.
    class ButtonJson {

        private int mButtonPosition = -1;
        private int mAction = -1;
        private float mBorderRadius = -1.0F;
        private float mTextSize = -1.0F;
        private String mBackgroundColor = "";
        private String mButtonText = "";
        private String mTextColor = "";
        private String mActionHelper = "";
        private String mButtonEvent = "";
        private Map<String, Object> mButtonAttributes = null;

        public ButtonJson(int buttonPosition, float borderRadius, float textSize, String backgroundColor, String buttonText,
                   String textColor, int action, String actionHelper, String buttonEvent, Map<String, Object> buttonAttributes) {
            mButtonPosition = buttonPosition;
            mBorderRadius = borderRadius;
            mTextSize = textSize;
            mBackgroundColor = backgroundColor;
            mButtonText = buttonText;
            mTextColor = textColor;
            mAction = action;
            mActionHelper = actionHelper;
            mButtonEvent = buttonEvent;
            mButtonAttributes = buttonAttributes;
        }

        public int getAction() {
            return mAction;
        }

        public String getActionHelper() {
            return mActionHelper;
        }

        public String getBackgroundColor() {
            return mBackgroundColor;
        }

        public float getBorderRadius() {
            return mBorderRadius;
        }

        public Map<String, Object> getButtonAttributes() {
            return mButtonAttributes;
        }

        public String getButtonEvent() {
            return mButtonEvent;
        }

        public int getButtonPosition() {
            return mButtonPosition;
        }

        public String getButtonText() {
            return mButtonText;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public float getTextSize() {
            return mTextSize;
        }
    }

    // Terms text, link and style; every field except acceptError has a setter, so the others can
    // be changed after parsing.
    class TermsJson {

        private String mLink = "";
        private String mText = "";
        private String mTextColor = "";
        private String mAcceptError = "";
        private float mTextSize = 0;

        TermsJson(String link, String text, String textColor,
                  String acceptError, float textSize) {
            mLink = link;
            mText = text;
            mAcceptError = acceptError;
            mTextColor = textColor;
            mTextSize = textSize;
        }

        public String getAcceptError() {
            return mAcceptError;
        }

        public String getLink() {
            return mLink;
        }

        public String getText() {
            return mText;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public float getTextSize() {
            return mTextSize;
        }

        public void setLink(String link) {
            mLink = link;
        }

        public void setText(String text) {
            mText = text;
        }

        public void setTextColor(String textColor) {
            mTextColor = textColor;
        }

        public void setTextSize(float textSize) {
            mTextSize = textSize;
        }
    }

    // Hint, error text, attribute key and validation type for the lead input, all fixed after
    // construction.
    class LeadJson {

        private String mHintText = "";
        private String mInputError = "";
        private String mLeadAttributeKey = "";
        private int mValidationType = 0;

        LeadJson(String hintText, String inputError, int validationType, String leadAttributeKey) {
            mHintText = hintText;
            mInputError = inputError;
            mLeadAttributeKey = leadAttributeKey;
            mValidationType = validationType;
        }

        public String getHintText() {
            return mHintText;
        }

        public String getInputError() {
            return mInputError;
        }

        public String getLeadAttributeKey() {
            return mLeadAttributeKey;
        }

        public int getValidationType() {
            return mValidationType;
        }
    }

    // Coupon text with its colour and size, fixed after construction.
    class CouponJson {

        private String mCoupon = "";
        private String mTextColor = "";
        private float mTextSize = -1.0F;

        CouponJson(String coupon, String textColor, float textSize) {
            mTextSize = textSize;
            mCoupon = coupon;
            mTextColor = textColor;
        }

        public String getCoupon() {
            return mCoupon;
        }

        public String getTextColor() {
            return mTextColor;
        }

        public float getTextSize() {
            return mTextSize;
        }
    }
}
