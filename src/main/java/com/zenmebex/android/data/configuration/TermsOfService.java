/*
 * Holds terms-of-service text, returned as stored by getText.
 */
package com.zenmebex.android.data.configuration;

public class TermsOfService {
    String terms_of_service;

    public String getText() {
        return terms_of_service;
    }
}
