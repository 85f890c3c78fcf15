/*
 * Shows the chosen contacts as a horizontal row of avatars next to a search field.
 * selectedContacts holds the whole selection in order. ContactAdapter displays its tail: all of it
 * while the search input is unfocused, but only the last seven, drawn overlapping, while it is
 * focused. Adding and removing keep both lists and the conversation state map in step. A user
 * removes a contact by tapping an avatar, or by pressing delete twice in an empty search field. An
 * interceptor and two id lists can block a removal, and PortraitRemoveCallback reports removals
 * made by the user.
 */
package com.im.contact.view;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zenlenix.CallbackUtils;
import com.im.R;
import com.im.common.view.HorizontalRecyclerView;
import com.im.common.widget.imageview.HeadImageView;
import com.im.contact.model.IContact;
import com.im.main.CurrentUser;
import com.im.search.SearchContactItem;
import com.lorrotor.utilities.BaseAndroidUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SelectAreaWidget extends RelativeLayout {

    /**
     * 联系人拦截器，会先经过拦截器拦截，通过后再进行删除操作
     */
    public interface ContactInterceptor {
        /**
         * Return true to let the removal go ahead, or false to keep the contact selected.
         */
        boolean intercept(IContact contact);
    }

    public interface PortraitRemoveCallback {
        /**
         * Receives each contact dropped through removeSelectedContact when its callback flag is
         * true.
         */
        void onRemove(IContact iContact);
    }

    private LinearLayoutManager layoutManager;
    private HorizontalRecyclerView selectedList;
    private LinearLayout searchLayout;
    private DelEditText searchInput;
    /**
     * The number of avatars kept in the adapter while the search input is focused. Older
     * selections then exist only in selectedContacts.
     */
    private final int visibleLimit = 7;
    private ContactInterceptor contactInterceptor;
    private PortraitRemoveCallback portraitRemoveCallback;
    private final Context context;

    /**
     * Tracks the search input's focus. It switches the adapter between the stacked seven-item
     * window and the full list.
     */
    private boolean focused;
    private ContactAdapter adapter;
    private ImageView searchIcon;
    /**
     * Measured in initViews and by the layout listener, which use them to decide whether the
     * search input fits beside the icon.
     */
    private int hintWidth, iconWidth;
    /**
     * Taken from the layout params on the first layout. Zero means that one-time setup has not run
     * yet.
     */
    private int searchLayoutHeight;
    /**
     * The full selection in the order it was added. The adapter's list always equals its last
     * getItemCount() entries.
     */
    private final List<IContact> selectedContacts = new ArrayList<>();
    private final Map<String, Drawable> drawableCache = new HashMap<>();
    /**
     * Set when the delete key removes the last avatar. The click it triggers then skips the
     * focused branch in onContactClicked and performs the removal.
     */
    private boolean justRemoved;
    /**
     * Static, so an avatar size measured by one widget is used when any widget creates or binds
     * item views.
     */
    private static int sharedItemSize;
    private final long selfId = CurrentUser.getUserId();
    private List<Long> persistenceList;//禁止移除的联系人id列表
    private List<Long> persistenceGroupIdList;//禁止移除的群id列表

    /**
     * Keyed by conversation interlocutor id. An entry holds STATE_SECONDARY while a type-7 contact
     * with that conversation is selected, and is absent otherwise.
     */
    private final Map<String, Integer> conversationStates = new HashMap<>();
    /**
     * Set by setCompactMode. It stops add and remove from scrolling the row or resetting the
     * search margin.
     */
    private boolean compact;

    /**
     * 点击已选中的联系人
     *
     * @param contact IContact
     */
    private void onContactClicked(IContact contact) {
        // While the search input is focused, a tap on an avatar only leaves search: it drops
        // focus, empties the text and hides the keyboard. The delete-key path gets through because
        // justRemoved is true.
        if (focused && !justRemoved) {
            searchInput.clearFocus();
            if (!TextUtils.isEmpty(getSearchText())) {
                setSearchText(null);
            }
            InputMethodManager imm = (InputMethodManager) getContext()
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchInput.getWindowToken(), 0);
            return;
        }
        // Reset on every click that gets past the focused branch, so the flag affects only the
        // next click.
        justRemoved = false;
        if (contact != null) {
            if (contactInterceptor == null || contactInterceptor.intercept(contact)) {
                Long contactId = null;
                // A non-numeric id leaves contactId null, which skips both persistence checks.
                try {
                    contactId = Long.parseLong(contact.getContactId());
                } catch (Exception ignore) {
                }
                // A type-3 contact is checked only against the group id list, and every other type
                // only against the contact id list. An id in one list therefore protects only
                // contacts of the matching kind.
                if (persistenceList != null && contactId != null &&
                        persistenceList.contains(contactId) && contact.getContactType() != 3) {
                    return;
                }
                if (persistenceGroupIdList != null && contactId != null &&
                        persistenceGroupIdList.contains(contactId) && contact.getContactType() == 3) {
                    return;
                }
                removeSelectedContact(contact, true);
            }
        }
    }

    /**
     * 更新搜索框左边距边距
     */
    private void updateSearchMargin() {
        final List<IContact> contacts = selectedContacts;
        if (contacts == null) {
            return;
        }
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
        // A left margin is applied only when avatars exist. setLayoutParams runs only when the
        // margin actually changes.
        if (contacts.size() > 0) {
            if (params.leftMargin != searchLeftMargin) {
                params.leftMargin = searchLeftMargin;
                searchLayout.setLayoutParams(params);
            }
        } else {
            if (params.leftMargin != 0) {
                params.leftMargin = 0;
                searchLayout.setLayoutParams(params);
            }
        }
    }

    /**
     * In the layout editor a fixed 30 is used in place of the dp conversion.
     */
    private final int searchLeftMargin = isInEditMode() ? 30 : BaseAndroidUtilities.dp(10f);

    /**
     * 设置聚焦状态，聚焦时最多只显示最后7个已选择的联系人
     *
     * @param focused boolean
     */
    private void setFocused(boolean focused) {
        // Repeated focus events with the same value do not rebuild the adapter.
        if (this.focused == focused) {
            return;
        }
        this.focused = focused;
        adapter.setStacked(focused);
        int count = selectedContacts.size();
        // Example: with 10 selected and focus gained, the adapter receives entries 3 to 9. When
        // focus is lost, it gets all ten back and scrolls to the end.
        if (count > visibleLimit) {
            if (focused) {
                adapter.setContacts(selectedContacts.subList(count - visibleLimit, selectedContacts.size()));
            } else {
                adapter.setContacts(selectedContacts);
                selectedList.scrollToPosition(adapter.getItemCount() - 1);
            }
        } else {
            // With seven or fewer selected, the adapter already holds every contact. Only a rebind
            // is needed, so margins switch between overlapped and flat.
            if (selectedList.isLayoutRequested()) {
                selectedList.scrollBy(0, 1);
                selectedList.scrollBy(0, -1);
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Focusing the input fires onFocusChanged, which turns on the stacked view, and the keyboard
     * is requested for the input.
     */
    private void showSearchInput(View v) {
        searchInput.setVisibility(View.VISIBLE);
        searchInput.requestFocus();
        final InputMethodManager manager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.showSoftInput(searchInput, 0);
    }

    private void onFocusChanged(View v, boolean hasFocus) {
        setFocused(hasFocus);
    }

    /**
     * Handles a two-step delete on an empty input. The first DEL key-down marks the last avatar,
     * which bind draws faded. The second removes it through the same path as a tap. The event is
     * consumed only in those two cases.
     */
    private boolean onSearchKey(View v, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_DEL && event.getAction() == KeyEvent.ACTION_DOWN) {
            if (searchInput.getText().toString().length() <= 0) {
                if (getCount() > 0) {
                    if (adapter.isLastItemActive()) {
                        adapter.setLastItemActive(false);
                        justRemoved = true;
                        // The last selected contact is also the adapter's last item, because the
                        // adapter always holds the tail of selectedContacts.
                        contactClickCallback.onCallBack(getSelectedContacts().get(getCount() - 1));
                    } else {
                        adapter.setLastItemActive(true);
                        adapter.notifyItemChanged(adapter.getItemCount() - 1);
                    }
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Runs after a contact is added or removed. It scans the current selection for a type-7
     * contact sharing this one's interlocutor id, then stores STATE_SECONDARY if one is found or
     * removes the entry if not. Other contacts are ignored, as is a type-7 contact with no
     * conversation.
     */
    private void updateConversationState(IContact contact) {
        if (contact.getContactType() != 7 || !(contact instanceof SearchContactItem)) {
            return;
        }
        SearchContactItem searchContactItem = (SearchContactItem) contact;
        if (searchContactItem.getConversation() == null) {
            return;
        }
        String interlocutorId = searchContactItem.getConversation().getInterlocutorId();
        boolean isSelected = false;
        for (IContact selectedContact : selectedContacts) {
            if (selectedContact.getContactType() != 7 || !(selectedContact instanceof SearchContactItem)
                    || ((SearchContactItem) selectedContact).getConversation() == null) {
                continue;
            }
            if (TextUtils.equals(((SearchContactItem) selectedContact).getConversation().getInterlocutorId(), interlocutorId)) {
                isSelected = true;
                break;
            }
        }
        if (!isSelected) {
            conversationStates.remove(interlocutorId);
        } else {
            conversationStates.put(interlocutorId, STATE_SECONDARY);
        }
    }

    /**
     * Two nulls match, and one null matches nothing. Two SearchContactItems that both have dialog
     * ids are compared by conversation. Otherwise the ids must be equal, and the types must be
     * equal or both not 3. For example, "42" of type 1 matches "42" of type 2, but "42" of type 3
     * does not match "42" of type 1.
     */
    static boolean isSameContact(IContact from, IContact to) {
        if (from == null || to == null) {
            return from == to;
        }
        if (from == to) {
            return true;
        }
        if (from instanceof SearchContactItem && to instanceof SearchContactItem) {
            if (!TextUtils.isEmpty(((SearchContactItem) from).getDialogId()) && !TextUtils.isEmpty(((SearchContactItem) to).getDialogId())) {
                return ((SearchContactItem) from).getConversation().isSameConversation(((SearchContactItem) to).getConversation());
            }
        }
        return TextUtils.equals(from.getContactId(), to.getContactId()) &&
                (from.getContactType() == to.getContactType() ||
                        from.getContactType() != 3 && to.getContactType() != 3);
    }

    public SelectAreaWidget(Context context) {
        this(context, null);
    }

    public SelectAreaWidget(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SelectAreaWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initViews();
        // Detaching from the window empties drawableCache.
        addOnAttachStateChangeListener(new OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(@NonNull View v) {
            }

            @Override
            public void onViewDetachedFromWindow(@NonNull View v) {
                if (drawableCache != null) {
                    drawableCache.clear();
                }
            }
        });
    }

    /**
     * 已选择联系人
     */
    private static class ContactAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * The list currently displayed, owned by the adapter. setContacts copies entries into it
         * rather than keeping the list it is given.
         */
        List<IContact> contacts = new ArrayList<>();
        /**
         * When true, the last item is drawn faded, and the next delete key removes it.
         */
        boolean lastItemActive;
        CallbackUtils.Callback2<IContact> callback;
        private static final int VIEW_TYPE_SPACER = 0;
        private static final int VIEW_TYPE_CONTACT = 1;
        /**
         * True while search is focused. bind then gives items negative left margins so the avatars
         * overlap.
         */
        private boolean stacked;

        public ContactAdapter(CallbackUtils.Callback2<IContact> callback) {
            this.callback = callback;
        }

        /**
         * 重置lastItemActive(添加或移除项目时)
         */
        private void resetLastItemActive() {
            // Any add or remove cancels a pending delete mark and redraws the item that carried
            // it.
            if (contacts.size() > 0 && isLastItemActive()) {
                setLastItemActive(false);
                final int i = contacts.size() - 1;
                notifyItemChanged(i);
            }
        }

        /**
         * 设置左边距
         */
        private void setViewLeftMargin(View view, int margin, int margin2) {
            ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
            param.leftMargin = margin2;
            view.setLayoutParams(param);
        }


        @Override
        public int getItemCount() {
            return contacts.size();
        }

        /**
         * Appends at the end. The caller has already added the contact to selectedContacts.
         */
        public void addContact(IContact contact) {
            resetLastItemActive();
            contacts.add(contact);
            if (contacts.size() == 1) {
                notifyDataSetChanged();
            } else {
                notifyItemInserted(contacts.size() - 1);
            }
        }

        /**
         * With a null contact, the item is removed and the gap closes. When stacked, the items
         * after it are rebound, because their overlap margin depends on position. With a contact,
         * that hidden entry is put at the front so the window keeps seven items, and positions 0
         * to index are rebound; for example, index 2 rebinds 0, 1 and 2.
         */
        public void removeContactAt(int index, IContact contact) {
            resetLastItemActive();
            contacts.remove(index);
            if (contact == null) {
                notifyItemRemoved(index);
                if (stacked) {
                    for (int i = index; i < contacts.size(); i++) {
                        notifyItemChanged(i);
                    }
                }
            } else { // display hidden item
                contacts.add(0, contact);
                for (int i = 0; i < index + 1; i++) {// update
                    notifyItemChanged(i);
                }
            }
            setLastItemActive(false);
        }

        public void setStacked(boolean stacked) {
            this.stacked = stacked;
        }

        public void setContacts(List<IContact> contacts) {
            this.contacts.clear();
            this.contacts.addAll(contacts);
            notifyDataSetChanged();
        }

        public List<IContact> getContacts() {
            return contacts;
        }

        @Override
        public int getItemViewType(int position) {
            // Every position uses the contact item type.
            return VIEW_TYPE_CONTACT;
        }

        /**
         * Returns the position among the displayed contacts only, or -1 when the contact is hidden
         * or absent. It scans in order using isSameContact.
         */
        public int indexOfContact(IContact contact) {
            int i = 0;
            for (IContact c : contacts) {
                if (SelectAreaWidget.isSameContact(c, contact)) {
                    return i;
                }
                i++;
            }
            return -1;
        }

        public void setLastItemActive(boolean active) {
            this.lastItemActive = active;
        }

        public boolean isLastItemActive() {
            return this.lastItemActive;
        }

        @Override
        @NonNull
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            return viewType == VIEW_TYPE_SPACER ? new SpacerViewHolder(parent.getContext()) : new ContactViewHolder(parent.getContext(), callback);
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof ContactViewHolder && contacts.size() > 0) {
                if (position <= contacts.size()) {
                    ((ContactViewHolder) holder).bind(contacts.get(position), position == this.contacts.size() - 1 && lastItemActive);
                    // The item's margin params are changed in place and set back only when the
                    // value differs.
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                    if (stacked) {
                        if (position == 0) {
                            if (params.leftMargin != 0) {
                                params.leftMargin = 0;
                                holder.itemView.setLayoutParams(params);
                            }
                        } else {
                            // The overlap shrinks with position. With a 35px width and 6px right
                            // margin, position 1 gives -(41 × 79 × 0.01), about -32, and position
                            // 3 gives -(41 × 71 × 0.01), about -29.
                            float margin = -(params.width + params.rightMargin) * (80 - position * position) * 0.01f;
                            if (params.leftMargin != (int) margin) {
                                params.leftMargin = (int) margin;
                                holder.itemView.setLayoutParams(params);
                            }
                        }
                    } else {
                        // Unstacked items go back to a zero left margin.
                        if (params.leftMargin != 0) {
                            if (position == 0) {
                                params.leftMargin = 0;
                                holder.itemView.setLayoutParams(params);
                            } else {
                                setViewLeftMargin(holder.itemView, params.leftMargin, 0);
                            }
                        }
                    }
                }
            }
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                     @NonNull List<Object> payloads) {
            // Delegates to the two-argument onBindViewHolder, so payloads are not used.
            super.onBindViewHolder(holder, position, payloads);
        }

    }

    /**
     * 空白占位项，内嵌尺寸为0的ImageView
     */
    private static class SpacerViewHolder extends RecyclerView.ViewHolder {
        /**
         * Holds a zero-size ImageView for VIEW_TYPE_SPACER.
         */
        public SpacerViewHolder(@NonNull Context context) {
            super(createSpacerView(context));
        }

        private static ImageView createSpacerView(Context context) {
            final ImageView view = new ImageView(context);
            view.setLayoutParams(new RelativeLayout.LayoutParams(0, 0));
            return view;
        }
    }

    /**
     * 头像类
     */
    private static class ContactViewHolder extends RecyclerView.ViewHolder {
        CallbackUtils.Callback2<IContact> callback;
        IContact contact;

        public ContactViewHolder(@NonNull Context context, CallbackUtils.Callback2<IContact> callback) {
            super(createItemView(context));
            this.callback = callback;
            // A click reports whichever contact was last bound to this holder.
            itemView.setOnClickListener((v) -> onItemClicked(callback, v));
        }

        /**
         * Builds a white card of sharedItemSize, or dp_35 before that size is known, with a 6dp
         * gap on the right. The avatar is inset by 1.5dp, so the card shows as a thin ring around
         * it.
         */
        private static ViewGroup createItemView(Context context) {
            final int size = sharedItemSize > 0 ? sharedItemSize :
                    context.getResources().getDimensionPixelSize(R.dimen.dp_35);
            final CardView root = new CardView(context);
            root.setRadius(size * 0.5f);
            root.setCardElevation(0f);
            root.setCardBackgroundColor(ContextCompat.getColor(context, R.color.white));
            final ViewGroup.MarginLayoutParams lp = new RelativeLayout.LayoutParams(size, size);
            lp.setMargins(0, 0, BaseAndroidUtilities.dp(6f), 0);
            root.setLayoutParams(lp);
            final HeadImageView view = new HeadImageView(context);
            final FrameLayout.LayoutParams lp2 = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            int margin = BaseAndroidUtilities.dp(1.5f);
            lp2.setMargins(margin, margin, margin, margin);
            lp2.gravity = Gravity.CENTER;
            view.setLayoutParams(lp2);
            root.addView(view);
            return root;
        }

        private void onItemClicked(CallbackUtils.Callback2<IContact> callback, View v) {
            callback.onCallBack(contact);
        }

        /**
         * Clears background and tint first because holders are reused. The avatar source depends
         * on the contact. The current user, unless getSelfStyle is non-zero, gets a fixed
         * drawable. Types 3 and 9 load a team head, and types 6 and 7 load their own head. Every
         * other type parses its id as an integer buddy id.
         */
        public void bind(IContact iContact, boolean last) {
            final HeadImageView headImageView = (HeadImageView) ((ViewGroup) itemView).getChildAt(0);
            headImageView.setBackground(null);
            headImageView.setImageTintList(null);
            if (iContact == null) {
                return;
            }
            this.contact = iContact;
            headImageView.setPadding(0, 0, 0, 0);
            if (TextUtils.equals(this.contact.getContactId(), CurrentUser.getUserId() + "") && this.contact.getSelfStyle() == 0) {
                headImageView.setImageResource(R.drawable.im_contact_self);
            } else if (this.contact.getContactType() == 3 || this.contact.getContactType() == 9) {
                headImageView.loadTeamHeadSimple(this.contact.getContactId(), false);
            } else if (this.contact.getContactType() == 6 || this.contact.getContactType() == 7) {
                this.contact.loadHead(headImageView);
            } else {
                headImageView.loadBuddyAvatar(Integer.valueOf(this.contact.getContactId()), null, false);
            }
            // A faded avatar marks the one the next delete key will remove.
            headImageView.setAlpha(last ? 0.4f : 1f);
            if (itemView instanceof CardView) {
                final int size = sharedItemSize > 0 ? sharedItemSize :
                        itemView.getResources().getDimensionPixelSize(R.dimen.dp_35);
                CardView cardView = (CardView) itemView;
                // Corner radius: a conversation with a square avatar gets one eighth of the size,
                // type 9 gets square corners, and all others a full circle.
                if (this.contact instanceof SearchContactItem && (((SearchContactItem) this.contact).getConversation() != null) &&
                        ((SearchContactItem) this.contact).getConversation().isSquareAvatar()) {
                    cardView.setRadius(size * 0.125f);
                } else {
                    cardView.setRadius(this.contact.getContactType() == 9 ? 0f : size * 0.5f);
                }
            }
        }
    }

    /**
     * Inflates the layout into this view. In the layout editor it returns right away, so the child
     * view fields stay unset there.
     */
    private void initViews() {
        final View view = LayoutInflater.from(context)
                .inflate(R.layout.layout_contact_select_area_widget, this);
        if (isInEditMode()) {
            return;
        }
        searchInput = view.findViewById(R.id.searchView);
        // The hint's pixel width plus right padding is the room the input needs. The layout
        // listener hides the input whenever less is available.
        final String hintText = searchInput.getHint().toString();
        final Rect rect = new Rect();
        searchInput.getPaint().getTextBounds(hintText, 0, hintText.length(), rect);
        hintWidth = rect.right - rect.left + searchInput.getPaddingRight();
        selectedList = view.findViewById(R.id.contact_select_area);
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        selectedList.setLayoutManager(layoutManager);
        // Item and layout animations are turned off for the avatar row.
        selectedList.setItemAnimator(null);
        selectedList.setLayoutAnimation(null);
        adapter = new ContactAdapter(contactClickCallback);
        selectedList.setAdapter(adapter);
        bindListeners();
        searchIcon = findViewById(R.id.searchImage);
        searchLayout = findViewById(R.id.searchLayout);
        searchLayout.setOnClickListener(this::showSearchInput);
        searchLayout.addOnLayoutChangeListener(new OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                // Runs once, on the first layout. It caps the avatar row's width so the search box
                // keeps its left margin plus a square of its own height, and records the row
                // height as the avatar size.
                if (searchLayoutHeight == 0) {
                    ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
                    searchLayoutHeight = layoutParams.height;
                    final View parent = (View) searchLayout.getParent();
                    if (parent == null) {
                        return;
                    }
                    selectedList.setMaxWidth(parent.getMeasuredWidth()
                            - layoutParams.rightMargin - selectedList.getLeft() - searchLeftMargin - searchLayoutHeight);
                    selectedList.requestLayout();
                    final ViewGroup.MarginLayoutParams paramsIcon = (ViewGroup.MarginLayoutParams) searchIcon.getLayoutParams();
                    paramsIcon.leftMargin = BaseAndroidUtilities.dp(9.5f);
                    iconWidth = paramsIcon.width + paramsIcon.leftMargin + paramsIcon.rightMargin;
                    searchIcon.setLayoutParams(paramsIcon);
                    sharedItemSize = selectedList.getLayoutParams().height;
                }
                // A box no wider than it is tall gets the circular background around the icon.
                if (searchLayoutHeight >= right - left) {
                    searchLayout.setBackgroundResource(R.drawable.bg_search_panel_circle);
                } else {
                    searchLayout.setBackgroundResource(R.drawable.bg_search_panel);
                }
                // The input is hidden when the width to the right of the icon cannot fit the hint.
                if (right - left - iconWidth > hintWidth) {
                    searchInput.setVisibility(VISIBLE);
                } else {
                    searchInput.setVisibility(GONE);
                }
            }
        });
    }

    private void bindListeners() {
        searchInput.setOnFocusChangeListener(this::onFocusChanged);
        searchInput.setOnKeyListener(this::onSearchKey);
    }

    public boolean isSearchFocused() {
        return focused;
    }

    /**
     * Same removal as a tap, but PortraitRemoveCallback is not called.
     */
    public void removeContactSilently(IContact contact) {
        if (contact == null) {
            return;
        }
        removeSelectedContact(contact, false);
    }

    /**
     * If the contact is not displayed, it is searched for only among the hidden first
     * size-minus-seven entries, and removed from selectedContacts alone. If it is displayed, its
     * adapter position maps to size - (itemCount - index) in selectedContacts. For example, with
     * 10 selected and 7 shown, index 2 maps to 5. A contact found in neither place changes nothing
     * and fires no callback.
     */
    public void removeSelectedContact(IContact contact, boolean callback) {
        IContact overflowContact = null;
        int index = adapter.indexOfContact(contact);
        if (index == -1) {// 不在显示的item里 在隐藏的item里
            boolean found = false;
            // With seven or fewer selected, this loop does not run.
            for (int i = 0; i < selectedContacts.size() - visibleLimit; i++) {// 隐藏 索引可以根据长度算
                if (isSameContact(contact, selectedContacts.get(i))) {
                    overflowContact = selectedContacts.get(i);
                    found = true;
                    break;
                }
            }
            if (found) {
                selectedContacts.remove(overflowContact);
                updateConversationState(contact);
                if (callback && portraitRemoveCallback != null) {
                    portraitRemoveCallback.onRemove(contact);
                }
            }
        } else {
            if (focused && selectedContacts.size() > visibleLimit) {
                // When focused with more than seven selected, the entry just before the window
                // (for example index 2 of 10) is handed to the adapter to fill the front slot.
                overflowContact = selectedContacts.get(selectedContacts.size() - visibleLimit - 1);
            }
            final IContact displayContact = overflowContact;
            selectedContacts.remove(selectedContacts.size() - (adapter.getItemCount() - index));
            updateConversationState(contact);
            adapter.removeContactAt(index, displayContact);
            if (callback && portraitRemoveCallback != null) {
                portraitRemoveCallback.onRemove(contact);
            }
        }
        if (compact) {
            return;
        }
        updateSearchMargin();
    }

    public int getCount() {
        return selectedContacts.size();
    }

    public String getSearchText() {
        return searchInput.getText().toString();
    }

    /**
     * 所有已经被选择的contacts
     *
     * @return List<IContact>
     */
    public List<IContact> getSelectedContacts() {
        return selectedContacts;
    }

    /**
     * 添加成员
     *
     * @param contact IContact
     */
    public void addSelectedContact(IContact contact) {
        // Appends without checking for duplicates. When focused with seven already shown, it first
        // drops the front avatar so the window stays at seven.
        if (contact == null) {
            return;
        }
        selectedContacts.add(contact);
        updateConversationState(contact);
        if (focused && adapter.getItemCount() >= visibleLimit) {// 超出限制第一个item会被隐藏
            adapter.removeContactAt(0, null);
        }
        adapter.addContact(contact);
        if (compact) {
            return;
        }
        //聚焦状态下不滚动
        if (!focused) {
            // While focused, the window already ends at the newest avatar.
            selectedList.scrollToPosition(adapter.getItemCount() - 1);
        }
        updateSearchMargin();
    }

    public void setIPortraitRemoveCallBack(PortraitRemoveCallback portraitRemoveCallback) {
        this.portraitRemoveCallback = portraitRemoveCallback;
    }

    public void setInput(String text) {
        if (searchInput != null) {
            searchInput.setText(text);
            if (!TextUtils.isEmpty(text)) {
                searchInput.setSelection(text.length());
            }
        }
    }

    public void setInterceptorListener(ContactInterceptor contactInterceptor) {
        this.contactInterceptor = contactInterceptor;
    }

    public void setPersistenceGroupIdList(List<Long> persistenceGroupIds) {
        this.persistenceGroupIdList = persistenceGroupIds;
    }

    public void setPersistenceList(List<Long> persistences) {
        this.persistenceList = persistences;
    }

    public void setSearchText(String text) {
        searchInput.setText(text);
    }

    public void setTextChangedListener(final TextWatcher textChangedListener) {
        if (textChangedListener != null && searchInput != null) {
            searchInput.addTextChangedListener(textChangedListener);
        }
    }

    /**
     * Empties the adapter, the full selection, the conversation states and the input, without
     * calling PortraitRemoveCallback.
     */
    public void clearSelection() {
        adapter.setContacts(new ArrayList<>());
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        conversationStates.clear();
        setInput("");
    }

    /**
     * Checks the whole selection, hidden entries included, using isSameContact.
     */
    public boolean isSelected(IContact contact) {
        if (contact == null || selectedContacts == null || selectedContacts.size() == 0) {
            return false;
        }
        for (int i = 0; i < selectedContacts.size(); i++) {
            if (isSameContact(selectedContacts.get(i), contact)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Clears the text, moves focus to the widget and switches the adapter back to the full,
     * unstacked list.
     */
    public void resetSearch() {
        searchInput.setText("");
        requestFocus();
        setFocused(false);
    }

    /**
     * Returns the stored state for a conversation id, or 0 (STATE_NONE) when there is no entry.
     */
    public int getConversationState(String cid) {
        Integer state = conversationStates.get(cid);
        if (state == null) {
            return 0;
        }
        return state;
    }

    public static final int STATE_NONE = 0;
    public static final int STATE_PRIMARY = 1;
    public static final int STATE_SECONDARY = 2;

    /**
     * Hides the avatar row and gives the search box a fixed dp_16 left margin. From then on, add
     * and remove do not scroll or touch that margin.
     */
    public void setCompactMode() {
        selectedList.setVisibility(GONE);
        compact = true;
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) searchLayout.getLayoutParams();
        params.leftMargin = (int) getContext().getResources().getDimension(R.dimen.dp_16);
        searchLayout.setLayoutParams(params);
    }

    /**
     * Field initialisers run before the constructor body, so this is already set when initViews
     * gives it to the adapter.
     */
    CallbackUtils.Callback2<IContact> contactClickCallback = (contact) -> onContactClicked(contact);

}
