package com.evribex.view.fragment;

import android.content.Context;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.evribex.R;

/**
 * Displays buttons leading to either a Try for Free user, or an authenticated user
 */
public class TryOrSignUpFragment extends Fragment {

    // Callback interface that any activity using this fragment must implement
    public interface TryOrSignListener {
        void onTryClick();
        /**
         * Receives the email from the fragment arguments, which is the empty string when none was
         * given, never null.
         */
        void onSignUpClick(String email);
    }

    // Reference to the host activity's TryOrSignListener
    TryOrSignListener activityCallback;

    // The email address passed in the fragment arguments, to pass on for sign up
    String enteredEmail;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // The arguments bundle must be set before the fragment is created. A missing "email" key
        // yields "", so the view and the sign up callback never see null.
        enteredEmail = bundle.getString("email", "");
    }

    /** Called when the fragment is first attached to its context.  This ensures that the host
     * Activity implements the TryOrSignListener, and stores a reference to it for sending callbacks.
     * @param context Context
     */
    @Override
    public void onAttach(Context context) {
        // onAttach runs before onCreate and onCreateView, so activityCallback is set before either
        // button can be clicked.
        super.onAttach(context);
        try {
            activityCallback = (TryOrSignListener) context;
        } catch (ClassCastException e) {
            // Fails at attach time instead of on the first button click.
            throw new ClassCastException(context.toString() + " must implement ToolbarListener");
        }
    }

    /** Inflate this fragment's layout and populate some of its views
     * @param inflater LayoutInflater
     * @param container ViewGroup
     * @param savedInstanceState Bundle
     * @return The created view
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout
        View v = inflater.inflate(R.layout.try_or_sign_frag, container, false);

        // Populate the email field with the email passed in the arguments
        TextView emailTxt = (TextView) v.findViewById(R.id.email);
        emailTxt.setText(enteredEmail);

        // Notify the host activity that the user wants to try the app
        Button tryButton = (Button) v.findViewById(R.id.tryButton);
        tryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activityCallback.onTryClick();
            }
        });

        // Notify the host activity that the user wants to sign up with the entered email
        Button signUpButon = (Button) v.findViewById(R.id.signUpButton);
        signUpButon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the email taken from the arguments, not the current text of the email
                // view.
                activityCallback.onSignUpClick(enteredEmail);
            }
        });

        return v;
    }

}
