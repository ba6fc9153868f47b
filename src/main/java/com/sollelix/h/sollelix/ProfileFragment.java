/*
 * Shows and edits the signed-in user's profile. onCreateView starts location tracking and listens
 * to both male/<uid> and female/<uid>; whichever snapshot has a name fills the screen, and each
 * listener stores its branch's gender field in maleSex or femaleSex. The picture button opens the
 * image cropper. Its result is uploaded to storage, and uploadDb writes the download URL into each
 * branch whose gender was seen. Location fixes are turned into a locality and written to the
 * branch whose gender equals its own name. onDestroyView removes both database listeners and the
 * location listener.
 */
package com.sollelix.h.sollelix;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;
import com.google.firebase.storage.UploadTask;
import com.theartofdev.edmodo.cropper.CropImage;

import java.io.IOException;
import java.util.List;

public class ProfileFragment extends Fragment {
    private ImageView myProfilePic;
    private DatabaseReference userDatabase;
    TextView profileUserName;
    TextView profileUserAbout;
    TextView profileUserAge;
    TextView locationTxt;
    ImageView dpChangeBtn;
    FirebaseAuth mAuth;
    /**
     * maleSex and femaleSex hold the "gender" child of each branch, or null until that branch has
     * a value. They decide which branch uploadDb and the location callback write to.
     */
    String user,maleSex,femaleSex;
    /**
     * Download URL of the last upload, and imageUri below is the cropped file's URI; uploadDb
     * clears both.
     */
    private Uri urlOfImage;
    Uri imageUri;
    Geocoder geocoder;
    // What this view listens to, removed with it in onDestroyView.
    ValueEventListener maleListener, femaleListener;
    LocationListener locationListener;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View profileFrag = inflater.inflate(R.layout.fragment_profile,container,false);
        myProfilePic = profileFrag.findViewById(R.id.myProfilePic);
        profileUserName = profileFrag.findViewById(R.id.profileUserName);
        profileUserAge = profileFrag.findViewById(R.id.profileUserAge);
        profileUserAbout = profileFrag.findViewById(R.id.profileUserAbout);
        locationTxt = profileFrag.findViewById(R.id.loactionText);
        dpChangeBtn = profileFrag.findViewById(R.id.dpChange);
        mAuth = FirebaseAuth.getInstance();
        // A user must be signed in; every path in this class uses this uid.
        user = mAuth.getCurrentUser().getUid();
        geocoder = new Geocoder(getContext());
        // Called before the profile listeners exist, so a location fix can come before maleSex or
        // femaleSex is known; that fix then writes nothing.
        showLocation();
        userDatabase = FirebaseDatabase.getInstance().getReference("male").child(user);
        maleListener = userDatabase.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String image = dataSnapshot.child("profile_image").getValue(String.class);
                String name = dataSnapshot.child("name").getValue(String.class);
                String age = dataSnapshot.child("age").getValue(String.class);
                String about = dataSnapshot.child("about").getValue(String.class);
                 // Set on every snapshot, even one without a name, so it becomes null when this
                 // branch has no gender child.
                 maleSex  = dataSnapshot.child("gender").getValue(String.class);
                String userLocation = dataSnapshot.child("location").getValue(String.class);
                // A null name means the user's profile is not in this branch, and the female
                // listener fills the screen instead. If both branches have a name, the one that
                // fires last wins.
                if(name!=null) {
                    profileUserName.setText(name);
                    profileUserAge.setText(age);
                    profileUserAbout.setText(about);
                    Glide.with(myProfilePic.getContext()).load(image).into(myProfilePic);
                    // A missing location leaves the text shown before, rather than clearing it.
                    if(userLocation!=null) {
                        locationTxt.setText(userLocation);
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });
        femaleListener = FirebaseDatabase.getInstance().getReference("female").child(user).addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                String image = dataSnapshot.child("profile_image").getValue(String.class);
                String name = dataSnapshot.child("name").getValue(String.class);
                String age = dataSnapshot.child("age").getValue(String.class);
                String about = dataSnapshot.child("about").getValue(String.class);
                 femaleSex = dataSnapshot.child("gender").getValue(String.class);
                String userLocation = dataSnapshot.child("location").getValue(String.class);
                if(name!=null) {
                    profileUserName.setText(name);
                    profileUserAge.setText(age);
                    profileUserAbout.setText(about);
                    Glide.with(myProfilePic.getContext()).load(image).into(myProfilePic);
                    if(userLocation!=null) {
                        locationTxt.setText(userLocation);
                    }

                }

            }

            @Override
            public void onCancelled(DatabaseError databaseError) {

            }
        });



        dpChangeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent galleryIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                galleryIntent.setType("image/*");
                // The cropper is locked to a 3:5 aspect ratio and returns its result to this
                // fragment's onActivityResult with CROP_IMAGE_ACTIVITY_REQUEST_CODE.
                CropImage.activity(imageUri).setAspectRatio(3,5).start(getContext(),ProfileFragment.this);
            }
        });

        return profileFrag;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // A female reference is built again from the same path; removal only matches a listener
        // added on that same location.
        userDatabase.removeEventListener(maleListener);
        FirebaseDatabase.getInstance().getReference("female").child(user).removeEventListener(femaleListener);
        // locationListener stays null when permission was missing and no updates were ever
        // requested.
        if (locationListener != null) {
            ((LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE)).removeUpdates(locationListener);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if(requestCode == CropImage.CROP_IMAGE_ACTIVITY_REQUEST_CODE){
            // The result is read before resultCode is checked because both the success and the
            // error branch use it.
            CropImage.ActivityResult result = CropImage.getActivityResult(data);
            if(resultCode==Activity.RESULT_OK){

                imageUri = result.getUri();
                System.out.println("image uri Is "+imageUri);
                final ProgressDialog progressDialog = new ProgressDialog(getContext());
                progressDialog.setMessage("uploading Your pic");
                progressDialog.show();

                // The storage name depends only on the uid, so each new upload replaces the user's
                // previous picture file.
                StorageReference storeDb = FirebaseStorage.getInstance().getReference().child("profile_pic").child(user + ".jpg");
                storeDb.putFile(imageUri).addOnCompleteListener(new OnCompleteListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onComplete(@NonNull Task<UploadTask.TaskSnapshot> task) {
                        if (task.isSuccessful()) {
                            // uploadDb reads urlOfImage, so it must be set before that call.
                            urlOfImage = task.getResult().getDownloadUrl();
                            uploadDb();
                            progressDialog.dismiss();
                            // uploadDb has already set urlOfImage to null, so the URL is taken
                            // again from the task result here.
                            Glide.with(getContext()).load(task.getResult().getDownloadUrl()).into(myProfilePic);
                        } else {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(),"upload failed "+task.getException(),Toast.LENGTH_SHORT).show();
                        }
                    }
                });
            } else if(resultCode == CropImage.CROP_IMAGE_ACTIVITY_RESULT_ERROR_CODE){
                Exception e = result.getError();
                Toast.makeText(getContext(),"error++"+e,Toast.LENGTH_SHORT).show();
            }

        }

        }
        /**
         * Writes the stored download URL to each branch whose gender has loaded; with neither
         * known, nothing is written but both URIs are still cleared. For example, if only
         * female/<uid> has a gender, just female/<uid>/profile_image is set.
         */
        public void uploadDb(){
        if(maleSex!=null) {
            FirebaseDatabase.getInstance().getReference().child("male").child(user).child("profile_image").setValue(String.valueOf(urlOfImage));
        }
        if(femaleSex!=null) {
            FirebaseDatabase.getInstance().getReference().child("female").child(user).child("profile_image").setValue(String.valueOf(urlOfImage));
        }
        imageUri = null;
        urlOfImage = null;
        }
    /**
     * Asks the network provider for updates at least 2000 ms apart and after at least 2000 m of
     * movement. If permission is missing, it requests permission and returns, and
     * onRequestPermissionsResult calls it again.
     */
    public void showLocation(){
        try{
          LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Runs only when neither fine nor coarse location is granted. Both are requested with
            // code 1 through this fragment, so its onRequestPermissionsResult calls back in.
            if (ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getContext(), android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                String[] permission = {android.Manifest.permission.ACCESS_FINE_LOCATION,android.Manifest.permission.ACCESS_COARSE_LOCATION};
                requestPermissions(permission,1);
                return;
            }
            // The listener is stored in the field as it is registered, so onDestroyView can remove
            // it.
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 2000,2000, locationListener = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {

                    double lat = location.getLatitude();
                    double longi = location.getLongitude();
                    try {
                        // Asks for at most one address near the position; the lookup can throw
                        // IOException when the geocoder service fails.
                        List<Address> addressList = geocoder.getFromLocation(lat,longi,1);
                        // The geocoder may find no address for this position
                        if(addressList == null || addressList.isEmpty()) {
                            return;
                        }
                        // getLocality can return null, and setValue(null) in Firebase removes the
                        // location child rather than storing text.
                        String mylocation = addressList.get(0).getLocality();
                         System.out.println("locality is "+mylocation);
                        // isEmpty guards against null before equals, and a write happens only when
                        // the stored gender is exactly "male".
                        if(!TextUtils.isEmpty(maleSex)) {
                            if(maleSex.equals("male")) {
                                FirebaseDatabase.getInstance().getReference().child("male").child(user).child("location").setValue(mylocation);
                            }
                        }
                        if(!TextUtils.isEmpty(femaleSex)) {
                            if(femaleSex.equals("female")) {
                                FirebaseDatabase.getInstance().getReference().child("female").child(user).child("location").setValue(mylocation);
                            }
                        }
                    }catch (IOException e){
                       e.printStackTrace();
                    }
                }
                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }
                @Override
                public void onProviderEnabled(String s) {

                }
                @Override
                public void onProviderDisabled(String s) {
                }

            });

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        if(requestCode == 1){
            // grantResults follows the order of the requested array, so index 0 is fine location;
            // granting only coarse location goes to the denied branch.
            if(grantResults.length > 0 && grantResults[0]==PackageManager.PERMISSION_GRANTED){
                // With permission now granted, the check in showLocation passes and updates start.
                showLocation();
            } else{
                Toast.makeText(getContext(),"perMission Dinied",Toast.LENGTH_SHORT).show();
            }
        }

    }
}
