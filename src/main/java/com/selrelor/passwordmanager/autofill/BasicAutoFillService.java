/*
 * Answers Android autofill requests by offering stored credentials for the current screen and
 * saving new ones the user typed. On a fill request it parses the latest screen into a ParsedForm,
 * loads every stored credential and rates each one's trust. The rating uses package verification,
 * an app-to-domain link check for web pages shown in non-browser apps, or trusted-app records
 * matched by signing-certificate hashes. It then returns datasets plus save info. Autofill ids go
 * into the response's client state, so a later password-only screen can be paired with an earlier
 * username screen. onSaveRequest reads those ids back, builds a UserCredential from the typed
 * values, stores it and starts metadata fetching and backup.
 */
package com.selrelor.passwordmanager.autofill;

import android.app.assist.AssistStructure;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.CancellationSignal;
import android.service.autofill.AutofillService;
import android.service.autofill.Dataset;
import android.service.autofill.FillCallback;
import android.service.autofill.FillContext;
import android.service.autofill.FillRequest;
import android.service.autofill.FillResponse;
import android.service.autofill.SaveCallback;
import android.service.autofill.SaveInfo;
import android.service.autofill.SaveRequest;
import android.text.TextUtils;
import android.view.autofill.AutofillId;
import android.widget.Toast;

import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.autofill.trust.PackageTrustHelper;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifier;
import com.selrelor.passwordmanager.autofill.trust.PackageVerifierImpl;
import com.selrelor.passwordmanager.autofill.trust.TrustedBrowsers;
import com.selrelor.passwordmanager.autofill.validation.CacheThenServerDalChecker;
import com.selrelor.passwordmanager.autofill.validation.DalChecker;
import com.selrelor.passwordmanager.autofill.validation.DalRequest;
import com.selrelor.passwordmanager.backup.BackupController;
import com.selrelor.passwordmanager.credentialedit.AppMetadataFetcher;
import com.selrelor.passwordmanager.model.AppDetails;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.AppDetailsRepository;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.passwordmanager.model.TrustedAppInfo;
import com.selrelor.passwordmanager.model.TrustedApp;
import com.selrelor.passwordmanager.model.UserCredential;
import com.selrelor.passwordmanager.model.UserCredentialsDao;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.PackageUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Both framework callbacks share the DAO set in onCreate, and both parse the newest FillContext
 * when they need the current screen.
 */
public final class BasicAutoFillService extends AutofillService {

  /**
   * Set in onCreate from the core data repository; onFillRequest and onSaveRequest both read it,
   * so they depend on onCreate having run first.
   */
  private UserCredentialsDao credentialsDao;

  /**
   * Mutable holder of what AssistStructureParser found on a screen: the autofill id, node and text
   * value for each identity field kind and for the password, plus the web host and scheme when the
   * screen shows web content. buildResponse and onSaveRequest also fill its ids from client-state
   * bundles.
   */
  static final class ParsedForm {
    AutofillId unameId, mailId, mobileId, mailOrMobileId, pswdId;
    AssistStructure.ViewNode unameNode, mailNode, mobileNode, mailOrMobileNode, pswdNode;

    /**
     * In onSaveRequest these values are set only for ids restored from client state, and only
     * while still empty, so an earlier fill context's non-empty text is not overwritten by a later
     * one.
     */
    CharSequence unameValue, mailValue, mobileValue, mailOrMobileValue, pswdValue;

    // web domain and scheme
    String webHost, webScheme;

    public boolean hasPswdAutofillId() {
      return pswdId != null;
    }

    /**
     * True when any of the four identity ids is present; buildResponse combines this with
     * hasPswdAutofillId to choose between username-only, password-only and combined-form handling.
     */
    public boolean hasUsernameAutofillIds() {
      return unameId != null || mailId != null || mobileId != null || mailOrMobileId != null;
    }

    public boolean hasPswdAutofillvalue() {
      return !TextUtils.isEmpty(pswdValue);
    }

    /**
     * Any one non-empty identity value is enough; onSaveRequest needs this together with a
     * password value before it builds a credential.
     */
    public boolean hasUsernameAutofillValues() {
      return (!TextUtils.isEmpty(unameValue)
              || !TextUtils.isEmpty(mailValue)
              || !TextUtils.isEmpty(mobileValue))
          || !TextUtils.isEmpty(mailOrMobileValue);
    }

