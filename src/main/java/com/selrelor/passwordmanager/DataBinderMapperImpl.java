/*
 * Turns Android data-binding requests for this app's layouts into concrete binding objects, and
 * answers reverse lookups for layout tags and property ids. getDataBinder converts an R.layout id
 * through INTERNAL_LAYOUT_ID_LOOKUP into a local case number, checks the tag on the inflated root
 * view, and builds the matching binding class. getLayoutId goes the other way, from a root tag
 * string back to its R.layout id, through InnerLayoutIdLookup. convertBrIdToString turns a numeric
 * property id into its name through InnerBrLookup. collectDependencies adds the library's
 * base-adapters mapper to the chain. All three tables are static and filled once when their class
 * is initialised, so a layout must be entered in each of them with the same tag text.
 */
package com.selrelor.passwordmanager;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.selrelor.passwordmanager.databinding.AppNameBindingImpl;
import com.selrelor.passwordmanager.databinding.AppUrlBindingImpl;
import com.selrelor.passwordmanager.databinding.BottomSheetContentBindingImpl;
import com.selrelor.passwordmanager.databinding.CredentialDetailsBinding;
import com.selrelor.passwordmanager.databinding.CredentialGridItemBindingImpl;
import com.selrelor.passwordmanager.databinding.CredentialItemBinding;
import com.selrelor.passwordmanager.databinding.CredentialTopHeaderBindingImpl;
import com.selrelor.passwordmanager.databinding.CredentialsGridViewBindingImpl;
import com.selrelor.passwordmanager.databinding.DataPreviewBindingImpl;
import com.selrelor.passwordmanager.databinding.EditOtpAccountDetailsBindingImpl;
import com.selrelor.passwordmanager.databinding.EmptyNotesPlaceholderBindingImpl;
import com.selrelor.passwordmanager.databinding.ImportPasswordsBindingImpl;
import com.selrelor.passwordmanager.databinding.ImportPasswordsItemBindingImpl;
import com.selrelor.passwordmanager.databinding.ImportPasswordsListViewBindingImpl;
import com.selrelor.passwordmanager.databinding.ImportPasswordsOptionsBindingImpl;
import com.selrelor.passwordmanager.databinding.ImportProcedureBindingImpl;
import com.selrelor.passwordmanager.databinding.ItemOptionBottomsheetBindingImpl;
import com.selrelor.passwordmanager.databinding.ManualOtpEntryBindingImpl;
import com.selrelor.passwordmanager.databinding.MoreAppsDiffColorItemBindingImpl;
import com.selrelor.passwordmanager.databinding.MoreAppsGlobalSearchResItemBindingImpl;
import com.selrelor.passwordmanager.databinding.MoreAppsGridViewBindingImpl;
import com.selrelor.passwordmanager.databinding.MoreAppsItemBindingImpl;
import com.selrelor.passwordmanager.databinding.MyAppsGlobalSearchResItemBindingImpl;
import com.selrelor.passwordmanager.databinding.MyNotesGlobalSearchItemBindingImpl;
import com.selrelor.passwordmanager.databinding.NoteItemBinding;
import com.selrelor.passwordmanager.databinding.OtpAccountListSheetBindingImpl;
import com.selrelor.passwordmanager.databinding.OtpListItemViewBindingImpl;
import com.selrelor.passwordmanager.databinding.PairedDeviceItemBindingImpl;
import com.selrelor.passwordmanager.databinding.PairedDevicesBindingImpl;
import com.selrelor.passwordmanager.databinding.PasswordManagerMainBindingImpl;
import com.selrelor.passwordmanager.databinding.PasswordSearchBinding;
import com.selrelor.passwordmanager.databinding.PswdBindingImpl;
import com.selrelor.passwordmanager.databinding.SecureNoteEditorBinding;
import com.selrelor.passwordmanager.databinding.SecureNotesListBindingImpl;
import com.selrelor.passwordmanager.databinding.ShareCredentialItemBinding;
import com.selrelor.passwordmanager.databinding.TotpAppsGlobalSearchResItemBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpFragmentBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpInfoSheetBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpItemBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpListBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpMainWithBlurLayoutBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpNoAccountsLayoutBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpQrSetupBindingImpl;
import com.selrelor.passwordmanager.databinding.TotpSelectedAccountBinding;
import com.selrelor.passwordmanager.databinding.UsernameFieldBinding;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Every public method answers from fixed tables and keeps no per-call state, so one instance can
 * be reused for any number of lookups.
 */
