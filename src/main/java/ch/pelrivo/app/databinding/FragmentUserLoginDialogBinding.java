/*
 * Exposes the login dialog's two text fields and three buttons, each set once at construction and
 * declared non-null.
 */
package ch.pelrivo.app.databinding;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.databinding.ViewDataBinding;

public abstract class FragmentUserLoginDialogBinding extends ViewDataBinding {
    @NonNull
    public final Button fragmentUserLoginCreateAccountButton;
    @NonNull
    public final Button fragmentUserLoginLoginButton;
    @NonNull
    public final Button fragmentUserLoginLogoutButton;
    /**
     * The password field comes before the username field here, while the implementation reads the
     * username from slot 1 and the password from slot 2.
     */
    @NonNull
    public final EditText fragmentUserLoginPasswordEdittext;
    @NonNull
    public final EditText fragmentUserLoginUsernameEdittext;

    /**
     * All five views are passed by position. The three Buttons are interchangeable to the
     * compiler, as are the two EditTexts, so an order mistake binds, say, the login field to the
     * logout button without any error.
     */
    protected FragmentUserLoginDialogBinding(Object _bindingComponent, View _root, int _localFieldCount
        , Button fragmentUserLoginCreateAccountButton
        , Button fragmentUserLoginLoginButton
        , Button fragmentUserLoginLogoutButton
        , EditText fragmentUserLoginPasswordEdittext
        , EditText fragmentUserLoginUsernameEdittext) {
        super(_bindingComponent, _root, _localFieldCount);
        this.fragmentUserLoginCreateAccountButton = fragmentUserLoginCreateAccountButton;
        this.fragmentUserLoginLoginButton = fragmentUserLoginLoginButton;
        this.fragmentUserLoginLogoutButton = fragmentUserLoginLogoutButton;
        this.fragmentUserLoginPasswordEdittext = fragmentUserLoginPasswordEdittext;
        this.fragmentUserLoginUsernameEdittext = fragmentUserLoginUsernameEdittext;
    }
}