    /**
     * Returns true as soon as a second non-null identity id is seen, checking username, mail,
     * mobile, then mail-or-mobile. unameId plus mobileId returns true at the mobile check, while
     * mailOrMobileId alone returns false. Ids are counted, not values, so a field left blank still
     * counts.
     */
    public boolean hasMultipleUserIds() {
      boolean idPreviousPresent = false;
      if (unameId != null) {
        if (idPreviousPresent) {
          return true;
        }
        idPreviousPresent = true;
      }
      if (mailId != null) {
        if (idPreviousPresent) {
          return true;
        }
        idPreviousPresent = true;
      }
      if (mobileId != null) {
        if (idPreviousPresent) {
          return true;
        }
        idPreviousPresent = true;
      }
      if (mailOrMobileId != null) {
        if (idPreviousPresent) {
          return true;
        }
      }

      return false;
    }

    public String getWebUrl() {
      String webUrl =
          TextUtils.isEmpty(webHost)
              ? ""
              : (TextUtils.isEmpty(webScheme) ? "http" : webScheme) + "://" + webHost;
      return webUrl;
    }

    /**
     * Gives Object's default text (class name and hash code), so the log lines that print the form
     * show no field values.
     */
    @Override
    public String toString() {
      return super.toString();
    }
  }

  @Override
  public void onCreate() {
    super.onCreate();
    // Assumes PasswordManagerCore is already initialised when the framework creates the service.
    credentialsDao = PasswordManagerCore.getInstance().getDataRepo().getUserCredentialsDAO();
  }

