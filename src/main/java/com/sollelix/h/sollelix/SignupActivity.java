/*
 * First step of signup: it checks that all three fields are filled and that the two passwords
 * match. It then hands the email and password to BasicInfoActivity and closes. This screen creates
 * no account itself.
 */
package com.sollelix.h.sollelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.google.firebase.auth.FirebaseAuth;

public class SignupActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;


    Button regSignupBtn;
    Button regsigningBtn;

    EditText regEmailTxt;
    EditText regPassTxt;
    EditText regConfirmPassTxt;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);

        mAuth = FirebaseAuth.getInstance();

        regEmailTxt = (EditText) findViewById(R.id.regEmailTXt);
        regPassTxt = (EditText) findViewById(R.id.regPassTxt);
        regConfirmPassTxt = (EditText) findViewById(R.id.regConfirmPass);

        regsigningBtn = (Button) findViewById(R.id.regSigninBtn);
        regSignupBtn = (Button) findViewById(R.id.regSignupBtn);

        regSignupBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String emailTxt = regEmailTxt.getText().toString();
                String passTxt = regPassTxt.getText().toString();
                String confirmPassTxt = regConfirmPassTxt.getText().toString();

                // TextUtils.isEmpty only checks for null or zero length, so a field holding only
                // spaces, such as "  ", passes.
                if (!TextUtils.isEmpty(emailTxt) && (!TextUtils.isEmpty(passTxt)) && (!TextUtils.isEmpty(confirmPassTxt))){

                    // The comparison is exact and case-sensitive, so "Abc" and "abc" do not match.
                    if (!passTxt.equals(confirmPassTxt)){



                    }else {

                        //start getting basic information

                        Intent info = new Intent(SignupActivity.this, BasicInfoActivity.class);
                        // These keys must match the ones the next screen reads its extras under.
                        info.putExtra("email", emailTxt);
                        info.putExtra("pass", passTxt);
                        startActivity(info);
                        // Finishing removes this screen, so Back from the next screen does not
                        // return here.
                        finish();

                    }

                }else {
                    Toast.makeText(SignupActivity.this,"please fill all field",Toast.LENGTH_SHORT).show();
                }


            }
        });


        regsigningBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Goes to the login screen instead and also finishes, so the two screens do not
                // stack.
                Intent signup = new Intent(SignupActivity.this,LoginActivity.class);
                startActivity(signup);
                finish();


            }
        });

    }

}
