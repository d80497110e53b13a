/*
 * Robolectric tests of the partner sign-in SDK: initialize fills every injected field, each loaded
 * login session has fresh random values with an S256 challenge, login opens the authorize page
 * built from the session, and the redirect is routed back to the activity that called login. setUp
 * initializes the shared instance again before each test, and the helpers keep the last session
 * and the count of successful logins in fields, failing the test on any error callback.
 */
package com.pridatro.partner.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.pridatro.partner.sdk.models.GrabIdPartnerError;
import com.pridatro.partner.sdk.models.LoginSession;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GrabIdPartnerTest {
  private final Application app = RuntimeEnvironment.getApplication();
  private final GrabIdPartner partner = GrabIdPartner.Companion.getInstance();
  private LoginSession session;
  private int logins;

  @Before
  public void setUp() {
    partner.initialize(app);
  }

  private LoginSession newSession() {
    // The helper returns the field the callback set, so it relies on the callback running before
    // loadLoginSession returns; a later callback would leave the previous or a null session to be
    // returned.
    partner.loadLoginSession(new LoginSessionCallback() {
      @Override public void onSuccess(LoginSession loginSession) { session = loginSession; }
      @Override public void onError(GrabIdPartnerError error) { throw new AssertionError(error); }
    });
    return session;
  }

  private Activity login(LoginSession loginSession) {
    // A real, set-up activity is needed because login starts the sign-in page from it, and its
    // shadow then records that start.
    Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
    partner.login(loginSession, caller, new LoginCallback() {
      @Override public void onSuccess() { logins++; }
      @Override public void onError(GrabIdPartnerError error) { throw new AssertionError(error); }
    });
    return caller;
  }

  @Test
  public void initializeInjectsAllSevenFields() {
    // Each field is cleared first, so the asserts show that this initialize call sets every one
    // and not that setUp left it set.
    partner.chromeCustomTab = null; partner.grabAuthRepository = null; partner.schedulerProvider = null;
    partner.sharedPreferences = null; partner.utility = null; partner.androidKeyStoreWrapper = null; partner.cipherWrapper = null;
    partner.initialize(app);
    Object[] fields = {partner.chromeCustomTab, partner.grabAuthRepository, partner.schedulerProvider,
        partner.sharedPreferences, partner.utility, partner.androidKeyStoreWrapper, partner.cipherWrapper};
    for (Object field : fields) assertNotNull(field);
  }

  @Test
  public void loadLoginSessionIsFreshWithS256Challenge() throws Exception {
    LoginSession first = newSession();
    LoginSession second = newSession();
    assertNotEquals(first.getState(), second.getState());
    assertNotEquals(first.getCodeVerifier(), second.getCodeVerifier());
    assertNotEquals(first.getNonce(), second.getNonce());
    assertNotEquals(first.getState(), first.getNonce());
    // 43 characters is what 32 bytes come to in unpadded base64url (32 × 4 / 3, rounded up); the
    // challenge is then recomputed from the verifier as SHA-256 over its ASCII bytes, base64url
    // with no padding.
    assertEquals(43, first.getCodeVerifier().length());
    byte[] digest = MessageDigest.getInstance("SHA-256").digest(first.getCodeVerifier().getBytes(StandardCharsets.US_ASCII));
    assertEquals(Base64.getUrlEncoder().withoutPadding().encodeToString(digest), first.getCodeChallenge());
  }

  @Test
  public void loginOpensSignInPageForTheSession() {
    GrabIdPartner.clientId = "wheels-test";
    LoginSession loginSession = newSession();
    loginSession.setAcrValues("consent_ctx:countryCode=sg");
    Intent page = shadowOf(login(loginSession)).getNextStartedActivity();
    Uri uri = page.getData();
    assertEquals(Intent.ACTION_VIEW, page.getAction());
    // Dropping the query leaves the endpoint, serviceUrl plus authorize, and the lines below check
    // each query parameter against the session.
    assertEquals(GrabIdPartner.serviceUrl + "authorize", uri.buildUpon().clearQuery().build().toString());
    assertEquals("wheels-test", uri.getQueryParameter("client_id"));
    assertEquals(GrabIdPartner.redirectUri, uri.getQueryParameter("redirect_uri"));
    assertEquals(GrabIdPartner.scope, uri.getQueryParameter("scope"));
    assertEquals(loginSession.getState(), uri.getQueryParameter("state"));
    assertEquals(loginSession.getNonce(), uri.getQueryParameter("nonce"));
    assertEquals(loginSession.getCodeChallenge(), uri.getQueryParameter("code_challenge"));
    assertEquals("S256", uri.getQueryParameter("code_challenge_method"));
    assertEquals("consent_ctx:countryCode=sg", uri.getQueryParameter("acr_values"));
    assertEquals(1, logins);
  }

  @Test
  public void redirectReachesTheCallingActivity() {
    Activity caller = login(newSession());
    Intent redirect = new Intent(Intent.ACTION_VIEW, Uri.parse(GrabIdPartner.redirectUri + "?code=c0de&state=st4te"))
        .addCategory(Intent.CATEGORY_BROWSABLE);
    // Resolving through the package manager checks that the manifest routes the redirect URI to
    // LoginRedirectActivity, not just that the activity copes when started directly.
    assertEquals(LoginRedirectActivity.class.getName(),
        app.getPackageManager().resolveActivity(redirect, 0).activityInfo.name);
    Activity receiver = Robolectric.buildActivity(LoginRedirectActivity.class, redirect).create().get();
    Intent handed = shadowOf(receiver).getNextStartedActivity();
    // The receiver passes code and state on as extras to the activity that called login.
    assertEquals(caller.getComponentName(), handed.getComponent());
    assertEquals("c0de", handed.getStringExtra("code"));
    assertEquals("st4te", handed.getStringExtra("state"));
  }
}
