/*
 * Binds imported password entries to RecyclerView rows. A row shows the entry's logo, or, when the
 * entry has no logo URL, the capitalised first letter of its domain or name on a grey oval. In
 * both cases that domain or name also appears as text. The adapter keeps a reference to the list
 * it is given rather than a copy.
 */
package com.selrelor.passwordmanager.import_passwords;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.databinding.DataBindingUtil;
import androidx.recyclerview.widget.RecyclerView;

import com.selrelor.andorid.util.ImageLoader;
import com.selrelor.passwordmanager.R;
import com.selrelor.passwordmanager.databinding.ImportPasswordsItemBinding;
import com.selrelor.passwordmanager.model.PasswordEntry;
import com.selrelor.view.ViewVisibility;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class ImportPasswordsAdapter extends RecyclerView.Adapter<ImportPasswordsAdapter.ViewHolder> {
    private static final String TAG = "pswd_mgr:  " + ImportPasswordsAdapter.class.getSimpleName();

    private List<PasswordEntry> items;

    ImportPasswordsAdapter(List<PasswordEntry> entries) {
        items = entries;
    }

    /**
     * Keeps the row binding so onBindViewHolder reaches the views without looking them up again.
     */
    final class ViewHolder extends RecyclerView.ViewHolder {
        ImportPasswordsItemBinding binding;

        ViewHolder(ImportPasswordsItemBinding itemBinding) {
            super(itemBinding.getRoot());
            binding = itemBinding;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToParent is false because RecyclerView attaches the row view itself.
        return new ViewHolder((ImportPasswordsItemBinding) DataBindingUtil.inflate(
                LayoutInflater.from(parent.getContext()), R.layout.import_passwords_item_view,
                parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        PasswordEntry entry = items.get(position);
        holder.binding.setUserCredential(entry);
        Context context = holder.binding.getRoot().getContext();

        // Domain, else the domain parsed from the URL, else the URL, else the app name.
        String domainName = ImportUtils.getDomainOrName(entry);

        TextView firstLetterTv = holder.binding.tvAccountFirstLetter;
        CircleImageView logoIv = holder.binding.ivAccountIcon;
        String imageUrl = entry.getAppDetailsEntity().getAppLogoUrl();

        // Both branches set the visibility of both views because rows are recycled: a view hidden
        // for one entry must be shown again for the next.
        if (TextUtils.isEmpty(imageUrl)) {
            ViewVisibility.hide(logoIv);
            ViewVisibility.show(firstLetterTv);
            // The guard keeps charAt(0) from throwing on an empty or null label. For example,
            // "github.com" shows "G".
            if (!TextUtils.isEmpty(domainName))
                firstLetterTv.setText(String.valueOf(domainName.charAt(0)).toUpperCase());
            firstLetterTv.setBackground(holder.binding.getRoot().getContext().getResources().getDrawable(R.drawable.oval_grey));
        } else {
            ViewVisibility.hide(firstLetterTv);
            ViewVisibility.show(logoIv);
            ImageLoader.displayImage(logoIv, imageUrl, null, R.drawable.company_logo);
        }

        holder.binding.tvUrl.setText(domainName);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}
