/*
 * Groups the app's fixed option sets as enums inside one interface. ReleaseMode holds the server
 * addresses and keys for each environment. The other enums pair each constant with an int code, so
 * a value can be stored or sent as a number and turned back with fromInteger. Each fromInteger
 * maps an unknown code to a set default instead of throwing, so callers always get a constant
 * back.
 */
package com.ixsavel.utils;

public interface CommonEnum {
    /**
     * Each constant holds the settings for one server environment; EncryptDecrypt reads the active
     * one through WorkAppApplication.RELEASE_MODE.
     */
    public enum ReleaseMode {
        eLive(
                "https://live.example/v4_0/",
                "FLURRY_API_KEY_LIVE",
                AppConstants.BILLBOARD_URL_PRODUCTION,
                "xmpp.live.example"
        ),
        eBeta(

                "https://beta.example/v4_0/",
                "FLURRY_API_KEY_BETA",
                AppConstants.BILLBOARD_URL_DEV,
                "xmpp.beta.example"
        );

        /**
         * Both base addresses end in a slash, because getBaseURL appends "rapi" with no separator.
         */
        private final String csBaseURL;
        private final String csFlurryURL;
        private final String csBillBoardURL;
        private final String csXMPPDomainURL;


        ReleaseMode(String csBaseURL, String csFlurryURL, String csBillBoardURL, String csXMPPDomainURL) {
            this.csBaseURL = csBaseURL;
            this.csFlurryURL = csFlurryURL;
            this.csBillBoardURL = csBillBoardURL;
            this.csXMPPDomainURL = csXMPPDomainURL;

        }
        public String getBaseURL() {
            return csBaseURL + "rapi";
        }
        /**
         * Returns the second constructor argument unchanged, with no suffix added.
         */
        public String getFlurryURL() {
            return csFlurryURL;
        }
        public String getBillBoardURL() {
            return csBillBoardURL;
        }
        public String getXMPPDomainURL() {
            return csXMPPDomainURL;
        }
    }

    /**
     * fromInteger maps codes 0 to 3 onto these constants. Any other code also gives eNone, so an
     * unknown code cannot be told apart from a stored eNone.
     */
    public enum MessageRequestOptions{
        eNoActivity(0),
        ePending(1),
        eAccepted(2),
        eNone(3);

        private final int value;

        public int getValue() {
            return value;
        }

        MessageRequestOptions(int value) {
            this.value = value;
        }

        public static MessageRequestOptions fromInteger(int x) {
            switch (x) {
                case 0:
                    return eNoActivity;
                case 1:
                    return ePending;
                case 2:
                    return eAccepted;
                case 3:
                    return eNone;
            }
            // Fallback for codes outside 0 to 3; for example, -1 and 7 both return eNone.
            return eNone;
        }
    }

    public enum AttachmentOption{
        eCameraPhoto(0),
        eStoragePhoto(1),
        eCameraVideo(2),
        eStorageVideo(3);

        private final int value;

        public int getValue() {
            return value;
        }

        AttachmentOption(int value) {
            this.value = value;
        }

        /**
         * Codes 0 to 3 follow declaration order, so the photo options come before the video
         * options.
         */
        public static AttachmentOption fromInteger(int x) {
            switch (x) {
                case 0:
                    return eCameraPhoto;
                case 1:
                    return eStoragePhoto;
                case 2:
                    return eCameraVideo;
                case 3:
                    return eStorageVideo;
            }
            // Codes outside 0 to 3 fall back to eCameraPhoto, the first option, rather than to a
            // neutral value.
            return eCameraPhoto;
        }
    }


    public enum ContactUpdateOptions{
        eAdd(0),
        eBlock(1),
        eUnBlock(2),
        eRemove(3),
        eNone(4);

        private final int value;

        public int getValue() {
            return value;
        }

        ContactUpdateOptions(int value) {
            this.value = value;
        }

        /**
         * Codes 0 to 4 follow declaration order, ending with eNone.
         */
        public static ContactUpdateOptions fromInteger(int x) {
            switch (x) {
                case 0:
                    return eAdd;
                case 1:
                    return eBlock;
                case 2:
                    return eUnBlock;
                case 3:
                    return eRemove;
                case 4:
                    return eNone;
            }
            // An unknown code such as 5 gives eNone, the same result as code 4.
            return eNone;
        }

        /**
         * Gives the lowercase action word for each option. eRemove maps to "delete", not "remove",
         * and eNone reaches the default branch and yields an empty string.
         */
        public static String toString(ContactUpdateOptions options){
            switch (options) {
                case eAdd:
                    return "add";
                case eBlock:
                    return "block";
                case eUnBlock:
                    return "unblock";
                case eRemove:
                    return "delete";
                default:
                    return "";
            }
        }
    }

    /**
     * Codes are not in declaration order: eCommunity is declared first but has 2. So ordinal() and
     * getValue() differ here, and only getValue matches what fromInteger expects.
     */
    public enum SourceItemType {
        eCommunity(2),
        eBusiness(1);

        private final int value;

        public int getValue() {
            return value;
        }

        SourceItemType(int value) {
            this.value = value;
        }

        public static SourceItemType fromInteger(int x) {
            switch (x) {
                case 1:
                    return eBusiness;
                case 2:
                    return eCommunity;
            }
            // Any code other than 1, including 0, resolves to eCommunity.
            return eCommunity;
        }
    }

    public enum SendMessageOptions{
        eText(0),
        eCamera(1),
        eAudio(2);

        private final int value;

        public int getValue() {
            return value;
        }


        SendMessageOptions(int value) {
            this.value = value;
        }

        public static SendMessageOptions fromInteger(int x) {
            switch (x) {
                case 0:
                    return eText;
                case 1:
                    return eCamera;
                case 2:
                    return eAudio;
            }
            // An unknown code falls back to eText, the plain text option.
            return eText;
        }
    }

    /**
     * Codes run from eConnecting at 0 up to eDisconnect at 3, in declaration order.
     */
    public enum ConnectionStatus{
        eConnecting(0),
        eConnected(1),
        eLoggedIn(2),
        eDisconnect(3);

        private final int value;

        public int getValue() {
            return value;
        }

        ConnectionStatus(int value) {
            this.value = value;
        }

        public static ConnectionStatus fromInteger(int x) {
            switch (x) {
                case 0:
                    return eConnecting;
                case 1:
                    return eConnected;
                case 2:
                    return eLoggedIn;
                case 3:
                    return eDisconnect;
            }
            // An unknown code is read as eDisconnect.
            return eDisconnect;
        }
    }
}
