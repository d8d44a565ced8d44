/*
 * Describes one change to one view and the experiment it belongs to. viewId and viewType pick the
 * view. The text, colors, image source, text size and bold and italic flags say what to set on it,
 * and the track flag says whether its taps are counted. The ExperimentUtils converters fill it
 * from JSON, and placeViews and the ExperimentUtils setters read it. A null string or a text size
 * of 0 leaves that attribute unchanged.
 */
package com.pelteno.insider.experiments;

public class ExperimentModel {
    private String text;
    /**
     * Compared exactly with "Button", "TextView" and "ImageView" in placeViews. Any other value is
     * still marked shown but changes no view.
     */
    private String viewType;
    /**
     * Color strings here and in backgroundColor go through Color.parseColor, for example "#FF0000"
     * or "red".
     */
    private String textColor;
    private String backgroundColor;
    /**
     * Holds "Initial", a value containing "insider_direct", an "http" URL, or a drawable resource
     * name. The ExperimentUtils setters branch on these.
     */
    private String imageSource;
    private String activity;
    private boolean italic;
    private boolean bold;
    private boolean active;
    /**
     * A model built by the converters never has 0 here, because they return null instead.
     */
    private int viewId;
    /**
     * Applied in sp units, and only when above 0.
     */
    private int textSize;
    /**
     * When true and the view is a Button, ExperimentFactory wraps the button with the tap-counting
     * overlay.
     */
    private boolean track;
    private int experimentId;
    private int variantId;

    public String getActivity() {
        return activity;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public int getExperimentId() {
        return experimentId;
    }

    public String getImageSource() {
        return imageSource;
    }

    public String getText() {
        return text;
    }

    public String getTextColor() {
        return textColor;
    }

    public int getTextSize() {
        return textSize;
    }

    public int getVariantId() {
        return variantId;
    }

    public int getViewId() {
        return viewId;
    }

    public String getViewType() {
        return viewType;
    }

    public boolean isActive() {
        return active;
    }

    public boolean isBold() {
        return bold;
    }

    public boolean isItalic() {
        return italic;
    }

    public boolean isTrack() {
        return track;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public void setActivity(String activity) {
        this.activity = activity;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }

    public void setBold(boolean bold) {
        this.bold = bold;
    }

    public void setExperimentId(int experimentId) {
        this.experimentId = experimentId;
    }

    public void setImageSource(String imageSource) {
        this.imageSource = imageSource;
    }

    public void setItalic(boolean italic) {
        this.italic = italic;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setTextColor(String textColor) {
        this.textColor = textColor;
    }

    public void setTextSize(int textSize) {
        this.textSize = textSize;
    }

    public void setTrack(boolean track) {
        this.track = track;
    }

    public void setVariantId(int variantId) {
        this.variantId = variantId;
    }

    public void setViewId(int viewId) {
        this.viewId = viewId;
    }

    public void setViewType(String viewType) {
        this.viewType = viewType;
    }

    private String appVersion;

    @Override
    public String toString() {
        return "ExperimentModel{" +
                "text='" + text + '\'' +
                ", viewType='" + viewType + '\'' +
                ", textColor='" + textColor + '\'' +
                ", backgroundColor='" + backgroundColor + '\'' +
                ", imageSource='" + imageSource + '\'' +
                ", activity='" + activity + '\'' +
                ", italic=" + italic +
                ", bold=" + bold +
                ", active=" + active +
                ", viewId=" + viewId +
                ", textSize=" + textSize +
                ", track=" + track +
                ", experimentId=" + experimentId +
                '}';
    }
}
