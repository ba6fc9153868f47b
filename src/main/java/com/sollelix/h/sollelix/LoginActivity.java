/*
 * Sign-in screen: the button signs in with the typed email and password and, on success, starts
 * MainActivity and closes itself. Both fields must be non-empty before the server is asked;
 * otherwise a toast asks for them. The second button leaves for SignupActivity, which later hands
 * its email and password on to BasicInfoActivity.
 */
package com.sollelix.h.sollelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;

/**
 * Sign-in screen. A signed-in person goes on to MainActivity.
 */
public class LoginActivity extends AppCompatActivity {

    /**
     * Shared FirebaseAuth instance; a successful sign-in makes it hold the current user that
     * MainActivity checks for.
     */
    private FirebaseAuth mAuth;

    Button loginBtn;
    Button loginSignupBtn;

    EditText loginEmailTxt;
    EditText loginPassTxt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        mAuth = FirebaseAuth.getInstance();

        loginEmailTxt = (EditText) findViewById(R.id.loginEmailTxt);
        loginPassTxt = (EditText) findViewById(R.id.loginPassTxt);

        loginBtn = (Button) findViewById(R.id.loginBtn);
        loginSignupBtn = (Button) findViewById(R.id.loginSignupBtn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailTxt = loginEmailTxt.getText().toString();
                String passTxt = loginPassTxt.getText().toString();

                // Either field empty gives "please fill all field" without any request to the
                // server.
                if (!TextUtils.isEmpty(emailTxt) && (!TextUtils.isEmpty(passTxt))) {

                    // The result arrives later in the listener, so this click handler returns
                    // before it is known.
                    mAuth.signInWithEmailAndPassword(emailTxt, passTxt).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                Intent main = new Intent(LoginActivity.this, MainActivity.class);
                                startActivity(main);
                                // Closing the login screen keeps it out of the back stack once
                                // someone is signed in.
                                finish();
                            } else {
                                // Covers a wrong password or unknown email alike; the screen stays
                                // open and the fields keep their text.
                                Toast.makeText(LoginActivity.this, "sign in failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(LoginActivity.this, "please fill all field", Toast.LENGTH_SHORT).show();
                }
            }
        });

        loginSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent signup = new Intent(LoginActivity.this, SignupActivity.class);
                startActivity(signup);
                // This screen is closed as the signup screen opens, so it is not kept beneath it.
                finish();
            }
        });
    }
}
