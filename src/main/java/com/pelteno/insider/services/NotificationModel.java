/*
 * Holds the fields of one push notification: campaign and variant IDs, type, text, image URL, int
 * values for colour and icons, and a class to land on. Each field has a matching getter and setter
 * with no validation or copying. Unset strings and the class stay null, and unset ints read as 0.
 */
package com.pelteno.insider.services;

public class NotificationModel {

  private String campId;
  private String campType;
  private String imageUrl;
  private String message;
  private String title;
  private String variantId;
  private int pushColor;
  private int pushIcon;
  private int pushLargeIcon;
  /**
   * A raw Class, so any class can be stored; nothing here checks that it is an activity.
   */
  private Class landingClassPath;

  public String getCampId() {
    return campId;
  }

  public String getCampType() {
    return campType;
  }

  public String getImageUrl() {
    return imageUrl;
  }

  public Class getLandingClassPath() {
    return landingClassPath;
  }

  public String getMessage() {
    return message;
  }

  public int getPushColor() {
    return pushColor;
  }

  public int getPushIcon() {
    return pushIcon;
  }

  public int getPushLargeIcon() {
    return pushLargeIcon;
  }

  public String getTitle() {
    return title;
  }

  public String getVariantId() {
    return variantId;
  }

  public void setCampId(String campId) {
    this.campId = campId;
  }

  public void setCampType(String campType) {
    this.campType = campType;
  }

  public void setImageUrl(String imageUrl) {
    this.imageUrl = imageUrl;
  }

  public void setLandingClassPath(Class landingClassPath) {
    this.landingClassPath = landingClassPath;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public void setPushColor(int pushColor) {
    this.pushColor = pushColor;
  }

  public void setPushIcon(int pushIcon) {
    this.pushIcon = pushIcon;
  }

  public void setPushLargeIcon(int pushLargeIcon) {
    this.pushLargeIcon = pushLargeIcon;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVariantId(String variantId) {
    this.variantId = variantId;
  }
}
