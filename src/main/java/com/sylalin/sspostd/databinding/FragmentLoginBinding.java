/*
 * Gives typed access to fourteen views of the fragment_login layout, whose root is a
 * RelativeLayout. Either inflate overload inflates the layout and passes the root to bind. bind
 * looks up every view by id in alphabetical order of name and hands them to the private
 * constructor once all are found. Three text entries (password, tenant code, user) are each bound
 * twice, as a TextInputLayout and as a TextInputEditText, each found by its own id. The fields are
 * final, so a binding always refers to the views of the one tree it was built from.
 */
package com.sylalin.sspostd.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.sylalin.sspostd.R;

@SuppressWarnings("all")
public final class FragmentLoginBinding implements ViewBinding {
  /**
   * Typed as RelativeLayout, which getRoot returns in place of the plain View that ViewBinding
   * declares.
   */
  @NonNull
  private final RelativeLayout rootView;

  @NonNull
  public final CheckBox agreeCheckBox;

  @NonNull
  public final TextView businessAgreementTextView;

  @NonNull
  public final ImageButton exitImageView;

  @NonNull
  public final Button loginButton;

  @NonNull
  public final ProgressBar loginProgressBar;

  @NonNull
  public final TextView messageTextView;

  /**
   * Holds the edit field itself; passwordInputLayout is a separate view bound from its own id, and
   * either can be missing independently.
   */
  @NonNull
  public final TextInputEditText passwordEditText;

  @NonNull
  public final TextInputLayout passwordInputLayout;

  @NonNull
  public final TextView privacyAgreementTextView;

  @NonNull
  public final TextInputEditText tenantCodeEditText;

  @NonNull
  public final TextInputLayout tenantCodeInputLayout;

  @NonNull
  public final TextInputEditText userEditText;

  @NonNull
  public final TextInputLayout userInputLayout;

  @NonNull
  public final TextView welcomeTextView;

  /**
   * Private; bind supplies all fifteen arguments, the root first and then the views in
   * alphabetical order.
   */
  private FragmentLoginBinding(@NonNull RelativeLayout rootView, @NonNull CheckBox agreeCheckBox,
      @NonNull TextView businessAgreementTextView, @NonNull ImageButton exitImageView,
      @NonNull Button loginButton, @NonNull ProgressBar loginProgressBar,
      @NonNull TextView messageTextView, @NonNull TextInputEditText passwordEditText,
      @NonNull TextInputLayout passwordInputLayout, @NonNull TextView privacyAgreementTextView,
      @NonNull TextInputEditText tenantCodeEditText, @NonNull TextInputLayout tenantCodeInputLayout,
      @NonNull TextInputEditText userEditText, @NonNull TextInputLayout userInputLayout,
      @NonNull TextView welcomeTextView) {
    this.rootView = rootView;
    this.agreeCheckBox = agreeCheckBox;
    this.businessAgreementTextView = businessAgreementTextView;
    this.exitImageView = exitImageView;
    this.loginButton = loginButton;
    this.loginProgressBar = loginProgressBar;
    this.messageTextView = messageTextView;
    this.passwordEditText = passwordEditText;
    this.passwordInputLayout = passwordInputLayout;
    this.privacyAgreementTextView = privacyAgreementTextView;
    this.tenantCodeEditText = tenantCodeEditText;
    this.tenantCodeInputLayout = tenantCodeInputLayout;
    this.userEditText = userEditText;
    this.userInputLayout = userInputLayout;
    this.welcomeTextView = welcomeTextView;
  }

