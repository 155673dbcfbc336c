/*
 * Package-private, mutable implementation of UserInfo: each of the six string fields has a plain
 * setter and a matching getter, with no checks or copying.
 */
package com.telteria.client.auth.intenal;

/**
 * One linked provider entry of a user, filled field by field through setters.
 */
class TelteriaUserInfoImp implements UserInfo {
    /**
     * Every field starts as null and stays null unless its setter runs, so any getter can return
     * null for absent data.
     */
    private String uid;
    private String providerId;
    private String displayName;
    private String photoUrl;
    private String email;
    private String phone;

    /**
     * Setters accept null and overwrite any earlier value; nothing stops a field from being set
     * twice.
     */
    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setProviderId(String providerId) {
        this.providerId = providerId;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public void setPhotoUrl(String photoUrl) {
        this.photoUrl = photoUrl;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    @Override
    public String getDisplayName() {
        return displayName;
    }

    @Override
    public String getPhotoUrl() {
        return photoUrl;
    }

    @Override
    public String getEmail() {
        return email;
    }

    @Override
    public String getPhone() {
        return phone;
    }
}
