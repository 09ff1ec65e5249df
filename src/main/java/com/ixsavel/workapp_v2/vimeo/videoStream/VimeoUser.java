package com.ixsavel.workapp_v2.vimeo.videoStream;

import org.json.JSONObject;

/**
 * Account details of a video owner, read from the video's "owner" object.
 */
public class VimeoUser {
    private String accountType,
            name,
            imageUrl,
            image2xUrl,
            url;
    private long id;

    private VimeoUser() {
    }

    /**
     * Missing keys do not throw here. optString gives an empty string and optLong gives 0, so a
     * user without an id reports 0.
     */
    VimeoUser(final JSONObject userObject) {
        this.accountType = userObject.optString("account_type");
        this.name = userObject.optString("name");
        this.imageUrl = userObject.optString("img");
        this.image2xUrl = userObject.optString("img_2x");
        this.url = userObject.optString("url");
        this.id = userObject.optLong("id");
    }

    /**
     * Return type of Vimeo Account
     *
     * @return AccountType in String
     */
    public String getAccountType() {
        return accountType;
    }

    /**
     * Return the name of Vimeo Account.
     *
     * @return Name in String
     */
    public String getName() {
        return name;
    }

    /**
     * Return Vimeo Profile Image is Small size
     *
     * @return Vimeo Profile Image in String
     */
    public String getImageUrl() {
        return imageUrl;
    }

    /**
     * Return Vimeo Profile Image is @2xSize
     *
     * @return Vimeo Profile Image in String
     */
    public String getImage2xUrl() {
        return image2xUrl;
    }

    /**
     * Return the Url of Vimeo User
     */
    public String getUrl() {
        return url;
    }

    /**
     * Return Vimeo User Id
     *
     * @return Id in long
     */
    public long getId() {
        return id;
    }
}
