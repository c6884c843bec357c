/*
 * Maps layout resource ids and view tags to data-binding objects for seven layouts. getDataBinder
 * converts the resource id through INTERNAL_LAYOUT_ID_LOOKUP into a small local index, checks the
 * root view's tag against the expected "layout/<name>_0" string, and constructs the matching
 * binding class. getLayoutId goes the other way, from a tag string to a resource id through
 * InnerLayoutIdLookup. convertBrIdToString turns a binding-variable index into its name through
 * InnerBrLookup. collectDependencies returns two further mapper instances from other packages
 * alongside this one.
 */
package com.selrelor.secureid;

import android.util.SparseArray;
import android.util.SparseIntArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import com.daab.secureid.R;
import com.selrelor.secureid.databinding.FilteredTxnListBindingImpl;
import com.selrelor.secureid.databinding.GlobalSearchFragmentBindingImpl;
import com.selrelor.secureid.databinding.GlobalSearchMainItemBindingImpl;
import com.selrelor.secureid.databinding.QuickActionItemBindingImpl;
import com.selrelor.secureid.databinding.TxnDetailsSheetBindingImpl;
import com.selrelor.secureid.databinding.TxnHistoryBindingImpl;
import com.selrelor.secureid.databinding.TxnsListItemLayoutBindingImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DataBinderMapperImpl extends DataBinderMapper {
  /**
   * Local indices start at 1 because SparseIntArray.get returns 0 for a missing key, so 0 can only
   * mean "not one of these seven layouts".
   */
  private static final int LAYOUT_ACTIVITYTXNHISTORY = 1;

  private static final int LAYOUT_FILTEREDTXNLISTLAYOUT = 2;

  private static final int LAYOUT_GLOBALSEARCHFRAGMENT = 3;

  private static final int LAYOUT_GLOBALSEARCHMAINITEMVIEW = 4;

  private static final int LAYOUT_QUICKACTIONITEMLAYOUT = 5;

  private static final int LAYOUT_TXNDETAILSSHEET = 6;

  private static final int LAYOUT_TXNSLISTITEMLAYOUT = 7;

  /**
   * The capacity of 7 matches the seven entries the static block puts, one per local index.
   */
  private static final SparseIntArray INTERNAL_LAYOUT_ID_LOOKUP = new SparseIntArray(7);

  static {
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.activity_txn_history, LAYOUT_ACTIVITYTXNHISTORY);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.filtered_txn_list_layout, LAYOUT_FILTEREDTXNLISTLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.global_search_fragment, LAYOUT_GLOBALSEARCHFRAGMENT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.global_search_main_item_view, LAYOUT_GLOBALSEARCHMAINITEMVIEW);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.quick_action_item_layout, LAYOUT_QUICKACTIONITEMLAYOUT);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.txn_details_sheet, LAYOUT_TXNDETAILSSHEET);
    INTERNAL_LAYOUT_ID_LOOKUP.put(R.layout.txns_list_item_layout, LAYOUT_TXNSLISTITEMLAYOUT);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View view, int layoutId) {
    // A resource id not in the table comes back as 0, fails the check below, and the method
    // returns null instead of throwing.
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = view.getTag();
      // A known layout whose root has no tag is treated as an error and throws, rather than
      // returning null like an unknown layout.
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // Each case accepts only the "_0" tag for its layout; any other tag value throws
      // IllegalArgumentException naming the layout and the tag received.
      switch(localizedLayoutId) {
        case  LAYOUT_ACTIVITYTXNHISTORY: {
          if ("layout/activity_txn_history_0".equals(tag)) {
            return new TxnHistoryBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for activity_txn_history is invalid. Received: " + tag);
        }
        case  LAYOUT_FILTEREDTXNLISTLAYOUT: {
          if ("layout/filtered_txn_list_layout_0".equals(tag)) {
            return new FilteredTxnListBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for filtered_txn_list_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_GLOBALSEARCHFRAGMENT: {
          if ("layout/global_search_fragment_0".equals(tag)) {
            return new GlobalSearchFragmentBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for global_search_fragment is invalid. Received: " + tag);
        }
        case  LAYOUT_GLOBALSEARCHMAINITEMVIEW: {
          if ("layout/global_search_main_item_view_0".equals(tag)) {
            return new GlobalSearchMainItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for global_search_main_item_view is invalid. Received: " + tag);
        }
        case  LAYOUT_QUICKACTIONITEMLAYOUT: {
          if ("layout/quick_action_item_layout_0".equals(tag)) {
            return new QuickActionItemBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for quick_action_item_layout is invalid. Received: " + tag);
        }
        case  LAYOUT_TXNDETAILSSHEET: {
          if ("layout/txn_details_sheet_0".equals(tag)) {
            return new TxnDetailsSheetBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for txn_details_sheet is invalid. Received: " + tag);
        }
        case  LAYOUT_TXNSLISTITEMLAYOUT: {
          if ("layout/txns_list_item_layout_0".equals(tag)) {
            return new TxnsListItemLayoutBindingImpl(bindingComponent, view);
          }
          throw new IllegalArgumentException("The tag for txns_list_item_layout is invalid. Received: " + tag);
        }
      }
    }
    // Reached only for resource ids outside INTERNAL_LAYOUT_ID_LOOKUP.
    return null;
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent bindingComponent, View[] views, int layoutId) {
    // Returns early so views[0] is never read from a null or empty array.
    if(views == null || views.length == 0) {
      return null;
    }
    int localizedLayoutId = INTERNAL_LAYOUT_ID_LOOKUP.get(layoutId);
    if(localizedLayoutId > 0) {
      final Object tag = views[0].getTag();
      if(tag == null) {
        throw new RuntimeException("view must have a tag");
      }
      // The switch lists no cases, so a known layout with a tagged first view still ends at the
      // null return; only an untagged first view throws.
      switch(localizedLayoutId) {
      }
    }
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    if (tag == null) {
      return 0;
    }
    // Unknown tags map to 0. For example "layout/txn_details_sheet_0" returns
    // R.layout.txn_details_sheet, while "layout/txn_details_sheet_1" is not a key and gives 0.
    Integer tmpVal = InnerLayoutIdLookup.sKeys.get(tag);
    return tmpVal == null ? 0 : tmpVal;
  }

  @Override
  public String convertBrIdToString(int localId) {
    // SparseArray.get returns null for a key it does not hold, so any id outside 0 to 38 yields
    // null.
    String tmpVal = InnerBrLookup.sKeys.get(localId);
    return tmpVal;
  }

  @Override
  public List<DataBinderMapper> collectDependencies() {
    // The capacity of 2 matches the two mappers added below.
    ArrayList<DataBinderMapper> result = new ArrayList<DataBinderMapper>(2);
    result.add(new androidx.databinding.library.baseAdapters.DataBinderMapperImpl());
    result.add(new com.selrelor.passwordmanager.DataBinderMapperImpl());
    return result;
  }

  /**
   * Index-to-name table of binding variables: 0 is "_all", and 1 to 38 follow the names in sorted
   * order, ending with "viewModel". The capacity of 39 matches the number of entries.
   */
  static final class InnerBrLookup {
    static final SparseArray<String> sKeys = new SparseArray<String>(39);

    static {
      sKeys.put(0, "_all");
      sKeys.put(1, "actionTextResId");
      sKeys.put(2, "activity");
      sKeys.put(3, "addOrUpdateCredentialViewModel");
      sKeys.put(4, "appDetails");
      sKeys.put(5, "appDetailsEntity");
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
      sKeys.put(38, "viewModel");
    }
  }

  /**
   * Holds the same seven tag strings that getDataBinder accepts, so getLayoutId and getDataBinder
   * agree on which tags are valid.
   */
  static final class InnerLayoutIdLookup {
    static final HashMap<String, Integer> sKeys = new HashMap<String, Integer>(7);

    static {
      sKeys.put("layout/activity_txn_history_0", R.layout.activity_txn_history);
      sKeys.put("layout/filtered_txn_list_layout_0", R.layout.filtered_txn_list_layout);
      sKeys.put("layout/global_search_fragment_0", R.layout.global_search_fragment);
      sKeys.put("layout/global_search_main_item_view_0", R.layout.global_search_main_item_view);
      sKeys.put("layout/quick_action_item_layout_0", R.layout.quick_action_item_layout);
      sKeys.put("layout/txn_details_sheet_0", R.layout.txn_details_sheet);
      sKeys.put("layout/txns_list_item_layout_0", R.layout.txns_list_item_layout);
    }
  }
}
