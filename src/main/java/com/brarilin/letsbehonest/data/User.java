/*
 * Data holder for an account, with its ids, display names, image, score, login credentials and
 * sign-up type. The sign-up type decides which JSON key addAccessToken writes the token under, so
 * setType should be called before building any request that uses it. toString joins every field
 * into one "User[...]" line in declaration order.
 */
package com.brarilin.letsbehonest.data;

import org.json.JSONException;
import org.json.JSONObject;

public class User {

    /**
     * Null fields print as "null" because StringBuilder.append renders a null String that way.
     */
    @Override
    public String toString() {
        final StringBuilder userString = new StringBuilder();
        userString.append("User[");
        userString.append("id:").append(mId).append(", ");
        userString.append("uid:").append(mUid).append(", ");
        userString.append("name:").append(mName).append(", ");
        userString.append("shortName:").append(mShortName).append(", ");
        userString.append("type:").append(mUserType).append(", ");
        userString.append("token:").append(mToken).append(", ");
        userString.append("score:").append(mScore).append(", ");
        userString.append("image:").append(mImage).append(", ");
        userString.append("email:").append(mEmail).append(", ");
        userString.append("password:").append(mPassword);
        userString.append("]");

        return userString.toString();
    }

    /**
     * The two sign-up routes; only FACEBOOK_SIGNUP changes behaviour, through isFacebookUser.
     */
    public enum Type {
        EMAIL_SIGNUP, FACEBOOK_SIGNUP
    }

    /**
     * Numeric id, the value Round.isRoundHost and getState compare against the round host id.
     */
    private int mId;
    private String mUid;
    private String mName;
    private String mShortName;
    private String mImage;
    private String mToken;
    /**
     * A new User counts as an email sign-up until setType is called, so isFacebookUser starts
     * false.
     */
    private Type mUserType = Type.EMAIL_SIGNUP;
    private int mScore;
    private String mEmail;
    private String mPassword;

    public User() {
        super();
    }

    public String getEmail() {
        return mEmail;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    public String getPassword() {
        return mPassword;
    }

    public void setPassword(String password) {
        mPassword = password;
    }

    public int getScore() {
        return mScore;
    }

    public void setScore(int score) {
        mScore = score;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        mName = name;
    }

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getUid() {
        return mUid;
    }

    public void setUid(String uid) {
        mUid = uid;
    }

    public String getShortName() {
        return mShortName;
    }

    public void setShortName(String shortName) {
        mShortName = shortName;
    }

    public String getImage() {
        return mImage;
    }

    public void setImage(String image) {
        mImage = image;
    }

    public String getToken() {
        return mToken;
    }

    public void setToken(String token) {
        mToken = token;
    }

    public Type getType() {
        return mUserType;
    }

    public void setType(Type type) {
        this.mUserType = type;
    }

    /**
     * True only for FACEBOOK_SIGNUP; a null type set through setType also gives false.
     */
    public boolean isFacebookUser() {
        return getType() == Type.FACEBOOK_SIGNUP ? true : false;
    }

    /**
     * Writes the token into the given object in place, under "facebook_token" for Facebook users
     * and "token" otherwise, so a request body carries exactly one of the two keys.
     */
    public void addAccessToken(JSONObject jsonObject) throws JSONException {
        jsonObject.put(isFacebookUser() ? "facebook_token" : "token", getToken());
    }
}
