package com.sollelix.h.sollelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.Toast;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;

/**
 * Second signup step. It creates the account from the "email" and "pass" extras and writes the
 * profile under <gender>/<uid>, where every screen reads it.
 */
public class BasicInfoActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;

    EditText infoNameTxt;
    EditText infoAgeTxt;
    EditText infoAboutTxt;

    RadioButton infoMaleBtn;
    RadioButton infoFemaleBtn;

    Button infoDoneBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);

        mAuth = FirebaseAuth.getInstance();

        Bundle extras = getIntent().getExtras();
        final String email = extras.getString("email");
        final String pass = extras.getString("pass");

        infoNameTxt = (EditText) findViewById(R.id.infoNameTxt);
        infoAgeTxt = (EditText) findViewById(R.id.infoAgeTxt);
        infoAboutTxt = (EditText) findViewById(R.id.infoAboutTxt);
        infoMaleBtn = (RadioButton) findViewById(R.id.infoMaleBtn);
        infoFemaleBtn = (RadioButton) findViewById(R.id.infoFemaleBtn);
        infoDoneBtn = (Button) findViewById(R.id.infoDoneBtn);

        infoDoneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                final String name = infoNameTxt.getText().toString();
                final String age = infoAgeTxt.getText().toString();
                final String about = infoAboutTxt.getText().toString();

                // The branch names and gender values are the strings the other screens compare.
                String chosen = null;
                if (infoMaleBtn.isChecked()) {
                    chosen = "male";
                } else if (infoFemaleBtn.isChecked()) {
                    chosen = "female";
                }
                final String gender = chosen;

                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(age) && !TextUtils.isEmpty(about) && gender != null) {

                    mAuth.createUserWithEmailAndPassword(email, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                String uid = mAuth.getCurrentUser().getUid();
                                DatabaseReference userRef = FirebaseDatabase.getInstance().getReference(gender).child(uid);
                                userRef.child("name").setValue(name);
                                userRef.child("age").setValue(age);
                                userRef.child("about").setValue(about);
                                userRef.child("gender").setValue(gender);

                                Intent main = new Intent(BasicInfoActivity.this, MainActivity.class);
                                startActivity(main);
                                finish();
                            } else {
                                Toast.makeText(BasicInfoActivity.this, "sign up failed", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });

                } else {
                    Toast.makeText(BasicInfoActivity.this, "please fill all field", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
