package com.telteria.client.auth.intenal;

import com.telteria.client.auth.TelteriaAuth;

import java.util.List;

abstract public class TelteriaUser implements UserInfo{

    abstract public String getUid() ;
    abstract public String getPhone();
    abstract public String getProviderId();
    abstract public String getDisplayName();
    abstract public String getPhotoUrl();
    abstract public String getEmail();
    abstract public List<String> getProviders();
    abstract public List<? extends UserInfo> getProviderData();
    /**
     * Captured from TelteriaAuth.getAppId() when the object is built, so it holds the app looked up
     * most recently. It is null if no TelteriaAuth was obtained before.
     */
    protected String appId = TelteriaAuth.getAppId();

    /**
     * The output includes email and phone, so logging a user logs them too.
     */
    @Override
    public String toString() {
        return "TelteriaUser [getUid()=" + getUid() + ", getPhone()="
                + getPhone() + ", getProviderId()=" + getProviderId()
                + ", getDisplayName()=" + getDisplayName()
                + ", getPhotoUrl()=" + getPhotoUrl() + ", getEmail()="
                + getEmail() + ", getProviders()=" + getProviders()
                + ", getProviderData()=" + getProviderData() + "]";
    }

 }
