/*
 * Applies server-defined experiment variants to the views of running activities and counts taps on
 * tracked buttons. Experiments come either from JSON through loadExperiments or from the database
 * through startExperimenting. Both paths store the result, keyed by activity simple name, in
 * experimentListMap. startExperimenting registers a one-shot layout listener on the activity's
 * decor view. On the first layout, placeViews restyles each matching view, and for tracked buttons
 * doNinjaStuff wraps the button with a click-counting overlay. Shown markers and tap counts go
 * into the static viewMap and variantMatcher, which ExperimentUtils.getLogs turns into a log
 * payload before clearing viewMap.
 */
package com.pelteno.insider.experiments;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class ExperimentFactory {

    private ExperimentDatabaseHelper experimentDatabaseHelper;
    /**
     * Keys take one of two forms. The form "Activity+viewId+experimentId" maps to a tap count. A
     * bare experiment id maps to 1 and marks the experiment as shown. getLogs splits keys on "+"
     * to tell the forms apart. The map is static, so every factory instance and activity writes
     * into the same map.
     */
    public static HashMap<String, Integer> viewMap = new HashMap<>();

    /**
     * Maps each experiment id to the variant id that was shown. placeViews fills it and getLogs
     * reads it to label each reported experiment. getLogs does not clear it, so later placements
     * overwrite entries.
     */
    public static HashMap<Integer, Integer> variantMatcher = new HashMap<>();

    // Maps activity names to the experiments to show.
    private HashMap<String, ArrayList<ExperimentModel>> experimentListMap;

    public ExperimentFactory(Context context) {
        experimentDatabaseHelper = new ExperimentDatabaseHelper(context);
    }

    // Wraps the button in a layout with a transparent overlay button that counts clicks.
    private void doNinjaStuff(final Activity activity, final Button targetButton, final ExperimentModel model) {
        try {
            // Only tracked models get the overlay. After the first wrap the button's parent is the
            // tagged wrapper, so a second call for the same button stops at the tag check.
            if(model != null && model.isTrack()) {
                final ViewGroup parent = (ViewGroup) targetButton.getParent();
                if(parent != null) {
                    if(parent.getTag() == null || !parent.getTag().equals("insider_experiments_attached")) {
                        // The wrapper takes the button's old index and layout params. This keeps
                        // sibling order and lets the button keep its place and size in the
                        // original parent.
                        final int index = parent.indexOfChild(targetButton);
                        parent.removeView(targetButton);
                        final RelativeLayout layout = new RelativeLayout(activity);
                        layout.setLayoutParams(targetButton.getLayoutParams());
                        layout.setBackgroundColor(Color.TRANSPARENT);
                        layout.setTag("insider_experiments_attached");
                        layout.addView(targetButton);
                        parent.addView(layout, index);

                        // Posting defers building the overlay until after the current work on the
                        // UI thread, when the button already sits inside the wrapper.
                        targetButton.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // The overlay is transparent and uses the same layout params,
                                    // so it covers the button. It is tagged with the experiment id
                                    // and added to the wrapper last, so it is drawn on top and
                                    // gets touches first.
                                    final Button button = new Button(activity);
                                    button.setLayoutParams(targetButton.getLayoutParams());
                                    button.setBackgroundColor(Color.TRANSPARENT);
                                    button.setTag(model.getExperimentId());
                                    button.bringToFront();
                                    button.setOnTouchListener(new View.OnTouchListener() {
                                        @Override
                                        public boolean onTouch(View view, MotionEvent motionEvent) {
                                            try {
                                                // A tap is counted only on ACTION_UP and only for a
                                                // button with a positive id, so one tap adds one.
                                                // Example: in MainActivity, a tap on button 42 under
                                                // experiment 7 moves "MainActivity+42+7" from absent
                                                // to 1, then to 2 on the next tap, and sets "7" to 1
                                                // each time.
                                                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {

                                                    if (targetButton.getId() > 0 && button.getTag() != null) {

                                                        String key = activity.getClass().getSimpleName() + "+" + targetButton.getId() + "+" + (int) button.getTag();
                                                        if (viewMap.containsKey(key)) {
                                                            viewMap.put(key, viewMap.get(key) + 1);
                                                        } else {
                                                            viewMap.put(key, 1);
                                                        }

                                                        viewMap.put(String.valueOf((int) button.getTag()), 1);
                                                    }

                                                }
                                                // Every event, not only ACTION_UP, is passed to the
                                                // real button so it still handles the whole gesture
                                                // itself. Returning true keeps the rest of the
                                                // gesture coming to the overlay.
                                                targetButton.dispatchTouchEvent(motionEvent);
                                            } catch (Exception e) {
                                                Insider.Instance.putErrorLog(e);
                                            }
                                            return true;
                                        }
                                    });
                                    layout.addView(button);
                                } catch (Exception e) {
                                    Insider.Instance.putErrorLog(e);
                                }
                            }
                        });
                    }
                }
            }
        } catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    // Place views by activity.
    private void placeViews(Activity activity, View decorView) {
        try {
            // Lookup uses the activity's simple class name, so it has to match the keys the
            // loaders put into experimentListMap.
            String activityName = activity.getClass().getSimpleName();

            if (experimentListMap != null && experimentListMap.containsKey(activityName)) {
                ArrayList<ExperimentModel> experimentModels = experimentListMap.get(activityName);

                for (ExperimentModel model : experimentModels) {
                    if(model != null && model.getViewType() != null) {

                        // The shown marker and the variant are recorded before the view type or
                        // view is checked. Because of this order, getLogs reports the experiment
                        // even with no taps and even when its view is not found.
                        viewMap.put(String.valueOf(model.getExperimentId()), 1);
                        variantMatcher.put(model.getExperimentId(), model.getVariantId());

                        experimentDatabaseHelper.updateExperimentAsShown(model.getExperimentId());

                        View target;
                        switch (model.getViewType()) {
                            case "Button":
                                // findViewById on the decor view searches the whole window. A
                                // missing id or a view of another class skips the model without
                                // any error.
                                target = decorView.findViewById(model.getViewId());
                                if (target != null && target instanceof Button) {
                                    Button button = (Button) target;
                                    button = ExperimentUtils.setButtonAttributes(button, model, activity, null);
                                    doNinjaStuff(activity, button, model);
                                }
                                break;
                            case "TextView":
                                target = decorView.findViewById(model.getViewId());
                                if (target != null && target instanceof TextView) {
                                    TextView textView = (TextView) target;
                                    ExperimentUtils.setTextViewAttributes(textView, model, activity, null);

                                }
                                break;
                            case "ImageView":
                                target = decorView.findViewById(model.getViewId());
                                if (target != null && target instanceof ImageView) {
                                    ImageView imageView = (ImageView) target;
                                    ExperimentUtils.setImageViewAttributes(imageView, model, activity, null);
                                }
                                break;
                        }
                    }
                }
            }
        } catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Parsing runs in the background and the callback replaces experimentListMap. Any placement
     * that happens before the callback uses the previous map.
     */
    public void loadExperiments(JSONObject experiments, Context context) {
        new AsyncExperimentParser(context, experimentDatabaseHelper, new ExperimentLoader() {
            @Override
            public void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> map) {
                experimentListMap = map;
            }
        }).execute(experiments);
    }

    public void startExperimenting(final Activity activity) {
        try {
            // The database load happens only when no map is held, for example after
            // stopExperiment. The load is asynchronous, so if the map is still null when the
            // layout listener fires, placeViews places nothing.
            if (experimentListMap == null) {
                new AsyncExperimentLoader(experimentDatabaseHelper, new ExperimentLoader() {
                    @Override
                    public void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> map) {
                        experimentListMap = map;
                    }
                }).execute();
            }

            final View decorView = activity.getWindow().getDecorView();

            // The "attached" tag allows only one listener per decor view, so placement runs once
            // per window however often this method is called.
            if(decorView.getTag() == null) {
                decorView.setTag("attached");
                decorView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {


                        try {
                            // removeOnGlobalLayoutListener is used above API 16; on older
                            // platforms the deprecated name is used instead. Removing the listener
                            // first makes it one-shot, so later layouts neither re-apply the
                            // variants nor mark them as shown again.
                            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                                decorView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                            } else {
                                decorView.getViewTreeObserver().removeGlobalOnLayoutListener(this);
                            }
                            placeViews(activity, decorView);
                        } catch (Exception e) {
                            Insider.Instance.putErrorLog(e);
                        }
                    }
                });
            }

        } catch(Exception e) {
            Insider.Instance.putErrorLog(e);
        }
    }

    /**
     * Clearing the map makes the next startExperimenting reload experiments from the database.
     */
    public void stopExperiment() {
        experimentDatabaseHelper.getShownExperiments();
        experimentListMap = null;
    }
}
