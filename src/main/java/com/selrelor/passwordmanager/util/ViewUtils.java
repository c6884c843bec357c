/*
 * Wraps Android view lookup, text setting, clipboard copying and listener attachment in static
 * helpers that tolerate missing views. Each typed finder, whether given an Activity or a parent
 * View, goes through findViewOf and then narrows the result with an instanceof check. As a result,
 * a missing id and a view of the wrong type both come back as null. The setText overloads build on
 * findTextView and log through Logger.e instead of throwing when no TextView is found.
 * copyTextToClipBoard puts trimmed text on the system clipboard and shows a toast, and
 * enableCopyTextToTextView attaches that copy action to a view's context menu.
 */
package com.selrelor.passwordmanager.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.text.TextUtils;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import com.selrelor.logging.Logger;
import com.selrelor.view.ToastHelper;

public class ViewUtils {
    /**
     * Tag passed with every error this class logs.
     */
    private static final String TAG = "l";

    /**
     * Null-safe setter: with a missing view it logs the text it could not show rather than
     * throwing, so a wrong id shows up in the log instead of crashing the screen.
     */
    public static void setText(TextView textView, String text) {
        if (textView != null) {
            textView.setText(text);
        } else {
            Logger.e(TAG, "setText(): TextView not found, text not set - text = [" + text + "]");
        }
    }

    /**
     * Resolves the string resource through the view's own context before setting it. An id that
     * names no string resource makes getString throw, and that is not caught here. The null branch
     * logs without the resource id.
     */
    public static void setText(TextView textView, int text) {
        if (textView != null) {
            textView.setText(textView.getContext().getString(text));
        } else {
            Logger.e(TAG, "setText(): TextView not found, text not set");
        }
    }

    /**
     * Looks the view up in the activity and hands it to the null-safe setter, so an absent id, or
     * one that belongs to a non-TextView, ends in the error log. Button and EditText are TextView
     * subclasses and are accepted.
     */
    public static void setText(Activity activity, int viewId, String text) {
        setText(findTextView(activity, viewId), text);
    }

    public static void setText(Activity activity, int viewId, int text) {
        setText(findTextView(activity, viewId), text);
    }

    /**
     * Same as the activity form, but the search covers the given view itself and its descendants.
     */
    public static void setText(View view, int viewId, String text) {
        setText(findTextView(view, viewId), text);
    }

    public static void setText(View view, int viewId, int text) {
        setText(findTextView(view, viewId), text);
    }

    /**
     * Untyped lookup: returns null when the id is not found or the activity is null, and the
     * caller must cast the result.
     */
    public static View findView(Activity activity, int viewId) {
        return findViewOf(activity, viewId);
    }

    public static View findView(View view, int viewId) {
        return findViewOf(view, viewId);
    }

    /**
     * Takes Object so that the Activity and View overloads can share one body. Both branches use
     * the platform findViewById, which returns null for an unknown id. A null argument is logged
     * and also yields null, so callers only ever have to handle a null result.
     */
    private static View findViewOf(Object viewOrActivity, int viewId) {
        View view = null;
        if (viewOrActivity != null) {
            if (viewOrActivity instanceof Activity) {
                Activity activity = (Activity) viewOrActivity;
                view = activity.findViewById(viewId);
            } else if (viewOrActivity instanceof View) {
                View activity = (View) viewOrActivity;
                view = activity.findViewById(viewId);
            } else {
                Logger.e(TAG, "findView: 'viewOrActivity' is neither view nor activity");
            }

        } else {
            Logger.e(TAG, "findView: 'viewOrActivity' is null");
        }
        return view;
    }

