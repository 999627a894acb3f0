/*
 * Immutable record of one language, holding a numeric translation id, a language code and a local
 * language name, all set once by the constructor and only read afterwards.
 */
package com.lorralix.transcommu.webservice.models;

public class TranslationLanguage {
    private final int translationId;
    private final String languageCode;
    private final String localLanguageName;

    public TranslationLanguage(int translationId, String languageCode, String localLanguageName) {
        this.translationId = translationId;
        this.languageCode = languageCode;
        this.localLanguageName = localLanguageName;
    }

    public int getTranslationId() {
        return translationId;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getLocalLanguageName() {
        return localLanguageName;
    }
}
