/*
 * Shows contacts with letter section headers and prefix search on top of ArrayAdapter. users is
 * the very list handed to ArrayAdapter, so the filter changes the shown rows by clearing and
 * refilling it, while allUsers is a separate copy of the full list that every search runs over.
 * notifyDataSetChanged re-copies users into allUsers except while the filter publishes, which
 * keeps a filtered subset from replacing the full copy. getSections must run before
 * getPositionForSection or getSectionForPosition, since it builds the two maps they read.
 */
package im.yifei.seeu.module.easemob.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.easemob.util.EMLog;

import im.yifei.seeu.R;
import im.yifei.seeu.module.easemob.domain.EaseUser;

import java.util.ArrayList;
import java.util.List;

public class ContactAdapter extends ArrayAdapter implements SectionIndexer{

    List<String> sectionHeaders;
    private int itemLayout;
    List<EaseUser> users;
    List<EaseUser> allUsers;
    private ContactFilter filter; // 搜索
    private boolean filtering; // 是否正在搜索
    private LayoutInflater inflater;
    private SparseIntArray sectionPositions; // 头部出现的下标
    private SparseIntArray sectionIndexes; // 按照位置顺序: 0 0 0 1 1 1 2 2 2 ...
    
    public ContactAdapter(Context context, int resource, List<EaseUser> objects) {
        super(context, resource, objects);
        itemLayout = resource;
        users = objects;
        //allUsers的内存地址与objects不同了,指向不同的对象
        allUsers = new ArrayList<EaseUser>();
        allUsers.addAll(objects);
        inflater = LayoutInflater.from(context);
    }

