/*
 * Holds, in static fields shared across the process, the texts and links that popup dialogs show,
 * grouped per dialog as a text or title, sometimes a description, and confirm and cancel button
 * labels. Grouped setters fill one dialog's strings in a single call, while readers use the public
 * fields directly, so no instance is needed. Every String field stays null until something assigns
 * it, so a dialog's strings must be set before they are read. A later setter call simply
 * overwrites the earlier values.
 */
package com.galnonia.isitok.Helpers;

public class PopupMessage {
    /**
     * Boxed Boolean that starts as false rather than null, unlike the String fields below; any
     * code may change this public static field, and nothing else in this class reads or writes it.
     */
    static public Boolean bossOrVerifiedChartWalkActive = false;

    /**
     * The link fields start as null; only sssUrl has a setter here, so shareLink, helpUrl and
     * levelInfoUrl can only be given values by assigning the public fields.
     */
    static public String shareLink;
    static public String sssUrl;
    static public String helpUrl;
    static public String levelInfoUrl;

    static public String deleteShareText;
    static public String deleteShareConfirm;
    static public String deleteShareCancel;

    static public String chartWalkTitle;
    static public String chartWalkDescription;
    static public String chartWalkConfirm;

    static public String fastCommentTitle;
    static public String fastCommentDescription;
    static public String fastCommentConfirm;

    static public String confidentialityAgreementText;
    static public String confidentialityAgreementConfirm;

    static public String loginMissingInformationText;
    static public String loginMissingInformationConfirm;

    static public String registerMissingInformationText;
    static public String registerMissingInformationConfirm;

    static public String phoneNumberNumericText;
    static public String phoneNumberNumericConfirm;

    static public String cameraConnectionProblemText;
    static public String cameraConnectionProblemConfirm;

    static public String photoUploadText;
    static public String photoUploadConfirm;

    static public String newPasswordEmptyText;
    static public String newPasswordEmptyConfirm;

    static public String passwordConfirmEmptyText;
    static public String passwordConfirmEmptyConfirm;

    static public String phoneNumberEmptyText;
    static public String phoneNumberEmptyConfirm;

    static public String sendSmsActivationCodeAgainText;
    static public String sendSmsActivationCodeAgainConfirm;

    static public String confirmCodeEmptyText;
    static public String confirmCodeEmptyConfirm;

    static public String galleryPermissionText;
    static public String galleryPermissionConfirm;
    static public String galleryPermissionCancel;

    static public String noConnectionText;
    static public String noConnectionConfirm;

    static public String deleteAccountTitle;
    static public String deleteAccountConfirm;
    static public String deleteAccountCancel;

    /**
     * This and the standalone texts below carry no button labels; of them only feedLoadingText has
     * a setter in this class.
     */
    static public String feedLoadingText;

    static public String logoutConfirmText;
    static public String logoutConfirmConfirm;
    static public String logoutConfirmCancel;

    static public String homeFeedEmptyText;

    static public String doComplainText;
    static public String doComplainConfirm;
    static public String doComplainCancel;

    static public String noPostSharingText;
    static public String noCommentText;
    static public String noNotificationText;
    static public String noAssessmentText;
    static public String noCollectionText;

    /**
     * The addFriend trio, like the follower texts after it, has no grouped setter here, unlike the
     * chartWalk and fastComment trios it mirrors.
     */
    static public String addFriendTitle;
    static public String addFriendDescription;
    static public String addFriendConfirm;

    static public String noFollowersText;
    static public String noFollowedText;

    /**
     * Every member is static, so an instance adds no state and all instances see the same values.
     */
    public PopupMessage() {

    }

    /**
     * Stores title, confirm and cancel in argument order, so swapped arguments silently swap what
     * the dialog shows; null or empty arguments are kept as given.
     */
    static public void setdeleteAccount(String title, String confirm, String cancel) {
        PopupMessage.deleteAccountTitle = title;
        PopupMessage.deleteAccountConfirm = confirm;
        PopupMessage.deleteAccountCancel = cancel;
    }

    /**
     * Title, description and confirm label are stored in argument order with no checks on the
     * values.
     */
    static public void setChartWalk(String title, String description, String confirm) {
        PopupMessage.chartWalkTitle = title;
        PopupMessage.chartWalkDescription = description;
        PopupMessage.chartWalkConfirm = confirm;
    }

