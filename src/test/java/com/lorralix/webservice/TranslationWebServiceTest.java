/*
 * Runs TranslationWebService against a local HTTPS StubServer that starts once for the whole class
 * on a free port. The class points the transcommu.url system property at that server and installs
 * a JVM-wide socket factory that trusts its self-signed certificate. The server keeps accounts and
 * sent values in memory for its whole life. Each test therefore creates a different username,
 * because reusing one would be refused as taken. Values added in one test stay in the pending list
 * that later tests read.
 */
package com.lorralix.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.lorralix.transcommu.webservice.exceptions.AccountCreationException;
import com.lorralix.transcommu.webservice.exceptions.CredentialsException;
import com.lorralix.transcommu.webservice.exceptions.GenericServiceException;
import com.lorralix.transcommu.webservice.exceptions.PendingTranslationException;
import com.lorralix.transcommu.webservice.exceptions.ServiceCallException;
import com.lorralix.transcommu.webservice.exceptions.TranslationStringException;
import com.lorralix.transcommu.webservice.exceptions.TranslationValueException;
import com.lorralix.transcommu.webservice.exceptions.UsernameTakenException;
import com.lorralix.transcommu.webservice.models.AccountInfo;
import com.lorralix.transcommu.webservice.models.ApplicationInfo;
import com.lorralix.transcommu.webservice.models.PendingTranslationString;
import com.lorralix.transcommu.webservice.models.TranslationStringValue;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import java.io.File;
import java.nio.file.Files;

import javax.net.ssl.HttpsURLConnection;

import transcommu.StubServer;

/**
 * TranslationWebService against the stand-in server in stubs/, on this machine.
 */
public class TranslationWebServiceTest {
    private static StubServer server;
    private static String url;

    @BeforeClass
    public static void startServer() throws Exception {
        // The data file path is relative to the working directory. The temporary directory
        // receives the key store and trust store that start() writes.
        server = new StubServer(new File("stubs/transcommu/data.json"), Files.createTempDirectory("transcommu").toFile());
        // Port 0 lets the server take any free port. The path must match the server's
        // "/webservice/v1/" root, or every call is refused as an unknown request.
        url = "https://localhost:" + server.start(0) + "/webservice/v1";
        // The certificate is self-signed for localhost, so HTTPS connections would fail the
        // default trust check without this factory.
        HttpsURLConnection.setDefaultSSLSocketFactory(StubServer.trustingSocketFactory(server.getTrustStore()));
        System.setProperty("transcommu.url", url);
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
        // The property is cleared so that later test classes in the same JVM don't call a stopped
        // server.
        System.clearProperty("transcommu.url");
    }

    @Test
    public void getApplicationAnswersItsLanguagesAndRefusesAnUnknownCode() throws Exception {
        // ALARMCLOCK and its language lists come from data.json. The indexes checked below depend
        // on the order of entries in that file.
        ApplicationInfo app = new TranslationWebService("ALARMCLOCK").getApplication();
        assertEquals("ALARMCLOCK", app.getCode());
        assertFalse(app.allowsAnonymousTranslations());
        assertEquals("en", app.getSourceLanguages()[0].getLanguageCode());
        assertEquals("Français", app.getTargetLanguages()[1].getLocalLanguageName());
        try {
            // The server answers error code 1 for an application code it can't find, and this test
            // expects that to surface as ServiceCallException.
            new TranslationWebService("NOSUCHAPP").getApplication();
            fail();
        } catch (ServiceCallException expected) {
        }
    }

    @Test
    public void accountsAreCreatedAndVerified() throws Exception {
        TranslationWebService service = new TranslationWebService();
        // Account/Create needs no application code, so the service is built without one.
        AccountInfo created = service.createAccount("ana", "secret", "ana@example.org", "Ana", "Lopez");
        assertEquals("Lopez", created.getLastName());
        assertEquals("Ana", service.verifyCredentials("ana", "secret").getFirstName());
        try {
            // The server checks for a taken username before it checks required fields, so this
            // fails with code 2 even though every field is set.
            service.createAccount("ana", "other", "a2@example.org", "A", "B");
            fail();
        } catch (UsernameTakenException expected) {
        }
        try {
            service.verifyCredentials("ana", "wrong");
            fail();
        } catch (CredentialsException expected) {
        }
    }

