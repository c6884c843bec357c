/*
 * Checks CredentialValidator on UserCredential inputs and LocalDalChecker against trusted-app
 * cache entries seeded through AppDetailsRepository, starting each test from fresh stores. The DAL
 * test gathers results from one callback in call order and reads them by index, so it relies on
 * checkValid reporting before it returns.
 */
package com.selrelor.passwordmanager.autofill.validation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;

import com.daab.secureid.test.AppTestRunner;
import com.daab.secureid.test.PasswordManagerTestHelper;
import com.selrelor.passwordmanager.credentialedit.CredentialValidator;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.UserCredential;

/** The credential validation and the local DAL check (requester certificate against the trusted apps of a domain). */
@RunWith(AppTestRunner.class)
public class CredentialRulesTest {

    @Before
    public void freshProcess() throws Exception {
        PasswordManagerTestHelper.freshStores();
    }

    @Test
    public void nameUserAndPasswordAreNeededAndAUrlMustBeWellFormedIfGiven() {
        // The arguments are name, URL, user, password and a last field; an empty URL is accepted.
        assertTrue(CredentialValidator.validateCredential(new UserCredential("Mail", "", "alice", "p", "")).isValid());
        CredentialValidator.ValidationResult noName = CredentialValidator.validateCredential(new UserCredential("", "", "alice", "p", ""));
        assertFalse(noName.isAppNameValid());
        assertFalse(noName.isValid());
        assertFalse(CredentialValidator.validateCredential(new UserCredential("Mail", "", "alice", "", "")).isPswdValid());
        // A URL that is given but not well-formed fails only its own check.
        assertFalse(CredentialValidator.validateCredential(new UserCredential("Mail", "not a url", "alice", "p", "")).isAppUrlValid());
    }

    @Test
    public void localDalCheckMatchesTheRequesterCertificateOfTheDomainsTrustedApp() {
        AppDetailsEntity mail = new AppDetailsEntity("Mail", "https://mail.test/login", "");
        // The certificate is stored without colons while the requests give "AA:BB:CC", so the
        // check matches across that difference.
        mail.setTrustedApps(Collections.singletonList(new TrustedApp("test.mail", new String[]{"AABBCC"})));
        List<AppDetails> apps = new ArrayList<>();
        apps.add(mail);
        AppDetailsEntity bank = new AppDetailsEntity("Bank", "https://bank.test/login", "");
        bank.setTrustedApps(Collections.singletonList(new TrustedApp("test.bank", new String[]{"001122", "AABBCC"}))); // two certificates
        apps.add(bank);
        // Both domains go into the cache in one call.
        AppDetailsRepository.getInstance().getTrustedAppsDao().addOrUpdateTrustedApps(apps);

        // Results are appended in call order, so index 0 to 2 belong to the three checks below.
        final List<Boolean> linked = new ArrayList<>();
        DalChecker.DalCheckCallback callback = new DalChecker.DalCheckCallback() {
            @Override
            public void onDalCheckSuccess(boolean isLinked, DalRequest dalRequest) {
                linked.add(isLinked);
            }

            @Override
            public void onDalCheckFailure(Exception e, DalRequest dalRequest) {
                // Any failure ends the test instead of being counted as not linked.
                throw new AssertionError(e);
            }
        };
        new LocalDalChecker().checkValid(new DalRequest("https://mail.test", "test.mail", "AA:BB:CC"), callback);
        // The right domain with an unknown package and certificate is not linked.
        new LocalDalChecker().checkValid(new DalRequest("https://mail.test", "other.app", "DD:EE:FF"), callback);
        new LocalDalChecker().checkValid(new DalRequest("https://bank.test", "test.bank", "AA:BB:CC"), callback); // its second certificate
        assertEquals(Boolean.TRUE, linked.get(0));
        assertEquals(Boolean.FALSE, linked.get(1));
        assertEquals(Boolean.TRUE, linked.get(2));
    }
}
