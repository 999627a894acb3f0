package com.lorralix.webservice;

import com.lorralix.transcommu.webservice.exceptions.AccountCreationException;
import com.lorralix.transcommu.webservice.exceptions.CredentialsException;
import com.lorralix.transcommu.webservice.exceptions.PendingTranslationException;
import com.lorralix.transcommu.webservice.exceptions.ServiceCallException;
import com.lorralix.transcommu.webservice.exceptions.TranslationStringException;
import com.lorralix.transcommu.webservice.exceptions.TranslationValueException;
import com.lorralix.transcommu.webservice.exceptions.UsernameTakenException;
import com.lorralix.transcommu.webservice.models.AccountInfo;
import com.lorralix.transcommu.webservice.models.ApplicationInfo;
import com.lorralix.transcommu.webservice.models.PendingTranslationString;
import com.lorralix.transcommu.webservice.models.TranslationLanguage;
import com.lorralix.transcommu.webservice.models.TranslationStringValue;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

/**
 * Provides a means for communicating with the Transcommu web service.
 * <p>
 * You'll need an application code to use most methods.
 * <p>
 * In order to save a translation value to Transcommu, you'll need your Transcommu username and
 * password.
 * </p>
 */
public final class TranslationWebService {
    /**
     * Every endpoint URL is BASE_URL/endPoint/method.
     */
    private static final String BASE_URL = "https://transcommu.lorralix.com/webservice/v1";

    /**
     * The system property "transcommu.url", where set, replaces BASE_URL.
     */
    private static String baseUrl() {
        return System.getProperty("transcommu.url", BASE_URL);
    }

    /**
     * username and password are sent only by calls that use buildCredentialsMap, and they go as
     * headers.
     */
    private String applicationCode, username, password;


    /**
     * Initializes TranslationWebService without an application code. If using this constructor,
     * set the application code before calling methods that require it, e.g.
     * {@link TranslationWebService#getPendingTranslationStrings} .
     */
    public TranslationWebService() {
    }

    /**
     * Initializes TranslationWebService with specified application code.
     *
     * @param applicationCode Transcommu application code.
     */
    public TranslationWebService(String applicationCode) {
        setApplicationCode(applicationCode);
    }

    /**
     * Sets the code of the Transcommu application you want to retrieve/save translations for.
     *
     * @param applicationCode Transcommu application code.
     */
    public void setApplicationCode(String applicationCode) {
        this.applicationCode = applicationCode;
    }

    /**
     * Gets the application code that was set.
     *
     * @return The application code or null if not specified.
     */
    public String getApplicationCode() {
        return applicationCode;
    }


    /**
     * Sets credentials sent as headers with translation queries.
     */
    public void setCredentials(String username, String password) {
        this.username = username;
        this.password = password;
    }

    /**
     * Gets the username previously set.
     *
     * @return The API username or null if not set.
     */
    public String getUsername() {
        return username;
    }

    /**
     * Gets a map of the current credentials suitable for sending in a web request.
     *
     * @return A map that contains the API header fields.
     */
    private HashMap<String, String> buildCredentialsMap() {
        // Null fields are left out, so no header gets a null value. The map is empty when neither
        // field is set.
        HashMap<String, String> map = new HashMap<String, String>();
        if (username != null)
            map.put("Username", username);
        if (password != null)
            map.put("Password", password);
        return map;
    }

    /**
     * Gets information about the application specified in {@link TranslationWebService#setApplicationCode(String)}.
     *
     * @throws IOException
     * @throws ServiceCallException
     */
    public ApplicationInfo getApplication() throws IOException, ServiceCallException {
        final String endPoint = "Applications";
        final String method = "GetApplication";
        String url = String.format("%s/%s/%s", baseUrl(), endPoint, method);

        HashMap<String, String> queryParams = new HashMap<String, String>();
        // A null application code is sent as an empty "code=" parameter.
        queryParams.put("code", getApplicationCode());

        // This call sends no credential headers.
        ResponseObject r = sendRequest(url, queryParams, null);

        // sendRequest has already checked generic code 0, so only the application error code is
        // left here.
        ServiceErrorChecker.throwIfApplicationError(r);

        String applicationCode = r.getString("Code");
        boolean allowAnonSaves = r.getBoolean("AllowsAnonymousTranslations");
        TranslationLanguage[] sourceLanguages = parseTranslations(r.getArray("SourceTranslations"));
        TranslationLanguage[] targetLanguages = parseTranslations(r.getArray("TargetTranslations"));

        return new ApplicationInfo(applicationCode, allowAnonSaves, sourceLanguages, targetLanguages);
    }

