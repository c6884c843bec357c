/*
 * Screen that lists the user's merchant accounts, grouped by contact, in a RecyclerView.
 * fetchUserAccountData loads every account through MerchantPrefs. parseDiffPhoneNos then produces
 * the group keys and parseMerchantObjectListToOnePhoneNo builds one account list per key. Both
 * parse methods also write the shared fields phoneNumbers and groupedMerchants, so the keys must
 * be assigned before the grouping runs. onResume runs after onCreate as well, so on first display
 * the data is fetched a second time and handed to the existing adapter.
 */
package com.selrelor.secureid.secureid;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.daab.secureid.R;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.util.CommonUtils;
import com.selrelor.passwordmanager.util.ViewUtils;
import com.selrelor.secureid.UserProfileListAdapter;
import com.selrelor.secureid.app.AccountInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the user's accounts in groups: one group per distinct phone number, plus one group per
 * distinct mail id among the accounts without a phone number, keyed by that mail id.
 */
public class UserProfileActivity extends AppCompatActivity {

    private static final String TAG = UserProfileActivity.class.getSimpleName();
    UserProfileListAdapter adapter;
    RecyclerView recyclerView;
    List<List<AccountInfo>> groupedMerchants; // gives arrayList of AccountInfo objects having same phone nos
    /**
     * After fetchUserAccountData this also holds the mail-id keys of accounts with no phone
     * number, and entry i is the key for groupedMerchants entry i.
     */
    List<String> phoneNumbers; // gives arraylist of distinct phoneno objects

    /**
     * Activity creation helper
     *
     * @param context context
     */
    public static void startActivity(@NonNull final Activity context) {
        Intent intent = new Intent(context, UserProfileActivity.class);
        context.startActivity(intent);
    }

    @Override
    public void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        initView();
        fetchUserAccountData();
        setRecyclerViewAdapter();
    }

    @Override
    public void onResume() {
        updateRecyclerViewAdapter();
        super.onResume();
    }

    public void initView() {
        Toolbar toolbar = ViewUtils.findToolbar(this, R.id.toolbar);
        ActionBar actionbar = CommonUtils.initToolbar(toolbar, this);
        actionbar.setTitle("");

        recyclerView = findViewById(R.id.user_profile_main_recyclerview);
    }

    public void fetchUserAccountData(){
        ArrayList<String> mMerchantIds = MerchantPrefs.getMerchantIdList();
        List<AccountInfo> merchantObjectList = new ArrayList<>(); // account objects of all merchants
        for (int i=0; i<mMerchantIds.size(); i++){
            merchantObjectList.add(MerchantPrefs.getMerchantDetailsObject(mMerchantIds.get(i)));
        }
        // The returned list replaces the phone-only list that parseDiffPhoneNos put in
        // phoneNumbers, so the grouping step below sees the phone and mail keys.
        phoneNumbers = parseDiffPhoneNos(merchantObjectList); // gives list of different phone nos from merchantobj
        groupedMerchants = parseMerchantObjectListToOnePhoneNo(merchantObjectList); // will be added to adapter
        Logger.d(TAG, "fetch-phoneNos"+phoneNumbers.toString());
        Logger.d(TAG, "fetch-merchantObjectList"+groupedMerchants.toString());
    }
    public List<String> parseDiffPhoneNos(List<AccountInfo> merchObjList){ // returns distinct phone nos, followed by mail ids of accounts without phone no
        List<String> lstPhone = new ArrayList<>();
        // Resets the field to the distinct phone numbers only; its caller then overwrites it with
        // the combined list this method returns.
        phoneNumbers = new ArrayList<>();
        List<String> unregisteredPhones = new ArrayList<>();
        for (int i=0; i<merchObjList.size(); i++){
            String phoneno = merchObjList.get(i).getMobile_no();
            Logger.d(TAG,"parseDiffPhoneNos phoneno: "+phoneno);
            // if phoneno exists, add only first value, add mailid to different arraylist
            if (TextUtils.isEmpty(phoneno)){
                // Each distinct mail id of the phoneless accounts is added once.
                if (!unregisteredPhones.contains(merchObjList.get(i).getmMailId())) {
                    unregisteredPhones.add(merchObjList.get(i).getmMailId());
                }
            } else {
                if (!phoneNumbers.contains(phoneno)){
                    phoneNumbers.add(merchObjList.get(i).getMobile_no());
                }
            }
        }
        // Phones come first and mail ids follow. For A(P1), B(P1) and C(no phone, M1), the result
        // is [P1, M1].
        lstPhone.addAll(phoneNumbers); lstPhone.addAll(unregisteredPhones);
        return lstPhone;
    }
    public List<List<AccountInfo>> parseMerchantObjectListToOnePhoneNo(List<AccountInfo> merchantObjectList){ // gets list of different phone nos and returns grouped merchants list
        groupedMerchants = new ArrayList<>();
        // For each key, collects the accounts whose phone equals it, or phoneless accounts whose
        // mail id equals it. Keys [P1, M1] over A(P1), B(P1), C(M1) give [[A, B], [C]].
        for(int i=0; i<phoneNumbers.size(); i++){
            List<AccountInfo> listObj = new ArrayList<>();
            for (int j = 0; j < merchantObjectList.size(); j++) {
                // A null key, from a phoneless account with no mail id, matches nothing and yields
                // an empty group, which keeps the indexes aligned with phoneNumbers.
                if (phoneNumbers.get(i) != null && (phoneNumbers.get(i).equals(merchantObjectList.get(j).getMobile_no()) ||
                        (TextUtils.isEmpty(merchantObjectList.get(j).getMobile_no()) &&
                        phoneNumbers.get(i).equals(merchantObjectList.get(j).getmMailId())))) {
                    listObj.add(merchantObjectList.get(j));
                }
            }
            groupedMerchants.add(listObj);
        }
        return groupedMerchants;
    }

    public void setRecyclerViewAdapter(){
        // The adapter gets both lists; their matching indexes pair each key with its accounts.
        adapter = new UserProfileListAdapter(groupedMerchants, phoneNumbers, this);
        LinearLayoutManager linearLayoutManager=new LinearLayoutManager(getApplicationContext());
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(adapter);

    }
    public void updateRecyclerViewAdapter(){
        fetchUserAccountData();
        // Builds the adapter when none exists yet; otherwise the freshly fetched lists replace its
        // data in place.
        if (adapter == null) {
            adapter = new UserProfileListAdapter(groupedMerchants, phoneNumbers, this);
            recyclerView.setAdapter(adapter);
        } else {
            adapter.updateAdapterData(groupedMerchants, phoneNumbers);
        }
        Logger.d(TAG, "UpdateRecyclerView"+ phoneNumbers.toString());
        Logger.d(TAG, "UpdateRecyclerView"+ groupedMerchants.toString());
    }

    @Override
    public boolean onCreateOptionsMenu(@NonNull final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull final MenuItem menuItem) {
        // The help item opens AboutActivity; any other item closes this screen.
        if (menuItem.getItemId() == R.id.user_profile_infohelp){
            startActivity(new Intent(this, AboutActivity.class));
        } else {
            finish();
        }
        return super.onOptionsItemSelected(menuItem);
    }
}
