/*
 * Binds a ProxyAddressBean to four text fields: host, port, user name and password.
 * executeBindings copies the bean's values into the fields when the bean is set or on a full
 * rebind, and it shows the port only when that port is positive. Edits flow back field by field.
 * User name and password go through inverse listeners, and host and port go through
 * AfterTextChanged callbacks 1 and 2, which trim and parse the text in onTextChanged. The bean
 * itself is not observed, so changes made to it elsewhere reach the fields only when
 * setProxyAddress or invalidateAll runs again.
 */
package com.im.databinding;

import android.text.Editable;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.InverseBindingListener;
import androidx.databinding.ViewDataBinding;
import androidx.databinding.adapters.TextViewBindingAdapter;

import com.zenlenix.database.ProxyAddressBean;
import com.im.R;
import com.im.generated.callback.AfterTextChangedCallback;

/**
 * Implements TextChangeHandler so the two AfterTextChangedCallback objects call onTextChanged with
 * their ids.
 */
public class ProxyAddressEditBinding extends ProxyEditLayoutBinding implements com.im.generated.callback.AfterTextChangedCallback.TextChangeHandler {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    // views
    @NonNull
    private final LinearLayout containerLayout;
            // callbacks
            @Nullable
            private final TextViewBindingAdapter.AfterTextChanged typeCallback;
            /**
             * typeCallback (id 1) is attached to hostField and socksCallback (id 2) to portField,
             * and the id decides which case of onTextChanged runs.
             */
            @Nullable
            private final TextViewBindingAdapter.AfterTextChanged socksCallback;
    // listeners
            // Inverse Binding Event Handlers
                        private InverseBindingListener passwordAttrChanged = new InverseBindingListener() {
                            // Copies passwordField's text into the bean on every change. With no
                            // bean set, the edit stays only in the field.
                            @Override
                            public void onChange() {
                                // Inverse of proxyAddress.password
                                //         is proxyAddress.setPassword((java.lang.String) callbackArg_0)
                                String callbackArg_0 = TextViewBindingAdapter.getTextString(passwordField);
                                // localize variables for thread safety
                                // proxyAddress != null
                                boolean proxyAddressJavaLangObjectNull = false;
                                // proxyAddress
                                ProxyAddressBean proxyAddress = mProxyAddress;


                                proxyAddressJavaLangObjectNull = (proxyAddress) != (null);
                                if (proxyAddressJavaLangObjectNull) {




                                    proxyAddress.setPassword(((java.lang.String) callbackArg_0));
                                }
                            }
                        };
                        private InverseBindingListener usernameAttrChanged = new InverseBindingListener() {
                            // Works like passwordAttrChanged for userField and the username,
                            // storing the text untrimmed, whereas host and port are trimmed.
                            @Override
                            public void onChange() {
                                // Inverse of proxyAddress.username
                                //         is proxyAddress.setUsername((java.lang.String) callbackArg_0)
                                String callbackArg_0 = TextViewBindingAdapter.getTextString(userField);
                                // localize variables for thread safety
                                // proxyAddress != null
                                boolean proxyAddressJavaLangObjectNull = false;
                                // proxyAddress
                                ProxyAddressBean proxyAddress = mProxyAddress;


                                proxyAddressJavaLangObjectNull = (proxyAddress) != (null);
                                if (proxyAddressJavaLangObjectNull) {




                                    proxyAddress.setUsername(((java.lang.String) callbackArg_0));
                                }
                            }
                        };
    // 0x1: proxyAddress, 0x2: full rebind, 0x4 / 0x8: proxyAddress.port <= 0 / > 0
    private long mDirtyFlags = -1L;

    static {
        sIncludes = null;
        sViewsWithIds = new SparseIntArray();
        // The radio group and its two buttons get slots 5 to 7 by id only, and no binding here
        // reads or writes them.
        sViewsWithIds.put(R.id.type, 5);
        sViewsWithIds.put(R.id.socks5, 6);
        sViewsWithIds.put(R.id.http, 7);
    }

    public ProxyAddressEditBinding(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        // 8 slots: the root at 0, the four text fields at 1 to 4, and the three id-only views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 8, sIncludes, sViewsWithIds));
    }