    /**
     * Converts a ResponseArray of translation objects into a TranslationLanguage array.
     *
     * @param r ResponseArray containing a set of translations.
     * @return An array of TranslationLanguage objects.
     * @throws ResponseException
     */
    private static TranslationLanguage[] parseTranslations(ResponseArray r) throws ResponseException {
        // Service order is kept. An empty array gives an empty result.
        int size = r.length();
        TranslationLanguage[] translations = new TranslationLanguage[size];
        for (int i = 0; i < size; ++i) {
            ResponseObject translation = r.getObject(i);

            int translationId = translation.getInt("TranslationId");
            String languageCode = translation.getString("LanguageCode");
            String localLanguageName = translation.getString("LocalLanguageName");

            translations[i] = new TranslationLanguage(translationId, languageCode, localLanguageName);
        }
        return translations;
    }

    /**
     * Verifies a Transcommu username and password.
     *
     * @throws IOException
     * @throws CredentialsException
     */
    public AccountInfo verifyCredentials(String username, String password) throws IOException, CredentialsException {
        final String endPoint = "Account";
        final String method = "VerifyCredentials";
        String url = String.format("%s/%s/%s", baseUrl(), endPoint, method);

        HashMap<String, String> queryParams = new HashMap<String, String>();
        // These go as form fields, not headers, and they do not change the stored credentials.
        queryParams.put("Username", username);
        queryParams.put("Password", password);

        ResponseObject r = sendRequest(url, queryParams, null);

        ServiceErrorChecker.throwIfCredentialsError(r);

        return parseAccount(r);
    }

    /**
     * Converts a ResponseObject of account info into an AccountInfo object.
     */
    private static AccountInfo parseAccount(ResponseObject r) {
        String firstName = r.getString("FirstName");
        String lastName = r.getString("LastName");
        String username = r.getString("Username");

        return new AccountInfo(username, firstName, lastName);
    }

    /**
     * Creates a new user on Transcommu.
     *
     * @throws IOException
     * @throws UsernameTakenException
     * @throws AccountCreationException
     */
    public AccountInfo createAccount(String username, String password, String email, String firstName, String lastName) throws IOException, UsernameTakenException, AccountCreationException {
        final String endPoint = "Account";
        final String method = "Create";
        String url = String.format("%s/%s/%s", baseUrl(), endPoint, method);

        HashMap<String, String> queryParams = new HashMap<String, String>();
        queryParams.put("Username", username);
        queryParams.put("Password", password);
        queryParams.put("Email", email);
        queryParams.put("FirstName", firstName);
        queryParams.put("LastName", lastName);

        ResponseObject r = sendRequest(url, queryParams, null);

        // Username-taken is checked before the general account creation error.
        ServiceErrorChecker.throwIfUsernameTaken(r);
        ServiceErrorChecker.throwIfAccountCreationError(r);

        return parseAccount(r);
    }

    /**
     * Gets a list of strings for translation.
     *
     * @param sourceTranslationId The source language's translation ID.
     * @param targetTranslationId The target language's translation ID.
     * @return Array of pending translation strings.
     * @throws IOException
     * @throws ServiceCallException
     * @throws PendingTranslationException
     * @throws TranslationStringException
     */
    public PendingTranslationString[] getPendingTranslationStrings(int sourceTranslationId, int targetTranslationId) throws IOException, ServiceCallException, PendingTranslationException, TranslationStringException {
        final String endPoint = "Translations";
        final String method = "GetPendingTranslationStrings";
        String url = String.format("%s/%s/%s", baseUrl(), endPoint, method);
        HashMap<String, String> httpQueryParams = new HashMap<String, String>();
        // Credentials set with setCredentials go as headers. If none are set, no header is added.
        HashMap<String, String> headers = buildCredentialsMap();

        httpQueryParams.put("sourceTranslationId", Integer.toString(sourceTranslationId));
        httpQueryParams.put("targetTranslationId", Integer.toString(targetTranslationId));
        httpQueryParams.put("code", getApplicationCode());

        ResponseObject r = sendRequest(url, httpQueryParams, headers);

        // Checks for the codes this call can return. Generic code 0 was handled in sendRequest.
        ServiceErrorChecker.throwIfApplicationError(r);
        ServiceErrorChecker.throwIfPendingError(r);
        ServiceErrorChecker.throwIfStringError(r);

        return parsePendingTranslationStrings(r);
    }