    static public void setFastComment(String title, String description, String confirm) {
        PopupMessage.fastCommentTitle = title;
        PopupMessage.fastCommentDescription = description;
        PopupMessage.fastCommentConfirm = confirm;
    }

    /**
     * Unlike setdeleteAccount, this three-part setter fills a text rather than a title.
     */
    static public void setDeleteShare(String text, String confirm, String cancel) {
        PopupMessage.deleteShareText = text;
        PopupMessage.deleteShareConfirm = confirm;
        PopupMessage.deleteShareCancel = cancel;
    }

    /**
     * This and the two-argument setters after it each store a message text and its single confirm
     * label, replacing any earlier pair for the same dialog.
     */
    static public void setConfidentialityAgreement(String text, String confirm) {
        PopupMessage.confidentialityAgreementText = text;
        PopupMessage.confidentialityAgreementConfirm = confirm;
    }

    static public void setLoginMissingİnformation(String text, String confirm) {
        PopupMessage.loginMissingInformationText = text;
        PopupMessage.loginMissingInformationConfirm = confirm;
    }

    static public void setRegisterMissingİnformation(String text, String confirm) {
        PopupMessage.registerMissingInformationText = text;
        PopupMessage.registerMissingInformationConfirm = confirm;
    }

    static public void setPhoneNumberNumeric(String text, String confirm) {
        PopupMessage.phoneNumberNumericText = text;
        PopupMessage.phoneNumberNumericConfirm = confirm;
    }

    static public void setCameraConnectionProblem(String text, String confirm) {
        PopupMessage.cameraConnectionProblemText = text;
        PopupMessage.cameraConnectionProblemConfirm = confirm;
    }

    static public void setPhotoUpload(String text, String confirm) {
        PopupMessage.photoUploadText = text;
        PopupMessage.photoUploadConfirm = confirm;
    }

    static public void setNewPasswordEmpty(String text, String confirm) {
        PopupMessage.newPasswordEmptyText = text;
        PopupMessage.newPasswordEmptyConfirm = confirm;
    }

    static public void setPasswordConfirmEmpty(String text, String confirm) {
        PopupMessage.passwordConfirmEmptyText = text;
        PopupMessage.passwordConfirmEmptyConfirm = confirm;
    }

    static public void setPhoneNumberEmpty(String text, String confirm) {
        PopupMessage.phoneNumberEmptyText = text;
        PopupMessage.phoneNumberEmptyConfirm = confirm;
    }

    static public void setSendSmsActivationCodeAgain(String text, String confirm) {
        PopupMessage.sendSmsActivationCodeAgainText = text;
        PopupMessage.sendSmsActivationCodeAgainConfirm = confirm;
    }

    static public void setConfirmCodeEmpty(String text, String confirm) {
        PopupMessage.confirmCodeEmptyText = text;
        PopupMessage.confirmCodeEmptyConfirm = confirm;
    }

    /**
     * Besides setDeleteShare, setLogoutConfirm and setDoComplain, this is one of the few text
     * setters that also stores a cancel label.
     */
    static public void setGalleryPermission(String text, String confirm, String cancel) {
        PopupMessage.galleryPermissionText = text;
        PopupMessage.galleryPermissionConfirm = confirm;
        PopupMessage.galleryPermissionCancel = cancel;
    }

    static public void setNoConnection(String text, String confirm) {
        PopupMessage.noConnectionText = text;
        PopupMessage.noConnectionConfirm = confirm;
    }

    /**
     * Only the text is stored; the feed-loading message has no button labels.
     */
    static public void setFeedLoading(String text) {
        PopupMessage.feedLoadingText = text;
    }

    static public void setLogoutConfirm(String text, String confirm, String cancel) {
        PopupMessage.logoutConfirmText = text;
        PopupMessage.logoutConfirmConfirm = confirm;
        PopupMessage.logoutConfirmCancel = cancel;
    }

    static public void setDoComplain(String text, String confirm, String cancel) {
        PopupMessage.doComplainText = text;
        PopupMessage.doComplainConfirm = confirm;
        PopupMessage.doComplainCancel = cancel;
    }

    /**
     * Sets only sssUrl; the other link fields are left untouched.
     */
    static public void setSssUrl(String url) {
        PopupMessage.sssUrl = url;
    }
}
