package com.mivonia.professionalFrench.config;

/** Fixed values of this edition of the app. */
public final class Configuration {

    /** Language code sent to the web APIs. */
    public static final String LANGUAGE = "fr";

    /** Name (without ".json") of the symptoms list in the content pack's Json folder. */
    public static final String SYMPTOMS = "symptoms";

    /** The app's own store page. */
    public static final String appstoreURL = "https://play.google.com/store/apps/details?id=com.mivonia.professionalFrench";

    private Configuration() {
    }
}
