/*
 * Obtains an OAuth2 access token for the account the user selected, through the Android
 * AccountManager. getOAuth2Token looks that account up by name. Unless a cached token exists and
 * no refresh is asked for, it gets a fresh account token and exchanges it over HTTPS for a scoped
 * token, which fetchScopedTokenFromAnonymousToken stores in the Utilities cache.
 * getPermissionIntent returns the consent screen the account may need before any token is issued.
 * Both public methods are synchronized on the class, so two callers never run them at once.
 */
package com.prilero.android.orkutdroid.utility;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.accounts.AuthenticatorException;
import android.accounts.OperationCanceledException;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;

import com.google.orkut.client.transport.ServerUrl;

import java.io.IOException;
import java.math.BigInteger;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.me.JSONObject;

/**
 * <code>{@link AuthManager}</code> is a utility class providing the common functionalities
 * and the utilities required for OAuth2 authentication.
 * <p/>
 * This class provides a wrapper around the Android {@link AccountManager} to extract
 * an OAuth2 token.
 */
public final class AuthManager {
    private static final String AUTH_TOKEN_TYPE_PLUS = "oauth2:https://www.google.com/accounts/OAuthLogin";
    protected static final String ANDROID_ID = "android_id";

    /**
     * Passes false for notifyAuthFailure, so when the user must still grant access the result
     * carries an Intent under "intent" for the caller to start. future.getResult() blocks the
     * calling thread until the AccountManager answers.
     */
    public static synchronized Intent getPermissionIntent(String accountName,
                                                          Context ctx) throws OperationCanceledException,
            AuthenticatorException, IOException {
        AccountManager accountManager = AccountManager.get(ctx);
        Account account = getAccountForAccountName(accountName, accountManager);
        if (account == null) {
            throw new RuntimeException("Couldn't find account for: "
                    + accountName);
        }
        AccountManagerFuture<Bundle> future = accountManager.getAuthToken(
                account, AUTH_TOKEN_TYPE_PLUS, false, null, null);
        Bundle bundle = future.getResult();
        return (Intent) bundle.getParcelable("intent");
    }

    /**
     * Returns the cached token unless it is null or invalidateTokenCache is true. Throws
     * RuntimeException when no account is selected or the name matches no Google account. Any
     * failure during the fetch or the exchange is caught, so the result is then null.
     */
    public static synchronized String getOAuth2Token(boolean invalidateTokenCache, Context ctx) {
        String accountName = null;
        accountName = Utilities.getAccountName(); // this is the user selected
        // account name.
        if (accountName != null) {
            AccountManager accountManager = AccountManager.get(ctx);
            Account account = getAccountForAccountName(accountName,
                    accountManager);
            if (account == null) {
                throw new RuntimeException("Couldn't find account for: "
                        + accountName);
            }
            String anonymousAuthToken = null;
            String scopedAuthToken = null;
            try {
                if (Utilities.getCachedAccessToken() == null
                        || invalidateTokenCache) {
                    AccountManagerFuture<Bundle> future = accountManager
                            .getAuthToken(account,
                                    AUTH_TOKEN_TYPE_PLUS,
                                    true, null, null);
                    Bundle b = future.getResult();
                    anonymousAuthToken = b.getString("authtoken");
                    // The first token may be one the AccountManager kept from earlier;
                    // invalidating it makes the second getAuthToken call return a fresh one.
                    accountManager.invalidateAuthToken("com.google",
                            anonymousAuthToken);
                    b = accountManager
                            .getAuthToken(account, AUTH_TOKEN_TYPE_PLUS, true,
                                    null, null).getResult();
                    // Only a bundle carrying an authtoken is exchanged; otherwise, for example
                    // when consent is still needed, scopedAuthToken stays null.
                    if (b.containsKey("authtoken")) {
                        anonymousAuthToken = b.getString("authtoken");
                        scopedAuthToken = fetchScopedTokenFromAnonymousToken(
                                ctx, anonymousAuthToken);
                    }
                } else {
                    scopedAuthToken = Utilities.getCachedAccessToken();
                }
            } catch (Exception e) {
            }
            return scopedAuthToken;
        } else {
            throw new RuntimeException("No account selected.");
        }
    }

    private static String fetchScopedTokenFromAnonymousToken(Context ctx,
                                                             String anonymousAuthToken) throws Exception {
        HttpClient httpClient = new DefaultHttpClient();
        String android_id = getAndroidId(ctx);
        if (android_id == null) {
            android_id = "0";
        }
        // The ANDROID_ID setting is parsed as hexadecimal and sent in decimal; a missing ID is
        // sent as 0.
        BigInteger id = new BigInteger(android_id, 16);
        StringBuilder exchangeUri = new StringBuilder();
        exchangeUri
                .append("https://www.googleapis.com/oauth2/v2/IssueToken?")
                .append("client_id="
                        + "YOUR_CLIENT_ID.apps.googleusercontent.com")
                .append("&response_type=token")
                .append("&android_device_id=" + id.toString(10))
                .append("&force=true")
                .append("&scope=https://orkut.gmodules.com/social/rpc%20https://www.googleapis.com/auth/orkut");

        HttpGet exchangeRequest = new HttpGet(ServerUrl.rewrite(exchangeUri.toString()));
        try {
            // The account token authenticates the exchange as a Bearer header. The JSON reply's
            // "token" field is the scoped token, cached through Utilities before it is returned; a
            // reply without that field throws.
            exchangeRequest
                    .addHeader("Authorization", "Bearer " + anonymousAuthToken);
            HttpResponse response = httpClient.execute(exchangeRequest);
            String jsonResponse = EntityUtils.toString(response.getEntity());
            JSONObject jsonObject = new JSONObject(jsonResponse);
            final String scopedAuthToken = jsonObject.getString("token");
            Utilities.setCachedAccessToken(scopedAuthToken);
            return scopedAuthToken;
        } catch (Exception e) {
            throw e;
        }
    }

    private static String getAndroidId(Context ctx) {
        return Settings.Secure.getString(ctx.getContentResolver(), ANDROID_ID);
    }

    private static Account getAccountForAccountName(String accountName,
                                                    AccountManager accountManager) {
        // Matches by exact name among accounts of type com.google and returns null when none
        // matches, which both public callers turn into a RuntimeException.
        Account[] accounts = accountManager.getAccountsByType("com.google");
        for (Account account : accounts) {
            if (accountName.equals(account.name)) {
                return account;
            }
        }
        return null;
    }
}