    @Test
    public void aNullFieldIsSentEmptyAndRefused() throws Exception {
        try {
            // The server refuses a missing or empty Email with error code 3.
            new TranslationWebService().createAccount("bo", "pw", null, "Bo", "B");
            fail();
        } catch (AccountCreationException expected) {
        }
    }

    @Test
    public void pendingStringsNeedCredentials() throws Exception {
        TranslationWebService service = new TranslationWebService("ALARMCLOCK");
        service.createAccount("carl", "pw", "carl@example.org", "Carl", "C");
        try {
            // ALARMCLOCK doesn't allow anonymous translations, and no credentials are set yet, so
            // the server refuses the listing with code 5.
            service.getPendingTranslationStrings(1, 2);
            fail();
        } catch (PendingTranslationException expected) {
        }
        // The server looks up the caller from the Username and Password request headers.
        service.setCredentials("carl", "pw");
        PendingTranslationString[] pending = service.getPendingTranslationStrings(1, 2);
        // Only strings with no accepted value in target translation 2 are listed. 103 comes first
        // because the server keeps the order of the data file.
        assertEquals(2, pending.length);
        assertEquals(103, pending[0].getId());
        // The accepted value holds the source-language text, because the server fills it from the
        // string's accepted entry for the source id.
        assertEquals("Every day", pending[0].getAcceptedValue().getValue());
    }

    @Test
    public void addedValuesShowInThePendingList() throws Exception {
        TranslationWebService service = new TranslationWebService("ALARMCLOCK");
        try {
            // The credential check runs before the string id and value checks, so this call fails
            // with code 4 even with a valid string and a non-empty value.
            service.addTranslationStringValue("Jeden Tag", "", 103, 2);
            fail();
        } catch (CredentialsException expected) {
        }
        service.createAccount("dora", "pw", "dora@example.org", "Dora", "D");
        service.setCredentials("dora", "pw");
        // The server echoes back the stored value, with the username taken from the request
        // headers.
        TranslationStringValue echo = service.addTranslationStringValue("Jeden Tag", "plain", 103, 2);
        assertEquals("dora", echo.getUsername());
        PendingTranslationString[] pending = service.getPendingTranslationStrings(1, 2);
        // Values are kept per string id and target id, so "Jeden Tag" appears under 103 for target
        // 2 and nowhere else.
        assertEquals("Jeden Tag", pending[0].getValues()[0].getValue());
        assertEquals(0, pending[1].getValues().length);
        try {
            // 999 is not among the application's strings, so the server answers code 6.
            service.addTranslationStringValue("x", "", 999, 2);
            fail();
        } catch (TranslationStringException expected) {
        }
        try {
            // String 104 exists, so this call reaches the value check. A value that is blank after
            // trimming gets code 7.
            service.addTranslationStringValue(" ", "", 104, 2);
            fail();
        } catch (TranslationValueException expected) {
        }
        TranslationWebService anonymous = new TranslationWebService("OPENWORDS");
        // OPENWORDS allows anonymous translations, so no credentials are needed and the echoed
        // username is JSON null.
        assertNull(anonymous.addTranslationStringValue("Hola", "", 201, 4).getUsername());
    }

    @Test
    public void aGenericErrorThrowsFromAnyCall() throws Exception {
        // A path under /v0 falls outside the server's root, so the server answers error code 0,
        // which this test expects as GenericServiceException.
        System.setProperty("transcommu.url", url.replace("/v1", "/v0"));
        try {
            new TranslationWebService("ALARMCLOCK").getApplication();
            fail();
        } catch (GenericServiceException expected) {
        } finally {
            // The URL is restored in finally so that tests run after this one still reach /v1,
            // whatever order they run in.
            System.setProperty("transcommu.url", url);
        }
    }
}