  @Override
  @NonNull
  public RelativeLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater) {
    // Inflates detached and with no parent, so the root has no layout params yet; the caller
    // places getRoot() into a container afterwards.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FragmentLoginBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // With attachToRoot false the inflater returns the layout root itself, which is what bind
    // needs; with true it would return parent instead.
    View root = inflater.inflate(R.layout.fragment_login, parent, false);
    if (attachToParent) {
      // Attachment happens here, after inflation; a null parent with attachToParent true throws
      // NullPointerException.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FragmentLoginBinding bind(@NonNull View rootView) {
    // Each lookup breaks out with the id of the first missing view.
    int id;
    missingId: {
      // With fourteen required views, the order decides the report: if both tenantCodeEditText and
      // userEditText are absent, the exception names tenantCodeEditText.
      id = R.id.agreeCheckBox;
      // The generic return is cast to CheckBox on assignment, so a view of another class under
      // this id throws ClassCastException rather than breaking out.
      CheckBox agreeCheckBox = ViewBindings.findChildViewById(rootView, id);
      if (agreeCheckBox == null) {
        break missingId;
      }

      id = R.id.businessAgreementTextView;
      TextView businessAgreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (businessAgreementTextView == null) {
        break missingId;
      }

      id = R.id.exitImageView;
      ImageButton exitImageView = ViewBindings.findChildViewById(rootView, id);
      if (exitImageView == null) {
        break missingId;
      }

      id = R.id.loginButton;
      Button loginButton = ViewBindings.findChildViewById(rootView, id);
      if (loginButton == null) {
        break missingId;
      }

      id = R.id.loginProgressBar;
      ProgressBar loginProgressBar = ViewBindings.findChildViewById(rootView, id);
      if (loginProgressBar == null) {
        break missingId;
      }

      id = R.id.messageTextView;
      TextView messageTextView = ViewBindings.findChildViewById(rootView, id);
      if (messageTextView == null) {
        break missingId;
      }

      id = R.id.passwordEditText;
      // Lookups search only beneath rootView, so an id on the root itself is never matched by
      // these calls.
      TextInputEditText passwordEditText = ViewBindings.findChildViewById(rootView, id);
      if (passwordEditText == null) {
        break missingId;
      }

      id = R.id.passwordInputLayout;
      TextInputLayout passwordInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (passwordInputLayout == null) {
        break missingId;
      }

      id = R.id.privacyAgreementTextView;
      TextView privacyAgreementTextView = ViewBindings.findChildViewById(rootView, id);
      if (privacyAgreementTextView == null) {
        break missingId;
      }

      id = R.id.tenantCodeEditText;
      TextInputEditText tenantCodeEditText = ViewBindings.findChildViewById(rootView, id);
      if (tenantCodeEditText == null) {
        break missingId;
      }

      id = R.id.tenantCodeInputLayout;
      TextInputLayout tenantCodeInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (tenantCodeInputLayout == null) {
        break missingId;
      }

      id = R.id.userEditText;
      TextInputEditText userEditText = ViewBindings.findChildViewById(rootView, id);
      if (userEditText == null) {
        break missingId;
      }

      id = R.id.userInputLayout;
      TextInputLayout userInputLayout = ViewBindings.findChildViewById(rootView, id);
      if (userInputLayout == null) {
        break missingId;
      }

      id = R.id.welcomeTextView;
      TextView welcomeTextView = ViewBindings.findChildViewById(rootView, id);
      if (welcomeTextView == null) {
        break missingId;
      }

      // Runs only when all fourteen lookups succeeded; rootView must be a RelativeLayout or this
      // cast throws ClassCastException.
      return new FragmentLoginBinding((RelativeLayout) rootView, agreeCheckBox,
          businessAgreementTextView, exitImageView, loginButton, loginProgressBar, messageTextView,
          passwordEditText, passwordInputLayout, privacyAgreementTextView, tenantCodeEditText,
          tenantCodeInputLayout, userEditText, userInputLayout, welcomeTextView);
    }
    // Reports the resource name, such as com.sylalin.sspostd:id/passwordEditText, rather than the
    // integer id.
    String missingId = rootView.getResources().getResourceName(id);
    // bind has no other exit: it returns a complete binding or throws, never null.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
