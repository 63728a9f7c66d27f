package com.TalraVio.model;

import java.io.Serializable;

/**
 * A Facebook user's profile for the sign-up, each field null until set. This class uses the same
 * serialVersionUID as Comment and CommentDetail. Changing it breaks reading previously serialized
 * objects.
 */
public class CompositeInfo implements Serializable{
    private static final long serialVersionUID = 46543445L;

    private String gender;
    private String facebookId;
    private String email;
    private String firstName;
    private String lastName;
    private String pictureUrl;

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }
}