  /**
   * Runs the fill flow. It refuses when setup is not done, answers null for this app's own screens
   * and for unparsable screens, and otherwise picks how trust is judged before handing off to
   * buildResponse. Every branch either calls the callback directly or reaches buildResponse, which
   * answers it.
   */
  @Override
  public void onFillRequest(
      FillRequest request, CancellationSignal cancellationSignal, FillCallback callback) {
    Logger.d("pswd_mgr: BasicAutoFillService", "onFillRequest()");
    // Until the app's setup lets the autofill service be used, the request fails with an empty
    // message.
    if (!PasswordManagerCore.getInstance().getConfig().getContentProvider().canUseAutofillService()) {
      Logger.e("pswd_mgr: BasicAutoFillService", "cannot use autofill service without setup");
      callback.onFailure("");
      return;
    }

    List<FillContext> contexts = request.getFillContexts();
    // The last fill context holds the current screen; earlier contexts in the list belong to
    // previous screens of the same autofill session.
    AssistStructure structure = contexts.get(contexts.size() - 1).getStructure();
    final String packageName = structure.getActivityComponent().getPackageName();
    String ownApplicationId = getApplicationInfo().packageName;
    // Screens of this app's own package get a null response, so it is never offered its own
    // datasets.
    if (TextUtils.equals(ownApplicationId, packageName)) {
      callback.onSuccess(null);
      return;
    }
    ParsedForm parsedForm = AssistStructureParser.parseAssisttructure(structure);
    // A null parse means no usable fields, and a null success response tells the framework there
    // is nothing to autofill.
    if (parsedForm == null) {
      callback.onSuccess(null);
      return;
    }
    Logger.d("pswd_mgr: BasicAutoFillService", "onFillRequest parsedStructure 1: " + parsedForm.toString());

    // get saved credentials
    final List<PasswordEntry> credentials =
        credentialsDao.getAllUserCredentials();
    // Even with no stored credentials, or with neither identity nor password fields, buildResponse
    // still runs. It gets an empty list or the full one, so it can still attach save info or carry
    // client state for a later password screen.
    if (credentials == null
        || credentials.isEmpty()
        || (!parsedForm.hasPswdAutofillId() && !parsedForm.hasUsernameAutofillIds())) {
      Logger.i("pswd_mgr: BasicAutoFillService", "no credentials found");
      buildResponse(credentials != null ? credentials : new ArrayList<>(), parsedForm, packageName, request, callback, null, null);
      return;
    }
    Logger.i("pswd_mgr: BasicAutoFillService", "credentials existing : " + credentials.size());
    // An empty URL sends the request down the native app path; a non-empty one means a web page
    // inside a browser or another app.
    final String webUrl = parsedForm.getWebUrl();
    Logger.d("pswd_mgr: BasicAutoFillService", "onFillRequest webUrl: " + String.valueOf(webUrl));
    if (TextUtils.isEmpty(webUrl)) {
      // For native apps, the package name plus its SHA-256 signing hashes (colon separated) look
      // up trusted-app records. A non-null result is passed on so credentials whose domain matches
      // a record can be upgraded. Any exception falls through to a plain response without trusted
      // apps.
      try {
        // look up trusted apps by package and signature hashes
        List<? extends AppDetails> trustedApps =
            AppDetailsRepository.getInstance().getTrustedAppsDao().getTrustedAppsByAppPackageAndSignatures(
                packageName,
                PackageUtils.getSha256SignatureHashes(
                    this,
                    packageName,
                    ":"
                ));
        if (trustedApps != null) {
          Logger.d("pswd_mgr: BasicAutoFillService", "trustedApps: " + String.valueOf(trustedApps.toString()));
          buildResponse(credentials, parsedForm, packageName, request, callback, null, trustedApps);
          return;
        }
      } catch (Exception exception) {
        exception.printStackTrace();
      }
      buildResponse(credentials, parsedForm, packageName, request, callback, null, null);
    } else {
      // check the app's link to the web domain
      if (TrustedBrowsers.isTrustedBrowserApp(packageName, BasicAutoFillService.this)) {
        buildResponse(credentials, parsedForm, packageName, request, callback, null, null);
      }
      else {
        // Other apps showing web content are checked for a link to the page host using their first
        // signing hash, or null when they have none. The response is built inside the checker's
        // callbacks, so the fill callback is answered only once the checker reports.
        CacheThenServerDalChecker dalChecker = new CacheThenServerDalChecker();
        String[] certificateHashes = PackageUtils.getSha256SignatureHashes(this, packageName, ":");
        DalRequest dalRequest =
                new DalRequest(
                        parsedForm.webHost,
                        packageName,
                        certificateHashes.length > 0 ? certificateHashes[0] : null);
        dalChecker.checkValid(
                dalRequest,
                new DalChecker.DalCheckCallback() {
                  @Override
                  public void onDalCheckSuccess(boolean isValid, DalRequest checkedRequest) {
                    Logger.d("pswd_mgr: BasicAutoFillService", "onDalCheckSuccess linked: " + String.valueOf(isValid));
                    buildResponse(credentials, parsedForm, packageName, request, callback, isValid, null);
                  }

                  @Override
                  public void onDalCheckFailure(Exception e, DalRequest checkedRequest) {
                    Logger.e("pswd_mgr: BasicAutoFillService", "onDalCheckFailure e: " + String.valueOf(e));
                    // A failed check passes null, the same as no check, so no trust upgrade is
                    // applied.
                    buildResponse(credentials, parsedForm, packageName, request, callback, null, null);
                  }
                });
      }

    }
  }

