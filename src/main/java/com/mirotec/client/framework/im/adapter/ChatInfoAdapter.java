/*
 * Builds the rows of a chat settings list. The group or private menu is chosen once, in the
 * constructor, from session.isGroupChat(). Labels, itemTypes and divider flags are parallel arrays
 * indexed by row position. getView inflates a layout for the row's item type, then fills a fresh
 * ViewHolder through findViews and bindItem. bindItem reads mute state, the group-disabled flag,
 * logos and names from ContactRegistry and the session. Rows of type 1 require the context to be a
 * ChatInfoActivity, and setClickListener must be called before binding for the logo row to get the
 * listener.
 */
package com.mirotec.client.framework.im.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.mirotec.client.family.R;
import com.mirotec.client.framework.im.immanager.ContactRegistry;
import com.mirotec.client.framework.im.immanager.MessageLoader;
import com.mirotec.client.ui.im.ChatInfoActivity;
import com.mirotec.client.ui.widget.NetworkImageView;

public class ChatInfoAdapter extends BaseAdapter
{

    private String[] labels = null;
    private Context context = null;
    private boolean[] dividers;
    /**
     * One flag per row position, where true shows the divider; single chats show it at positions 1
     * and 4, group chats at positions 2 and 5.
     */
    private boolean[] singleChatDividers =
    {false, true, false, false, true, false, false, false};
    private boolean[] groupChatDividers =
    {false, false, true, false, false, true, false, false};
    private MessageLoader session = null;
    private boolean isGroup = false;
    private int[] itemTypes;
    private int chatId = 0;
    private View.OnClickListener clickListener = null;

    public ChatInfoAdapter(Context context, MessageLoader session, int chatId)
    {
        this.context = context;
        this.session = session;
        this.chatId = chatId;
        // Fixed at construction, so getCount, labels and dividers never switch menus afterwards.
        this.isGroup = session.isGroupChat();
        if (isGroup)
        {
            itemTypes = ChatInfoActivity.GROUP_MENU_ITEMS;
            labels = this.context.getResources().getStringArray(R.array.group_chat_info_sub);
            dividers = groupChatDividers;
        }
        else
        {
            labels = this.context.getResources().getStringArray(R.array.single_chat_info_sub);
            itemTypes = ChatInfoActivity.PRIVATE_MENU_ITEMS;
            dividers = singleChatDividers;
        }
    }

    public void setClickListener(View.OnClickListener l)
    {
        this.clickListener = l;
    }

    @Override
    public int getCount()
    {
        // Group chats leave out the last label; for example, 8 group labels give 7 rows.
        return isGroup ? labels.length - 1 : labels.length;
    }

    @Override
    public Object getItem(int position)
    {
        return labels[position];
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // convertView is ignored, so every call inflates and binds a new view.
        View vi;
        // Types 7 and 5 get their own header layouts; every other type uses the plain list item
        // layout.
        switch (itemTypes[position])
        {
            default:
                vi = LayoutInflater.from(context).inflate(R.layout.chat_info_list_item, parent, false);
                break;
            case 7: // member info
                vi = LayoutInflater.from(context).inflate(R.layout.chat_info_list_item_header, parent, false);
                break;
            case 5: // group logo
                vi = LayoutInflater.from(context).inflate(R.layout.chat_info_list_item_group_header, parent, false);
                break;
        }
        // The holder is not stored as a view tag; it lives only for this one bind.
        ViewHolder holder = new ViewHolder();
        findViews(vi, holder);
        bindItem(holder, position);
        return vi;
    }

    private void findViews(View vi, ViewHolder holder)
    {
        // Ids missing from the inflated layout come back null; bindItem null-checks only the
        // divider, and each case uses only the fields that its row type needs.
        holder.title = (TextView) vi.findViewById(R.id.chat_info_list_text);
        holder.divider = vi.findViewById(R.id.chat_info_divider);
        holder.checkBox = (CheckBox) vi.findViewById(R.id.chat_info_list_check_box);
        holder.moreIcon = (ImageView) vi.findViewById(R.id.list_item_more);
        holder.mainName = (TextView) vi.findViewById(R.id.info_name_main);
        holder.subName = (TextView) vi.findViewById(R.id.info_name_sub);
        holder.avatar = (NetworkImageView) vi.findViewById(R.id.info_user_header);
    }

    private void bindItem(ViewHolder holder, int position)
    {
        // Guarded because an inflated layout may have no divider view.
        if (holder.divider != null)
        {
            if (dividers[position])
            {
                holder.divider.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.divider.setVisibility(View.GONE);
            }
        }
        switch (itemTypes[position])
        {
            case 1:
                // Casts the context to ChatInfoActivity, then uses the label as a String.format
                // pattern with the member count as its argument.
                int memberCount = ((ChatInfoActivity) context).getMemberCount();
                holder.title.setText(String.format(labels[position], memberCount));
                holder.moreIcon.setVisibility(View.VISIBLE);
                break;
            case 3:
                holder.title.setText(labels[position]);
                holder.moreIcon.setVisibility(View.VISIBLE);
                break;
            case 2:
                holder.title.setText(labels[position]);
                holder.checkBox.setVisibility(View.VISIBLE);
                // The checkbox mirrors the mute state looked up by the conversation's opposite id
                // and conversation type.
                if (ContactRegistry.isMuted(session.getConversation().getOpposite_id(), session.getConversation().getConversation_type(),
                        context))
                {
                    holder.checkBox.setChecked(true);
                }
                else
                {
                    holder.checkBox.setChecked(false);
                }
                break;
            case 6:
                holder.title.setText(labels[position]);
                holder.checkBox.setVisibility(View.VISIBLE);
                // Checked whenever the group chat is not disabled.
                holder.checkBox.setChecked(!session.isGroupChatDisabled());
                break;
            case 5:
                holder.title.setText(labels[position]);
                // The logo is looked up by the adapter's chatId, not the session's opposite id.
                String logo = ContactRegistry.getClassOrGroupLogo(chatId, session.getConversation().getConversation_type());
                holder.avatar.setImagePath(logo);
                // Only a listener set before this row binds is attached; rows bound earlier gain
                // it only when they are bound again.
                if (clickListener != null)
                {
                    holder.avatar.setOnClickListener(clickListener);
                }
                break;
            case 7:
                // Conversation type 21 sets isTeacher, and that flag selects both the avatar
                // lookup and which name fields are shown.
                boolean isTeacher = session.getConversation().getConversation_type() == 21;
                String logo_m = ContactRegistry.getAvatar(session.getOppositeId(), isTeacher);
                holder.avatar.setImagePath(logo_m);
                // When isTeacher is true, the main line is getName and the sub line is the
                // conversation's duty; otherwise the main line is getTeacherOrParentName and the
                // sub line is getName.
                if (isTeacher)
                {
                    holder.mainName.setText(ContactRegistry.getName(session.getOppositeId(), isTeacher));
                    holder.subName.setText(session.getConversation().getDuty());
                }
                else
                {
                    holder.mainName.setText(ContactRegistry.getTeacherOrParentName(session.getOppositeId(), isTeacher));
                    holder.subName.setText(ContactRegistry.getName(session.getOppositeId(), isTeacher));
                }
                break;
            default:
                holder.title.setText(labels[position]);
                break;
        }
    }

    /**
     * Holds the row views found by findViews for a single bind.
     */
    private class ViewHolder
    {
        public TextView title;
        public View divider;
        public CheckBox checkBox;
        public ImageView moreIcon;
        public TextView mainName;
        public TextView subName;
        public NetworkImageView avatar;
    }
}
