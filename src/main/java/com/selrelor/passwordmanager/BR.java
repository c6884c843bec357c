package com.selrelor.passwordmanager;

/**
 * The BR class the bindings read variable ids from: each id is the one in BindingVariableIds.
 */
public class BR {
  public static final int _all = BindingVariableIds._all;
  public static final int actionTextResId = BindingVariableIds.actionTextResId;
  public static final int activity = BindingVariableIds.activity;
  public static final int addOrUpdateCredentialViewModel = BindingVariableIds.addOrUpdateCredentialViewModel;
  public static final int appDetails = BindingVariableIds.appDetails;
  public static final int appDetailsEntity = BindingVariableIds.appDetailsEntity;
  public static final int callBack = BindingVariableIds.callBack;
  public static final int callback = BindingVariableIds.callback;
  public static final int clickHandler = BindingVariableIds.clickHandler;
  public static final int credential = BindingVariableIds.credential;
  public static final int dataPreviewViewModel = BindingVariableIds.dataPreviewViewModel;
  public static final int deleteCallBack = BindingVariableIds.deleteCallBack;
  public static final int drawableResId = BindingVariableIds.drawableResId;
  public static final int errorState = BindingVariableIds.errorState;
  public static final int headerUIData = BindingVariableIds.headerUIData;
  public static final int headerVis = BindingVariableIds.headerVis;
  public static final int importPasswordsListViewModel = BindingVariableIds.importPasswordsListViewModel;
  public static final int importPasswordsMainViewModel = BindingVariableIds.importPasswordsMainViewModel;
  public static final int model = BindingVariableIds.model;
  public static final int moreAppsViewModel = BindingVariableIds.moreAppsViewModel;
  public static final int otpAccount = BindingVariableIds.otpAccount;
  public static final int otpEntry = BindingVariableIds.otpEntry;
  public static final int pairedDevice = BindingVariableIds.pairedDevice;
  public static final int passwordStrength = BindingVariableIds.passwordStrength;
  public static final int protectOtp = BindingVariableIds.protectOtp;
  public static final int quickActionCallback = BindingVariableIds.quickActionCallback;
  public static final int searchViewModel = BindingVariableIds.searchViewModel;
  public static final int selectedOtpAccount = BindingVariableIds.selectedOtpAccount;
  public static final int senderUserId = BindingVariableIds.senderUserId;
  public static final int strength = BindingVariableIds.strength;
  public static final int totpEntry = BindingVariableIds.totpEntry;
  public static final int totpSelectListener = BindingVariableIds.totpSelectListener;
  public static final int transaction = BindingVariableIds.transaction;
  public static final int txnInfo = BindingVariableIds.txnInfo;
  public static final int uiConfig = BindingVariableIds.uiConfig;
  public static final int uiData = BindingVariableIds.uiData;
  public static final int uiState = BindingVariableIds.uiState;
  public static final int userCredential = BindingVariableIds.userCredential;
  public static final int viewModel = BindingVariableIds.viewModel;
}
