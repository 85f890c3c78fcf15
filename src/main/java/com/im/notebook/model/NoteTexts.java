package com.im.notebook.model;

import com.zenlenix.utils.ApplicationUtil;
import com.im.R;

/**
 * Texts the notebook shows in place of a note's own.
 */
public class NoteTexts {

    /**
     * The title of the default notebook, the same one the root note is created with.
     */
    public static String getDefaultTitle() {
        return ApplicationUtil.getResString(R.string.note_action_title);
    }
}
