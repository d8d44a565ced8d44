package com.pelteno.insider.experiments;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Receives the experiments, keyed by activity simple name, once they are loaded or parsed.
 */
public interface ExperimentLoader {
    void loadedExperiment(HashMap<String, ArrayList<ExperimentModel>> map);
}
