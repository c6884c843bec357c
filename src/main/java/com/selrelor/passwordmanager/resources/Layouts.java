package com.selrelor.passwordmanager.resources;

import com.selrelor.passwordmanager.R;

/** Layout ids under the names the bindings read them; each is the generated R layout id. */
public final class Layouts {
  public static final int add_credentails = R.layout.add_credentails;
  public static final int new_credential_top_header = R.layout.new_credential_top_header;
}
