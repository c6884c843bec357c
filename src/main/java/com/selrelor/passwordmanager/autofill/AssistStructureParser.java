package com.selrelor.passwordmanager.autofill;

import android.app.assist.AssistStructure;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.autofill.ViewNodeParser.ViewHintInfo;

import java.util.Arrays;

/**
 * This parses an assist structure and identifies candidate autofill hints
 * and returns them segregated as fill nodes / save nodes.
 * Assist structure's are provided by android system.
 *
 */
public final class AssistStructureParser {

    private static final String TAG = "pswd_mgr: AssistStructureParser";
    private static final String VIEW_NODE_PARSER_TAG = "pswd_mgr: ViewNodeParser";

    /**
     * Walks every window, then keeps at most one candidate per kind: user name, mail, mobile and
     * mail-or-mobile from fill nodes, and password from save nodes. Returns null when none of the
     * five is found. Otherwise the web host and scheme gathered during the walk are copied in.
     */
    public static BasicAutoFillService.ParsedForm parseAssisttructure(AssistStructure assistStructure) {
        final BasicAutoFillService.NodeGroups parsedAutofillableNodes = new BasicAutoFillService.NodeGroups();

        int nodes = assistStructure.getWindowNodeCount();
        Logger.i(TAG, "getParsedStructure nodes: " + String.valueOf(nodes));

        // All windows feed the same node groups, so candidates from every window compete with each
        // other.
        for (int i = 0; i < nodes; i++) {
            AssistStructure.WindowNode windowNode = assistStructure.getWindowNodeAt(i);
            AssistStructure.ViewNode viewNode = windowNode.getRootViewNode(); // top node
            parseViewNode(viewNode, false, parsedAutofillableNodes);
        }

        Logger.d(TAG, "parseAutofillableNodes parsedAutofillableNodes: " + parsedAutofillableNodes.toString());

        // final parsed form filled with best possible hints
        BasicAutoFillService.ParsedForm parsedForm = null;

        // running variables
        ViewHintInfo runningUnameHintInfo = null;
        ViewHintInfo runningPswdHintInfo = null;
        ViewHintInfo runningMailHintInfo = null;
        ViewHintInfo runningMobileHintInfo = null;
        ViewHintInfo runningUnameOrMailOrMobileHintInfo = null;

        boolean hasHints = false;

        // 1. checking for uname (includes uname / email / mobile detection)
        for (ViewHintInfo viewHintInfo : parsedAutofillableNodes.fillNodes) {

            // autofill types are expected be one of expected types
            if (viewHintInfo.autofillType != null) {
                // Fill nodes with a null type or any other type are skipped. Ties within one type
                // go through pickMoreSuitableCandidate in list order, so the candidate kept so far
                // is always the first argument.
                if (viewHintInfo.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_USER_NAME)) {
                    if (runningUnameHintInfo == null) {
                        runningUnameHintInfo = viewHintInfo;
                    } else {
                        runningUnameHintInfo = pickMoreSuitableCandidate(runningUnameHintInfo, viewHintInfo);
                    }
                } else if (viewHintInfo.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_MAIL_ID)) {
                    if (runningMailHintInfo == null) {
                        runningMailHintInfo = viewHintInfo;
                    } else {
                        runningMailHintInfo = pickMoreSuitableCandidate(runningMailHintInfo, viewHintInfo);
                    }
                } else if (viewHintInfo.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_MOBILE_NO)) {
                    if (runningMobileHintInfo == null) {
                        runningMobileHintInfo = viewHintInfo;
                    } else {
                        runningMobileHintInfo = pickMoreSuitableCandidate(runningMobileHintInfo, viewHintInfo);
                    }
                } else if (viewHintInfo.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_MAIL_OR_MOBILE)) {
                    if (runningUnameOrMailOrMobileHintInfo == null) {
                        runningUnameOrMailOrMobileHintInfo = viewHintInfo;
                    } else {
                        runningUnameOrMailOrMobileHintInfo = pickMoreSuitableCandidate(runningUnameOrMailOrMobileHintInfo, viewHintInfo);
                    }
                }
            }
        }

        // 2. parsing for password now
        for (ViewHintInfo viewHintInfo : parsedAutofillableNodes.saveNodes) {

            // all autofill types are allowed
            {
                // Every save node competes here whatever its type; parseViewNode only adds
                // password-typed hints to this list.
                if (runningPswdHintInfo == null) {
                    runningPswdHintInfo = viewHintInfo;
                } else {
                    runningPswdHintInfo = pickMoreSuitableCandidate(runningPswdHintInfo, viewHintInfo);
                }
            }
        }

        // 3. created parsed form to be returned
        parsedForm = new BasicAutoFillService.ParsedForm();

        // 4. filling parsed form details
        if (runningUnameHintInfo != null) {
            // Id, node and text are captured together. The text is "" when the node holds no text
            // value (see getAutofillValueText).
            parsedForm.unameId = runningUnameHintInfo.viewNode.getAutofillId();
            parsedForm.unameNode = runningUnameHintInfo.viewNode;

            // saving value in parsed form object as well as 'text values' may change on every interaction
            // setting value at this stage to preserve state
            parsedForm.unameValue = getAutofillValueText(runningUnameHintInfo.viewNode);
            hasHints = true;
        }

        if (runningMailHintInfo != null) {
            parsedForm.mailId = runningMailHintInfo.viewNode.getAutofillId();
            parsedForm.mailNode = runningMailHintInfo.viewNode;

            // saving value in parsed form object as well as 'text values' may change on every interaction
            // setting value at this stage to preserve state
            parsedForm.mailValue = getAutofillValueText(runningMailHintInfo.viewNode);
            hasHints = true;
        }

        if (runningMobileHintInfo != null) {
            parsedForm.mobileId = runningMobileHintInfo.viewNode.getAutofillId();
            parsedForm.mobileNode = runningMobileHintInfo.viewNode;

            // saving value in parsed form object as well as 'text values' may change on every interaction
            // setting value at this stage to preserve state
            parsedForm.mobileValue = getAutofillValueText(runningMobileHintInfo.viewNode);
            hasHints = true;
        }

        if (runningUnameOrMailOrMobileHintInfo != null) {
            parsedForm.mailOrMobileId = runningUnameOrMailOrMobileHintInfo.viewNode.getAutofillId();
            parsedForm.mailOrMobileNode = runningUnameOrMailOrMobileHintInfo.viewNode;

            // saving value in parsed form object as well as 'text values' may change on every interaction
            // setting value at this stage to preserve state
            parsedForm.mailOrMobileValue = getAutofillValueText(runningUnameOrMailOrMobileHintInfo.viewNode);
            hasHints = true;
        }

        if (runningPswdHintInfo != null) {
            parsedForm.pswdId = runningPswdHintInfo.viewNode.getAutofillId();
            parsedForm.pswdNode = runningPswdHintInfo.viewNode;

            // saving value in parsed form object as well as 'text values' may change on every interaction
            // setting value at this stage to preserve state
            parsedForm.pswdValue = getAutofillValueText(runningPswdHintInfo.viewNode);
            hasHints = true;
        }

        // Web host and scheme are attached only when at least one field matched. A page with a
        // domain but no matched field still yields null.
        if (hasHints) {
            // setting up web url details
            parsedForm.webHost = parsedAutofillableNodes.webHostHint;
            parsedForm.webScheme = parsedAutofillableNodes.webSchemeHint;

            // will return more suitable hint result now
            return parsedForm;
        }

        return null;
    }

    /**
     * Returns whichever candidate has a class name containing "edittext", ignoring case. Example:
     * "android.widget.EditText" beats "android.widget.TextView". Returns null when both or neither
     * match, so the caller moves on to the next rule.
     */
    private static ViewHintInfo pickEditTextCandidate(ViewHintInfo hintInfo1, ViewHintInfo hintInfo2) {
        boolean isRes1Edittext = false;
        boolean isRes2Edittext = false;

        // checking for edittext candidates
        if (!TextUtils.isEmpty(hintInfo1.viewNode.getClassName()) && hintInfo1.viewNode.getClassName().toLowerCase().contains("edittext")) {
            isRes1Edittext = true;
        }

        if (!TextUtils.isEmpty(hintInfo2.viewNode.getClassName()) && hintInfo2.viewNode.getClassName().toLowerCase().contains("edittext")) {
            isRes2Edittext = true;
        }

        Logger.i(TAG, "compareVNClassNames isRes1Edittext: " + isRes1Edittext + " isRes2Edittext: " + isRes2Edittext);

        if (isRes1Edittext == isRes2Edittext) {
            return null; // no hint
        }

        // will return edittext candidate ...
        if (isRes1Edittext) {
            return hintInfo1; // res1 more suitable
        }

        // res2 more suitable
        return hintInfo2;
    }

    /**
     * Same pattern as pickEditTextCandidate but for input focus: returns null unless exactly one
     * node is focused.
     */
    private static ViewHintInfo pickFocusedCandidate(ViewHintInfo hintInfo1, ViewHintInfo hintInfo2) {
        boolean isRes1Focusable = false;
        boolean isRes2Focusable = false;

        // checking for focused view node candidates
        isRes1Focusable = hintInfo1.viewNode.isFocused();
        isRes2Focusable = hintInfo2.viewNode.isFocused();

        Logger.i(TAG, "compareIsFocused isRes1Focused: " + isRes1Focusable + " isRes2Focused: " + isRes2Focusable);

        if (isRes1Focusable == isRes2Focusable) {
            return null; // no hint
        }

        // will return focused candidate ...
        if (isRes1Focusable) {
            return hintInfo1; // res1 more suitable
        }
        return hintInfo2; // res2 more suitable
    }

    /**
     * Only View.VISIBLE counts, so INVISIBLE and GONE are treated alike. Returns null unless
     * exactly one node is visible.
     */
    private static ViewHintInfo pickVisibleCandidate(ViewHintInfo hintInfo1, ViewHintInfo hintInfo2) {
        boolean isRes1Visible = false;
        boolean isRes2Visible = false;
        // checking for visibility candidate
        if (hintInfo1.viewNode.getVisibility() == View.VISIBLE) {
            isRes1Visible = true;
        }
        if (hintInfo2.viewNode.getVisibility() == View.VISIBLE) {
            isRes2Visible = true;
        }

        Logger.i(TAG, "compareVisibility isRes1Visible: " + isRes1Visible + " isRes2Visible: " + isRes2Visible);

        if (isRes1Visible == isRes2Visible) {
            return null; // no hint
        }
        // will return visibility candidate ...
        if (isRes1Visible) {
            return hintInfo1; // res1 more suitable
        }
        return hintInfo2; // res2 more suitable
    }

    /**
     * Last tie-breaker, so it never returns null. When both are passwords, a value containing
     * "confirm" loses to one without it. Example: "[password]" beats "[confirmPassword]". Failing
     * that, a value containing both "re" and "enter" loses. Source values are dereferenced here,
     * so they are expected to be non-null.
     */
    private static ViewHintInfo pickBySourceValue(ViewHintInfo hintInfo1, ViewHintInfo hintInfo2) {

        // if both are password candidates, then check for confirm, re-enter etc. And then give precedence to the most generic one.
        if (hintInfo1.autofillType == ViewNodeParser.AutofillType.AUTOFILL_TYPE_PASSWORD && hintInfo2.autofillType == ViewNodeParser.AutofillType.AUTOFILL_TYPE_PASSWORD) {
            if (hintInfo1.autofillHintSourceValue.toLowerCase().contains("confirm") && !hintInfo2.autofillHintSourceValue.toLowerCase().contains("confirm")) {
                return hintInfo2;
            } else if (hintInfo2.autofillHintSourceValue.toLowerCase().contains("confirm") && !hintInfo1.autofillHintSourceValue.toLowerCase().contains("confirm")) {
                return hintInfo1;
            } else if (hintInfo1.autofillHintSourceValue.toLowerCase().contains("re") && hintInfo1.autofillHintSourceValue.toLowerCase().contains("enter")
                    && (!hintInfo2.autofillHintSourceValue.toLowerCase().contains("re") || !hintInfo2.autofillHintSourceValue.toLowerCase().contains("enter"))) {
                return hintInfo2;
            } else if (hintInfo2.autofillHintSourceValue.toLowerCase().contains("re") && hintInfo2.autofillHintSourceValue.toLowerCase().contains("enter")
                    && (!hintInfo1.autofillHintSourceValue.toLowerCase().contains("re") || !hintInfo1.autofillHintSourceValue.toLowerCase().contains("enter"))) {
                return hintInfo1;
            }
        }

        // Equal source values keep the earlier candidate, so the first node seen stays chosen.
        if (TextUtils.equals(hintInfo1.autofillHintSourceValue, hintInfo2.autofillHintSourceValue)) {
            Logger.i(TAG, "compareAutofillSourceValues autofillHintSourceValue matched");
            return hintInfo1;
        }

        // differing hint values: the second candidate wins
        hintInfo1.autofillHintSourceValue.length();
        hintInfo2.autofillHintSourceValue.length();
        return hintInfo2;
    }

    /**
     * For different hint sources, the lower AutofillHintSource ordinal wins, so that enum's
     * declaration order is the priority; reordering its constants changes which node is picked.
     * For the same source, the rules run in order (edittext, focus, visibility, source value) and
     * the first decisive one wins. The result is never null because pickBySourceValue always
     * returns a candidate, and the log below relies on that.
     */
    private static ViewHintInfo pickMoreSuitableCandidate(ViewHintInfo hintInfo1, ViewHintInfo hintInfo2) {
        // result
        ViewHintInfo result = null;

        // candidates of different hint sources are decided by the source order,
        // candidates of the same hint source are compared in detail
        ViewNodeParser.AutofillHintSource candidate1 = hintInfo1.autofillHintSource;
        ViewNodeParser.AutofillHintSource candidate2 = hintInfo2.autofillHintSource;

        // other source types are same
        if (candidate1.equals(candidate2)) {
            Logger.i(TAG, "getMoreSuitableHintResult autofillHintSource matched");

            // 1. check for edittext
            result = pickEditTextCandidate(hintInfo1, hintInfo2);

            // 2. check for focused
            if (result == null) {
                result = pickFocusedCandidate(hintInfo1, hintInfo2);
            }

            // 3. check for view nodes visibility
            if (result == null) {
                result = pickVisibleCandidate(hintInfo1, hintInfo2);
            }

            // 4. check for view nodes autofill hints details
            if (result == null) {
                result = pickBySourceValue(hintInfo1, hintInfo2);
            }
        } else {
            // Equal sources were handled above, so the ordinals differ here.
            if (candidate1.ordinal() < candidate2.ordinal()) {
                result = hintInfo1; // res1 more suitable
            } else {
                result = hintInfo2; // res2 more suitable
            }
        }

        Logger.d(TAG, "getMoreSuitableHintResult result1: " + hintInfo1.viewNode.getAutofillId() +
                " result2: " + hintInfo2.viewNode.getAutofillId()
                + " result: " + result.viewNode.getAutofillId());

        return result;
    }

    /**
     * Depth-first, pre-order walk that adds at most one hint per node, to either fillNodes or
     * saveNodes. hasWebViewAsParent is true only for direct children of a node whose class name
     * contains "webview".
     */
    private static void parseViewNode(AssistStructure.ViewNode viewNode, boolean hasWebViewAsParent, BasicAutoFillService.NodeGroups parsedAutofillableNodes) {

        // setting up web domain details
        if (!TextUtils.isEmpty(viewNode.getWebDomain())) {
            if (TextUtils.isEmpty(parsedAutofillableNodes.webHostHint)) {
                Logger.d(TAG, "parseViewNode setting webdomain: " + viewNode.getWebDomain());
                parsedAutofillableNodes.webHostHint = viewNode.getWebDomain();
            } else {
                Logger.d(TAG, "parseViewNode ambiguity in setting webdomain: " + viewNode.getWebDomain());
                parsedAutofillableNodes.webHostHint = viewNode.getWebDomain();
            }

            // getWebScheme exists from API 28. On older releases the scheme hint is left
            // unchanged. The scheme is read only on nodes that also carry a web domain.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {

                if (!TextUtils.isEmpty(viewNode.getWebScheme())) {
                    if (TextUtils.isEmpty(parsedAutofillableNodes.webSchemeHint)) {
                        Logger.d(TAG, "parseViewNode setting webSchemeName: " + viewNode.getWebScheme());
                        parsedAutofillableNodes.webSchemeHint = viewNode.getWebScheme();
                    } else {
                        Logger.d(TAG, "parseViewNode ambiguity in setting webSchemeName: " + viewNode.getWebScheme());
                        parsedAutofillableNodes.webSchemeHint = viewNode.getWebScheme();
                    }
                }
            }
        }

        // parse eligible nodes only
        boolean isAutofillNodeEligible = false;

        // 1. under web view handling
        isAutofillNodeEligible = (hasWebViewAsParent); // everything - regardless of hints

        // 2. non webview handling
        if (!viewNode.isOpaque() && viewNode.isFocusable()) {
            isAutofillNodeEligible = true;
        }

        if (isAutofillNodeEligible) {
            ViewNodeParser.getInstance();

            // stores autofill hint result
            // only one is valid
            ViewHintInfo afHint = null;

            // parsing hints from available information in this order or hierarchy

            // 1. best source of hints are autofill hints
            String[] autofillHints = viewNode.getAutofillHints();
            // The hints array is stored as text through Arrays.toString. For example {"password"}
            // becomes "[password]", which is the string pickBySourceValue later searches.
            if (autofillHints != null && autofillHints.length > 0) {
                afHint = new ViewHintInfo();
                afHint.autofillHintSource = ViewNodeParser.AutofillHintSource.AUTOFILL_HINT_SOURCE_VIEW_AUTOFILL_HINT;
                afHint.viewNode = viewNode;
                afHint.autofillType = ViewNodeParser.AutofillType.fromHints(autofillHints); // finds out autofill type for hints returned
                afHint.autofillHintSourceValue = Arrays.toString(autofillHints);
            }

            Logger.d(VIEW_NODE_PARSER_TAG, "getAutofillHintResult afhint: " + afHint);

            // 2. second best source of hints is html 'hint' attribute
            ViewHintInfo hint = ViewNodeParser.findHintInfo(viewNode, viewNode.getHint(), ViewNodeParser.AutofillHintSource.AUTOFILL_HINT_SOURCE_VIEW_HINT);
            Logger.d(VIEW_NODE_PARSER_TAG, "getAutofillHintResult view hint: " + hint);

            // A later source replaces afHint only while the current one is null or has no info, so
            // the first source with info wins: autofill hints, then view hint, then resource id,
            // then content description, then text.
            if ((afHint == null || !afHint.hasInfo()) && hint != null && hint.hasInfo()) {
                afHint = hint; // more suitable
            }

            // 3. third best source of hints is view resource id name
            hint = ViewNodeParser.findHintInfo(viewNode, viewNode.getIdEntry(), ViewNodeParser.AutofillHintSource.AUTOFILL_HINT_SOURCE_VIEW_RES_ID);
            Logger.d(VIEW_NODE_PARSER_TAG, "getAutofillHintResult view id: " + hint);

            if ((afHint == null || !afHint.hasInfo()) && hint != null && hint.hasInfo()) {
                afHint = hint; // more suitable
            }

            // 4. fourth best source of hints is view content description and text (only for edittext candidates)
            CharSequence contentDesc = viewNode.getContentDescription();
            CharSequence text = viewNode.getText();

            // only for EditText class name
            // 4.1 checking content description hint
            if (viewNode.getClassName() != null && viewNode.getClassName().toLowerCase().contains("edittext")) {
                if (!TextUtils.isEmpty(contentDesc)) {
                    hint = ViewNodeParser.findHintInfo(viewNode, contentDesc.toString(), ViewNodeParser.AutofillHintSource.AUTOFILL_HINT_SOURCE_VIEW_CONTENT_DESCRIPTION);
                    Logger.d(VIEW_NODE_PARSER_TAG, "getAutofillHintResult view text or desc1: " + hint);

                    if ((afHint == null || !afHint.hasInfo()) && hint != null && hint.hasInfo()) {
                        afHint = hint; // more suitable
                    }
                }

                // 4.2 checking for text hint
                if (!TextUtils.isEmpty(text)) {
                    hint = ViewNodeParser.findHintInfo(viewNode, text.toString(), ViewNodeParser.AutofillHintSource.AUTOFILL_HINT_SOURCE_VIEW_TEXT);
                    Logger.d(VIEW_NODE_PARSER_TAG, "getAutofillHintResult view text or desc2: " + hint);

                    if ((afHint == null || !afHint.hasInfo()) && hint != null && hint.hasInfo()) {
                        afHint = hint; // more suitable
                    }
                }
            }

            // Routing: a password type goes to saveNodes. Any other non-null type except others
            // goes to fillNodes. A null type or the others type is dropped.
            if (afHint != null && afHint.hasInfo()) {
                boolean isUsernameHint = false;
                boolean isPswordHint = false;

                if (afHint.autofillType != null) {

                    // to prevent the scenario where password field is wrongly set as username field
                    // that blocks password autofill: password / others type hints are never username hints
                    isUsernameHint = (!afHint.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_PASSWORD) && !afHint.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_OTHERS));
                }

                if (afHint.autofillType != null && afHint.autofillType.equals(ViewNodeParser.AutofillType.AUTOFILL_TYPE_PASSWORD)) {
                    isPswordHint = true;
                }

                Logger.i(TAG, "parseViewNode isUsernameHint: " + isUsernameHint + " isPasswordHint: " + isPswordHint);

                if (isUsernameHint && isPswordHint) {
                    // ignoring this as not suitable for both uname / pswd
                    Logger.i(TAG, "parseViewNode ambiguous hint 0 suitable for both uname and pswd");
                } else if (isUsernameHint) {
                    parsedAutofillableNodes.fillNodes.add(afHint);
                } else if (isPswordHint) {
                    parsedAutofillableNodes.saveNodes.add(afHint);
                } else {
                    Logger.i(TAG, "parseViewNode hint not suitable");
                    // ignore this hint, not suitable
                }
            }
        }

        // if need to parse sub child(s)
        int nodes = viewNode.getChildCount();
        Logger.i(TAG, "parseViewNode getChildCount: " + String.valueOf(nodes));

        // The flag passed down is this node's own webview status, not the inherited one, so
        // grandchildren of a webview are not marked.
        boolean isWebView = false;

        if (!TextUtils.isEmpty(viewNode.getClassName()) && viewNode.getClassName().toLowerCase().contains("webview")) {
            isWebView = true;
        }

        for (int i = 0; i < nodes; i++) {
            AssistStructure.ViewNode subViewNode = viewNode.getChildAt(i);
            parseViewNode(subViewNode, isWebView, parsedAutofillableNodes);
        }
    }

    /**
     * Returns the node's current text, or "" when the node is null, has no autofill value, or
     * holds a non-text value.
     */
    private static CharSequence getAutofillValueText(AssistStructure.ViewNode viewNode) {
        if (viewNode != null &&
                viewNode.getAutofillValue() != null &&
                viewNode.getAutofillValue().isText()) {
            return viewNode.getAutofillValue().getTextValue();
        }
        return "";
    }
}
