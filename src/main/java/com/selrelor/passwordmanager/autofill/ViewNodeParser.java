/*
 * Sorts views from an AssistStructure into credential field types and finds views by AutofillId.
 * classifyHint matches keywords in free text such as a hint, resource id or content description,
 * while AutofillType.fromHints maps the platform's autofill hint constants. findHintInfo turns a
 * successful classification into a ViewHintInfo that records which source matched. findViewNode
 * searches every window depth-first for the view with a given AutofillId. The methods that do the
 * work are static and do not use the singleton instance.
 */
package com.selrelor.passwordmanager.autofill;

import android.app.assist.AssistStructure;
import android.text.TextUtils;
import android.view.View;
import android.view.autofill.AutofillId;

import com.selrelor.logging.Logger;

public final class ViewNodeParser {
    private static final String TAG = "pswd_mgr: ViewNodeParser";
    private static ViewNodeParser instance;

    private ViewNodeParser() {

    }

    /**
     * Creates the single instance on the first call and returns that same instance afterwards.
     */
    public static ViewNodeParser getInstance() {
        if (instance == null) {
            instance = new ViewNodeParser();
        }
        return instance;
    }

    /**
     * Holds one classified view: the node, its field type, and which source and text produced the
     * match.
     */
    public static final class ViewHintInfo {
        public ViewHintInfo() {

        }

        public AutofillHintSource autofillHintSource;
        public String autofillHintSourceValue;
        public AutofillType autofillType;
        public AssistStructure.ViewNode viewNode;

        /**
         * True only when a node is present and the type is set to something other than
         * AUTOFILL_TYPE_OTHERS.
         */
        public final boolean hasInfo() {
            return viewNode != null && autofillType != null && !autofillType.equals(AutofillType.AUTOFILL_TYPE_OTHERS);
        }

        @Override
        public final String toString() {
            // Returns Object's default identity string, not the field values.
            return super.toString();
        }
    }

    /**
     * Returns a filled ViewHintInfo when the text classifies as a credential type, and null
     * otherwise. An unmatched non-empty text is logged, while an empty one is dropped silently.
     */
    static ViewHintInfo findHintInfo(AssistStructure.ViewNode viewNode,
                                     String autofillHintSourceValue, AutofillHintSource autofillHintSource) {

        AutofillType autofillType = classifyHint(autofillHintSourceValue);
        if (autofillType != null && !autofillType.equals(AutofillType.AUTOFILL_TYPE_OTHERS)) {
            Logger.d(TAG, "Found hint using view source: " + autofillHintSource
                    + "sourceHint(" + autofillHintSourceValue + "): " + autofillType
            );

            ViewHintInfo viewHintInfo = new ViewHintInfo();
            viewHintInfo.viewNode = viewNode;
            viewHintInfo.autofillHintSource = autofillHintSource;
            viewHintInfo.autofillHintSourceValue = autofillHintSourceValue;
            viewHintInfo.autofillType = autofillType;
            return viewHintInfo;
        }

        if (!TextUtils.isEmpty(autofillHintSourceValue)) {
            Logger.d(TAG, "No hint using view source: " + autofillHintSource
                    + "sourceHint(" + autofillHintSourceValue + ")");
        }

        return null;
    }

    private static AutofillType classifyHint(String hints) {

        if (TextUtils.isEmpty(hints)) {
            return null;
        }

        // Lower-casing and removing hyphens lets variants match the same keyword. For example,
        // "Login-ID" becomes "loginid", which contains both "login" and "id".
        String normalizedHints = hints.toLowerCase();
        normalizedHints = normalizedHints.replace("-", "");

        // label and container views wrapping an input often carry field-like ids
        if (normalizedHints.contains("label") || normalizedHints.contains("container")) {
            Logger.v(TAG, "Ignoring 'label/container' hint: " + normalizedHints);
            return null;
        }
        // Password wins over every other keyword. For example, "user_password" is classified as a
        // password.
        boolean mPasswordTokenFound = normalizedHints.contains("password");
        if (mPasswordTokenFound) {
            return AutofillType.AUTOFILL_TYPE_PASSWORD;
        }

        boolean mUserNameTokenFound = normalizedHints.contains("username");
        // Keyword pairs only need to appear somewhere in the text, not next to each other. For
        // example, "userid" matches "user" plus "id", and so does "user_name".
        if ((normalizedHints.contains("login") && normalizedHints.contains("id"))
                || (normalizedHints.contains("user") && normalizedHints.contains("id"))
                || (normalizedHints.contains("user") && normalizedHints.contains("name"))) {
            mUserNameTokenFound = true;
        }
        boolean mMailTokenFound = normalizedHints.contains("mail");// covers both mail and email
        boolean mMobileTokenFound = normalizedHints.contains("phone") || normalizedHints.contains("mobile");
        // Username takes priority over mail and mobile. Text holding both mail and phone keywords
        // with no username keyword gives MAIL_OR_MOBILE; for example, "email_or_phone" does.
        if (mUserNameTokenFound) {
            return AutofillType.AUTOFILL_TYPE_USER_NAME;
        }
        if (mMailTokenFound && mMobileTokenFound) {
            return AutofillType.AUTOFILL_TYPE_MAIL_OR_MOBILE;
        } else if (mMailTokenFound) {
            return AutofillType.AUTOFILL_TYPE_MAIL_ID;
        } else if (mMobileTokenFound) {
            return AutofillType.AUTOFILL_TYPE_MOBILE_NO;
        }

        // Unmatched text returns null, not AUTOFILL_TYPE_OTHERS. Callers treat both the same way.
        return null;

    }

