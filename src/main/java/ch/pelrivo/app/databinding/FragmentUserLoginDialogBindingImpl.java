/*
 * Binds the login dialog layout. mapBindings fills six slots: the LinearLayout root goes in slot 0
 * and the five id views in slots 1 to 5, as sViewsWithIds lists them. The constructor passes them
 * on in the superclass's parameter order. Rebinding only clears the dirty flag.
 */
package ch.pelrivo.app.databinding;

import android.util.SparseIntArray;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import ch.pelrivo.app.R;

public class FragmentUserLoginDialogBindingImpl extends FragmentUserLoginDialogBinding {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Slots are username 1, password 2, login 3, logout 4 and create account 5. They must
        // match the indexes read in the private constructor.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.fragment_user_login_username_edittext, 1);
        sViewsWithIds.put(R.id.fragment_user_login_password_edittext, 2);
        sViewsWithIds.put(R.id.fragment_user_login_login_button, 3);
        sViewsWithIds.put(R.id.fragment_user_login_logout_button, 4);
        sViewsWithIds.put(R.id.fragment_user_login_create_account_button, 5);
    }
    // views
    @NonNull
    private final LinearLayout mboundView0;

    public FragmentUserLoginDialogBindingImpl(@Nullable DataBindingComponent bindingComponent, @NonNull View root) {
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private FragmentUserLoginDialogBindingImpl(DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the superclass order, not the slot order: create account 5, login
        // 3, logout 4, password 2, username 1.
        super(bindingComponent, root, 0
            , (Button) bindings[5]
            , (Button) bindings[3]
            , (Button) bindings[4]
            , (EditText) bindings[2]
            , (EditText) bindings[1]
            );
        this.mboundView0 = (LinearLayout) bindings[0];
        // Clears the tag the mapper matched on this root before the binding is recorded on it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Bit 0 is the only flag; setting it marks the whole binding dirty before a rebind
                // is scheduled.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): null
    flag mapping end*/
}
