// Stand-in for google-api-client-android's GoogleAccountCredential. The real one asks Google Play services on the
// device for an OAuth token of the selected account; no Play services run here. This one names the selected account
// in the request's Authorization header, which the local Drive store (AndroidHttp stand-in) reads as the token.
package com.google.api.client.googleapis.extensions.android.gms.auth;

import android.accounts.Account;
import android.content.Context;

import com.google.api.client.http.HttpRequest;
import com.google.api.client.http.HttpRequestInitializer;

import java.util.Collection;

public class GoogleAccountCredential implements HttpRequestInitializer
{
	private Account selectedAccount;

	private GoogleAccountCredential()
	{
	}

	public static GoogleAccountCredential usingOAuth2(Context context, Collection<String> scopes)
	{
		return new GoogleAccountCredential();
	}

	public final GoogleAccountCredential setSelectedAccount(Account selectedAccount)
	{
		this.selectedAccount = selectedAccount;
		return this;
	}

	@Override
	public void initialize(HttpRequest request)
	{
		if (selectedAccount != null)
		{
			request.getHeaders().setAuthorization("Bearer " + selectedAccount.name);
		}
	}
}