public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local case numbers run from 1 to 45, one per layout, in the same order as the puts in the
   * static block. None may be 0, because SparseIntArray.get returns 0 for a missing key and
   * getDataBinder reads 0 as "not a layout of this mapper".
   */
  private static final int LAYOUT_ACTIVITYPAIREDDEVICESLIST = 1;

  private static final int LAYOUT_ACTIVITYSECURENOTESEDITOR = 2;

  private static final int LAYOUT_ACTIVITYSECURENOTESLIST = 3;

  private static final int LAYOUT_ADDCREDHOSTBOTTOMSHEET = 4;

  /**
   * Case 5 belongs to R.layout.add_credentails, and the constant copies that spelling.
   */
  private static final int LAYOUT_ADDCREDENTAILS = 5;

  private static final int LAYOUT_ADDOTPMANUALLYSHEET = 6;

  private static final int LAYOUT_CREDENTIALGRIDITEM = 7;

  private static final int LAYOUT_CREDENTIALSGRIDVIEW = 8;

  private static final int LAYOUT_DATAPREVIEW = 9;

  private static final int LAYOUT_EDITOTPACCOUNTDETAILS = 10;

  private static final int LAYOUT_FRAGMENTIMPORTPASSWORDS = 11;

  private static final int LAYOUT_FRAGMENTPASSWORDMANAGERMAIN = 12;

  private static final int LAYOUT_IMPORTPASSWORDSITEMVIEW = 13;

  private static final int LAYOUT_IMPORTPASSWORDSLISTVIEW = 14;

  private static final int LAYOUT_IMPORTPASSWORDSOPTIONS = 15;

  private static final int LAYOUT_IMPORTPROCEDURE = 16;

  private static final int LAYOUT_ITEMOPTIONBOTTOMSHEET = 17;

  private static final int LAYOUT_MOREAPPSGLOBALSEARCHRESITEM = 18;

  private static final int LAYOUT_MOREAPPSGRIDVIEW = 19;

  /**
   * Case 20 serves more_apps_item_view and case 21 serves more_apps_search_item_view. The two
   * names differ only by SEARCH, so swapping them in the lookup would pair each layout with the
   * other's binding class.
   */
  private static final int LAYOUT_MOREAPPSITEMVIEW = 20;

  private static final int LAYOUT_MOREAPPSSEARCHITEMVIEW = 21;

  private static final int LAYOUT_MYAPPSGLOBALSEARCHRESITEM = 22;

  private static final int LAYOUT_MYNOTESGLOBALSEARCHITEM = 23;

  /**
   * Cases 24 to 29 cover the new-credential layouts. Their binding classes, such as
   * AppUrlBindingImpl and PswdBindingImpl, are named by field rather than by layout, so the switch
   * is the only place that ties the two together.
   */
  private static final int LAYOUT_NEWCREDENTIALENTERAPPURL = 24;

  private static final int LAYOUT_NEWCREDENTIALENTERAPPNAME = 25;

  private static final int LAYOUT_NEWCREDENTIALENTERPSWD = 26;

  private static final int LAYOUT_NEWCREDENTIALENTERUSERNAME = 27;

  private static final int LAYOUT_NEWCREDENTIALSETUPTOTPQR = 28;

  private static final int LAYOUT_NEWCREDENTIALTOPHEADER = 29;

  private static final int LAYOUT_NOTESEMPTYSCREENPLACEHOLDER = 30;

  private static final int LAYOUT_NOTESLISTITEM = 31;

  private static final int LAYOUT_OTPACCOUNTLISTSHEET = 32;

  private static final int LAYOUT_OTPLISTITEMVIEW = 33;

  private static final int LAYOUT_PAIREDDEVICEITEM = 34;

  private static final int LAYOUT_PASSWORDMANAGERSEARCHVIEW = 35;

  private static final int LAYOUT_SAVECREDENTIALBOTTOMSHEET = 36;

  private static final int LAYOUT_SELECTEDOTPDETAILS = 37;

  private static final int LAYOUT_SHARECREDENTIALBOTTOMSHEET = 38;

  private static final int LAYOUT_TOTPAPPSGLOBALSEARCHRESITEM = 39;

  private static final int LAYOUT_TOTPFRAGMENT = 40;

  private static final int LAYOUT_TOTPINFOSHEET = 41;

  private static final int LAYOUT_TOTPITEM = 42;

  private static final int LAYOUT_TOTPLIST = 43;

  private static final int LAYOUT_TOTPMAINWITHBLURLAYOUT = 44;

  /**
   * 45 is the highest case number and equals the table capacities below. A new layout needs a new
   * constant, a put in INTERNAL_LAYOUT_ID_LOOKUP, a switch case, and a tag entry in
   * InnerLayoutIdLookup.
   */
  private static final int LAYOUT_TOTPNOACCOUNTSLAYOUT = 45;

  // Maps layout resource ids to the local case numbers above.
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(45);

  static {
    // Each key is a compiled R.layout id and each value picks a switch case in getDataBinder. If a
    // layout is missing here, getDataBinder returns null for it even when a case exists.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_paired_devices_list, LAYOUT_ACTIVITYPAIREDDEVICESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_secure_notes_editor, LAYOUT_ACTIVITYSECURENOTESEDITOR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_secure_notes_list, LAYOUT_ACTIVITYSECURENOTESLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_cred_host_bottomsheet, LAYOUT_ADDCREDHOSTBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_credentails, LAYOUT_ADDCREDENTAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.add_otp_manually_sheet, LAYOUT_ADDOTPMANUALLYSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.credential_grid_item, LAYOUT_CREDENTIALGRIDITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.credentials_grid_view, LAYOUT_CREDENTIALSGRIDVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.data_preview, LAYOUT_DATAPREVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.edit_otp_account_details, LAYOUT_EDITOTPACCOUNTDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_import_passwords, LAYOUT_FRAGMENTIMPORTPASSWORDS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.fragment_password_manager_main, LAYOUT_FRAGMENTPASSWORDMANAGERMAIN);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.import_passwords_item_view, LAYOUT_IMPORTPASSWORDSITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.import_passwords_list_view, LAYOUT_IMPORTPASSWORDSLISTVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.import_passwords_options, LAYOUT_IMPORTPASSWORDSOPTIONS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.import_procedure, LAYOUT_IMPORTPROCEDURE);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.item_option_bottomsheet, LAYOUT_ITEMOPTIONBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_apps_global_search_res_item, LAYOUT_MOREAPPSGLOBALSEARCHRESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_apps_grid_view, LAYOUT_MOREAPPSGRIDVIEW);
    // Layouts 20 and 21 are stored under separate resource ids. Because the lookup is keyed by id,
    // two layouts can never share or overwrite one case.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_apps_item_view, LAYOUT_MOREAPPSITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.more_apps_search_item_view, LAYOUT_MOREAPPSSEARCHITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_apps_global_search_res_item, LAYOUT_MYAPPSGLOBALSEARCHRESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.my_notes_global_search_item, LAYOUT_MYNOTESGLOBALSEARCHITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_enter_app_url, LAYOUT_NEWCREDENTIALENTERAPPURL);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_enter_appname, LAYOUT_NEWCREDENTIALENTERAPPNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_enter_pswd, LAYOUT_NEWCREDENTIALENTERPSWD);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_enter_username, LAYOUT_NEWCREDENTIALENTERUSERNAME);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_setup_totp_qr, LAYOUT_NEWCREDENTIALSETUPTOTPQR);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.new_credential_top_header, LAYOUT_NEWCREDENTIALTOPHEADER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notes_empty_screen_placeholder, LAYOUT_NOTESEMPTYSCREENPLACEHOLDER);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.notes_list_item, LAYOUT_NOTESLISTITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.otp_account_list_sheet, LAYOUT_OTPACCOUNTLISTSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.otp_list_item_view, LAYOUT_OTPLISTITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.paired_device_item, LAYOUT_PAIREDDEVICEITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.password_manager_search_view, LAYOUT_PASSWORDMANAGERSEARCHVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.save_credential_bottom_sheet, LAYOUT_SAVECREDENTIALBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.selected_otp_details, LAYOUT_SELECTEDOTPDETAILS);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.share_credential_bottom_sheet, LAYOUT_SHARECREDENTIALBOTTOMSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_apps_global_search_res_item, LAYOUT_TOTPAPPSGLOBALSEARCHRESITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_fragment, LAYOUT_TOTPFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_info_sheet, LAYOUT_TOTPINFOSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_item, LAYOUT_TOTPITEM);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_list, LAYOUT_TOTPLIST);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_main_with_blur_layout, LAYOUT_TOTPMAINWITHBLURLAYOUT);
    // This is the last of 45 puts, one for each case from 1 to 45. So every positive value the
    // lookup can return has a matching case in the switch.
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.totp_no_accounts_layout, LAYOUT_TOTPNOACCOUNTSLAYOUT);
  }

  /**
   * Builds the binding for a single-root layout in two steps. The resource id is first turned into
   * a local case number, and the root's tag must then equal the exact tag string for that case. A
   * match returns a new binding built from the given component and view. A mismatch throws, and an
   * unknown layout returns null.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // For example, R.layout.totp_list maps to 43 (LAYOUT_TOTPLIST), and a root tagged
    // "layout/totp_list_0" yields a TotpListBindingImpl. An id never put into the table maps to 0.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    // The check against 0 is what tells this mapper's layouts apart from all others. Without it,
    // an unknown id would reach the switch, match no case, and drop to the null at the end anyway,
    // but the tag check would run first and could throw for views that aren't this mapper's.
    if(localizedLayoutId > 0) {
      // The tag is read only after the layout is known to be one of this mapper's, so views from
      // other layouts are never required to carry a tag.
      final Object tag = view.getTag();
      // A mapped layout whose root has no tag fails here with a RuntimeException, before any case
      // runs.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case calls equals on the string literal rather than on the tag. A tag that is not a
      // String therefore just fails the match and raises IllegalArgumentException instead of a
      // ClassCastException.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYPAIREDDEVICESLIST: {
          if ("layout/activity_paired_devices_list_0".equals(tag)) {
            return new PairedDevicesBindingImpl(bindingComponent, view);
          }
          // The message names the expected layout and prints whatever tag was received, for
          // example "layout/totp_item_0" arriving for activity_paired_devices_list.
          throw new IllegalArgumentException("The tag for activity_paired_devices_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSECURENOTESEDITOR: {
          if ("layout/activity_secure_notes_editor_0".equals(tag)) {
            // SecureNoteEditorBinding is built directly here without an Impl suffix. That class
            // must therefore be concrete and offer a constructor taking a DataBindingComponent and
            // a View.
            return new SecureNoteEditorBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_secure_notes_editor is invalid. Received: " + tag);
        }
        case  LAYOUT_ACTIVITYSECURENOTESLIST: {
          if ("layout/activity_secure_notes_list_0".equals(tag)) {
            return new SecureNotesListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_secure_notes_list is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDCREDHOSTBOTTOMSHEET: {
          if ("layout/add_cred_host_bottomsheet_0".equals(tag)) {
            // The binding class for add_cred_host_bottomsheet is BottomSheetContentBindingImpl.
            // Its name does not follow the layout name, so search by this case when renaming
            // either one.
            return new BottomSheetContentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for add_cred_host_bottomsheet is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDCREDENTAILS: {
          if ("layout/add_credentails_0".equals(tag)) {
            // CredentialDetailsBinding is constructed directly, like the other classes in this
            // switch that lack the Impl suffix.
            return new CredentialDetailsBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for add_credentails is invalid. Received: " + tag);
        }
        case  LAYOUT_ADDOTPMANUALLYSHEET: {
          if ("layout/add_otp_manually_sheet_0".equals(tag)) {
            return new ManualOtpEntryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for add_otp_manually_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_CREDENTIALGRIDITEM: {
          if ("layout/credential_grid_item_0".equals(tag)) {
            return new CredentialGridItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for credential_grid_item is invalid. Received: " + tag);
        }
        case  LAYOUT_CREDENTIALSGRIDVIEW: {
          if ("layout/credentials_grid_view_0".equals(tag)) {
            return new CredentialsGridViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for credentials_grid_view is invalid. Received: " + tag);
        }
        case  LAYOUT_DATAPREVIEW: {
          if ("layout/data_preview_0".equals(tag)) {
            return new DataPreviewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for data_preview is invalid. Received: " + tag);
        }
        case  LAYOUT_EDITOTPACCOUNTDETAILS: {
          if ("layout/edit_otp_account_details_0".equals(tag)) {
            return new EditOtpAccountDetailsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for edit_otp_account_details is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTIMPORTPASSWORDS: {
          if ("layout/fragment_import_passwords_0".equals(tag)) {
            return new ImportPasswordsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_import_passwords is invalid. Received: " + tag);
        }
        case  LAYOUT_FRAGMENTPASSWORDMANAGERMAIN: {
          if ("layout/fragment_password_manager_main_0".equals(tag)) {
            // The main password-manager fragment layout maps to PasswordManagerMainBindingImpl,
            // and the mapping holds only for the root tag ending in "_0".
            return new PasswordManagerMainBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for fragment_password_manager_main is invalid. Received: " + tag);
        }
        case  LAYOUT_IMPORTPASSWORDSITEMVIEW: {
          if ("layout/import_passwords_item_view_0".equals(tag)) {
            return new ImportPasswordsItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for import_passwords_item_view is invalid. Received: " + tag);
        }
        case  LAYOUT_IMPORTPASSWORDSLISTVIEW: {
          if ("layout/import_passwords_list_view_0".equals(tag)) {
            return new ImportPasswordsListViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for import_passwords_list_view is invalid. Received: " + tag);
        }
        case  LAYOUT_IMPORTPASSWORDSOPTIONS: {
          if ("layout/import_passwords_options_0".equals(tag)) {
            return new ImportPasswordsOptionsBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for import_passwords_options is invalid. Received: " + tag);
        }
        case  LAYOUT_IMPORTPROCEDURE: {
          if ("layout/import_procedure_0".equals(tag)) {
            return new ImportProcedureBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for import_procedure is invalid. Received: " + tag);
        }
        case  LAYOUT_ITEMOPTIONBOTTOMSHEET: {
          if ("layout/item_option_bottomsheet_0".equals(tag)) {
            return new ItemOptionBottomsheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for item_option_bottomsheet is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREAPPSGLOBALSEARCHRESITEM: {
          if ("layout/more_apps_global_search_res_item_0".equals(tag)) {
            return new MoreAppsGlobalSearchResItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for more_apps_global_search_res_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREAPPSGRIDVIEW: {
          if ("layout/more_apps_grid_view_0".equals(tag)) {
            return new MoreAppsGridViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for more_apps_grid_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREAPPSITEMVIEW: {
          if ("layout/more_apps_item_view_0".equals(tag)) {
            // more_apps_item_view builds MoreAppsDiffColorItemBindingImpl, not a class named after
            // the layout. The next case builds MoreAppsItemBindingImpl for the search item layout.
            return new MoreAppsDiffColorItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for more_apps_item_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MOREAPPSSEARCHITEMVIEW: {
          if ("layout/more_apps_search_item_view_0".equals(tag)) {
            // more_apps_search_item_view builds MoreAppsItemBindingImpl. Changing either of these
            // two cases on its own would give the wrong binding type to that layout.
            return new MoreAppsItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for more_apps_search_item_view is invalid. Received: " + tag);
        }
        case  LAYOUT_MYAPPSGLOBALSEARCHRESITEM: {
          if ("layout/my_apps_global_search_res_item_0".equals(tag)) {
            return new MyAppsGlobalSearchResItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_apps_global_search_res_item is invalid. Received: " + tag);
        }
        case  LAYOUT_MYNOTESGLOBALSEARCHITEM: {
          if ("layout/my_notes_global_search_item_0".equals(tag)) {
            return new MyNotesGlobalSearchItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for my_notes_global_search_item is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALENTERAPPURL: {
          if ("layout/new_credential_enter_app_url_0".equals(tag)) {
            // Cases 24 to 27 each map one single-field credential layout to its own binding: app
            // URL, app name, password and username.
            return new AppUrlBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_enter_app_url is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALENTERAPPNAME: {
          if ("layout/new_credential_enter_appname_0".equals(tag)) {
            return new AppNameBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_enter_appname is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALENTERPSWD: {
          if ("layout/new_credential_enter_pswd_0".equals(tag)) {
            return new PswdBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_enter_pswd is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALENTERUSERNAME: {
          if ("layout/new_credential_enter_username_0".equals(tag)) {
            // UsernameFieldBinding is concrete and built directly, unlike its three sibling field
            // bindings, which use Impl classes.
            return new UsernameFieldBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_enter_username is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALSETUPTOTPQR: {
          if ("layout/new_credential_setup_totp_qr_0".equals(tag)) {
            // The TOTP QR setup step of the credential flow builds TotpQrSetupBindingImpl.
            return new TotpQrSetupBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_setup_totp_qr is invalid. Received: " + tag);
        }
        case  LAYOUT_NEWCREDENTIALTOPHEADER: {
          if ("layout/new_credential_top_header_0".equals(tag)) {
            return new CredentialTopHeaderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for new_credential_top_header is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTESEMPTYSCREENPLACEHOLDER: {
          if ("layout/notes_empty_screen_placeholder_0".equals(tag)) {
            return new EmptyNotesPlaceholderBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for notes_empty_screen_placeholder is invalid. Received: " + tag);
        }
        case  LAYOUT_NOTESLISTITEM: {
          if ("layout/notes_list_item_0".equals(tag)) {
            // notes_list_item builds NoteItemBinding directly, so that class needs the same
            // two-argument constructor.
            return new NoteItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for notes_list_item is invalid. Received: " + tag);
        }
        case  LAYOUT_OTPACCOUNTLISTSHEET: {
          if ("layout/otp_account_list_sheet_0".equals(tag)) {
            return new OtpAccountListSheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for otp_account_list_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_OTPLISTITEMVIEW: {
          if ("layout/otp_list_item_view_0".equals(tag)) {
            return new OtpListItemViewBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for otp_list_item_view is invalid. Received: " + tag);
        }
        case  LAYOUT_PAIREDDEVICEITEM: {
          if ("layout/paired_device_item_0".equals(tag)) {
            return new PairedDeviceItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for paired_device_item is invalid. Received: " + tag);
        }
        case  LAYOUT_PASSWORDMANAGERSEARCHVIEW: {
          if ("layout/password_manager_search_view_0".equals(tag)) {
            // password_manager_search_view builds PasswordSearchBinding, whose name does not
            // follow the layout name.
            return new PasswordSearchBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for password_manager_search_view is invalid. Received: " + tag);
        }
        case  LAYOUT_SAVECREDENTIALBOTTOMSHEET: {
          if ("layout/save_credential_bottom_sheet_0".equals(tag)) {
            // save_credential_bottom_sheet builds CredentialItemBinding, which is again not named
            // after its layout.
            return new CredentialItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for save_credential_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_SELECTEDOTPDETAILS: {
          if ("layout/selected_otp_details_0".equals(tag)) {
            // selected_otp_details builds TotpSelectedAccountBinding, which is concrete and has no
            // Impl suffix.
            return new TotpSelectedAccountBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for selected_otp_details is invalid. Received: " + tag);
        }
        case  LAYOUT_SHARECREDENTIALBOTTOMSHEET: {
          if ("layout/share_credential_bottom_sheet_0".equals(tag)) {
            // share_credential_bottom_sheet builds ShareCredentialItemBinding.
            return new ShareCredentialItemBinding(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for share_credential_bottom_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPAPPSGLOBALSEARCHRESITEM: {
          if ("layout/totp_apps_global_search_res_item_0".equals(tag)) {
            return new TotpAppsGlobalSearchResItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_apps_global_search_res_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPFRAGMENT: {
          if ("layout/totp_fragment_0".equals(tag)) {
            return new TotpFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPINFOSHEET: {
          if ("layout/totp_info_sheet_0".equals(tag)) {
            return new TotpInfoSheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_info_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPITEM: {
          if ("layout/totp_item_0".equals(tag)) {
            return new TotpItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_item is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPLIST: {
          if ("layout/totp_list_0".equals(tag)) {
            return new TotpListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_list is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPMAINWITHBLURLAYOUT: {
          if ("layout/totp_main_with_blur_layout_0".equals(tag)) {
            return new TotpMainWithBlurLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_main_with_blur_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TOTPNOACCOUNTSLAYOUT: {
          if ("layout/totp_no_accounts_layout_0".equals(tag)) {
            // This is case 45, the highest local number. With cases 1 through 45 all present, a
            // positive lookup result always returns a binding or throws here.
            return new TotpNoAccountsLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for totp_no_accounts_layout is invalid. Received: " + tag);
        }
      }
    }
    // Null is reached only when the layout id is absent from INTERNAL_LAYOUT_ID_LOOKUP. It tells
    // the caller that this mapper does not handle the layout, and the caller can then try the
    // mappers from collectDependencies.
    return null;
  }

  /**
   * The multi-root variant takes an array of root views. Even for a layout this mapper knows,
   * every path that does not throw returns null, because no case here builds a binding from
   * several roots.
   */
  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // A null or empty array returns null before views[0] is read, which avoids a
    // NullPointerException or an ArrayIndexOutOfBoundsException.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      // Only the first root's tag is checked. Later entries in the array are never read.
      final Object tag = views[0].getTag();
      if(tag == null) {
        // As in the single-view method, a mapped layout whose first root has no tag throws instead
        // of returning null.
        throw new RuntimeException("view must have a tag");
      }
    }
    // Both outcomes, an unknown layout and a known layout with a tagged first root, end in null
    // here.
    return null;
  }

  /**
   * Gives the R.layout id for a root tag string, or 0 when the tag is null or unknown. 0 is the
   * same "absent" value the internal SparseIntArray uses.
   */
  @Override
  public int getLayoutId(String tag) {
    // The null check comes first, so a null tag returns 0 without touching the map.
    if (tag == null) {
      return 0;
    }
    // For example, "layout/totp_item_0" yields R.layout.totp_item. "layout/totp_item_1" or
    // "totp_item_0" has no entry, so get returns null.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    // The null test must come before unboxing, because unboxing a missing Integer would throw a
    // NullPointerException.
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for any id without an entry. Ids outside 0..38 therefore come
    // back as null rather than throwing.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    // The name is returned as stored. For example, 38 yields "viewModel" and 0 yields "_all".
    return tmpVal;
  }

  /**
   * Lists the other mappers to consult alongside this one. A new list and a new mapper instance
   * are made on every call.
   */
  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity is 1 because exactly one dependency is added.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(1);
    // The base-adapters mapper comes from the data-binding library and serves layouts and property
    // ids that are not in this mapper's own tables.
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    return result;
  }

  /**
   * Maps BR property ids to property names. The ids run densely from 0 to 38. After "_all", the
   * names are in case-sensitive alphabetical order, so "callBack" and "callback" are separate
   * properties. Each id here must equal the numeric value of the same-named BR field, or name
   * lookups report the wrong property.
   */
  static final class InnerBrLookup {
    /**
     * Capacity 39 covers ids 0 through 38. It is only a starting size, and further entries would
     * grow the array.
     */
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      // Id 0, "_all", is the data-binding name for every property of an observable at once. The
      // other 38 ids name single bindable properties.
      sKeys.put(0, "_all");
      sKeys.put(1, "actionTextResId");
      sKeys.put(2, "activity");
      sKeys.put(3, "addOrUpdateCredentialViewModel");
      sKeys.put(4, "appDetails");
      sKeys.put(5, "appDetailsEntity");
      // "callBack" at 6 and "callback" at 7 differ only in letter case. Binding expressions must
      // use the exact spelling of the id they bind to.
      sKeys.put(6, "callBack");
      sKeys.put(7, "callback");
      sKeys.put(8, "clickHandler");
      sKeys.put(9, "credential");
      sKeys.put(10, "dataPreviewViewModel");
      sKeys.put(11, "deleteCallBack");
      sKeys.put(12, "drawableResId");
      sKeys.put(13, "errorState");
      sKeys.put(14, "headerUIData");
      sKeys.put(15, "headerVis");
      sKeys.put(16, "importPasswordsListViewModel");
      sKeys.put(17, "importPasswordsMainViewModel");
      // "model" is a plain name at id 18. Several layouts may bind a variable called model, and
      // all of them share this one id.
      sKeys.put(18, "model");
      sKeys.put(19, "moreAppsViewModel");
      sKeys.put(20, "otpAccount");
      sKeys.put(21, "otpEntry");
      sKeys.put(22, "pairedDevice");
      sKeys.put(23, "passwordStrength");
      sKeys.put(24, "protectOtp");
      sKeys.put(25, "quickActionCallback");
      sKeys.put(26, "searchViewModel");
      sKeys.put(27, "selectedOtpAccount");
      sKeys.put(28, "senderUserId");
      sKeys.put(29, "strength");
      sKeys.put(30, "totpEntry");
      sKeys.put(31, "totpSelectListener");
      sKeys.put(32, "transaction");
      sKeys.put(33, "txnInfo");
      sKeys.put(34, "uiConfig");
      sKeys.put(35, "uiData");
      sKeys.put(36, "uiState");
      sKeys.put(37, "userCredential");
      // This is the last entry, id 38. Together with "_all" at 0, there are 39 names, matching the
      // capacity above.
      sKeys.put(38, "viewModel");
    }
  }

  /**
   * Maps root tag strings to R.layout ids for getLayoutId. Each key must equal, character for
   * character, the literal compared in the matching getDataBinder case. Otherwise a tag that
   * getDataBinder accepts would make getLayoutId return 0.
   */
  static final class InnerLayoutIdLookup {
    /**
     * With HashMap's default load factor of 0.75, a requested capacity of 45 rounds up to 64
     * buckets with a resize threshold of 48. So all 45 entries fit without rehashing.
     */
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(45);

    static {
      // Keys follow the pattern "layout/<layout name>_0", which is the same text getDataBinder
      // expects on the root view of each layout.
      sKeys.put("layout/activity_paired_devices_list_0", R.layout.activity_paired_devices_list);
      sKeys.put("layout/activity_secure_notes_editor_0", R.layout.activity_secure_notes_editor);
      sKeys.put("layout/activity_secure_notes_list_0", R.layout.activity_secure_notes_list);
      sKeys.put("layout/add_cred_host_bottomsheet_0", R.layout.add_cred_host_bottomsheet);
      sKeys.put("layout/add_credentails_0", R.layout.add_credentails);
      sKeys.put("layout/add_otp_manually_sheet_0", R.layout.add_otp_manually_sheet);
      sKeys.put("layout/credential_grid_item_0", R.layout.credential_grid_item);
      sKeys.put("layout/credentials_grid_view_0", R.layout.credentials_grid_view);
      sKeys.put("layout/data_preview_0", R.layout.data_preview);
      sKeys.put("layout/edit_otp_account_details_0", R.layout.edit_otp_account_details);
      sKeys.put("layout/fragment_import_passwords_0", R.layout.fragment_import_passwords);
      sKeys.put("layout/fragment_password_manager_main_0", R.layout.fragment_password_manager_main);
      sKeys.put("layout/import_passwords_item_view_0", R.layout.import_passwords_item_view);
      sKeys.put("layout/import_passwords_list_view_0", R.layout.import_passwords_list_view);
      sKeys.put("layout/import_passwords_options_0", R.layout.import_passwords_options);
      sKeys.put("layout/import_procedure_0", R.layout.import_procedure);
      sKeys.put("layout/item_option_bottomsheet_0", R.layout.item_option_bottomsheet);
      sKeys.put("layout/more_apps_global_search_res_item_0", R.layout.more_apps_global_search_res_item);
      sKeys.put("layout/more_apps_grid_view_0", R.layout.more_apps_grid_view);
      // The keys for more_apps_item_view and more_apps_search_item_view lead to separate resource
      // ids, so getLayoutId keeps the two layouts apart even though their bindings are named
      // differently.
      sKeys.put("layout/more_apps_item_view_0", R.layout.more_apps_item_view);
      sKeys.put("layout/more_apps_search_item_view_0", R.layout.more_apps_search_item_view);
      sKeys.put("layout/my_apps_global_search_res_item_0", R.layout.my_apps_global_search_res_item);
      sKeys.put("layout/my_notes_global_search_item_0", R.layout.my_notes_global_search_item);
      sKeys.put("layout/new_credential_enter_app_url_0", R.layout.new_credential_enter_app_url);
      sKeys.put("layout/new_credential_enter_appname_0", R.layout.new_credential_enter_appname);
      sKeys.put("layout/new_credential_enter_pswd_0", R.layout.new_credential_enter_pswd);
      sKeys.put("layout/new_credential_enter_username_0", R.layout.new_credential_enter_username);
      sKeys.put("layout/new_credential_setup_totp_qr_0", R.layout.new_credential_setup_totp_qr);
      sKeys.put("layout/new_credential_top_header_0", R.layout.new_credential_top_header);
      sKeys.put("layout/notes_empty_screen_placeholder_0", R.layout.notes_empty_screen_placeholder);
      sKeys.put("layout/notes_list_item_0", R.layout.notes_list_item);
      sKeys.put("layout/otp_account_list_sheet_0", R.layout.otp_account_list_sheet);
      sKeys.put("layout/otp_list_item_view_0", R.layout.otp_list_item_view);
      sKeys.put("layout/paired_device_item_0", R.layout.paired_device_item);
      sKeys.put("layout/password_manager_search_view_0", R.layout.password_manager_search_view);
      sKeys.put("layout/save_credential_bottom_sheet_0", R.layout.save_credential_bottom_sheet);
      sKeys.put("layout/selected_otp_details_0", R.layout.selected_otp_details);
      sKeys.put("layout/share_credential_bottom_sheet_0", R.layout.share_credential_bottom_sheet);
      sKeys.put("layout/totp_apps_global_search_res_item_0", R.layout.totp_apps_global_search_res_item);
      sKeys.put("layout/totp_fragment_0", R.layout.totp_fragment);
      sKeys.put("layout/totp_info_sheet_0", R.layout.totp_info_sheet);
      sKeys.put("layout/totp_item_0", R.layout.totp_item);
      sKeys.put("layout/totp_list_0", R.layout.totp_list);
      sKeys.put("layout/totp_main_with_blur_layout_0", R.layout.totp_main_with_blur_layout);
      // This is the 45th entry, one for each layout in INTERNAL_LAYOUT_ID_LOOKUP, so the two
      // tables cover the same set of layouts.
      sKeys.put("layout/totp_no_accounts_layout_0", R.layout.totp_no_accounts_layout);
    }
  }
}
