/*
 * Binds the Explore channel list with one view type per row kind: the item's type string picks
 * header, search, group title or cell, and any type other than the three markers is a cell. The
 * search row writes each edit into query and sends the trimmed text to
 * ExploreChannelFragment.search on the search action. Cells show a title, an icon placeholder, the
 * first image URL and an added mark.
 */
package com.wellaren.fragment.adapter;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.las.ratitas.fans.R;
import com.wellaren.context.ApplicationContext;
import com.wellaren.fragment.ExploreChannelFragment;
import com.wellaren.fragment.ExploreChannelFragment.ExploreItem;
import com.wellaren.view.ClearableEditText;

import java.util.List;

/**
 * The Explore channel grid: _HEADER spacers, the _SEARCH row, _GROUP titles and module or search
 * result cells.
 */
public class ExploreChannelAdapter extends ItemListAdapter<ExploreItem, RecyclerView.ViewHolder> {
    /**
     * View type numbers shared by getItemViewType and onCreateViewHolder; they only need to differ
     * from each other.
     */
    static final int TYPE_HEADER = 0;
    static final int TYPE_SEARCH = 1;
    static final int TYPE_GROUP = 2;
    static final int TYPE_CELL = 3;

    public ApplicationContext appContext;
    public ExploreChannelFragment fragment;
    /**
     * Layout inflated for every cell, chosen by the creator; it must contain the image, title and
     * check views, since bind uses them unchecked.
     */
    public int cellLayout;
    // The search text survives the rebinds that each new result list causes
    public String query = "";

    public ExploreChannelAdapter(ApplicationContext appContext, ExploreChannelFragment fragment, List<ExploreItem> items, int cellLayout) {
        super(items);
        this.appContext = appContext;
        this.fragment = fragment;
        this.cellLayout = cellLayout;
    }

    @Override
    public int getItemViewType(int position) {
        String type = items.get(position).type;
        if ("_HEADER".equals(type)) {
            return TYPE_HEADER;
        } else if ("_SEARCH".equals(type)) {
            return TYPE_SEARCH;
        } else if ("_GROUP".equals(type)) {
            return TYPE_GROUP;
        }
        return TYPE_CELL;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == TYPE_HEADER) {
            return new RecyclerView.ViewHolder(inflater.inflate(R.layout.explore_header_row, parent, false)) {
            };
        } else if (viewType == TYPE_SEARCH) {
            return new SearchHolder(inflater.inflate(R.layout.explore_search_row, parent, false));
        } else if (viewType == TYPE_GROUP) {
            return new GroupHolder(inflater.inflate(R.layout.explore_group_row, parent, false));
        }
        return new CellHolder(inflater.inflate(cellLayout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ExploreItem item = items.get(position);
        if (holder instanceof SearchHolder) {
            ClearableEditText editText = ((SearchHolder) holder).editText;
            // setText runs only when the text differs: rebinding on each new result list would
            // otherwise reset the cursor while the user types; it also fires the watcher, which
            // rewrites query with the same value.
            if (!editText.getText().toString().equals(query)) {
                editText.setText(query);
            }
        } else if (holder instanceof GroupHolder) {
            ((GroupHolder) holder).title.setText(item.title);
        } else if (holder instanceof CellHolder) {
            ((CellHolder) holder).bind(appContext, item.title, item.icon, item.imageUrls, item.isAdded, item.groupBreak);
        }
    }

    /**
     * An inner class, so its watcher and editor listener can reach the adapter's query, appContext
     * and fragment.
     */
    public class SearchHolder extends RecyclerView.ViewHolder {
        public ClearableEditText editText;

        public SearchHolder(View view) {
            super(view);
            editText = view.findViewById(R.id.search_edittext);
            // Puts the clear icon at the end side of the text: left in right-to-left layouts,
            // right otherwise.
            editText.setClearIconLocation(appContext.isRtl() ? ClearableEditText.Location.LEFT : ClearableEditText.Location.RIGHT);
            editText.addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    // Runs on every edit, so query matches the field even before a search is sent.
                    query = s.toString();
                }
            });
            editText.setOnEditorActionListener((v, actionId, event) -> {
                // Either the keyboard's search action or a hardware Enter press triggers a search;
                // only ACTION_DOWN counts, so one key press does not search twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
                    InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Hides the keyboard, then searches with the trimmed text; returning true
                    // consumes the action.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    fragment.search(v.getText().toString().trim());
                    return true;
                }
                // Other actions and keys fall through to the default handling.
                return false;
            });
        }
    }

    static class GroupHolder extends RecyclerView.ViewHolder {
        TextView title;

        GroupHolder(View view) {
            super(view);
            title = view.findViewById(R.id.explore_group_title);
        }
    }

    /** A module cell, also used by ExploreChannelGroupAdapter (there the mark means checked). */
    static class CellHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView image;
        TextView title;
        View mark;
        View groupBreak;

        CellHolder(View view) {
            super(view);
            image = view.findViewById(R.id.image);
            title = view.findViewById(R.id.title);
            mark = view.findViewById(R.id.check);
            groupBreak = view.findViewById(R.id.explore_item_break);
        }

        void bind(Context context, String text, String icon, List<String> imageUrls, boolean marked, boolean endsGroup) {
            title.setText(text);
            // GONE removes the mark from the cell; groupBreak uses INVISIBLE instead, keeping its
            // space so cells keep one size whether or not they end a group.
            mark.setVisibility(marked ? View.VISIBLE : View.GONE);
            // Not every cell layout has the break view, so it may be null.
            if (groupBreak != null) {
                groupBreak.setVisibility(endsGroup ? View.VISIBLE : View.INVISIBLE);
            }
            // The placeholder is set on every bind because holders are reused between cells with
            // different icons.
            image.getHierarchy().setPlaceholderImage(iconResource(context, icon));
            String url = null;
            // Takes the first non-null URL; a null list, an empty one or all-null entries leave
            // url null, which shows only the placeholder.
            if (imageUrls != null) {
                for (String imageUrl : imageUrls) {
                    if (imageUrl != null) {
                        url = imageUrl;
                        break;
                    }
                }
            }
            image.setImageURI(url);
        }

        /** "feed.webp" names the drawable "feed"; unknown names get the plain placeholder. */
        static int iconResource(Context context, String icon) {
            if (icon != null) {
                int dot = icon.lastIndexOf('.');
                // A dot at index 0 keeps the whole name, and only the last extension is cut:
                // "a.b.png" looks up "a.b".
                String name = dot > 0 ? icon.substring(0, dot) : icon;
                int id = context.getResources().getIdentifier(name, "drawable", context.getPackageName());
                // getIdentifier returns 0 when no drawable has that name.
                if (id != 0) {
                    return id;
                }
            }
            return R.drawable.explore_icon_placeholder;
        }
    }
}
