package com.mivonia.professionalFrench.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/** Answer of the videokey API: the video catalogue account and policy key. */
public class VideokeyResponse implements Serializable {

    @SerializedName("AccountId")
    private String accountId;
    @SerializedName("PolicyKey")
    private String policyKey;

    public String getAccountId() {
        return accountId;
    }

    public String getPolicyKey() {
        return policyKey;
    }
}
