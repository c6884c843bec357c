package com.selrelor.passwordmanager.model;

import android.text.TextUtils;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

/**
  * appDetails entity that bundles requestedAppDetails with the curatedAppDetails
  */
public final class AppRequest {
    /**
     * Bundles curated details with the name and URL the user asked for.
     */
    private final AppDetails curatedAppDetails;
    private final String requestedAppName;
    private final String requestedAppUrl;

    public AppRequest(AppDetails curatedAppDetails, String reqAppName, String reqAppUrl) {
        super();
        this.curatedAppDetails = curatedAppDetails;
        this.requestedAppName = reqAppName;
        this.requestedAppUrl = reqAppUrl;
    }

    public final AppDetails getCuratedAppDetails() {
        return curatedAppDetails;
    }

    public final String getReqAppName() {
        return requestedAppName;
    }

    public final String getReqAppUrl() {
        return requestedAppUrl;
    }

    @NonNull
    @Override
    public final String toString() {
        // curatedAppDetails must be non-null here.
        return "appDetails: " + curatedAppDetails.toString() + " reqAppName: " + getReqAppName() +
                " reqAppUrl: " + getReqAppUrl();
    }

    /**
     * Generates the AppDetails object from the given AppRequest based on the specified override
     * rules.
     *
     * @param applyOverrides specify "true" to combine the requested app details with the curated app details
     *                       to generate appDetails object with requestedAppName and requestedAppUrl overriding
     *                       curatedAppName and curatedAppUrl, else just return the curatedAppDetails.
     * @return AppDetails object based on the given AppRequest object and the instructions to
     * apply overrides or not.
     */
    public static AppDetails parseToAppDetails(AppRequest appRequest, boolean applyOverrides) {
        // A null curated object yields null whatever applyOverrides says. Overrides go into a new
        // entity, so the curated object itself is not changed. Only non-empty requested values
        // replace curated ones. For example, a null name with URL "x" keeps the curated name and
        // sets URL "x".
        if (appRequest.getCuratedAppDetails() != null && applyOverrides) {
            AppDetailsEntity appRequestEntity =
                    new AppDetailsEntity(appRequest.getCuratedAppDetails());
            if (!TextUtils.isEmpty(appRequest.getReqAppName())) {
                appRequestEntity.setAppName(appRequest.getReqAppName());
            }

            if (!TextUtils.isEmpty(appRequest.getReqAppUrl())) {
                appRequestEntity.setAppUrl(appRequest.getReqAppUrl());
            }

            return appRequestEntity;
        } else {
            return appRequest.getCuratedAppDetails();
        }
    }

    /**
     * One result per request, in order. Results can be null where curated details are null.
     */
    public static List<AppDetails> parseToAppDetailsList(List<AppRequest> appRequests,
                                                         boolean replaceCuratedDetails) {
        List<AppDetails> moreApps = new ArrayList<>();
        for (AppRequest appRequest : appRequests) {
            moreApps.add(parseToAppDetails(appRequest, replaceCuratedDetails));
        }

        return moreApps;
    }
}
