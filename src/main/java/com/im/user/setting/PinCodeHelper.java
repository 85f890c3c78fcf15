/*
 * Fills registered EditText fields from pasted clipboard text, one digit per field. A caller
 * registers the fields with setEditTexts, forwards paste data to onPaste, and calls release to
 * drop them; the shared singleton holds the fields in between. Only the first clipboard item is
 * read.
 */
package com.im.user.setting;

import android.content.ClipData;
import android.text.TextUtils;
import android.widget.EditText;

import java.util.ArrayList;
import java.util.List;

public class PinCodeHelper {
    private List<EditText> editTexts;

    private PinCodeHelper(){
    }

    public static PinCodeHelper getInstance(){
        return InstanceHolder.INSTANCE;
    }

    /**
     * Holder idiom: the instance is created when getInstance first loads this class.
     */
    private static class InstanceHolder{
        private static PinCodeHelper INSTANCE = new PinCodeHelper();
    }


    private void fillFromText(CharSequence text){
        List<Integer> passwords = new ArrayList<>(text.length());
        try {
            for(int i=0;i<text.length();i++){
                // Any non-digit character throws here, the exception is swallowed below, and no
                // field is filled.
                passwords.add(Integer.valueOf(text.charAt(i) + ""));
            }
            fillEditTexts(passwords);
        }catch (Exception ignore){

        }
    }

    private void fillEditTexts(List<Integer> passwords) {
        if (passwords !=null && !passwords.isEmpty()) {
            // Pasted text is applied only when its digit count equals the field count, for example
            // six digits for six fields.
            if (editTexts !=null && !editTexts.isEmpty() && passwords.size() == editTexts.size()){
                for (int i=0;i< editTexts.size();i++){
                    EditText editText = editTexts.get(i);
                    editText.setText("");
                    editText.setText(String.valueOf(passwords.get(i)));
                }
            }
        }
    }

    public void onPaste(ClipData data){
        if (null==data||data.getItemCount()<1){
            return;
        }
        ClipData.Item item = data.getItemAt(0);
        if (null==item){
            return;
        }
        CharSequence text = item.getText();
        if (!TextUtils.isEmpty(text)){
            fillFromText(text);
        }
    }

    public void release(){
        editTexts = null;
    }

    public void setEditTexts(List<EditText> list){
        editTexts = list;
    }
}
