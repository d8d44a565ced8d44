/*
 * Reads the stored experiments for the current app version on a background thread and hands them
 * to the ExperimentLoader on the UI thread. doInBackground delegates to
 * loadExperimentsInBackground, which calls getAllExperiments; onPostExecute delegates to
 * deliverExperiments, which forwards a non-null map to loadedExperiment and logs any exception the
 * loader throws.
 */
package com.pelteno.insider.experiments;

import android.os.AsyncTask;

import com.pelteno.insider.Insider;

import java.util.ArrayList;
import java.util.HashMap;

class AsyncExperimentLoader extends AsyncTask<Void, Void, HashMap<String, ArrayList<ExperimentModel>>> {

    private ExperimentLoader mExperimentLoader;
    private ExperimentDatabaseHelper mExperimentDatabaseHelper;

    public AsyncExperimentLoader(ExperimentDatabaseHelper experimentDatabaseHelper, ExperimentLoader experimentLoader) {
        mExperimentLoader = experimentLoader;
        mExperimentDatabaseHelper = experimentDatabaseHelper;
    }

    /**
     * Runs off the UI thread; getAllExperiments returns an empty map rather than null when nothing
     * is stored or the query fails.
     */
    protected HashMap<String, ArrayList<ExperimentModel>> loadExperimentsInBackground(Void... params) {
        return mExperimentDatabaseHelper.getAllExperiments();
    }

    protected void deliverExperiments(HashMap<String, ArrayList<ExperimentModel>> experiments) {
        super.onPostExecute(experiments);
        // A null result means nothing is delivered, so the loader is not called at all.
        if (experiments != null) {
            try {
                mExperimentLoader.loadedExperiment(experiments);
            } catch (Exception e) {
                Insider.Instance.putErrorLog(e);
            }
        }
    }

    @Override
    protected HashMap<String, ArrayList<ExperimentModel>> doInBackground(Void... params) {
        return loadExperimentsInBackground(params);
    }

    @Override
    protected void onPostExecute(HashMap<String, ArrayList<ExperimentModel>> result) {
        deliverExperiments(result);
    }
}
