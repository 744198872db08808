/*
 * Lists the forums a user follows. Each row shows an icon, the forum name, an optional experience
 * line with a level badge, and a sign indicator. Row taps and long taps are routed, with position
 * and item, to the ForumActionListener given at construction; the position comes from the row's
 * tag, stored at bind time. The experience line and badge appear only after setLevelNames supplies
 * a map. markForumSigned updates one row's sign state in place and rebinds it.
 */
package com.duowan.bbs.adapter;

import android.content.Context;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.duowan.bbs.R;
import com.duowan.bbs.comm.GetAttentionListVar;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.HashMap;

public class FollowForumsAdapter extends BaseListAdapter<GetAttentionListVar.AttentionForum> {
    /**
     * Maps a forum's plevel to the value passed as the level argument of the experience string.
     * While this is null, rows hide the experience line and the level badge.
     */
    public HashMap<Integer, Integer> levelNames;

    /**
     * Level badge drawables, indexed by plevel minus one: level 1 uses the first entry and level
     * 15 the last.
     */
    private final Integer[] levelIcons = {
            R.drawable.ico_1,R.drawable.ico_2,
            R.drawable.ico_3,R.drawable.ico_4,
            R.drawable.ico_5, R.drawable.ico_6,
            R.drawable.ico_7, R.drawable.ico_8,
            R.drawable.ico_9, R.drawable.ico_10,
            R.drawable.ico_11, R.drawable.ico_12,
            R.drawable.ico_13, R.drawable.ico_14,
            R.drawable.ico_15
    };

    public interface ForumActionListener {
        void onItemClick(int position, GetAttentionListVar.AttentionForum item);

        void onItemLongClick(int position, GetAttentionListVar.AttentionForum item);
    }

    private ForumActionListener listener;

    public FollowForumsAdapter(Context context, ForumActionListener listener) {
        super(context);
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 0) {
            return super.onCreateViewHolder(parent, viewType);
        } else {
            return new ForumViewHolder(inflater.inflate(R.layout.follow_forums_item_view, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (getItemViewType(position) == 0) {
            super.onBindViewHolder(holder, position);
        } else {
            GetAttentionListVar.AttentionForum item = getItem(position);
            ForumViewHolder vh = (ForumViewHolder) holder;

            vh.itemView.setTag(position);
            vh.itemView.setOnClickListener(itemClickListener);
            vh.itemView.setOnLongClickListener(itemLongClickListener);

            // A null icon URL clears the image, so a recycled row doesn't keep the previous
            // forum's icon.
            vh.iconView.setImageURI(item.icon == null ? null : Uri.parse(item.icon));
            vh.nameView.setText(item.forum_name);
            if (levelNames != null) {
                vh.experienceView.setVisibility(View.VISIBLE);
                vh.experienceView.setText(context.getString(R.string.experience, item.pvalue, levelNames.get(item.plevel)));
                // The index is clamped at 0 from below, so plevel 0 and 1 both use the first icon.
                // plevel 5 gives index 4, the fifth icon.
                vh.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,levelIcons[item.plevel-1<=0?0:item.plevel-1], 0);
            } else {
                vh.experienceView.setVisibility(View.GONE);
                // Clearing the drawable keeps recycled rows from showing a stale badge.
                vh.nameView.setCompoundDrawablesWithIntrinsicBounds(0,0,0, 0);
            }
            // sign_status 0 hides the sign indicator. Any other value shows it, including the 1
            // set by markForumSigned.
            if (item.sign_status == 0) {
                vh.signView.setVisibility(View.GONE);
            } else {
                vh.signView.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (isExtraPosition(position)) {
            return 0;
        } else {
            return 1;
        }
    }

    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onItemClick(position, getItem(position));
            }
        }
    };

    private View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            int position = (Integer) v.getTag();
            if (listener != null) {
                listener.onItemLongClick(position, getItem(position));
            }
            // Returning true consumes the long press, so a plain click is not also fired.
            return true;
        }
    };

    public static class ForumViewHolder extends RecyclerView.ViewHolder {
        public SimpleDraweeView iconView;
        public TextView nameView;
        public TextView experienceView;
        private View signView;

        public ForumViewHolder(View itemView) {
            super(itemView);
            iconView = (SimpleDraweeView) itemView.findViewById(R.id.iv_icon);
            nameView = (TextView) itemView.findViewById(R.id.tv_forum_name);
            experienceView = (TextView) itemView.findViewById(R.id.tv_experience);
            signView = itemView.findViewById(R.id.iv_sign);
        }
    }

    /**
     * Only stores the map and makes no notify call, so rows already on screen change at their next
     * bind.
     */
    public void setLevelNames(HashMap<Integer, Integer> levelNames) {
        this.levelNames = levelNames;
    }

    /**
     * Searches items by fid from index 0, sets the first match's sign_status to 1, and stops. When
     * nothing matches, the loop ends with i equal to getDataCount(), the range check fails, and no
     * row is refreshed.
     */
    public void markForumSigned(int fid) {
        int i;
        for (i = 0; i < getDataCount(); ++i) {
            if (getItem(i).fid == fid) {
                getItem(i).sign_status = 1;
                break;
            }
        }
        if (i >= 0 && i < getDataCount())
            this.notifyItemChanged(i);
    }
}
