/*
 * Mutable holder of a user's profile fields behind the TelteriaUser getters. Code that builds a
 * user fills it through the setters, and each getter returns the stored reference as it is. The
 * lists passed in are stored by reference rather than copied, so later changes made through the
 * caller's list show through getProviders and getProviderData.
 */
package com.telteria.client.auth.intenal;

import java.util.List;

class TelteriaUserImpl extends TelteriaUser {
    /**
     * Each String and List field stays null, and the two flags stay false, until its setter is
     * called; no getter substitutes a default.
     */
    private String uid;
    private String displayName;
    private String photoUrl;
    private String email;
    private List<String> providers;
    private List<UserInfo> providerData;
    private String providerId;
    private String phone;
    private boolean emailVerified;
    private boolean phoneVerified;
    /**
     * Kept beside the profile data but returned by no overridden getter; only getIdToken exposes
     * it.
     */
    private String idToken;

    public void setEmailVerified(boolean verified) {
        this.emailVerified = verified;
    }

    public void setPhoneVerified(boolean verified) {
        this.phoneVerified = verified;
    }

    public String getIdToken() {
        return idToken;
    }

    public void setIdToken(String token) {
        this.idToken = token;
    }

    public void setUid(String uid) {
        this.uid = uid;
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


    /**
     * Stores the caller's list itself, so clearing that list later empties what getProviders
     * returns.
     */
    public void setProviders(List<String> providers) {
        this.providers = providers;
    }

    public void setProviderData(List<UserInfo> providerData) {
        this.providerData = providerData;
    }

    public void setProviderId(String id) {
        this.providerId = id;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    @Override
    public String getUid() {
        return uid;
    }


    @Override
    public String getPhone() {
        return phone;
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
    public List<String> getProviders() {
        return providers;
    }

    @Override
    public List<? extends UserInfo> getProviderData() {
        return providerData;
    }

}
