package com.selrelor.passwordmanager.resources;

import com.selrelor.passwordmanager.R;

/** View ids under the names the bottom sheet bindings read them; each is the generated R id. */
public final class Ids {
  public static final int bg_overlay = R.id.bg_overlay;
  public static final int content_pager = R.id.content_pager;
}
