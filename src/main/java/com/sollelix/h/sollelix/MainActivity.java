package com.sollelix.h.sollelix;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.MenuItem;

import com.google.firebase.auth.FirebaseAuth;

/**
 * Main screen. It shows HomeFragment first and switches between the four fragments from the
 * bottom bar. With nobody signed in it sends the person to LoginActivity.
 */
public class MainActivity extends AppCompatActivity {

    private FirebaseAuth mAuth;

    BottomNavigationView mainNav;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mAuth = FirebaseAuth.getInstance();
        // Every fragment reads the signed-in user's uid, so none is shown without one.
        if (mAuth.getCurrentUser() == null) {
            Intent login = new Intent(MainActivity.this, LoginActivity.class);
            startActivity(login);
            finish();
            return;
        }

        setContentView(R.layout.activity_main);

        mainNav = (BottomNavigationView) findViewById(R.id.mainNav);
        setFragment(new HomeFragment());

        mainNav.setOnNavigationItemSelectedListener(new BottomNavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(@NonNull MenuItem item) {
                switch (item.getItemId()) {
                    case R.id.nav_home:
                        setFragment(new HomeFragment());
                        return true;
                    case R.id.nav_match:
                        setFragment(new MatchFragment());
                        return true;
                    case R.id.nav_blind:
                        setFragment(new BlindFragment());
                        return true;
                    case R.id.nav_profile:
                        setFragment(new ProfileFragment());
                        return true;
                }
                return false;
            }
        });
    }

    // The frame is not R.id.container: MatchFragment puts its pages there through its own
    // child fragment manager.
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.mainFrame, fragment).commit();
    }
}
