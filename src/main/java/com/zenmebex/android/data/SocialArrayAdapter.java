/*
 * Feeds a RecyclerView with a list of SocialObject items, optionally preceded by one header row
 * built from headerHash. updateItems swaps in a new list and uses DiffUtil with
 * SocialArrayDiffCallback to send fine-grained change notifications shifted past the header. Each
 * row's kind string picks a layout in getItemViewType, and that layout resource id then serves as
 * the view type that onCreateViewHolder switches on to choose a holder class. getItem maps adapter
 * positions back to list indices and returns null for the header row.
 */
package com.zenmebex.android.data;

import android.support.v7.util.DiffUtil;
import android.support.v7.util.ListUpdateCallback;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmebex.android.R;
import com.zenmebex.android.view_models.ActivityFeedHeaderViewHolder;
import com.zenmebex.android.view_models.EmptyViewHolder;
import com.zenmebex.android.view_models.ResourceViewHolder;
import com.zenmebex.android.view_models.SocialFooterViewHolder;
import com.zenmebex.android.view_models.SocialObject;
import com.zenmebex.android.view_models.SocialViewHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SocialArrayAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * A non-empty map turns the header row on, and its contents go to the header holder when
     * bound; changing it does not notify the adapter by itself.
     */
    public HashMap<String, String> headerHash = new HashMap<>(0);
    /**
     * The same list instance is kept throughout; updateItems clears and refills it rather than
     * replacing it.
     */
    private List<SocialObject> socialObjects = new ArrayList<>(0);
    private RecyclerViewClickListener listener;

    public SocialArrayAdapter(RecyclerViewClickListener listener) {
        this.listener = listener;
    }

    public void updateItems(List<SocialObject> objects) {
        // calculateDiff finishes comparing here, while socialObjects still holds the old items;
        // the callback reads this same list by reference, so the clear below must come after it.
        final DiffUtil.DiffResult diffResult = DiffUtil.calculateDiff(new SocialArrayDiffCallback(socialObjects, objects));
        socialObjects.clear();
        socialObjects.addAll(objects);
        // The diff counts list indices; with a header shown, each item sits one position lower.
        final int offset = displayHeader() ? 1 : 0;
        diffResult.dispatchUpdatesTo(new ListUpdateCallback() {
            @Override
            public void onInserted(int position, int count) {
                notifyItemRangeInserted(position + offset, count);
            }

            @Override
            public void onRemoved(int position, int count) {
                notifyItemRangeRemoved(position + offset, count);
            }

            @Override
            public void onMoved(int fromPosition, int toPosition) {
                notifyItemMoved(fromPosition + offset, toPosition + offset);
            }

            @Override
            public void onChanged(int position, int count, Object payload) {
                notifyItemRangeChanged(position + offset, count, payload);
            }
        });
    }

    public boolean displayHeader() {
        return headerHash != null && headerHash.size() > 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type is a layout resource id, so it is inflated directly; kinds without a known
        // layout arrive as the empty item layout and get an EmptyViewHolder.
        View view = inflater.inflate(viewType, parent, false);

        switch (viewType) {
            case R.layout.activity_feed_header_view:
                holder = new ActivityFeedHeaderViewHolder(view, listener);
                break;
            case R.layout.activity_feed_footer_view:
                holder = new SocialFooterViewHolder(view, listener);
                break;
            case R.layout.post_list_item:
            case R.layout.comment_list_item:
            case R.layout.photo_list_item:
                holder = new SocialViewHolder(view, listener);
                break;
            case R.layout.resource_list_item:
                holder = new ResourceViewHolder(view, listener);
                break;
            default:
                holder = new EmptyViewHolder(view);
        }

        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // ResourceViewHolder and EmptyViewHolder are not populated here.
        if (holder instanceof SocialViewHolder) {
            ((SocialViewHolder) holder).populateView(getItem(position));
        } else if (holder instanceof ActivityFeedHeaderViewHolder) {
            ((ActivityFeedHeaderViewHolder) holder).populateView(headerHash);
        } else if (holder instanceof SocialFooterViewHolder) {
            ((SocialFooterViewHolder) holder).populateView();
        }
    }

    @Override
    public int getItemCount() {
        // One extra row is counted for the header; no row is counted for a footer.
        return socialObjects.size() + (displayHeader() ? 1 : 0);
    }

    public SocialObject getItem(int position) {
        // With a header, position 0 maps to null and later positions shift down by one. For
        // example, with a header and 3 items, position 2 returns socialObjects.get(1).
        if (displayHeader() && position <= 0) {
            return null;
        } else if (position > socialObjects.size()) {
            return null;
        } else {
            if (displayHeader() && position > 0) position--;
            return socialObjects.get(position);
        }
    }

    /**
     * Returns "header", "footer", the object's own kind, or "unknown" when getItem gives null.
     */
    public String getItemKind(int position) {
        if (displayHeader() && position <= 0) {
            return "header";
        } else if (position > socialObjects.size()) {
            return "footer";
        } else {
            SocialObject socialObject = getItem(position);
            if (socialObject != null) return socialObject.kind;
            return "unknown";
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Several resource kinds share one layout and holder; any unlisted kind, including
        // "unknown", falls to the empty layout.
        switch (getItemKind(position)) {
            case "header":
                return R.layout.activity_feed_header_view;

            case "footer":
                return R.layout.activity_feed_footer_view;

            case "post":
                return R.layout.post_list_item;

            case "comment":
                return R.layout.comment_list_item;

            case "photo":
                return R.layout.photo_list_item;

            case "speaker":
            case "exhibitor":
            case "event":
            case "news_story":
            case "video":
                return R.layout.resource_list_item;

            default:
                return R.layout.empty_list_item;
        }
    }
}