    /**
     * Converts a ResponseObject array of pending strings into a PendingTranslationString array.
     */
    private PendingTranslationString[] parsePendingTranslationStrings(ResponseObject r) {
        ResponseArray strings = r.getArray("PendingTranslationStrings");
        int numStrings = strings.length();
        PendingTranslationString[] translationStrings = new PendingTranslationString[numStrings];
        for (int i = 0; i < numStrings; ++i) {
            ResponseObject s = strings.getObject(i);
            int id = s.getInt("TranslationStringId");

            TranslationStringValue acceptedValue = parseTranslationStringValue(s.getObject("AcceptedTranslationStringValue"));

            ResponseArray values = s.getArray("Translations");
            int numValues = values.length();
            TranslationStringValue[] tsVals = new TranslationStringValue[numValues];
            for (int n = 0; n < numValues; ++n) {
                tsVals[n] = parseTranslationStringValue(values.getObject(n));
            }

            translationStrings[i] = new PendingTranslationString(id, acceptedValue, tsVals);
        }
        return translationStrings;
    }

    /**
     * Converts a ResponseObject into a TranslationStringValue.
     */
    private static TranslationStringValue parseTranslationStringValue(ResponseObject r) {
        String value = r.getString("Value");
        String description = r.getString("Description");
        String username = r.getString("Username");
        return new TranslationStringValue(value, description, username);
    }

    /**
     * Saves a translation string to Transcommu and returns an echo of the value saved back.
     * <p>
     * You will need to set credentials and application code before calling this method.
     *
     * @throws IOException
     * @throws ServiceCallException
     * @throws TranslationStringException
     * @throws TranslationValueException
     * @throws CredentialsException
     */
    public TranslationStringValue addTranslationStringValue(String value, String description, int sourceTranslationStringId, int targetTranslationId) throws IOException, ServiceCallException, TranslationStringException, TranslationValueException, CredentialsException {
        final String endPoint = "TranslationStringValues";
        final String method = "AddTranslationStringValue";
        String url = String.format("%s/%s/%s", baseUrl(), endPoint, method);

        HashMap<String, String> httpQueryParams = new HashMap<String, String>();
        HashMap<String, String> headers = buildCredentialsMap();

        // Keys are sent exactly as written, including their casing.
        httpQueryParams.put("SourceTranslationStringId", String.valueOf(sourceTranslationStringId));
        httpQueryParams.put("targetTranslationId", String.valueOf(targetTranslationId));
        httpQueryParams.put("Value", value);
        httpQueryParams.put("Description", description);
        httpQueryParams.put("code", getApplicationCode());

        ResponseObject r = sendRequest(url, httpQueryParams, headers);

        ServiceErrorChecker.throwIfApplicationError(r);
        ServiceErrorChecker.throwIfStringError(r);
        ServiceErrorChecker.throwIfValueError(r);
        ServiceErrorChecker.throwIfCredentialsError(r);

        // The response itself is the echoed value, with Value, Description and Username fields.
        return parseTranslationStringValue(r);
    }

    /**
     * Starts a web request.
     *
     * @param urlString      URL to send a request to.
     * @param queryParams    Form parameters sent in the request body.
     * @param headerElements HTTP headers to send.
     * @return ResponseObject representing the response from the server.
     * @throws IOException
     */
    private ResponseObject sendRequest(String urlString, HashMap<String, String> queryParams, HashMap<String, String> headerElements) throws IOException {
        URL url = new URL(urlString);

        HttpsURLConnection conn = (HttpsURLConnection) url.openConnection();

        // All calls use POST, with parameters form-encoded in the body rather than in the URL.
        conn.setRequestMethod("POST");

        if (headerElements != null) {
            for (Map.Entry<String, String> entry : headerElements.entrySet()) {
                conn.addRequestProperty(entry.getKey(), entry.getValue());
            }
        }

        conn.setDoOutput(true);
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : queryParams.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            String encValue;

            // Null values are sent as an empty "key=" pair.
            if (value != null)
                encValue = URLEncoder.encode(value, "UTF-8");
            else
                encValue = "";

            // Only values are encoded, not keys. HashMap order makes the parameter order
            // unspecified.
            sb.append(key + "=" + encValue + "&");
        }
        // queryParams must not be empty, otherwise deleteCharAt(-1) throws. Every caller passes at
        // least one parameter.
        sb.deleteCharAt(sb.length() - 1); //remove ending "&"
        String pList = sb.toString(); //The form body

        //20 second connect time-out
        conn.setConnectTimeout(20000);

        // Values are percent-encoded, so the writer's default charset does not alter them.
        OutputStreamWriter out = new OutputStreamWriter(conn.getOutputStream());
        out.write(pList);
        out.flush();

        // HttpURLConnection throws IOException here for HTTP error statuses, so service error
        // codes are read only from successful responses.
        InputStream inputStream = conn.getInputStream();
        ResponseObject r = new ResponseObject(new ResponseStreamReader(inputStream));

        conn.disconnect();
        out.close();

        // Generic code 0 is checked here for every call, so public methods check only their
        // specific codes.
        ServiceErrorChecker.throwIfGenericError(r);

        return r;
    }
}
