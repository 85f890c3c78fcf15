/*
 * Shows one recommended chat folder as a row with a title, a hint and an add control, and saves a
 * matching folder when the add control is tapped. The constructors only inflate the layout and
 * bind the three child views. setFolderType must be called afterwards: it fills the texts for the
 * type and attaches the click handler, so until then tapping add does nothing. On a tap,
 * onAddClick builds a FolderData from the stored type, the icon number from getIcon and the
 * displayed title, and passes it to the folder manager.
 */
package com.im.setting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;
import com.im.chat.recent.ConversationManager;
import com.im.chat.recent.folder.FolderConstants;
import com.im.chat.recent.folder.FolderData;
import com.im.chat.recent.folder.FolderManager;
import com.im.main.CurrentUser;

public class RecommendItemView extends ConstraintLayout {
    private int folderType;
    private TextView nameView;
    private TextView hintView;
    private View   addView;
    /**
     * Looked up once, when the view is built, for whichever user is current at that moment; saves
     * keep going to that user's manager.
     */
    private FolderManager folderManager  = ConversationManager.getFolderManager(CurrentUser.getUserId());

    public RecommendItemView(Context context) {
        super(context);
        initView(context);
    }

    public RecommendItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RecommendItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }


    /**
     * The title comes from the label rather than from the type, so for a type outside the four
     * handled in setFolderType it is the layout's own default text.
     */
    private void onAddClick(View v){
        FolderData folderData =new FolderData();
        folderData.setFlags(folderType);
        folderData.setIcon(getIcon());
        folderData.setTitle(nameView.getText().toString());
        folderManager.saveFolder(folderData);
    }

    /**
     * Maps each of the four recommended flags to a fixed icon number, e.g. FLAG_GROUPS gives 16;
     * any other type falls through to 0.
     */
    private int getIcon(){
        int icon =0;
        if(folderType == FolderConstants.FLAG_UNREAD){
            icon = 20;
        }else if(folderType == FolderConstants.FLAG_GROUPS){
            icon = 16;
        }else if(folderType == FolderConstants.FLAG_PERSONAL){
            icon = 13;
        }else if(folderType == FolderConstants.FLAG_BOTS){
            icon = 17;
        }

        return icon;
    }

    private void initView(Context context){
        // attachToRoot is true, so the returned view is this layout itself and the lookups below
        // search the inflated children.
        View view = LayoutInflater.from(context).inflate(R.layout.recommend_folder_item, this, true);
        this.setBackgroundResource(R.color.white);
        this.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        // Full width, wrap-content height, but never shorter than the dp_56 dimension.
        this.setMinHeight(ApplicationUtil.getDimensionInt(R.dimen.dp_56));
        nameView = view.findViewById(R.id.name_tv);
        hintView=view.findViewById(R.id.hint_tv);
        addView =view.findViewById(R.id.add_tv);

    }

    /**
     * Returns this so it can be chained right after construction. An unknown type leaves both
     * texts unchanged but still stores the type and wires the click.
     */
    public RecommendItemView setFolderType(int folderType) {
        this.folderType = folderType;
        if(folderType ==FolderConstants.FLAG_UNREAD){
            nameView.setText(R.string.recommend_unread);
            hintView.setText(R.string.recommend_unread_hint);
        }else if(folderType ==FolderConstants.FLAG_GROUPS){
            nameView.setText(R.string.recommend_groups);
            hintView.setText(R.string.recommend_groups_hint);
        }else  if(folderType ==FolderConstants.FLAG_PERSONAL){
            nameView.setText(R.string.recommend_personal);
            hintView.setText(R.string.recommend_personal_hint);
        }else    if(folderType ==FolderConstants.FLAG_BOTS){
            nameView.setText(R.string.recommend_bot);
            hintView.setText(R.string.recommend_bot_hint);
        }
        // Each call replaces the previous listener, and onAddClick reads the field at click time,
        // so the most recent type is the one saved.
        addView.setOnClickListener(this::onAddClick);


        return this;
    }


}