    /**
     * instanceof also accepts subclasses, so an id that points at a Button or EditText is returned
     * here typed as TextView. instanceof is false for null, so a failed lookup and a type mismatch
     * both return null without logging here. Only a null activity is logged, inside findViewOf.
     */
    public static TextView findTextView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof TextView) {
            return (TextView) view;
        } else {
            return null;
        }
    }

    /**
     * RadioButton and other Button subclasses also pass this check.
     */
    public static Button findButton(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof Button) {
            return (Button) view;
        } else {
            return null;
        }
    }

    public static EditText findEditText(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof EditText) {
            return (EditText) view;
        } else {
            return null;
        }
    }

    /**
     * RadioGroup extends LinearLayout, so a RadioGroup id is returned here as well.
     */
    public static LinearLayout findLinearLayout(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof LinearLayout) {
            return (LinearLayout) view;
        } else {
            return null;
        }
    }

    public static RelativeLayout findRelativeLayout(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof RelativeLayout) {
            return (RelativeLayout) view;
        } else {
            return null;
        }
    }

    public static ScrollView findScrollView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        } else {
            return null;
        }
    }

    public static NestedScrollView findNestedScrollView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof NestedScrollView) {
            return (NestedScrollView) view;
        } else {
            return null;
        }
    }

    public static Toolbar findToolbar(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        } else {
            return null;
        }
    }

    /**
     * ScrollView, HorizontalScrollView, NestedScrollView, CardView and TabHost all extend
     * FrameLayout and pass this check too. The returned object may therefore be of a narrower type
     * than FrameLayout.
     */
    public static FrameLayout findFrameLayout(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        } else {
            return null;
        }
    }

    /**
     * ImageButton extends ImageView and is accepted here.
     */
    public static ImageView findImageView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ImageView) {
            return (ImageView) view;
        } else {
            return null;
        }
    }

    public static RadioGroup findRadioGroup(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof RadioGroup) {
            return (RadioGroup) view;
        } else {
            return null;
        }
    }

    /**
     * ListView and GridView share a base class, but neither extends the other, so each finder
     * matches only its own kind.
     */
    public static ListView findListView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ListView) {
            return (ListView) view;
        } else {
            return null;
        }
    }

    public static GridView findGridView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof GridView) {
            return (GridView) view;
        } else {
            return null;
        }
    }

    public static Spinner findSpinner(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof Spinner) {
            return (Spinner) view;
        } else {
            return null;
        }
    }

    public static ImageButton findImageButton(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        } else {
            return null;
        }
    }

    public static CardView findCardView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof CardView) {
            return (CardView) view;
        } else {
            return null;
        }
    }

    public static RecyclerView findRecyclerView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else {
            return null;
        }
    }

    /**
     * Also matches a TabLayout, since TabLayout extends HorizontalScrollView.
     */
    public static HorizontalScrollView findHorizontalScrollView(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof HorizontalScrollView) {
            return (HorizontalScrollView) view;
        } else {
            return null;
        }
    }

    public static ViewPager findViewPager(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        } else {
            return null;
        }
    }

    public static TabHost findTabHost(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof TabHost) {
            return (TabHost) view;
        } else {
            return null;
        }
    }

    public static DrawerLayout findDrawerLayout(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        } else {
            return null;
        }
    }

    /**
     * Unlike findHorizontalScrollView, this returns the view only when it really is a TabLayout,
     * so the caller can use the tab API without a further cast.
     */
    public static TabLayout findTabLayout(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        } else {
            return null;
        }
    }

    public static RadioButton findRadioButton(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof RadioButton) {
            return (RadioButton) view;
        } else {
            return null;
        }
    }

    /**
     * Parent-view forms of the finders start here. The search includes parentView itself, so
     * passing a TextView together with its own id returns that same view.
     */
    public static TextView findTextView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof TextView) {
            return (TextView) view;
        } else {
            return null;
        }
    }

    public static Button findButton(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof Button) {
            return (Button) view;
        } else {
            return null;
        }
    }

    public static EditText findEditText(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof EditText) {
            return (EditText) view;
        } else {
            return null;
        }
    }

    public static LinearLayout findLinearLayout(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof LinearLayout) {
            return (LinearLayout) view;
        } else {
            return null;
        }
    }

    public static RelativeLayout findRelativeLayout(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof RelativeLayout) {
            return (RelativeLayout) view;
        } else {
            return null;
        }
    }

    public static ScrollView findScrollView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ScrollView) {
            return (ScrollView) view;
        } else {
            return null;
        }
    }

    public static NestedScrollView findNestedScrollView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof NestedScrollView) {
            return (NestedScrollView) view;
        } else {
            return null;
        }
    }

    public static Toolbar findToolbar(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof Toolbar) {
            return (Toolbar) view;
        } else {
            return null;
        }
    }

    public static FrameLayout findFrameLayout(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof FrameLayout) {
            return (FrameLayout) view;
        } else {
            return null;
        }
    }

    public static ImageView findImageView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ImageView) {
            return (ImageView) view;
        } else {
            return null;
        }
    }

    public static RadioGroup findRadioGroup(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof RadioGroup) {
            return (RadioGroup) view;
        } else {
            return null;
        }
    }

    public static ListView findListView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ListView) {
            return (ListView) view;
        } else {
            return null;
        }
    }

    public static GridView findGridView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof GridView) {
            return (GridView) view;
        } else {
            return null;
        }
    }

    public static Spinner findSpinner(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof Spinner) {
            return (Spinner) view;
        } else {
            return null;
        }
    }

    public static ImageButton findImageButton(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ImageButton) {
            return (ImageButton) view;
        } else {
            return null;
        }
    }

    public static CardView findCardView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof CardView) {
            return (CardView) view;
        } else {
            return null;
        }
    }

    public static RecyclerView findRecyclerView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof RecyclerView) {
            return (RecyclerView) view;
        } else {
            return null;
        }
    }

    public static HorizontalScrollView findHorizontalScrollView(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof HorizontalScrollView) {
            return (HorizontalScrollView) view;
        } else {
            return null;
        }
    }

    public static ViewPager findViewPager(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ViewPager) {
            return (ViewPager) view;
        } else {
            return null;
        }
    }

    public static TabHost findTabHost(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof TabHost) {
            return (TabHost) view;
        } else {
            return null;
        }
    }

    public static DrawerLayout findDrawerLayout(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof DrawerLayout) {
            return (DrawerLayout) view;
        } else {
            return null;
        }
    }

    public static TabLayout findTabLayout(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof TabLayout) {
            return (TabLayout) view;
        } else {
            return null;
        }
    }

    public static RadioButton findRadioButton(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof RadioButton) {
            return (RadioButton) view;
        } else {
            return null;
        }
    }

    /**
     * Only ProgressBar and its subclasses match; any other view with this id gives null.
     */
    public static ProgressBar findProgressBar(Activity activity, int id) {
        View view = findViewOf(activity, id);
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        } else {
            return null;
        }
    }

    /**
     * Parent-view form of the ProgressBar lookup, with the same rules for null and mismatched
     * types.
     */
    public static ProgressBar findProgressBar(View parentView, int id) {
        View view = findViewOf(parentView, id);
        if (view instanceof ProgressBar) {
            return (ProgressBar) view;
        } else {
            return null;
        }
    }

    /**
     * Copies text as a plain-text clip labelled "share message" and confirms with a toast. Both
     * context and text must be non-null, because both are dereferenced before the clipboard null
     * check.
     */
    public static void copyTextToClipBoard(Context context, String text, String topic) {

        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
        // Leading and trailing whitespace is trimmed, so "  abc \n" reaches the clipboard as
        // "abc"; inner spaces are kept.
        ClipData clip = ClipData.newPlainText("share message", text.trim());
        // getSystemService can return null; in that case nothing is copied and no toast is shown,
        // with no log entry.
        if (clipboard != null) {
            clipboard.setPrimaryClip(clip);
            // For example, a topic of "password" gives "copied password to clipboard", while a
            // null or empty topic gives the generic message.
            String message = (!TextUtils.isEmpty(topic)) ? String.format("copied %s to clipboard", topic) : "copied to clipboard";
            ToastHelper.showToast(message, context);
        }
    }

    /**
     * Never returns null: a null view, or a view whose text is null or empty, yields "", so
     * callers can compare or trim the result directly.
     */
    public static String getText(TextView textView) {
        return (textView != null && !TextUtils.isEmpty(textView.getText())) ? textView.getText().toString() : "";
    }

    /**
     * Adds a "Copy text" entry to the view's context menu. A null view is ignored without logging.
     */
    public static void enableCopyTextToTextView(TextView textView) {
        if (textView != null) {
            textView.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener() {
                @Override
                public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
                    // This callback runs each time the context menu is built, and the item is
                    // added to that freshly built menu.
                    contextMenu.add("Copy text").setOnMenuItemClickListener(new MenuItem.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            // Reads the text at click time, so the view's current contents are
                            // copied, not the contents when the listener was attached. The empty
                            // topic selects the generic toast, and returning true marks the click
                            // as handled.
                            copyTextToClipBoard(textView.getContext(), textView.getText().toString(), "");
                            return true;
                        }
                    });
                }
            });
        }
    }

    /**
     * Null-safe attachment: a null view is skipped silently, unlike setText, which logs. Passing a
     * null listener clears any listener already set on the view.
     */
    public static void setOnLongClickListener(View view, View.OnLongClickListener longClickListener) {
        if (view != null) {
            view.setOnLongClickListener(longClickListener);
        }
    }

    /**
     * Sets the given listener as the view's click listener, with the same silent skip for a null
     * view.
     */
    public static void setOnClickListener(View view, View.OnClickListener longClickListener) {
        if (view != null) {
            view.setOnClickListener(longClickListener);
        }
    }

    /**
     * Accepts only SwitchCompat, so other CompoundButtons need their own call. A null switch is
     * ignored without logging.
     */
    public static void setOnCheckedChangeListener(SwitchCompat switchCompat, CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        if (switchCompat != null) {
            switchCompat.setOnCheckedChangeListener(checkedChangeListener);
        }
    }
}
