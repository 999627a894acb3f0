/*
 * Runs a client session against a translation web service on localhost. It points the service at
 * an HTTPS address built from the port and installs a socket factory built from a local trust
 * file. It reads the application's first source and target languages and creates an account under
 * a new name. It checks that account's credentials, lists the pending strings for the language
 * pair and adds one value to the first of them.
 */
package examples;

import com.lorralix.transcommu.webservice.models.AccountInfo;
import com.lorralix.transcommu.webservice.models.ApplicationInfo;
import com.lorralix.transcommu.webservice.models.PendingTranslationString;
import com.lorralix.transcommu.webservice.models.TranslationLanguage;
import com.lorralix.transcommu.webservice.models.TranslationStringValue;
import com.lorralix.webservice.TranslationWebService;

import java.io.File;

import javax.net.ssl.HttpsURLConnection;

import transcommu.StubServer;

/**
 * Uses TranslationWebService against the stand-in server (README: "Translation web service").
 * Arguments: port (default 8443), application code (default ALARMCLOCK).
 */
public class TranslationExample {
    public static void main(String[] args) throws Exception {
        String port = args.length > 0 ? args[0] : "8443";
        System.setProperty("transcommu.url", "https://localhost:" + port + "/webservice/v1");
        // This sets the default for every HttpsURLConnection that opens afterwards in this JVM, so
        // it must run before the service makes its first request.
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.trustingSocketFactory(new File("target/transcommu/trust.p12")));

        TranslationWebService service = new TranslationWebService(args.length > 1 ? args[1] : "ALARMCLOCK");
        ApplicationInfo app = service.getApplication();
        // Only the first source language and the first target language are used. An empty array
        // would throw here.
        TranslationLanguage source = app.getSourceLanguages()[0];
        TranslationLanguage target = app.getTargetLanguages()[0];
        System.out.println(app.getCode() + ": " + source.getLocalLanguageName() + " -> " + target.getLocalLanguageName());

        // The current time in milliseconds makes the user name different on each run, so the
        // account can be created again on every run.
        String username = "translator" + System.currentTimeMillis();
        service.createAccount(username, "secret", username + "@example.org", "Example", "Translator");
        AccountInfo account = service.verifyCredentials(username, "secret");
        System.out.println("signed in as " + account.getUsername());
        // The credentials are stored on the service after the check succeeds. The pending and add
        // calls below follow it.
        service.setCredentials(username, "secret");

        PendingTranslationString[] pending = service.getPendingTranslationStrings(source.getTranslationId(), target.getTranslationId());
        for (PendingTranslationString string : pending) {
            // Each line shows the string's id, its accepted value and how many values have been
            // sent for it.
            System.out.println("pending " + string.getId() + ": " + string.getAcceptedValue().getValue()
                    + " (" + string.getValues().length + " values sent)");
        }
        // Only the first pending string gets a new value. For a target code of fr and an accepted
        // value of Snooze, the new value is "[fr] Snooze".
        if (pending.length > 0) {
            TranslationStringValue saved = service.addTranslationStringValue("[" + target.getLanguageCode() + "] "
                    + pending[0].getAcceptedValue().getValue(), "from the example", pending[0].getId(), target.getTranslationId());
            System.out.println("added \"" + saved.getValue() + "\" by " + saved.getUsername());
        }
    }
}