  /**
   * Sorts one dataset per credential into trusted, semi-trusted and untrusted tiers, then
   * assembles the response. Trusted and semi-trusted datasets come first when any exist; when only
   * untrusted ones exist, a single no-results dataset replaces them; a view-all entry follows
   * either way. Save info and client state are added next, based on which fields the screen has.
   * The callback gets null when neither datasets nor save info were added.
   */
  private void buildResponse(
      List<PasswordEntry> credentials,
      ParsedForm parsedForm,
      String packageName,
      FillRequest request,
      FillCallback callback,
      Boolean isDalValid,
      List<? extends AppDetails> trustedApps) {
    // Build one dataset per credential
    List<Dataset> trustedCredentials = new ArrayList<>();
    List<Dataset> semiTrustedCredentials = new ArrayList<>();
    List<Dataset> nonTrustedCredentials = new ArrayList<>();
    final String webUrl = parsedForm.getWebUrl();
    for (final PasswordEntry credential : credentials) {
      PackageVerifier.VerificationResult verificationResult =
          PackageVerifierImpl.getInstance().verifyPackageForCredential(
              this, packageName, webUrl, credential);
      // A confirmed link upgrades only the non-trusted browser domain-and-scheme match to its
      // trusted counterpart; a null or false check leaves the verifier's result unchanged.
      if (isDalValid != null && isDalValid) {
        if (verificationResult
            == PackageVerifier.VerificationResult.RESULT_NON_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED) {
          verificationResult =
          PackageVerifier.VerificationResult.RESULT_TRUSTED_BROWSER_DOMAIN_SCHEME_MATCHED;
        }
      }
      // check trusted app with that signatures and url
      if (trustedApps != null && !PackageTrustHelper.isPackageCompletelyTrusted(verificationResult)) {
        for (AppDetails appDetailsEntity : trustedApps) {
          String trustedAppDomain = CommonUtils.getDomainName(appDetailsEntity.getAppUrl());
          String credentialAppDomain = CommonUtils.getDomainName(credential.getAppDetailsEntity().getAppUrl());
          if (TextUtils.equals(trustedAppDomain, credentialAppDomain)) {
            verificationResult =
            PackageVerifier.VerificationResult.RESULT_ALL_MATCHED;
            break;
          }
        }
      }
      Dataset dataset =
          DatasetFactory.getDatasetForCredential(
              this, packageName, parsedForm, credential, verificationResult);

      // DatasetFactory may return null for a credential, which then lands in no tier and is not
      // offered.
      if (dataset != null) {
        if (PackageTrustHelper.isPackageCompletelyTrusted(verificationResult)) {
          trustedCredentials.add(dataset);
        } else if (PackageTrustHelper.isPackageSemiTrusted(verificationResult)) {
          semiTrustedCredentials.add(dataset);
        } else {
          nonTrustedCredentials.add(dataset);
        }
      }
    }
    Logger.i(
        "pswd_mgr: BasicAutoFillService",
        "trusted creds: "
            + trustedCredentials.size()
            + " semi trusted: "
            + semiTrustedCredentials.size()
            + " non trusted: "
            + nonTrustedCredentials.size());
    final FillResponse.Builder response = new FillResponse.Builder();
    boolean hasCredentialsDataset = false;

    // if exact match creds found
    if (!trustedCredentials.isEmpty() || !semiTrustedCredentials.isEmpty()) {
      hasCredentialsDataset = true;
      for (Dataset dataset : trustedCredentials) {
        response.addDataset(dataset);
      }
      for (Dataset dataset : semiTrustedCredentials) {
        response.addDataset(dataset);
      }
    } else if (!nonTrustedCredentials.isEmpty()) {
      // no exact creds found, show non trust message
      final Dataset dataset =
          DatasetFactory.getDatasetForNoResults(this, parsedForm);
      if (dataset != null) {
        hasCredentialsDataset = true;
        response.addDataset(dataset);
      }
    }

    // View all credentials option
    if (hasCredentialsDataset) {
      // The view-all entry is added only after some other dataset, so it never appears on its own.
      Dataset allCredentialsDataset =
          DatasetFactory.getDatasetForViewAll(this, parsedForm);
      if (allCredentialsDataset != null) {
        response.addDataset(allCredentialsDataset);
      }
    }

    // Set by any dataset above or by save info below; client state alone does not make the
    // response be sent.
    boolean isResponseNeeded = false;
    if (hasCredentialsDataset) {
      isResponseNeeded = true;
    }

    // Screen with identity fields but no password field. Save info is set only for native apps
    // (empty webHost), and its save type is kept in client state. The identity ids are always
    // stored in the client state, so a following password-only request in the session can restore
    // them.
    if (parsedForm.hasUsernameAutofillIds()) {
      if (!parsedForm.hasPswdAutofillId()) {
        Bundle bundle = new Bundle();
        // save info
        if (TextUtils.isEmpty(parsedForm.webHost)) {
          SaveInfoSpec saveInfoSpec = buildSaveInfo(parsedForm);
          SaveInfo saveInfo =
              new SaveInfo.Builder(saveInfoSpec.saveType, saveInfoSpec.autofillIds).build();
          response.setSaveInfo(saveInfo);
          bundle.putInt("last_save_type", saveInfoSpec.saveType);
          isResponseNeeded = true;
        }
        if (parsedForm.unameId != null) {
          bundle.putParcelable("last_un_id", parsedForm.unameId);
        }
        if (parsedForm.mailId != null) {
          bundle.putParcelable("last_mail_id", parsedForm.mailId);
        }
        if (parsedForm.mobileId != null) {
          bundle.putParcelable("last_mobile_id", parsedForm.mobileId);
        }
        if (parsedForm.mailOrMobileId != null) {
          bundle.putParcelable(
              "last_mail_or_mobile_id", parsedForm.mailOrMobileId);
        }
        response.setClientState(bundle);
      } else if (TextUtils.isEmpty(parsedForm.webHost)) {
        // Identity and password fields on one native app screen are saved together.
        // FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE lets the framework offer saving once all those views
        // become invisible, without waiting for the activity to finish.
        SaveInfoSpec saveInfoSpec = buildSaveInfo(parsedForm);
        SaveInfo saveInfo =
            new SaveInfo.Builder(saveInfoSpec.saveType, saveInfoSpec.autofillIds)
                .setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE)
                .build();
        response.setSaveInfo(saveInfo);
        isResponseNeeded = true;
      }
    } else if (parsedForm.hasPswdAutofillId()) {
      // credentials with only password field
      final Bundle clientState = request.getClientState();
      if (clientState != null) {
        if (clientState.containsKey("last_un_id")) {
          parsedForm.unameId =
              clientState.getParcelable("last_un_id");
        }
        if (clientState.containsKey("last_mail_id")) {
          parsedForm.mailId =
              clientState.getParcelable("last_mail_id");
        }
        if (clientState.containsKey("last_mobile_id")) {
          parsedForm.mobileId =
              clientState.getParcelable("last_mobile_id");
        }
        if (clientState.containsKey("last_mail_or_mobile_id")) {
          parsedForm.mailOrMobileId =
              clientState.getParcelable(
                  "last_mail_or_mobile_id");
        }
        Logger.i("pswd_mgr: BasicAutoFillService", "onFillRequest " + parsedForm.toString());
        if (parsedForm.hasUsernameAutofillIds()) {
          if (TextUtils.isEmpty(parsedForm.webHost)) {
            SaveInfoSpec saveInfoSpec = buildSaveInfo(parsedForm);
            SaveInfo saveInfo =
                new SaveInfo.Builder(saveInfoSpec.saveType, saveInfoSpec.autofillIds)
                    .setFlags(SaveInfo.FLAG_SAVE_ON_ALL_VIEWS_INVISIBLE)
                    .build();
            response.setSaveInfo(saveInfo);
            // The incoming bundle is modified and sent back rather than replaced, which keeps the
            // identity ids stored by the earlier screen.
            clientState.putInt("last_save_type", saveInfoSpec.saveType);
            isResponseNeeded = true;
          }
          Logger.i("pswd_mgr: BasicAutoFillService", "onFillRequest set saveinfo called");
          // The password id is written only when identity ids were restored, and onSaveRequest
          // needs last_pswd_id before it restores anything from state.
          clientState.putParcelable("last_pswd_id", parsedForm.pswdId);
          response.setClientState(clientState);
        }
      }
    }
    // A null success response tells the framework this request gets no autofill UI.
    if (isResponseNeeded) {
      callback.onSuccess(response.build());
    } else {
      callback.onSuccess(null);
    }
  }

  /**
   * Result pair of buildSaveInfo: the ids to save and the OR-combined SaveInfo data-type bits for
   * them.
   */
  final class SaveInfoSpec {
    AutofillId[] autofillIds;
    int saveType;
  }

  /**
   * Adds present ids in the order username, mail, mobile, mail-or-mobile, password, and ORs in a
   * data type for each, with -1 meaning none yet. mailId plus pswdId gives [mail, pswd] with
   * EMAIL_ADDRESS | PASSWORD; mobile fields count as USERNAME and mail-or-mobile as EMAIL_ADDRESS.
   * Every caller has already checked for an identity id, so -1 is not returned to them.
   */
  private SaveInfoSpec buildSaveInfo(ParsedForm parsedForm) {
    List<AutofillId> autofillIds = new ArrayList<>();
    int saveType = -1;
    if (parsedForm.unameId != null) {
      autofillIds.add(parsedForm.unameId);
      saveType = SaveInfo.SAVE_DATA_TYPE_USERNAME;
    }
    if (parsedForm.mailId != null) {
      autofillIds.add(parsedForm.mailId);
      if (saveType == -1) {
        saveType = SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
      } else {
        saveType |= SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
      }
    }
    if (parsedForm.mobileId != null) {
      autofillIds.add(parsedForm.mobileId);
      if (saveType == -1) {
        saveType = SaveInfo.SAVE_DATA_TYPE_USERNAME;
      } else {
        saveType |= SaveInfo.SAVE_DATA_TYPE_USERNAME;
      }
    }
    if (parsedForm.mailOrMobileId != null) {
      autofillIds.add(parsedForm.mailOrMobileId);
      if (saveType == -1) {
        saveType = SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
      } else {
        saveType |= SaveInfo.SAVE_DATA_TYPE_EMAIL_ADDRESS;
      }
    }
    if (parsedForm.pswdId != null) {
      autofillIds.add(parsedForm.pswdId);
      if (saveType == -1) {
        saveType = SaveInfo.SAVE_DATA_TYPE_PASSWORD;
      } else {
        saveType |= SaveInfo.SAVE_DATA_TYPE_PASSWORD;
      }
    }
    AutofillId[] ids = new AutofillId[autofillIds.size()];
    autofillIds.toArray(ids);
    SaveInfoSpec spec = new SaveInfoSpec();
    spec.autofillIds = ids;
    spec.saveType = saveType;
    return spec;
  }

  /**
   * Rebuilds the form from ids kept in client state, which can span a username screen and a later
   * password screen, or else by parsing the last screen. It then turns the typed text into a
   * UserCredential and stores it.
   */
  @Override
  public void onSaveRequest(SaveRequest request, SaveCallback callback) {
    Logger.d("pswd_mgr: BasicAutoFillService", "onSaveRequest()");
    ParsedForm parsedForm = new ParsedForm();
    List<FillContext> contexts = request.getFillContexts();
    // restore the autofill ids saved in the client state by onFillRequest()
    if (request.getClientState() != null) {
      DatasetFactory.logBundleExtras(request.getClientState(), "pswd_mgr: BasicAutoFillService");
      Bundle bundle = request.getClientState();
      // username password fields only
      if (bundle.containsKey("last_un_id")
          || bundle.containsKey("last_mail_id")
          || bundle.containsKey("last_mobile_id")
          || bundle.containsKey("last_mail_or_mobile_id")) {
        // un, mail, mobile, mail_or_mobile and pswd fields present
        if (bundle.containsKey("last_pswd_id")) {
          // last save autofill ids
          if (bundle.containsKey("last_un_id")) {
            parsedForm.unameId =
                bundle.getParcelable("last_un_id");
          }
          if (bundle.containsKey("last_mail_id")) {
            parsedForm.mailId =
                bundle.getParcelable("last_mail_id");
          }
          if (bundle.containsKey("last_mobile_id")) {
            parsedForm.mobileId =
                bundle.getParcelable("last_mobile_id");
          }
          if (bundle.containsKey("last_mail_or_mobile_id")) {
            parsedForm.mailOrMobileId =
                bundle.getParcelable("last_mail_or_mobile_id");
          }
          parsedForm.pswdId =
              bundle.getParcelable("last_pswd_id");
          // traverse through all structures
          // update values from new
          for (FillContext fillContext : contexts) {
            AssistStructure structure = fillContext.getStructure();
            if (parsedForm.unameId != null && TextUtils.isEmpty(parsedForm.unameValue)) {
              AssistStructure.ViewNode viewNode =
                  ViewNodeParser.findViewNode(structure, parsedForm.unameId);
              if (viewNode != null && viewNode.getAutofillValue() != null
                  && viewNode.getAutofillValue().isText()) {
                parsedForm.unameValue = viewNode.getAutofillValue().getTextValue().toString();
              }
            }
            if (parsedForm.mailId != null && TextUtils.isEmpty(parsedForm.mailValue)) {
              AssistStructure.ViewNode viewNode =
                  ViewNodeParser.findViewNode(structure, parsedForm.mailId);
              if (viewNode != null && viewNode.getAutofillValue() != null
                  && viewNode.getAutofillValue().isText()) {
                parsedForm.mailValue = viewNode.getAutofillValue().getTextValue().toString();
              }
            }
            if (parsedForm.mobileId != null && TextUtils.isEmpty(parsedForm.mobileValue)) {
              AssistStructure.ViewNode viewNode =
                  ViewNodeParser.findViewNode(structure, parsedForm.mobileId);
              if (viewNode != null && viewNode.getAutofillValue() != null
                  && viewNode.getAutofillValue().isText()) {
                parsedForm.mobileValue = viewNode.getAutofillValue().getTextValue().toString();
              }
            }
            if (parsedForm.mailOrMobileId != null
                && TextUtils.isEmpty(parsedForm.mailOrMobileValue)) {
              AssistStructure.ViewNode viewNode =
                  ViewNodeParser.findViewNode(structure, parsedForm.mailOrMobileId);
              if (viewNode != null && viewNode.getAutofillValue() != null
                  && viewNode.getAutofillValue().isText()) {
                parsedForm.mailOrMobileValue = viewNode.getAutofillValue().getTextValue().toString();
              }
            }
            if (parsedForm.pswdId != null && TextUtils.isEmpty(parsedForm.pswdValue)) {
              AssistStructure.ViewNode viewNode =
                  ViewNodeParser.findViewNode(structure, parsedForm.pswdId);
              if (viewNode != null && viewNode.getAutofillValue() != null
                  && viewNode.getAutofillValue().isText()) {
                parsedForm.pswdValue = viewNode.getAutofillValue().getTextValue().toString();
              }
            }
          }
        }
      }
      Logger.d("pswd_mgr: BasicAutoFillService", "onSaveRequest from client state " + String.valueOf(parsedForm.toString()));
    }
    AssistStructure structure = contexts.get(contexts.size() - 1).getStructure();

    // When the restored form lacks identity or password ids, the parse result replaces it
    // completely, including any values found above.
    if (!parsedForm.hasUsernameAutofillIds() || !parsedForm.hasPswdAutofillId()) {
      parsedForm = AssistStructureParser.parseAssisttructure(structure);
    }
    // Nothing parsable: the save still reports success, with nothing stored.
    if (parsedForm == null) {
      callback.onSuccess();
      return;
    }
    Logger.d("pswd_mgr: BasicAutoFillService", "onSaveRequest parsedStructure: " + String.valueOf(parsedForm.toString()));
    // log the datasets that were used
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      List<String> datasetIds = request.getDatasetIds();
      if (datasetIds == null || datasetIds.isEmpty()) {
        Logger.d("pswd_mgr: BasicAutoFillService", "no datasetIds");
      } else {
        Logger.d("pswd_mgr: BasicAutoFillService", "datasetIds: " + String.valueOf(datasetIds.toString()));
      }
    }

    // build credential from the parsed values
    String packageName = structure.getActivityComponent().getPackageName();
    Context applicationContext = getApplicationContext();
    UserCredential credential;
    // Both a password value and some identity value are required; otherwise no credential is
    // built, and the user gets a toast and a failure result.
    if (!parsedForm.hasPswdAutofillvalue() || !parsedForm.hasUsernameAutofillValues()) {
      credential = null;
    } else {
      credential = new UserCredential();
      boolean hasMultipleUserIds = parsedForm.hasMultipleUserIds();
      CharSequence userId = "";
      // With at most one identity id, the first non-empty value, in the order username, mail,
      // mobile, mail-or-mobile, becomes the username.
      if (!hasMultipleUserIds) {
        if (!TextUtils.isEmpty(parsedForm.unameValue)) {
          userId = parsedForm.unameValue;
        } else if (!TextUtils.isEmpty(parsedForm.mailValue)) {
          userId = parsedForm.mailValue;
        } else if (!TextUtils.isEmpty(parsedForm.mobileValue)) {
          userId = parsedForm.mobileValue;
        } else if (!TextUtils.isEmpty(parsedForm.mailOrMobileValue)) {
          userId = parsedForm.mailOrMobileValue;
        }
      }
      // The installed app's label is the default name; for web content the host replaces it.
      String appLabelOrUrl = PackageUtils.getAppNameFromPackageName(applicationContext, packageName);
      if (!TextUtils.isEmpty(parsedForm.webHost)) {
        appLabelOrUrl = parsedForm.webHost;
      }
      // give priority to username
      if (!hasMultipleUserIds && !TextUtils.isEmpty(userId)) {
        credential.setUserName(String.valueOf(userId));
      } else {
        if (!TextUtils.isEmpty(parsedForm.unameValue)) {
          credential.setUserName(parsedForm.unameValue.toString());
        }

        if (!TextUtils.isEmpty(parsedForm.mailValue)) {
          credential.setMailId(parsedForm.mailValue.toString());
          if (TextUtils.isEmpty(credential.getUserName())) {
            credential.setUserName("" + parsedForm.mailValue);
          }
        }

        if (!TextUtils.isEmpty(parsedForm.mobileValue)) {
          credential.setMobileNo(parsedForm.mobileValue.toString());
          if (TextUtils.isEmpty(credential.getUserName())) {
            credential.setUserName("" + parsedForm.mobileValue);
          }
        }

        if (!TextUtils.isEmpty(parsedForm.mailOrMobileValue)) {
          if (TextUtils.isEmpty(credential.getMailId())) {
            credential.setMailId(parsedForm.mailOrMobileValue.toString());
          } else if (TextUtils.isEmpty(credential.getMobileNo())) {
            credential.setMobileNo(parsedForm.mailOrMobileValue.toString());
          }
          if (TextUtils.isEmpty(credential.getUserName())) {
            credential.setUserName("" + parsedForm.mailOrMobileValue);
          }
        }
      }
      // Not null here, since hasPswdAutofillvalue was checked above.
      credential.setPswd(parsedForm.pswdValue.toString());
      if (TextUtils.isEmpty(credential.getUserName())) {
        if (!TextUtils.isEmpty(credential.getMailId()))
          credential.setUserName(credential.getMailId());
        else if (!TextUtils.isEmpty(credential.getMobileNo()))
          credential.setUserName(credential.getMobileNo());
      }
      credential.setAppName(appLabelOrUrl);
      // For native apps the package, as built by PackageTrustHelper, is attached as the
      // credential's trusted app with the auto-save reason.
      if (TextUtils.isEmpty(parsedForm.webHost)) {
        // package name
        List<TrustedApp> trustedApps = new ArrayList<>();
        trustedApps.add(PackageTrustHelper.getTrustedAppDataFromPackageName(applicationContext, packageName,
            TrustedAppInfo.TrustReason.TRUST_REASON_SOURCE_AUTO_SAVE));
        credential.setTrustedApps(trustedApps);

      }
      if (!TextUtils.isEmpty(parsedForm.webHost)) {
        // Unlike getWebUrl, no http default is added: host "example.com" with no scheme is stored
        // as "example.com".
        String webUrl = TextUtils.isEmpty(parsedForm.webScheme) ? "" : (parsedForm.webScheme + "://");
        webUrl += parsedForm.webHost;
        credential.setAppUrl(webUrl);
      }
    }
    if (credential != null) {
      // add credential to db
      credentialsDao.addUserCredentials(credential);

      // When a metadata fetch starts, the backup runs in onMetadataFetched once it ends; otherwise
      // the backup runs right away.
      boolean fetchingStarted =
          AppMetadataFetcher.getInstance()
              .fetchMissingAppsMetadata(
                  credential,
                  (BasicAutoFillService::onMetadataFetched));
      if (!fetchingStarted) {
        BackupController.getInstance().backUp(true, false);
      }
      callback.onSuccess();
      return;
    } else {
      // Shown as a toast and also passed as the failure message to the framework.
      String message =
          "Cannot save data other than username and passwords right now";
      Logger.i("pswd_mgr: BasicAutoFillService", "toast - " + message);
      Toast.makeText(getApplicationContext(), message, Toast.LENGTH_LONG).show();
      callback.onFailure(message);
      return;
    }
  }

  /**
   * Backs up whether the fetch changed data or failed; an exception is only logged and printed.
   */
  private static void onMetadataFetched(boolean dataUpdated, Exception e) {
    Logger.d("pswd_mgr: BasicAutoFillService", "onSaveRequest onFetchMetadataCompleted dataUpdated; " + dataUpdated + " e: " + String.valueOf(e));
    BackupController.getInstance().backUp(true, false);
    if (e != null) {
      e.printStackTrace();
    }
  }

  /**
   * Holds view hint entries split into fields to fill and fields to save, plus web host and scheme
   * hints; its toString is Object's default, as in ParsedForm.
   */
  static final class NodeGroups {
    final List<ViewNodeParser.ViewHintInfo> fillNodes = new ArrayList<>();
    final List<ViewNodeParser.ViewHintInfo> saveNodes = new ArrayList<>();

    String webHostHint = null, webSchemeHint = null;

    @Override
    public String toString() {
      return super.toString();
    }
  }
}
