/*
 * Matches setting titles against a query on a background executor, and maps stored ids back to
 * setting keys. Both paths skip keys that are not applicable right now, so hidden settings are
 * never returned by either one.
 */
package com.selrelor.secureid.settings.item;

import com.google.android.gms.tasks.Tasks;
import com.selrelor.logging.Logger;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.callbacks.SearchDataFetcher;
import com.selrelor.secureid.settings.SettingsTextFormatter;

import java.util.ArrayList;
import java.util.List;

public class SettingSearchDataFetcher implements SearchDataFetcher<SettingItem>
{
   private static final String TAG = "g";
   private static SettingSearchDataFetcher instance;

   private SettingSearchDataFetcher(){
   }

   /**
    * The instance is created on first call and reused afterwards.
    */
   public static SearchDataFetcher getInstance() {
      if(instance == null)
      {
         instance = new SettingSearchDataFetcher();
      }
      return instance;
   }


   @Override
   public void searchForQuery(final String query,final FetchCallback<SettingItem> onDataFetchedCallback)
   {
      // searchSettingTitles returns Object so the lambda fits the Callable that Tasks.call runs on
      // the executor. The callback therefore fires on the background thread, not the caller's.
      Tasks.call(PasswordManagerCore.getInstance().getBackgroundExecutor(), () -> searchSettingTitles(query, onDataFetchedCallback));
   }

   @Override
   public List<SettingItem> getDataFromIds(List<String> ids) {
      List<SettingItem> list = new ArrayList<>();
      // Results follow the order of the given ids. An id matching no applicable key is dropped, so
      // a stored id for a setting that is now hidden vanishes.
      for(String id : ids)
      {
         for(SettingKey settingKey : SettingKey.values())
         {
            if(settingKey.isApplicableRightNow() && settingKey.getId().equals(id))
            {
               list.add(settingKey);
            }
         }
      }
      return list;
   }

   // Queries shorter than three characters are ignored
   private static Object searchSettingTitles(final String query,final FetchCallback<SettingItem> onDataFetchedCallback)
   {
      Logger.d(TAG,"searchForQuery " + query);
      // A query under three characters returns without ever calling the callback. For example,
      // "pi" gets no reply, while "pin" is searched.
      if(query.length() < 3)
      {
         return null;
      }
      SettingKey[] settings = SettingKey.values();
      List<SettingItem> list = new ArrayList<>();
      for(SettingKey settingKey : settings)
      {
         // The match is a case-insensitive substring test on the formatted title, so a query of
         // "PIN" matches any title containing "pin".
         if(settingKey.isApplicableRightNow() && SettingsTextFormatter.getInstance().getTitle(settingKey).toLowerCase().contains(query.toLowerCase()))
         {
            list.add(settingKey);
         }
      }
      onDataFetchedCallback.onDataFetched(query,list,null);
      return null;
   }
}
