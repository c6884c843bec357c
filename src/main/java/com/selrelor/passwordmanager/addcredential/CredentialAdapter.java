/*
 * Drives a RecyclerView that shows the add-credential form as a sequence of pages, one item per
 * string key in visibleFields. Each key's hashCode is used as its view type, and
 * onCreateViewHolder maps that to a data-binding layout and a holder subclass. The adapter keeps
 * the current UIState, CredentialErrorState and keyboard visibility, and pushes all three into
 * every holder when it is bound. Bound holders are remembered by position, so keyboard changes,
 * focus requests and password-page refreshes can reach views that are already on screen. A focus
 * request for a position that is not yet bound is parked in positionToBeFocused and carried out
 * when that position binds. The app-name and username pages fill autocomplete suggestions, from an
 * asynchronous app lookup and from stored credentials respectively.
 */
package com.selrelor.passwordmanager.addcredential;

import com.selrelor.passwordmanager.R;
import android.app.Application;
import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.AdapterView;
import android.widget.RelativeLayout;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.logging.Logger;
import com.selrelor.andorid.util.PasswordStrengthUtils;
import com.selrelor.passwordmanager.PasswordCredentialsHelper;
import com.selrelor.passwordmanager.PasswordManagerCore;
import com.selrelor.passwordmanager.credentialedit.AppSuggestionAdapter;
import com.selrelor.passwordmanager.credentialedit.CredentialUsernameAdapter;
import com.selrelor.passwordmanager.databinding.AppNameBinding;
import com.selrelor.passwordmanager.databinding.NewCredentialEnterAppUrlBinding;
import com.selrelor.passwordmanager.databinding.PswdBinding;
import com.selrelor.passwordmanager.databinding.TotpQrSetupBinding;
import com.selrelor.passwordmanager.databinding.UsernameBinding;
import com.selrelor.passwordmanager.model.AppDetailsEntity;
import com.selrelor.passwordmanager.model.CredentialDataRepo;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.view.ViewVisibility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class CredentialAdapter extends RecyclerView.Adapter<CredentialAdapter.CredentialViewHolder> {
    private static final String LOG_TAG = "a";
    private final AddCredentialViewModel actions;
    private final TotpViewHolder.TotpActionListener totpListener;
    private Context context;
    private UIState uiState;
    private CredentialErrorState errorState;
    /**
     * Order defines positions: key i is item i. Renaming a key changes its hashCode, so the
     * matching constant in onCreateViewHolder must change with it.
     */
    final List<String> visibleFields = new ArrayList<>();
    /**
     * Last reported keyboard state, replayed into each holder on bind so new or recycled pages
     * match the rest.
     */
    private boolean keyboardVisible = false;
    /**
     * Position to the holder most recently bound there. An entry is replaced when that position is
     * bound again, and nothing in this class removes entries.
     */
    private HashMap<Integer,CredentialViewHolder> viewHolders= new HashMap<>();
    /**
     * -1 means no pending focus request; any other value is the position that onBindViewHolder
     * focuses the next time it binds it.
     */
    private int positionToBeFocused = -1;
    /**
     * These three are static and read once, when the class is loaded, from the PasswordManagerCore
     * singleton, so the core must be set up before this adapter class is first touched.
     */
    private static final Application application = PasswordManagerCore.getInstance().getApplication();
    private static final CredentialDataRepo passwordRepository = CredentialDataRepo.getInstance(application);
    /**
     * Appended to the end of every username suggestion list built by UsernameViewHolder.
     */
    private static final String defaultUsername = PasswordManagerCore.getInstance().getPasswordCredentialsManager().getDefaultUsernameEntry();


    /**
     * Starts with five items in fixed order: app name 0, username 1, password 2, URL 3, TOTP 4.
     */
    CredentialAdapter(Context context, UIState uiState, CredentialErrorState errorState,
                      AddCredentialViewModel actions, TotpViewHolder.TotpActionListener listener) {
        this.context = context;
        this.uiState = uiState;
        this.errorState = errorState;
        this.totpListener = listener;
        this.actions = actions;
        visibleFields.clear();
        visibleFields.add("view_enter_app_name");
        visibleFields.add("view_enter_user_name");
        visibleFields.add("view_enter_pswd");
        visibleFields.add("view_enter_app_url");
        visibleFields.add("view_setup_totp");
    }

    /**
     * Only stores the state. Each holder receives it the next time it is bound.
     */
    public void updateErrorState(CredentialErrorState errorState, int pos) {
        this.errorState = errorState;
    }

    /**
     * Stores the state for future binds and applies it at once to every remembered holder, so
     * pages already on screen change layout without a rebind.
     */
    public void setkeyboardVisChanged(boolean visibility,int position){
        this.keyboardVisible = visibility;
        Iterator i = viewHolders.keySet().iterator();
        while (i.hasNext()) {
            int pos = (int) i.next();
            CredentialViewHolder holder= viewHolders.get(pos);
            if(holder != null) {
                holder.setKeyboardVisible(visibility);
            }
        }
    }

    /**
     * For the password key, only that page's binding gets the new UIState, updated in place. Any
     * other position triggers notifyDataSetChanged, which rebinds every item with the new state.
     * Requires pos to lie inside visibleFields and, for the password key, a holder already bound
     * at pos.
     */
    public void refreshState(UIState uiState, int pos) {
        this.uiState = uiState;
        if(TextUtils.equals(visibleFields.get(pos), "view_enter_pswd")) {
            PasswordViewHolder viewHolder = (PasswordViewHolder) viewHolders.get(pos);
            viewHolder.binding.setUiState(uiState);
        }
        else notifyDataSetChanged();
    }


    @Override
    public CredentialViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Logger.d(LOG_TAG,"onCreateViewHolder viewType - "+viewType);
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // view types are the hashCode() of the keys in visibleFields, see getItemViewType
        if (viewType == 1507276874) {
            // Each branch inflates its layout without attaching it to parent, because RecyclerView
            // attaches item views itself, then wraps the binding in the holder for that page.
            AppNameBinding binding =
                    DataBindingUtil.inflate(
                            inflater,
                            R.layout.new_credential_enter_appname,
                            parent,
                            false);
            return new AppNameViewHolder(binding);
        } else if (viewType == -2017073090) {

            UsernameBinding binding =
                    DataBindingUtil.inflate(
                            inflater,
                            R.layout.new_credential_enter_username,
                            parent,
                            false);
            return new UsernameViewHolder(binding);
        } else if (viewType == -864726287) {

            PswdBinding binding =
                    DataBindingUtil.inflate(
                            inflater,
                            R.layout.new_credential_enter_pswd,
                            parent,
                            false);
            return new PasswordViewHolder(binding);
        } else if (viewType == -367012912) {

            NewCredentialEnterAppUrlBinding binding =
                    DataBindingUtil.inflate(
                            inflater,
                            R.layout.new_credential_enter_app_url,
                            parent,
                            false);
            return new UrlViewHolder(binding);
        } else if (viewType == 1024286867) {
            TotpQrSetupBinding binding =
                    DataBindingUtil.inflate(
                            inflater,
                            R.layout.new_credential_setup_totp_qr,
                            parent,
                            false);
            return new TotpViewHolder(binding);
        }
        // A view type that matches no branch yields null, so every key added to visibleFields
        // needs a branch here keyed by its string's hashCode.
        return null;
    }

    public void requestFocusToCurrentView(int position) {
        // Convenience form that also asks the holder to repeat the focus after the next layout
        // pass.
        requestFocusToCurrentView(position, true);
    }

    /**
     * If a holder is remembered for position, it is focused now. Either way the position is stored
     * as pending, so the next bind of it focuses again and clears the request. Example:
     * requestFocusToCurrentView(3) before the URL page exists sets positionToBeFocused to 3, and
     * onBindViewHolder(holder, 3) later focuses it and resets the value to -1.
     */
    public void requestFocusToCurrentView(int position, boolean registerGlobalLayoutListener) {
        Logger.d(LOG_TAG,"requestFocusToCurrentView");
        if(viewHolders.containsKey(position)) {
            CredentialViewHolder viewHolder = viewHolders.get(position);
            Logger.d(LOG_TAG,"requestFocusToCurrentView: "+viewHolder);
            if (viewHolder != null) {
                   this.positionToBeFocused = position;
                viewHolder.focusField(registerGlobalLayoutListener);
            } else {
                Logger.d(LOG_TAG,"requestFocusToCurrentView set positionToBeFocused: "+position);
                positionToBeFocused = position;
            }
        } else{
            Logger.d(LOG_TAG,"requestFocusToCurrentView set positionToBeFocused: "+position);
            this.positionToBeFocused = position;
        }
    }

    @Override
    public void onBindViewHolder(CredentialViewHolder holder, int position) {
        Logger.d(LOG_TAG,"onBindViewHolder position " + position + " holder: " + holder);
        // Remembered so that later keyboard, focus and refresh calls can reach this page without a
        // rebind.
        viewHolders.put(position,holder);
        // Every bind pushes both states. The holders re-register their listeners inside
        // setUiState, which is why they remove a listener before adding it.
        holder.setUiState(uiState);
        holder.setErrorState(errorState);

        // Only the TOTP page takes the action listener, and its binding receives it again on every
        // bind.
        if (holder instanceof TotpViewHolder){
            ((TotpViewHolder) holder).binding.setCallback(totpListener);
        }

        // The pending request is cleared before focusing, so it fires only once, on the first bind
        // of that position.
        if (positionToBeFocused == position) {
            Logger.d(LOG_TAG,"onBindViewHolder requestFocus position: "+position);
            positionToBeFocused = -1;
            holder.focusField(true);
        }
        // Applied on every bind, so a freshly bound page matches the keyboard state the other
        // pages already show.
        holder.setKeyboardVisible(keyboardVisible);
    }

    @Override
    public int getItemViewType(int position) {
        // String.hashCode is defined by the Java language and gives the same value on every run,
        // which keeps the constants in onCreateViewHolder valid. Two keys with equal hashes would
        // share one view type.
        return visibleFields.get(position).hashCode();

    }

    @Override
    public int getItemCount() {
        return visibleFields.size();
    }

    /**
     * Contract used by the adapter. setUiState and setErrorState run on every bind;
     * setKeyboardVisible runs on bind and on keyboard changes; focusField runs on focus requests
     * and on a pending bind.
     */
    public static abstract class CredentialViewHolder extends RecyclerView.ViewHolder {

        public CredentialViewHolder(View itemView) {
            super(itemView);

        }

        abstract void setErrorState(CredentialErrorState errorState);

        abstract void setUiState(UIState uiState);

        abstract void setKeyboardVisible(boolean visibility);

        /**
         * When the flag is true, the implementation repeats the focus once after the next global
         * layout pass.
         */
        abstract void focusField(boolean registerGlobalLayoutListener);

    }

    /**
     * Not static, because a suggestion click calls actions on the enclosing adapter.
     */
    public final class AppNameViewHolder extends CredentialViewHolder {

        AppNameBinding binding;

        public AppNameViewHolder(AppNameBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            // Focus gained by any route, including focusField, is turned into a click on the
            // field, so click-driven behaviour also runs on focus.
            binding.etAppname.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Logger.i(LOG_TAG, "etAppname hasFocus: "+hasFocus);
                    if(hasFocus) {
                        binding.etAppname.performClick();
                    }
                }
            });
        }

        /**
         * Adapter currently attached to etAppname. Each showSuggestions call creates a new one and
         * replaces it.
         */
        private AppSuggestionAdapter suggestionsAdapter;
        /**
         * Latest non-empty query sent for lookup. Lookup results carrying any other query string
         * are dropped.
         */
        String lastQuery;

        @Override
        void setUiState(UIState uiState) {

            binding.setUiState(uiState);

            binding.etAppname.setSelectionConverter(item -> toSuggestionText(item));

            // Removing first keeps repeated binds from stacking copies of the same watcher. A
            // TextView calls each added copy, so each copy would start its own lookup.
            binding.etAppname.removeTextChangedListener(textWatcher);
            binding.etAppname.addTextChangedListener(textWatcher);
            AppNameViewHolder holder = this;
            // The item click listener is set, not added, so a rebind simply replaces it.
            binding.etAppname.setOnItemClickListener((parent, view, position, id) -> {
                holder.onSuggestionClicked(parent, view, position, id);
            });
            binding.etAppname.setSelection(binding.etAppname.getText().length());
            // Each bind starts with an empty suggestion adapter, so suggestions from an earlier
            // bind are not shown.
            showSuggestions(new ArrayList<>());
        }

        /**
         * Text for a chosen suggestion: the app name for an AppDetails item, an empty string for
         * null, otherwise the item's toString.
         */
        private static CharSequence toSuggestionText(Object item) {
            if (item instanceof com.selrelor.passwordmanager.model.AppDetails) {
                return ((com.selrelor.passwordmanager.model.AppDetails) item).getAppName();
            }
            if (item == null) {
                return "";
            }
            return item.toString();
        }


        /**
         * The chosen app is read from the clicked row's view tag rather than from position. Rows
         * whose tag is not an AppDetailsEntity are ignored. On a match, the old suggestion data is
         * invalidated and the adapter is detached before the app is handed to the view model.
         */
        private void onSuggestionClicked(AdapterView parent, View view, int position, long id) {
            AppDetailsEntity app = null;
            if (view != null && view.getTag() instanceof AppDetailsEntity) {
                app = (AppDetailsEntity) view.getTag();
            }
            if (app != null) {
                if (suggestionsAdapter != null) {
                    suggestionsAdapter.notifyDataSetInvalidated();
                }
                binding.etAppname.setAdapter(null);

                actions.handleOnAppSelectedFromSuggestion(app);

            }

        }

        @Override
        void setErrorState(CredentialErrorState errorState) {
            binding.setErrorState(errorState);
        }


        /**
         * Only afterTextChanged does work: after each edit, the full text becomes the new search
         * query.
         */
        private TextWatcher textWatcher = new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                Logger.d(LOG_TAG, "onTextChanged s: " + s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                Logger.d(LOG_TAG, "beforeTextChanged s: " + s.toString());

            }

            @Override
            public void afterTextChanged(Editable s) {
                Logger.d(LOG_TAG, "afterTextChanged s: " + s.toString());
                onAppnameSearchQueryChanged(s.toString());
            }
        };

        /**
         * Starts an asynchronous lookup for a non-empty query and records it in lastQuery first.
         * The callback then drops replies for any other query. Example: typing "ma" and then "mai"
         * sets lastQuery to "mai", so a late reply for "ma" is ignored. An empty query sends no
         * lookup and leaves lastQuery unchanged.
         */
        private void onAppnameSearchQueryChanged(String query) {
            PasswordCredentialsHelper.FetchSuggestedAppsCallback callback = (queryStr, apps, urls) -> {
                // ignore results that belong to an older query
                if (!TextUtils.equals(queryStr, this.lastQuery)) {
                    Logger.i(LOG_TAG, "received callback for past querystring " + queryStr);
                    return;
                }
                // A null result counts as no apps. The results are copied into a new list before
                // they reach the adapter.
                List<AppDetailsEntity> appsList = (apps == null) ? new ArrayList<>() : new ArrayList<>(apps);
                Logger.d(LOG_TAG, "received callback apps: " + appsList.toString());
                showSuggestions(appsList);
            };
            if (!TextUtils.isEmpty(query)) {
                this.lastQuery = query;
                PasswordManagerCore.getInstance().getPasswordCredentialsManager().fetchSuggestedAppNames(query, callback);
            }
        }

        /**
         * Builds a new adapter over the given list on every call, instead of updating the existing
         * one, and attaches it to the field.
         */
        void showSuggestions(List<AppDetailsEntity> suggestions) {
            Logger.d(LOG_TAG, "set adapter : " + suggestions.toString());
            suggestionsAdapter = new AppSuggestionAdapter(binding.getRoot().getContext(), R.layout.suggested_app_name, suggestions);
            binding.etAppname.setAdapter(suggestionsAdapter);
            suggestionsAdapter.notifyDataSetChanged();
        }

        /**
         * This page has no layout that depends on the keyboard.
         */
        @Override
        final void setKeyboardVisible(boolean visibility) {}

        /**
         * Focuses the field and puts the cursor at the end. With the flag set, a one-shot
         * global-layout listener does the same after the next layout pass and then removes itself,
         * so the focus survives the layout change that follows.
         */
        final void focusField(boolean registerGlobalLayoutListener) {
            Logger.d(LOG_TAG,"etAppname requestFocus");
            binding.etAppname.requestFocus();
            binding.etAppname.setSelection(binding.etAppname.length());
            if (registerGlobalLayoutListener) {
                binding.etAppname.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.d(LOG_TAG,"etAppname onGlobalLayout requestFocus");
                        binding.etAppname.requestFocus();
                        binding.etAppname.setSelection(binding.etAppname.length());
                        binding.etAppname.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * Static: it uses only the static repository and the static defaultUsername.
     */
    public static final class UsernameViewHolder extends CredentialViewHolder {


        UsernameBinding binding;
        /**
         * Last suggestion list built; empty until the first click, touch or edit. After each
         * rebuild, defaultUsername is its last element.
         */
        List<String> usernameSuggestions;
        /**
         * Created on the first showUsernameSuggestions call; later calls pass the new list to
         * update.
         */
        private CredentialUsernameAdapter usernameAdapter;

        public UsernameViewHolder(final UsernameBinding binding) {
            super(binding.getRoot());
            usernameSuggestions = new ArrayList<>();
            this.binding = binding;
            binding.etUsername.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Logger.i(LOG_TAG, "etUsername hasFocus: "+hasFocus);
                    if(hasFocus) {
                        binding.etUsername.performClick();
                    }
                }
            });
            // A click rebuilds the suggestions from all stored credentials. With empty text, every
            // distinct stored username plus defaultUsername is kept in usernameSuggestions, but
            // not passed to the adapter. With text, only usernames that start with it, ignoring
            // case, are kept, and they are shown. Example: stored "Alice", "alan", "Bob" and text
            // "al" give ["Alice", "alan", defaultUsername].
            binding.etUsername.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String enteredUser = binding.etUsername.getText().toString();

                    if (TextUtils.isEmpty(enteredUser)) {
                        Logger.d(LOG_TAG, "username field onClick without text");
                        List<String> fetchedUsernames = new ArrayList<>();
                        List<PasswordEntry> passwordEntries = passwordRepository.getUserCredentialsDAO().getAllUserCredentials();
                        for (PasswordEntry passwordEntry : passwordEntries) {
                            String username = passwordEntry.getUserName();
                            if (!TextUtils.isEmpty(enteredUser)) {
                                if (username.toLowerCase().startsWith(enteredUser.toLowerCase())) {
                                    if (!containsUsername(username, fetchedUsernames)) {
                                        fetchedUsernames.add(username);
                                    }
                                }
                            } else {
                                if (!containsUsername(username, fetchedUsernames)){
                                    fetchedUsernames.add(username);
                                }
                            }
                        }
                        Logger.d(LOG_TAG, "usernames from repo:" + fetchedUsernames.toString());
                        usernameSuggestions = fetchedUsernames;
                        // defaultUsername is appended without the duplicate check, so it appears
                        // twice if a stored username equals it.
                        usernameSuggestions.add(defaultUsername);
                        Logger.d(LOG_TAG, "usernameslist : "+usernameSuggestions.toString());
                    }
                    else{
                        List<String> fetchedUsernames = new ArrayList<>();
                        List<PasswordEntry> passwordEntries = passwordRepository.getUserCredentialsDAO().getAllUserCredentials();
                        for (PasswordEntry passwordEntry : passwordEntries) {
                            String username = passwordEntry.getUserName();
                            if (!TextUtils.isEmpty(enteredUser)) {
                                if (username.toLowerCase().startsWith(enteredUser.toLowerCase())) {
                                    if (!containsUsername(username, fetchedUsernames)) {
                                        fetchedUsernames.add(username);
                                    }
                                }
                            } else {
                                if (!containsUsername(username, fetchedUsernames)) {
                                    fetchedUsernames.add(username);
                                }
                            }
                        }
                        Logger.d(LOG_TAG, "usernames from repo:" + fetchedUsernames.toString());
                        usernameSuggestions = fetchedUsernames;
                        usernameSuggestions.add(defaultUsername);
                        showUsernameSuggestions(usernameSuggestions);
                    }
                }

            });
        }

        /**
         * Exact, case-sensitive check via TextUtils.equals, so "Alice" and "alice" are both kept
         * as separate suggestions.
         */
        private static boolean containsUsername(String name, List<String> fetchedUsernames) {
            for(int i=0; i< fetchedUsernames.size();i++){
                if(TextUtils.equals(name, fetchedUsernames.get(i))) return true;
            }
            return false;
        }
        /**
         * The first call creates the adapter and attaches it to the field. Later calls reuse that
         * adapter and give it the new list.
         */
        void showUsernameSuggestions(List<String> usernames) {
            if (usernameAdapter == null) {
                Logger.d(LOG_TAG,"UserNameSuggestionsAdapter is null");
                usernameAdapter = new CredentialUsernameAdapter(binding.getRoot().getContext(), R.layout.suggested_usr_name, usernames);
                Logger.d(LOG_TAG,"setting adapter for username field");
                binding.etUsername.setAdapter(usernameAdapter);
                usernameAdapter.notifyDataSetChanged();
            } else {
                Logger.d(LOG_TAG,"updating adapter for username field");
                usernameAdapter.update(usernames);
                usernameAdapter.notifyDataSetChanged();
            }
        }

        @Override
        final void setKeyboardVisible(boolean visibility) {
            // The description text is hidden while the keyboard is visible and shown again when it
            // closes.
            if(visibility) ViewVisibility.hide(binding.tvUserNameDesription);
            else  ViewVisibility.show(binding.tvUserNameDesription);
        }


        /**
         * Each rebind re-registers the watcher, removing it first so it does not run twice. It
         * also replaces the touch listener and shows the last list built.
         */
        @Override
        void setUiState(UIState uiState) {
            binding.setUiState(uiState);
            binding.etUsername.removeTextChangedListener(usernameWatcher);
            binding.etUsername.addTextChangedListener(usernameWatcher);
            binding.etUsername.setOnTouchListener(this.touchListener);
            showUsernameSuggestions(usernameSuggestions);

        }

        @Override
        void setErrorState(CredentialErrorState errorState) {
            binding.setErrorState(errorState);
        }


      /**
       * After each edit, suggestions are rebuilt from stored credentials. Empty text gives every
       * distinct username; other text gives the usernames that start with it, ignoring case.
       * defaultUsername is then appended and the list is pushed to the adapter.
       */
      private TextWatcher usernameWatcher = new TextWatcher() {
          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
              Logger.d(LOG_TAG,"onTextChanged s: " + s.toString());

          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count,
                                        int after) {
              Logger.d(LOG_TAG,"beforeTextChanged s:" + s.toString());
          }

          @Override
          public void afterTextChanged(Editable s) {
              Logger.d(LOG_TAG,"afterTextChanged s:" + s.toString());
              String enteredUser = s.toString();

              List<String> fetchedUsernames = new ArrayList<>();
              List<PasswordEntry> passwordEntries = passwordRepository.getUserCredentialsDAO().getAllUserCredentials();
              for (PasswordEntry passwordEntry : passwordEntries) {
                  String username = passwordEntry.getUserName();
                  if (!TextUtils.isEmpty(enteredUser)) {
                      if (username.toLowerCase().startsWith(enteredUser.toLowerCase())) {
                          if (!containsUsername(username, fetchedUsernames)) {
                              fetchedUsernames.add(username);
                          }
                      }
                  } else {
                      if (!containsUsername(username, fetchedUsernames)){
                          fetchedUsernames.add(username);
                      }
                  }
              }
              Logger.d(LOG_TAG,"usernames from repo:" + fetchedUsernames.toString());
              usernameSuggestions = fetchedUsernames;
              usernameSuggestions.add(defaultUsername);
              Logger.d(LOG_TAG, "Logged in user : "+ defaultUsername);
              showUsernameSuggestions(usernameSuggestions);
          }
      };

        /**
         * Filters the same way as the click listener. With empty text, it stores the rebuilt list
         * and opens the dropdown over the adapter's current data. With text, it pushes the rebuilt
         * list to the adapter.
         */
        private View.OnTouchListener touchListener = new View.OnTouchListener() {
           @Override
           public boolean onTouch(View v, MotionEvent event) {
               String enteredUser = binding.etUsername.getText().toString();

               if (TextUtils.isEmpty(enteredUser)) {
                   Logger.d(LOG_TAG, "username field onTouch without text");
                   List<String> fetchedUsernames = new ArrayList<>();
                   List<PasswordEntry> passwordEntries = passwordRepository.getUserCredentialsDAO().getAllUserCredentials();
                   for (PasswordEntry passwordEntry : passwordEntries) {
                       String username = passwordEntry.getUserName();
                       if (!TextUtils.isEmpty(enteredUser)) {
                           if (username.toLowerCase().startsWith(enteredUser.toLowerCase())) {
                               if (!containsUsername(username, fetchedUsernames)) {
                                   fetchedUsernames.add(username);
                               }
                           }
                       } else {
                           if (!containsUsername(username, fetchedUsernames)){
                               fetchedUsernames.add(username);
                           }
                       }
                   }
                   Logger.d(LOG_TAG, "usernames from repo:" + fetchedUsernames.toString());
                   usernameSuggestions = fetchedUsernames;
                   usernameSuggestions.add(defaultUsername);
                   binding.etUsername.showDropDown();
                   Logger.d(LOG_TAG, "usernameslist : "+usernameSuggestions.toString());
               } else {
                   Logger.d(LOG_TAG, "onTouch event of username with text :" + enteredUser);
                   List<String> fetchedUsernames = new ArrayList<>();
                   List<PasswordEntry> passwordEntries = passwordRepository.getUserCredentialsDAO().getAllUserCredentials();
                   for (PasswordEntry passwordEntry : passwordEntries) {
                       String username = passwordEntry.getUserName();
                       if (!TextUtils.isEmpty(enteredUser)) {
                           if (username.toLowerCase().startsWith(enteredUser.toLowerCase())) {
                               if (!containsUsername(username, fetchedUsernames)) {
                                   fetchedUsernames.add(username);
                               }
                           }
                       } else {
                           if (!containsUsername(username, fetchedUsernames)){
                               fetchedUsernames.add(username);
                           }
                       }
                   }
                   Logger.d(LOG_TAG, "usernames from repo:" + fetchedUsernames.toString());
                   usernameSuggestions = fetchedUsernames;
                   usernameSuggestions.add(defaultUsername);
                   showUsernameSuggestions(usernameSuggestions);
               }
            // Returning false leaves the touch unconsumed, so the field still handles it normally:
            // cursor, focus and keyboard.
            return false;
           }
        };

        /**
         * Same focus pattern as the app-name page: the cursor goes to the end, with an optional
         * one-shot repeat after the next layout pass.
         */
        @Override
        public void focusField(boolean registerGlobalLayoutListener) {
            Logger.d(LOG_TAG,"etUsername requestFocus");
            binding.etUsername.requestFocus();
            binding.etUsername.setSelection(binding.etUsername.length());
            if (registerGlobalLayoutListener) {
                binding.etUsername.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.d(LOG_TAG,"etUsername onGlobalLayout requestFocus");
                        binding.etUsername.requestFocus();
                        binding.etUsername.setSelection(binding.etUsername.length());
                        binding.etUsername.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    public static final class PasswordViewHolder extends CredentialViewHolder {

        final PswdBinding binding;

        public PasswordViewHolder(final PswdBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
            binding.etPswd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Logger.i(LOG_TAG, "etPswd hasFocus: "+hasFocus);
                    if(hasFocus) {
                        binding.etPswd.performClick();
                    }
                }
            });
        }

        @Override
        final void setKeyboardVisible(boolean visibility) {
            // The password description is hidden while the keyboard is visible and shown when it
            // closes.
            if(visibility) ViewVisibility.hide(binding.tvPswdDesription);
            else  ViewVisibility.show(binding.tvPswdDesription);
        }

        @Override
        final void setErrorState(CredentialErrorState errorState) {
            binding.setErrorState(errorState);

        }


        /**
         * On every change, the strength is recomputed from the field's full text rather than from
         * s, and stored in the layout's strength variable. Null text is scored as an empty
         * password.
         */
        TextWatcher passwordWatcher = new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

                int strength;
                if (binding.etPswd.getText() != null) {
                    String password = binding.etPswd.getText().toString();
                    strength = PasswordStrengthUtils.calculateStrength(password);
                } else {
                    strength = PasswordStrengthUtils.calculateStrength("");
                }
                binding.setStrength(strength);
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


            }
        };

        @Override
        final void setUiState(UIState uiState) {
            binding.setUiState(uiState);
            // Removing the watcher first keeps repeated binds from scoring each edit more than
            // once.
            binding.etPswd.removeTextChangedListener(passwordWatcher);
            binding.etPswd.addTextChangedListener(passwordWatcher);
        }

        /**
         * Focuses the password field. The cursor is moved to the end only when there is text, both
         * now and in the optional one-shot repeat after the next layout pass.
         */
        final void focusField(boolean registerGlobalLayoutListener) {
            Logger.d(LOG_TAG,"etPswd requestFocus");
            binding.etPswd.requestFocus();
            if (binding.etPswd.length() > 0) {
                binding.etPswd.setSelection(binding.etPswd.length());
            }
            if (registerGlobalLayoutListener) {
                binding.etPswd.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.d(LOG_TAG,"etPswd onGlobalLayout requestFocus");
                        binding.etPswd.requestFocus();
                        if (binding.etPswd.length() > 0) {
                            binding.etPswd.setSelection(binding.etPswd.length());
                        }
                        binding.etPswd.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }

    /**
     * The TOTP page has no text field, so its state and focus methods do nothing. Only keyboard
     * visibility changes its layout.
     */
    public static final class TotpViewHolder extends CredentialViewHolder {

        TotpQrSetupBinding binding;

        public TotpViewHolder(TotpQrSetupBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        @Override
        final void setKeyboardVisible(boolean visibility) {
            //resizing Optionallayout(Scan Qr) when keyboard open/close
            ViewGroup.LayoutParams lp = binding.rlScanQr.getLayoutParams();
            // The _s dimensions are used while the keyboard is visible and the normal ones
            // otherwise. Width and height get the same value, so the scan button stays square.
            lp.width = lp.height = binding.getRoot().getContext().getResources().getDimensionPixelSize(visibility ? R.dimen.new_cred_setup_totp_btn_height_width_s : R.dimen.new_cred_setup_totp_btn_height_width);
            // Setting the params again makes the view re-lay itself out with the edited sizes.
            binding.rlScanQr.setLayoutParams(lp);

            // Resizing image when keyboard open/close
            ViewGroup.LayoutParams lp2 = binding.ivScan.getLayoutParams();
            lp2.width = lp2.height = binding.getRoot().getContext().getResources().getDimensionPixelSize(visibility ? R.dimen.new_cred_setup_totp_icon_height_width_s : R.dimen.new_cred_setup_totp_icon_height_width);
            binding.ivScan.setLayoutParams(lp2);

            //Change margins when Keyboard open/close
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) binding.tvSkip.getLayoutParams();
            int valueLftTop = binding.getRoot().getContext().getResources().getDimensionPixelSize(visibility ? R.dimen.new_cred_setup_totp_skip_btn_top_margin_s : R.dimen.new_cred_setup_totp_skip_btn_top_margin);
            int valueBottom = binding.getRoot().getContext().getResources().getDimensionPixelSize(visibility ? R.dimen.new_cred_setup_totp_skip_btn_bottom_margin_s : R.dimen.new_cred_setup_totp_skip_btn_bottom_margin);
            // Left and right margins are kept; only the top and bottom margins switch with the
            // keyboard.
            params.setMargins(params.leftMargin,valueLftTop,params.rightMargin,valueBottom);
            binding.tvSkip.setLayoutParams(params);

            //Change margins of Description when Keyboard open/close
            RelativeLayout.LayoutParams params2 = (RelativeLayout.LayoutParams) binding.tvTotpDesription.getLayoutParams();
            int textValueBottom = binding.getRoot().getContext().getResources().getDimensionPixelSize(visibility ? R.dimen.new_cred_setup_totp_description_bottom_margin_s : R.dimen.new_cred_setup_totp_description_bottom_margin);
            // Only the bottom margin of the description switches; the other three are kept.
            params2.setMargins(params2.leftMargin,params2.topMargin,params2.rightMargin,textValueBottom);
            binding.tvTotpDesription.setLayoutParams(params2);

        }


        @Override
        final void setUiState(UIState uiState) {

        }

        @Override
        final void focusField(boolean registerGlobalLayoutListener) {

        }

        @Override
        final void setErrorState(CredentialErrorState errorState) {

        }

        /**
         * Supplied through the adapter's constructor and set as the callback on each bound TOTP
         * page's binding.
         */
        public interface TotpActionListener {
            void onSetupTotpClicked();

            void onSkipNowClicked();
        }
    }

    /**
     * URL page: binds both states, turns focus into a click, and uses the same focus pattern as
     * the other text pages. It has no layout that depends on the keyboard.
     */
    public static final class UrlViewHolder extends CredentialViewHolder{

        NewCredentialEnterAppUrlBinding binding;

        public UrlViewHolder(final NewCredentialEnterAppUrlBinding binding){
            super(binding.getRoot());
            this.binding = binding;
            binding.etAppUrl.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    Logger.i(LOG_TAG, "etAppUrl hasFocus: "+hasFocus);
                    if(hasFocus) {
                        binding.etAppUrl.performClick();
                    }
                }
            });
        }

        @Override
        final void setUiState(UIState uiState){
            binding.setUiState(uiState);
        }

        @Override
        final void setErrorState(CredentialErrorState errorState) {
            binding.setErrorState(errorState);
        }

        @Override
        final void setKeyboardVisible(boolean visibility) {
        }

        /**
         * Focuses the URL field with the cursor at the end, and with the flag set repeats this
         * once after the next layout pass.
         */
        @Override
        final void focusField(boolean registerGlobalLayoutListener) {
            Logger.d(LOG_TAG,"etAppUrl requestFocus");
            binding.etAppUrl.requestFocus();
            binding.etAppUrl.setSelection(binding.etAppUrl.length());
            if (registerGlobalLayoutListener) {
                binding.etAppUrl.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        Logger.d(LOG_TAG,"etAppUrl onGlobalLayout requestFocus");
                        binding.etAppUrl.requestFocus();
                        binding.etAppUrl.setSelection(binding.etAppUrl.length());
                        binding.etAppUrl.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    }
                });
            }
        }
    }
}