    public EaseUser getUser(int position) {
        return (EaseUser) super.getItem(position);
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * 筛选
     */
    @Override
    public Filter getFilter(){
        if(filter == null) {
            // Built once around allUsers, so every search runs over the full contact list rather
            // than the currently shown matches.
            filter = new ContactFilter(allUsers);
        }
        return filter;
    }

    @Override
    public Object getItem(int position) {
        return getUser(position);
    }

    //返回item的头部的下标
    @Override
    public int getPositionForSection(int section) {
        // SparseIntArray returns 0 for a key it lacks, so an unknown section maps to row 0.
        return sectionPositions.get(section);
    }

    //position item的下标
    //返回这个item的head的下标
    @Override
    public int getSectionForPosition(int position) {
        return sectionIndexes.get(position);
    }

    @Override
    public Object[] getSections() {
        // Rebuilds both maps from the current rows on every call. Row 0 is always put under the
        // search header as section 0 and the loop starts at 1; each later row opens a new section
        // when its header differs from the last section's. Example: rows 1 to 4 with headers A, A,
        // B, B give sections [search, A, B], sectionPositions {0:0, 1:1, 2:3} and sectionIndexes
        // {0:0, 1:1, 2:1, 3:2, 4:2}.
        sectionPositions = new SparseIntArray();
        sectionIndexes = new SparseIntArray();
        int count = getCount();
        sectionHeaders = new ArrayList<>();

        sectionHeaders.add(getContext().getString(R.string.search_header));
        sectionPositions.put(0, 0);
        sectionIndexes.put(0, 0);

        for (int i = 1; i < count; i++) {
            String letter = getUser(i).getHeader();
            System.err.println("contactadapter getsection getHeader:"+letter+" name:"+getUser(i).getUsername());
            int section = sectionHeaders.size() - 1;
            if (sectionHeaders.get(section) != null && !sectionHeaders.get(section).equals(letter)) {
                sectionHeaders.add(letter);
                section++;
                sectionPositions.put(section, i);
            }
            sectionIndexes.put(i, section);
        }

        return sectionHeaders.toArray(new String[sectionHeaders.size()]);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled rows keep whatever the previous row set, so each branch below resets the
        // header, avatar and badge.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(itemLayout, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            // Saves the layout's initial avatar drawable so a recycled row can be restored to it
            // after showing the new-friends icon.
            holder.defaultAvatar = holder.avatar.getDrawable();
            holder.unreadCount = (TextView) convertView.findViewById(R.id.unread_msg_number);
            holder.nameView = (TextView) convertView.findViewById(R.id.name);
            holder.headerView = (TextView) convertView.findViewById(R.id.header);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        EaseUser user = getUser(position);
        if (user == null) {
            Log.d("ContactAdapter", ""+position);
        }
        String username = user.getUsername();
        String header = user.getHeader();

        // A header shows only on the first row or where the header changes from the row above; an
        // empty header is hidden.
        if (position == 0 || header != null && !header.equals(getUser(position - 1).getHeader())) {
            if ("".equals(header)) {
                holder.headerView.setVisibility(View.GONE);
            } else {
                holder.headerView.setVisibility(View.VISIBLE);
                holder.headerView.setText(header);
            }
        } else {
            holder.headerView.setVisibility(View.GONE);
        }

        // The new-friends and groups rows are marked by these fixed usernames and show their nick
        // instead; only new friends has an unread badge, shown when the count is above zero.
        // INVISIBLE keeps the badge's space in the layout.
        if(username.equals("item_new_friends")){//几个特殊的item   比如新朋友
            holder.nameView.setText(user.getNick());
            holder.avatar.setImageResource(R.drawable.new_friends_icon);
            if(user.getUnreadCount() > 0){
                holder.unreadCount.setVisibility(View.VISIBLE);
                holder.unreadCount.setText(""+user.getUnreadCount());
            }else{
                holder.unreadCount.setVisibility(View.INVISIBLE);
            }
        }else if(username.equals("item_groups")){
            holder.nameView.setText(user.getNick());
            holder.avatar.setImageDrawable(holder.defaultAvatar);
            if (holder.unreadCount != null) {
                holder.unreadCount.setVisibility(View.INVISIBLE);
            }
        }
        else{
            holder.nameView.setText(username);
            holder.avatar.setImageDrawable(holder.defaultAvatar);
            if (holder.unreadCount != null) {
                holder.unreadCount.setVisibility(View.INVISIBLE);
            }
        }
        return convertView;
    }

    private static class ViewHolder {
        ImageView avatar;
        Drawable defaultAvatar;
        TextView unreadCount;
        TextView nameView;
        TextView headerView;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
        // Without this guard, showing a search result would copy the subset into allUsers and
        // later searches would miss the other contacts.
        if (!filtering) {
            allUsers.clear();
            allUsers.addAll(users);
        }
    }

    private class ContactFilter extends Filter { // 搜索方法筛选
        /**
         * Receives allUsers itself, so the re-copies made in notifyDataSetChanged are seen by
         * later searches.
         */
        List<EaseUser> contacts = null;

        public ContactFilter(List<EaseUser> contacts) {
            this.contacts = contacts;
        }

        @Override
        protected synchronized FilterResults performFiltering(CharSequence prefix) {
            FilterResults results = new FilterResults();
            if (contacts == null) {
                contacts = new ArrayList<EaseUser>();
            }
            EMLog.d("ContactAdapter", "contacts original size: " + contacts.size());
            EMLog.d("ContactAdapter", "contacts copy size: " + allUsers.size());

            // A null or empty query returns the full list, which publishResults copies back into
            // users.
            if (prefix == null || prefix.length() == 0) {
                results.values = allUsers;
                results.count = allUsers.size();
            } else {
                String prefixString = prefix.toString();
                int count = contacts.size(); // 数据集合的大小 筛选
                ArrayList<EaseUser> newValues = new ArrayList<EaseUser>();
                for (int i = 0; i < count; i++) {
                    EaseUser user = contacts.get(i);
                    String username = user.getUsername();
                    // Case-sensitive: a user matches when the whole username or any
                    // space-separated word of it starts with the query, so "John Smith" matches
                    // "Jo" and "Sm" but not "sm"; the break keeps a user from being added twice.
                    if (username.startsWith(prefixString)) { // 直接比较用户名 筛选
                        newValues.add(user);
                    } else{
                        final String[] words = username.split(" ");
                        for (String word : words) {
                            if (word.startsWith(prefixString)) { // 或者比较用户名如果有空格首字母
                                newValues.add(user);
                                break;
                            }
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            EMLog.d("ContactAdapter", "contacts filter results size: " + results.count);
            return results;
        }

        @Override
        protected synchronized void publishResults(CharSequence constraint, FilterResults results) {
            users.clear();
            users.addAll((List<EaseUser>) results.values);
            EMLog.d("ContactAdapter", "publish contacts filter results size: " + results.count);
            // With no matches the adapter is invalidated rather than changed, so allUsers is not
            // re-copied on this path either.
            if (results.count > 0) {
                filtering = true;
                notifyDataSetChanged();
                filtering = false;
            } else {
                notifyDataSetInvalidated();
            }
        }
    }
}
