/*
 * Converts experiment data between JSON, database rows and model objects. Applies a model's
 * attributes to Buttons, TextViews and ImageViews. Turns ExperimentFactory's tap counts into a log
 * payload. Each public method catches its own exceptions, reports them through
 * Insider.Instance.putErrorLog, and returns null or the view as it stands, so an exception is not
 * passed to the caller. The Button and TextView setters apply attributes in one order: image
 * source, text, text color, background color, size, typeface. A later step therefore wins wherever
 * two steps touch the same property.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class ExperimentUtils {

    // Sets the background drawable with the API available on the running platform.
    private static void drawableSetter(ImageView imageView, Drawable drawable) {
        // setBackground exists from API 16 (JELLY_BEAN); older platforms need the deprecated
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            imageView.setBackground(drawable);
        } else {
            imageView.setBackgroundDrawable(drawable);
        }
    }

    /**
     * Returns a model only when the JSON has a nonzero viewId and a viewType; otherwise it returns
     * null. Missing optional keys give null strings, size 0 and false flags. Example:
     * {"viewId":12,"viewType":"Button","bold":true} gives a Button model with bold true, italic
     * false and textSize 0. A wrongly typed value makes getInt or getString throw, and the method
     * returns null.
     */
    public static ExperimentModel experimentModelConverter(int experimentId, int variantId, JSONObject jsonObject) {
        try {
            int viewId = 0;
            String viewType = null;
            ExperimentModel experimentModel = null;

            if (jsonObject.has("viewId")) viewId = jsonObject.getInt("viewId");
            if (jsonObject.has("viewType")) viewType = jsonObject.getString("viewType");

            if (viewId != 0 && viewType != null) {
                experimentModel = new ExperimentModel();

                experimentModel.setExperimentId(experimentId);
                experimentModel.setVariantId(variantId);
                experimentModel.setViewId(viewId);
                experimentModel.setViewType(viewType);
                experimentModel.setText(jsonObject.has("text") ? jsonObject.getString("text") : null);
                experimentModel.setTextColor(jsonObject.has("textColor") ? jsonObject.getString("textColor") : null);
                experimentModel.setBackgroundColor(jsonObject.has("backgroundColor") ? jsonObject.getString("backgroundColor") : null);
                experimentModel.setImageSource(jsonObject.has("imageSource") ? jsonObject.getString("imageSource") : null);
                experimentModel.setTextSize(jsonObject.has("textSize") ? jsonObject.getInt("textSize") : 0);
                // The has() check runs first and short-circuits, so an absent key yields false
                // instead of a JSONException.
                experimentModel.setItalic(jsonObject.has("italic") && jsonObject.getBoolean("italic"));
                experimentModel.setBold(jsonObject.has("bold") && jsonObject.getBoolean("bold"));
                experimentModel.setTrack(jsonObject.has("track") && jsonObject.getBoolean("track"));
            }

            return experimentModel;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return null;
    }

    /**
     * Stores the JSON as text together with the ids and flags. If obj is null, toString throws,
     * and the method returns null.
     */
    public static ExperimentLoadModel experimentModelConverterForBulk(String appVersion, int experimentId, int variantId, boolean active, JSONObject obj) {
        ExperimentLoadModel experimentLoadModel = null;

        try {
            experimentLoadModel = new ExperimentLoadModel();
            experimentLoadModel.setVariantId(variantId);
            experimentLoadModel.setAppVersion(appVersion);
            experimentLoadModel.setExperimentId(experimentId);
            experimentLoadModel.setActive(active);
            experimentLoadModel.setReceivedExperiment(obj.toString());
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentLoadModel = null;
        }

        return experimentLoadModel;
    }

    /**
     * Reads the row at the cursor's current position. The "active" flag is kept as the text "true"
     * or "false".
     */
    public static ExperimentLoadModel experimentModelConverterForBulkCursor(Cursor cursor) {
        ExperimentLoadModel experimentLoadModel = null;

        // Reads only the row the cursor is on and never moves it, so the caller has to position it
        // first. Any read failure makes the method return null, never a partly filled model.
        try {
            experimentLoadModel = new ExperimentLoadModel();
            experimentLoadModel.setVariantId(cursor.getInt(cursor.getColumnIndex("variant_id")));
            experimentLoadModel.setExperimentId(cursor.getInt(cursor.getColumnIndex("experiment_id")));
            experimentLoadModel.setReceivedExperiment(cursor.getString(cursor.getColumnIndex("objects")));
            experimentLoadModel.setActive("true".equals(cursor.getString(cursor.getColumnIndex("active"))));
            experimentLoadModel.setAppVersion(cursor.getString(cursor.getColumnIndex("app_version")));

        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
            experimentLoadModel = null;
        }

        return experimentLoadModel;
    }

    /**
     * Same checks and defaults as experimentModelConverter, but experiment and variant ids are not
     * set, so they stay 0.
     */
    public static ExperimentModel experimentModelConverterForPanel(JSONObject jsonObject) {
        try {
            int viewId = 0;
            String viewType = null;
            ExperimentModel experimentModel = null;

            if (jsonObject.has("viewId")) viewId = jsonObject.getInt("viewId");
            if (jsonObject.has("viewType")) viewType = jsonObject.getString("viewType");

            if (viewId != 0 && viewType != null) {
                experimentModel = new ExperimentModel();

                experimentModel.setViewId(viewId);
                experimentModel.setViewType(viewType);
                experimentModel.setText(jsonObject.has("text") ? jsonObject.getString("text") : null);
                experimentModel.setTextColor(jsonObject.has("textColor") ? jsonObject.getString("textColor") : null);
                experimentModel.setBackgroundColor(jsonObject.has("backgroundColor") ? jsonObject.getString("backgroundColor") : null);
                experimentModel.setImageSource(jsonObject.has("imageSource") ? jsonObject.getString("imageSource") : null);
                experimentModel.setTextSize(jsonObject.has("textSize") ? jsonObject.getInt("textSize") : 0);
                experimentModel.setItalic(jsonObject.has("italic") && jsonObject.getBoolean("italic"));
                experimentModel.setBold(jsonObject.has("bold") && jsonObject.getBoolean("bold"));
                experimentModel.setTrack(jsonObject.has("track") && jsonObject.getBoolean("track"));
            }

            return experimentModel;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return null;
    }

    /**
     * Groups viewMap entries by experiment id. A three-part key adds a click object to its
     * experiment. A one-part key only makes sure the experiment is listed. Example: {"7":1,
     * "MainActivity+42+7":3, "9":1} gives experiment 7 with clicks [{view_id:42, click_count:3,
     * controller_name:"MainActivity"}] and experiment 9 with no "clicks" key. Output order follows
     * HashMap iteration and is not fixed.
     */
    public static JSONArray getLogs() {
        JSONArray clickSendArray = new JSONArray();
        try {
            JSONArray array = new JSONArray();
            HashMap<Integer, JSONArray> experimentClickCounts = new HashMap<>();

            if (ExperimentFactory.viewMap != null && ExperimentFactory.viewMap.size() > 0) {
                Set<String> keys = ExperimentFactory.viewMap.keySet();
                JSONArray clicks;
                for (String key : keys) {
                    String[] splitStrings = key.split("\\+");
                    if (splitStrings.length == 3) {
                        int experiment_id = Integer.parseInt(splitStrings[2]);

                        JSONObject object = new JSONObject();
                        object.put("view_id", Integer.parseInt(splitStrings[1]));
                        object.put("click_count", ExperimentFactory.viewMap.get(key));
                        object.put("controller_name", splitStrings[0]);

                        if (experimentClickCounts.containsKey(experiment_id)) {
                            clicks = experimentClickCounts.get(experiment_id);
                        } else {
                            clicks = new JSONArray();
                        }

                        clicks.put(object);
                        experimentClickCounts.put(experiment_id, clicks);

                    } else if (splitStrings.length == 1) {
                        int experiment_id = Integer.parseInt(splitStrings[0]);

                        if (!experimentClickCounts.containsKey(experiment_id)) {
                            experimentClickCounts.put(experiment_id, new JSONArray());
                        }
                    }
                }

                array = new JSONArray();

                for (Integer experiment_id : experimentClickCounts.keySet()) {
                    JSONObject obj = new JSONObject();
                    obj.put("experiment_id", experiment_id);
                    // When variantMatcher has no entry for the id, get returns null, and
                    // org.json's put with a null value leaves "variant_id" out.
                    obj.put("variant_id", ExperimentFactory.variantMatcher.get(experiment_id));
                    clicks = experimentClickCounts.get(experiment_id);

                    if (clicks != null && clicks.length() > 0) {
                        obj.put("clicks", clicks);
                    }

                    array.put(obj);
                }

            }

            clickSendArray = array;
            // Clearing after the payload is built means each count is reported once. If building
            // fails, the catch skips the clear, so the counts stay for the next call. Shown
            // markers are cleared too and come back only when placeViews runs again.
            ExperimentFactory.viewMap.clear();
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return clickSendArray;
    }

    /**
     * Padding is read before the background changes and written back after, so the view keeps its
     * padding whatever the new background does to it. The same view is returned so callers can
     * cast it back to its type.
     */
    public static View setBackgroundColorWithPadding(View v, int color) {
        // Restores the padding after setting the background color.
        try {
            int paddingBottom = v.getPaddingBottom();
            int paddingTop = v.getPaddingTop();
            int paddingRight = v.getPaddingRight();
            int paddingLeft = v.getPaddingLeft();
            v.setBackgroundColor(color);
            v.setPadding(paddingLeft,paddingTop, paddingRight, paddingBottom);
        } catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return v;
    }

    /**
     * "Initial" restores a saved drawable keyed by activity simple name, then "Button", then the
     * view id; for example MainActivity and id 42 give "MainActivityButton42". Any other value is
     * resolved as a drawable name through StaticUtils.getDrawableById. An unparseable color
     * throws, the remaining steps are skipped, and the button is returned with the changes made so
     * far.
     */
    public static Button setButtonAttributes(Button button, ExperimentModel experimentModel, Activity activity, Map<String, Drawable> drawableMaps) {
        try {
            if (experimentModel.getImageSource() != null) {
                if (experimentModel.getImageSource().equals("Initial")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        button.setBackground(drawableMaps.get(activity.getClass().getSimpleName() + "Button" + button.getId()));
                    } else
                        button.setBackgroundDrawable(drawableMaps.get(activity.getClass().getSimpleName() + "Button" + button.getId()));
                } else {
                    button.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                }
            }

            if (experimentModel.getText() != null) button.setText(experimentModel.getText());

            if (experimentModel.getTextColor() != null)
                button.setTextColor(Color.parseColor(experimentModel.getTextColor()));

            if (experimentModel.getBackgroundColor() != null) {
                // Applied after the image source, so a background color replaces a background
                // image set above.
                button = (Button) setBackgroundColorWithPadding(button, Color.parseColor(experimentModel.getBackgroundColor()));
            }
            if (experimentModel.getTextSize() > 0) {
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, experimentModel.getTextSize());
            }

            // Resetting to NORMAL first stops a style from an earlier call from staying. Both
            // flags give BOLD_ITALIC; one flag gives that style alone.
            button.setTypeface(null, Typeface.NORMAL);

            if (experimentModel.isItalic() && experimentModel.isBold()) {
                button.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                if (experimentModel.isItalic()) {
                    button.setTypeface(null, Typeface.ITALIC);
                }
                if (experimentModel.isBold()) {
                    button.setTypeface(null, Typeface.BOLD);
                }
            }

            return button;
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }

        return button;
    }

    /**
     * If the view has a background, the new image goes to the background; otherwise it becomes the
     * image content. Sources work as follows: "Initial" takes the saved drawable, "insider_direct"
     * loads from storage, "http" loads through BitmapLoader and is set in its callback, and any
     * other value is a drawable name. getWidth and getHeight are 0 before layout. placeViews calls
     * this from a global layout listener, so real sizes are passed to the loaders. A null or empty
     * source leaves the view unchanged.
     */
    public static void setImageViewAttributes(final ImageView imageView, final ExperimentModel experimentModel, final Activity activity, Map<String, Drawable> drawableMaps) {
        try {
            if (experimentModel.getImageSource() != null && !experimentModel.getImageSource().equals("")) {
                if (imageView.getBackground() != null) {
                    if (experimentModel.getImageSource().equals("Initial")) {
                        drawableSetter(imageView, drawableMaps.get(activity.getClass().getSimpleName() + "ImageView" + imageView.getId()));
                    } else if (experimentModel.getImageSource().contains("insider_direct")) {
                        drawableSetter(imageView, new BitmapDrawable(activity.getResources(), StaticUtils.loadImageFromStorage(experimentModel.getImageSource(), imageView.getWidth(), imageView.getHeight())));
                    } else if (experimentModel.getImageSource().startsWith("http")) {
                        new BitmapLoader(experimentModel.getImageSource(), imageView.getWidth(), imageView.getHeight(), new BitmapLoader.BitmapListener() {
                            @Override
                            public void bitmapLoaded(Bitmap bitmap) {
                                drawableSetter(imageView, new BitmapDrawable(activity.getResources(), bitmap));
                            }
                        }).execute();
                    } else {
                        imageView.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                    }
                } else {
                    if (experimentModel.getImageSource().equals("Initial")) {
                        imageView.setImageDrawable(drawableMaps.get(activity.getClass().getSimpleName() + "ImageView" + imageView.getId()));
                    } else if (experimentModel.getImageSource().startsWith("http")) {
                        new BitmapLoader(experimentModel.getImageSource(), imageView.getWidth(), imageView.getHeight(), new BitmapLoader.BitmapListener() {
                            @Override
                            public void bitmapLoaded(Bitmap bitmap) {
                                imageView.setImageBitmap(bitmap);
                            }
                        }).execute();
                    } else if (experimentModel.getImageSource().contains("insider_direct")) {
                        imageView.setImageBitmap(StaticUtils.loadImageFromStorage(experimentModel.getImageSource(), imageView.getWidth(), imageView.getHeight()));
                    } else {
                        imageView.setImageResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Follows the same steps as setButtonAttributes, with "TextView" in the saved-drawable key,
     * for example "MainActivityTextView42". Nothing is returned, because the reassignment after
     * setBackgroundColorWithPadding only changes the local variable.
     */
    public static void setTextViewAttributes(TextView textView, ExperimentModel experimentModel, Activity activity, Map<String, Drawable> drawableMaps) {
        try {
            if (experimentModel.getImageSource() != null) {
                if (experimentModel.getImageSource().equals("Initial")) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        textView.setBackground(drawableMaps.get(activity.getClass().getSimpleName() + "TextView" + textView.getId()));
                    } else
                        textView.setBackgroundDrawable(drawableMaps.get(activity.getClass().getSimpleName() + "TextView" + textView.getId()));
                } else {
                    textView.setBackgroundResource(StaticUtils.getDrawableById(experimentModel.getImageSource(), activity));
                }
            }

            if (experimentModel.getText() != null) textView.setText(experimentModel.getText());

            if (experimentModel.getTextColor() != null)
                textView.setTextColor(Color.parseColor(experimentModel.getTextColor()));

            if (experimentModel.getBackgroundColor() != null) {
                textView = (TextView) setBackgroundColorWithPadding(textView, Color.parseColor(experimentModel.getBackgroundColor()));
            }

            if (experimentModel.getTextSize() > 0) {
                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, experimentModel.getTextSize());
            }

            // Resetting to NORMAL first stops a style from an earlier call from staying. Bold and
            // italic together give BOLD_ITALIC.
            textView.setTypeface(null, Typeface.NORMAL);

            if (experimentModel.isItalic() && experimentModel.isBold()) {
                textView.setTypeface(null, Typeface.BOLD_ITALIC);
            } else {
                if (experimentModel.isItalic()) {
                    textView.setTypeface(null, Typeface.ITALIC);
                }
                if (experimentModel.isBold()) {
                    textView.setTypeface(null, Typeface.BOLD);
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }
}
