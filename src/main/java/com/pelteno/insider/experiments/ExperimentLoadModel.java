/*
 * Holds one experiment in its stored form: app version, experiment and variant ids, an active
 * flag, and the experiment body as JSON text. ExperimentUtils builds it from a JSONObject or from
 * a database cursor row. The class only holds values and does not validate them.
 */
package com.pelteno.insider.experiments;

public class ExperimentLoadModel {

    private String appVersion;
    private int experimentId;
    private int variantId;
    /**
     * Comes from JSONObject.toString() or from the "objects" column and is kept unparsed.
     */
    private String receivedExperiment;
    private boolean active;

    public String getAppVersion() {
        return appVersion;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public String getReceivedExperiment() {
        return receivedExperiment;
    }

    public int getVariantId() {
        return variantId;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setExperimentId(int experimentId) {
        this.experimentId = experimentId;
    }

    public void setReceivedExperiment(String receivedExperiment) {
        this.receivedExperiment = receivedExperiment;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    @Override
    public String toString() {
        return "ExperimentLoadModel{" +
                "appVersion='" + appVersion + '\'' +
                ", experimentId=" + experimentId +
                ", active=" + active +
                ", receivedExperiment='" + receivedExperiment + '\'' +
                '}';
    }
}
