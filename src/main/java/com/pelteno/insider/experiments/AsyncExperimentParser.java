/*
 * Syncs the local experiment store with an experiments JSON payload on a background thread, then
 * hands the refreshed set to the ExperimentLoader on the UI thread. parseExperiments first prunes
 * rows from older app versions, then for each entry deletes it when inactive, skips it when
 * already stored, downloads any http image sources to internal storage and rewrites their paths,
 * and inserts the converted model. It returns every stored experiment for the current app version,
 * or null when the payload has no experiments or any step throws. deliverExperiments forwards only
 * non-null results.
 */
package com.pelteno.insider.experiments;

import android.content.Context;
import android.os.AsyncTask;

import com.pelteno.insider.Insider;
import com.pelteno.insider.StaticUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

class AsyncExperimentParser extends AsyncTask<JSONObject, Void, HashMap<String, ArrayList<ExperimentModel>>> {

    private ExperimentLoader mExperimentLoader;
    private ExperimentDatabaseHelper mExperimentDatabaseHelper;
    private Context mContext;

    public AsyncExperimentParser(Context context, ExperimentDatabaseHelper experimentDatabaseHelper, ExperimentLoader experimentLoader) {
        mExperimentLoader = experimentLoader;
        mExperimentDatabaseHelper = experimentDatabaseHelper;
        mContext = context;
    }

    /**
     * Only the first argument is read. An exception at any entry stops the whole loop and returns
     * null, but entries stored or deleted before it stay in the database.
     */
    protected HashMap<String, ArrayList<ExperimentModel>> parseExperiments(JSONObject... experiments) {
        try {
            // Pruning runs before the payload checks, so even an empty or key-less payload clears
            // rows from lower app versions.
            mExperimentDatabaseHelper.clearLowerVersions();
            JSONObject experimentObject = experiments[0];
            if (!experimentObject.has("experiments")) {
                return null;
            }
            JSONArray experimentJSONArray = experimentObject.getJSONArray("experiments");
            if (experimentJSONArray.length() == 0) {
                return null;
            }
            for (int i = 0; i <experimentJSONArray.length(); i++) {
                JSONObject experiment = experimentJSONArray.getJSONObject(i);
                boolean isActive = experiment.getBoolean("active");
                int experimentId = experiment.getInt("experiment_id");
                // An inactive entry removes every stored row for that experiment id along with its
                // saved files.
                if (!isActive) {
                    mExperimentDatabaseHelper.deleteExperiments(mContext, experimentId);
                    continue;
                }
                // Stored experiments are never refreshed here; a changed payload for an existing
                // id is ignored until the row is deleted.
                if (mExperimentDatabaseHelper.doesExperimentExist(experimentId)) {
                    continue;
                }
                JSONObject viewIds = experiment.getJSONObject("objects");
                if (viewIds == null) {
                    continue;
                }
                // An experiment with an empty objects map is stored with is_shown 1, so it counts
                // as shown from the start.
                boolean isShowOnLoad = viewIds.length() <= 0;
                String appVersion = experiment.getString("app_version");
                // A missing variant_id is stored as variant 0.
                int variantId = experiment.has("variant_id") ? experiment.getInt("variant_id") : 0;
                Iterator<String> keys = viewIds.keys();

                // Download remote images and replace their URLs with local file paths
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONArray uiElements = viewIds.getJSONArray(key);
                    for (int position = 0; position < uiElements.length(); position++) {
                        JSONObject uiElement = uiElements.getJSONObject(position);
                        if (uiElement == null || !uiElement.has("imageSource"))
                            continue;

                        String imageSource = uiElement.getString("imageSource");
                        int viewId = uiElement.getInt("viewId");
                        // The file name joins view and experiment ids, e.g. viewId 12 in
                        // experiment 7 gives "12_7", the same name for every variant of that
                        // experiment.
                        String imageName = viewId + "_" + experimentId;
                        // Only sources starting with "http" are downloaded; any other value is
                        // kept as is and stored unchanged.
                        if (imageSource.startsWith("http")) {
                            imageSource = StaticUtils.saveToInternalStorage(StaticUtils.getBitmapFromURL(imageSource), mContext, imageName);
                            uiElement.put("imageSource", imageSource);
                            uiElements.put(position, uiElement);
                        }
                    }
                }

                // The converter receives viewIds after the image paths were rewritten, so the
                // stored JSON points at the local files.
                ExperimentLoadModel experimentLoadModel = ExperimentUtils.experimentModelConverterForBulk(appVersion, experimentId, variantId, true, viewIds);
                if (experimentLoadModel != null) {
                    // A null conversion result is skipped without logging.
                    mExperimentDatabaseHelper.addExperiment(experimentLoadModel, isShowOnLoad ? 1 : 0);
                }
            }
            return mExperimentDatabaseHelper.getAllExperiments();
        }  catch (Exception e) {
            Insider.Instance.putErrorLog(e);
        }
        return null;
    }

    protected void deliverExperiments(HashMap<String, ArrayList<ExperimentModel>> experiments) {
        super.onPostExecute(experiments);
        if (experiments != null) {
            try {
                mExperimentLoader.loadedExperiment(experiments);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }

    @Override
    protected HashMap<String, ArrayList<ExperimentModel>> doInBackground(JSONObject... params) {
        return parseExperiments(params);
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<ExperimentModel>> result) {
        deliverExperiments(result);
    }
}
