/*
 * Second signup step: it creates the account from the email and password extras, but only once the
 * name, age, about text, a gender and a cropped picture are all present. Tapping the picture opens
 * the cropper, and onActivityResult stores the returned Uri in imageUri and shows it, so a crop
 * must finish before Done can pass its check. On Done the calls are chained: account creation,
 * then the upload of the picture to profile_pic/<uid>.jpg, then five value writes under
 * <gender>/<uid>, and at last MainActivity is started and this screen is closed.
 */
package com.sollelix.h.sollelix;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.AuthResult;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

/**
 * Second signup step. It creates the account from the "email" and "pass" extras, uploads the
 * cropped picture as ProfileFragment does and writes the profile under <gender>/<uid>, where every
 * screen reads it.
 */
public class BasicInfoActivity extends AppCompatActivity {

    /**
     * Once account creation succeeds, getCurrentUser on this instance returns the new account,
     * whose uid names both the stored picture and the profile node.
     */
    private FirebaseAuth mAuth;

    EditText infoNameTxt;
    EditText infoAgeTxt;
    EditText infoAboutTxt;

    RadioButton infoMaleBtn;
    RadioButton infoFemaleBtn;

    Button infoDoneBtn;

    ImageView infoProfilePic;
    /**
     * Stays null until a crop returns RESULT_OK, so the Done check rejects the form until a
     * picture has been picked.
     */
    Uri imageUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_basic_info);

        mAuth = FirebaseAuth.getInstance();

        // The extras are the ones SignupActivity puts on its Intent, "email" and "pass"; the
        // account is not created until Done passes its check.
        Bundle extras = getIntent().getExtras();
        final String email = extras.getString("email");
        final String pass = extras.getString("pass");

        infoNameTxt = (EditText) findViewById(R.id.infoNameTxt);
        infoAgeTxt = (EditText) findViewById(R.id.infoAgeTxt);
        infoAboutTxt = (EditText) findViewById(R.id.infoAboutTxt);
        infoMaleBtn = (RadioButton) findViewById(R.id.infoMaleBtn);
        infoFemaleBtn = (RadioButton) findViewById(R.id.infoFemaleBtn);
        infoDoneBtn = (Button) findViewById(R.id.infoDoneBtn);
        infoProfilePic = (ImageView) findViewById(R.id.infoProfilePic);

        infoProfilePic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 3:5 crop result comes back through onActivityResult under CropImage's
                // request code.
                CropImage.activity(null).setAspectRatio(3, 5).start(BasicInfoActivity.this);
            }
        });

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
                // Copied into a final local because the anonymous listeners below read it after
                // this method has returned.
                final String gender = chosen;

                // Every part is checked before any call to the server, so an incomplete form never
                // creates an account. For example, text in all three fields and a picture but no
                // radio button checked leaves gender null and shows the toast.
                if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(age) && !TextUtils.isEmpty(about) && gender != null && imageUri != null) {

                    mAuth.createUserWithEmailAndPassword(email, pass).addOnCompleteListener(new OnCompleteListener<AuthResult>() {
                        @Override
                        public void onComplete(@NonNull Task<AuthResult> task) {
                            if (task.isSuccessful()) {
                                // Read only inside the success branch, where the account just
                                // created is the current user.
                                final String uid = mAuth.getCurrentUser().getUid();
                                // The profile is written only after this upload completes
                                // successfully, so the download URL read below exists; for uid
                                // "abc" the file is profile_pic/abc.jpg. A failed upload leaves
                                // the screen open with no message.
                                FirebaseStorage.getInstance().getReference().child("profile_pic").child(uid + ".jpg").putFile(imageUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                                    @Override
                                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> upload) {
                                        if (upload.isSuccessful()) {
                                            // The top node is the gender string itself, so men and
                                            // women sit in separate branches, and the gender is
                                            // also stored as a child of the record.
                                            DatabaseReference userRef = FirebaseDatabase.getInstance().getReference(gender).child(uid);
                                            userRef.child("name").setValue(name);
                                            userRef.child("age").setValue(age);
                                            userRef.child("about").setValue(about);
                                            userRef.child("gender").setValue(gender);
                                            // The download URL of the finished upload, stored as a
                                            // string.
                                            userRef.child("profile_image").setValue(String.valueOf(upload.getResult().getDownloadUrl()));

                                            // finish() removes the form, so Back from the main
                                            // screen does not return to it.
                                            Intent main = new Intent(BasicInfoActivity.this, MainActivity.class);
                                            startActivity(main);
                                            finish();
                                        }
                                    }
                                });
                            } else {
                                // Reached when the server rejects the account, for example an
                                // email that is already registered; the screen stays open with the
                                // entered values.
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled crop or any other result leaves the previous imageUri in place.
        if (requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            imageUri = CropImage.getActivityResult(data).getUri();
            // Glide loads the cropped file into the tapped ImageView as a preview.
            Glide.with(this).load(imageUri).into(infoProfilePic);
        }
    }
}