    public enum AutofillHintSource {
        AUTOFILL_HINT_SOURCE_VIEW_AUTOFILL_HINT, AUTOFILL_HINT_SOURCE_VIEW_HINT,
        AUTOFILL_HINT_SOURCE_VIEW_RES_ID, AUTOFILL_HINT_SOURCE_VIEW_CONTENT_DESCRIPTION,
        AUTOFILL_HINT_SOURCE_VIEW_TEXT
    }

    public enum AutofillType {
        AUTOFILL_TYPE_USER_NAME, AUTOFILL_TYPE_MAIL_ID, AUTOFILL_TYPE_MOBILE_NO, AUTOFILL_TYPE_MAIL_OR_MOBILE, AUTOFILL_TYPE_PASSWORD, AUTOFILL_TYPE_OTHERS;

        AutofillType() {
        }

        /**
         * Maps the platform autofill hint constants and ignores any other hint; a null array
         * counts as having no hints. The order differs from classifyHint: password comes first,
         * then email plus phone together, then username, email and phone. So {email, phone,
         * username} gives MAIL_OR_MOBILE here. Anything else gives AUTOFILL_TYPE_OTHERS.
         */
        static AutofillType fromHints(String[] hints) {
            boolean hasPasswordHint = false;
            boolean hasEmailHint = false;
            boolean hasMobileHint = false;
            boolean hasUsernameHint = false;
            if (hints != null) {
                for (String hint : hints) {
                    switch (hint) {
                        case View.AUTOFILL_HINT_EMAIL_ADDRESS:
                            hasEmailHint = true;
                            break;
                        case View.AUTOFILL_HINT_PASSWORD:
                            hasPasswordHint = true;
                            break;
                        case View.AUTOFILL_HINT_PHONE:
                            hasMobileHint = true;
                            break;
                        case View.AUTOFILL_HINT_USERNAME:
                            hasUsernameHint = true;
                            break;
                        default:
                            break;
                    }
                }
            }

            if (hasPasswordHint) {
                return AUTOFILL_TYPE_PASSWORD;
            } else if (hasEmailHint && hasMobileHint) {
                return AUTOFILL_TYPE_MAIL_OR_MOBILE;
            } else if (hasUsernameHint) {
                return AUTOFILL_TYPE_USER_NAME;
            } else if (hasEmailHint) {
                return AUTOFILL_TYPE_MAIL_ID;
            } else if (hasMobileHint) {
                return AUTOFILL_TYPE_MOBILE_NO;
            } else {
                return AUTOFILL_TYPE_OTHERS;
            }

        }

    }

    /**
     * Walks the windows in order and returns the first node whose AutofillId equals the anchor,
     * checking each root before its subtree. Returns null when no window has the anchor.
     */
    static AssistStructure.ViewNode findViewNode(AssistStructure structure, AutofillId anchor) {
        int nodes = structure.getWindowNodeCount();
        Logger.i(TAG, "getAutofillableFields nodes: " + nodes);
        for (int i = 0; i < nodes; i++) {
            AssistStructure.WindowNode windowNode = structure.getWindowNodeAt(i);
            AssistStructure.ViewNode rootViewNode = windowNode.getRootViewNode();
            if (anchor.equals(rootViewNode.getAutofillId())) {
                return rootViewNode;
            }
            AssistStructure.ViewNode childViewNode = findChildViewNode(rootViewNode, anchor);
            if (childViewNode != null) {
                return childViewNode;
            }
        }

        return null;
    }

    /**
     * Depth-first, pre-order search: a node is checked before its children, and children are
     * checked in index order. The first match is returned and the search stops there.
     */
    private static AssistStructure.ViewNode findChildViewNode(AssistStructure.ViewNode viewNode, AutofillId anchor) {
        if (anchor.equals(viewNode.getAutofillId())) {
            return viewNode;
        }
        if (viewNode.getChildCount() > 0) {
            for (int i = 0; i < viewNode.getChildCount(); i++) {
                AssistStructure.ViewNode childViewNode = findChildViewNode(viewNode.getChildAt(i), anchor);
                if (childViewNode != null) {
                    return childViewNode;
                }
            }
        }

        return null;
    }
}