    private ProxyAddressEditBinding(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 means no fields are observed, since the bean is a plain variable, and this is why
        // onFieldChange always returns false.
        super(bindingComponent, root, 0
                , (RadioButton) bindings[7]
                , (EditText) bindings[4]
                , (EditText) bindings[2]
                , (EditText) bindings[1]
                , (RadioButton) bindings[6]
                , (RadioGroup) bindings[5]
                , (EditText) bindings[3]
                );
        this.containerLayout = (LinearLayout) bindings[0];
        this.containerLayout.setTag(null);
        // Clears the tags that mapBindings used to find the root and the four bound fields.
        this.hostField.setTag(null);
        this.portField.setTag(null);
        this.userField.setTag(null);
        this.passwordField.setTag(null);
        setRootTag(root);
        // listeners
        this.typeCallback = new AfterTextChangedCallback(this, 1);
        this.socksCallback = new AfterTextChangedCallback(this, 2);
        // Starts with 0x2, so the first pass sets both the texts and the watchers.
        invalidateAll();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        // The flags are snapshot and cleared under the lock, so bits set while the pass runs
        // survive for the next pass.
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // localize variables for thread safety
        // proxyAddress
        ProxyAddressBean proxyAddress = mProxyAddress;
        // proxyAddress.port > 0 ? String.valueOf(proxyAddress.port) : ""
        String proxyAddressPortProxyAddressPortString = null;
        // proxyAddress.host
        String proxyAddressHost = null;
        // proxyAddress.username
        String proxyAddressUsername = null;
        // String.valueOf(proxyAddress.port)
        String proxyAddressPortJavaLangStringValueOfProxyAddressPort = null;
        // proxyAddress.port
        int proxyAddressPort = 0;
        // proxyAddress.port > 0
        boolean proxyAddressPortGt0 = false;
        // proxyAddress.password
        String proxyAddressPassword = null;

        // With a null bean the strings stay null and the port stays 0. Every text field is then
        // set to null, and the port field is set to an empty string.
        if ((dirtyFlags & 0x3L) != 0) {



                if (proxyAddress != null) {
                    // read proxyAddress.password
                    proxyAddressPassword = proxyAddress.getPassword();
                    // read proxyAddress.port
                    proxyAddressPort = proxyAddress.getProxyPort();
                    // read proxyAddress.host
                    proxyAddressHost = proxyAddress.getProxyIp();
                    // read proxyAddress.username
                    proxyAddressUsername = proxyAddress.getUsername();
                }


                // read proxyAddress.port > 0
                proxyAddressPortGt0 = (proxyAddressPort) > (0);
            // These bits go only into the local copy, where they decide whether String.valueOf
            // runs, and never reach mDirtyFlags. For example, port 1080 sets 0x8 and shows "1080",
            // while port 0 or -1 sets 0x4 and shows "".
            if((dirtyFlags & 0x3L) != 0) {
                if(proxyAddressPortGt0) {
                        dirtyFlags |= 0x8L;
                }
                else {
                        dirtyFlags |= 0x4L;
                }
            }
        }

        if ((dirtyFlags & 0x8L) != 0) {

                // read String.valueOf(proxyAddress.port)
                proxyAddressPortJavaLangStringValueOfProxyAddressPort = String.valueOf(proxyAddressPort);
        }

        if ((dirtyFlags & 0x3L) != 0) {

                // read proxyAddress.port > 0 ? String.valueOf(proxyAddress.port) : ""
                proxyAddressPortProxyAddressPortString = ((proxyAddressPortGt0) ? (proxyAddressPortJavaLangStringValueOfProxyAddressPort) : (""));
        }
        // On the first pass the texts are set before the watchers are attached further down, so
        // these writes cannot echo back into the bean.
        if ((dirtyFlags & 0x3L) != 0) {

            TextViewBindingAdapter.setText(this.hostField, proxyAddressHost);
            TextViewBindingAdapter.setText(this.portField, proxyAddressPortProxyAddressPortString);
            TextViewBindingAdapter.setText(this.userField, proxyAddressUsername);
            TextViewBindingAdapter.setText(this.passwordField, proxyAddressPassword);
        }
        // Watchers are attached once, on a full rebind. Host and port use the after-change slot,
        // and user and password use the inverse-listener slot.
        if ((dirtyFlags & 0x2L) != 0) {

            TextViewBindingAdapter.setTextWatcher(this.passwordField, null, null, null, passwordAttrChanged);
            TextViewBindingAdapter.setTextWatcher(this.portField, null, null, socksCallback, null);
            TextViewBindingAdapter.setTextWatcher(this.hostField, null, null, typeCallback, null);
            TextViewBindingAdapter.setTextWatcher(this.userField, null, null, null, usernameAttrChanged);
        }
    }
    // callback impls
    @Override
    public final void onTextChanged(int sourceId, Editable callbackArg_0) {
        // localize variables for thread safety
        switch(sourceId) {
            // Case 1 (hostField) stores the text trimmed, so "  host  " becomes "host". Without a
            // bean the edit is dropped.
            case 1: {
                // proxyAddress != null
                boolean proxyAddressJavaLangObjectNull = false;
                // proxyAddress
                ProxyAddressBean proxyAddress = mProxyAddress;
                // callbackArg_0.toString()
                java.lang.String cARG0ToString = null;
                // callbackArg_0.toString().trim()
                java.lang.String cARG0ToStringTrim = null;
                // proxyAddress != null
                proxyAddressJavaLangObjectNull = (proxyAddress) != (null);
                if (proxyAddressJavaLangObjectNull) {


                    if(callbackArg_0 != null) {

                        // read callbackArg_0.toString()
                        cARG0ToString = callbackArg_0.toString();


                        if(cARG0ToString != null) {



                            // read callbackArg_0.toString().trim()
                            cARG0ToStringTrim = cARG0ToString.trim();

                            proxyAddress.setProxyIp(((callbackArg_0.toString()) != null ? callbackArg_0.toString().trim() : null));
                        }
                    }
                }
                break;
            }
            // Case 2 (portField) stores -1 when the text is empty and otherwise parses the trimmed
            // text.
            case 2: {
                // proxyAddress != null
                boolean proxyAddressJavaLangObjectNull = false;
                // proxyAddress
                ProxyAddressBean proxyAddress = mProxyAddress;
                // Integer.parseInt(callbackArg_0.toString().trim())
                int javaLangIntegerParseIntCallbackArg0ToStringTrim = 0;
                // callbackArg_0.toString()
                java.lang.String cARG0ToString = null;
                // callbackArg_0.toString().trim()
                java.lang.String cARG0ToStringTrim = null;
                // TextUtils.isEmpty(callbackArg_0)
                boolean textUtilsIsEmptyCallbackArg0 = false;
                // proxyAddress != null
                proxyAddressJavaLangObjectNull = (proxyAddress) != (null);
                if (proxyAddressJavaLangObjectNull) {


                    // read TextUtils.isEmpty(callbackArg_0)
                    textUtilsIsEmptyCallbackArg0 = TextUtils.isEmpty(callbackArg_0);
                    // The field is empty in this branch, so the expression always yields -1.
                    // executeBindings later shows that value as an empty field because it is not
                    // positive.
                    if(textUtilsIsEmptyCallbackArg0) {

                        proxyAddress.setProxyPort(((TextUtils.isEmpty(callbackArg_0)) ? (-1) : (Integer.parseInt(callbackArg_0.toString().trim()))));

                    }
                    else {

                        if(callbackArg_0 != null) {

                            // read callbackArg_0.toString()
                            cARG0ToString = callbackArg_0.toString();


                            if(cARG0ToString != null) {

                                // read callbackArg_0.toString().trim()
                                cARG0ToStringTrim = cARG0ToString.trim();


                                // read Integer.parseInt(callbackArg_0.toString().trim())
                                try {
                                    // Text of spaces only, such as "  ", is not empty for
                                    // TextUtils.isEmpty but trims to "", so parsing fails and -1
                                    // is stored. " 8080 " stores 8080, and "80a" stores -1.
                                    javaLangIntegerParseIntCallbackArg0ToStringTrim = Integer.parseInt(cARG0ToStringTrim);
                                } catch (NumberFormatException e) {
                                    // Digits past the int range store -1 as an empty field does.
                                    javaLangIntegerParseIntCallbackArg0ToStringTrim = -1;
                                }

                                // Writing the port does not refresh the fields, because the bean
                                // is not observed.
                                proxyAddress.setProxyPort(javaLangIntegerParseIntCallbackArg0ToStringTrim);
                            }
                        }
                    }
                }
                break;
            }
        }
    }

    @Override
    public boolean hasPendingBindings() {
        // Stays true until executeBindings has consumed every dirty bit, including the 0x2 set by
        // the constructor.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
            // 0x2 alone is enough because both masks in executeBindings that update views include
            // it.
            mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // Unknown ids return false, telling the caller that the variable does not belong to this
        // layout.
        boolean variableSet = true;
        // 7: variable id of proxyAddress
        if (7 == variableId) {
            setProxyAddress((ProxyAddressBean) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setProxyAddress(@Nullable ProxyAddressBean ProxyAddress) {
        this.mProxyAddress = ProxyAddress;
        synchronized(this) {
            // 0x1 falls in the 0x3 mask, so the next pass refills all four fields from the new
            // bean. The watchers stay attached and read mProxyAddress when they fire, so later
            // edits go to the new bean.
            mDirtyFlags |= 0x1L;
        }
        notifyPropertyChanged(7);
        super.requestRebind();
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // No field is ever registered, so there is never a change to handle.
        return false;
    }

}
