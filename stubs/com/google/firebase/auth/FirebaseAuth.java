package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for Firebase Authentication: email and password accounts kept in memory for the life
 * of the process, and the one user signed in on this device.
 */
public class FirebaseAuth {

    private static FirebaseAuth instance;

    /** Each email's password and uid. */
    private final Map<String, String[]> accounts = new HashMap<>();
    private FirebaseUser currentUser;

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth();
        }
        return instance;
    }

    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    public String getUid() {
        return currentUser == null ? null : currentUser.getUid();
    }

    /** Fails when the email already has an account; else makes a new uid and signs it in. */
    public Task<AuthResult> createUserWithEmailAndPassword(String email, String password) {
        if (accounts.containsKey(email)) {
            return Tasks.forException(new Exception("The email address is already in use by another account."));
        }
        String uid = UUID.randomUUID().toString().replace("-", "");
        accounts.put(email, new String[]{password, uid});
        currentUser = new FirebaseUser(uid);
        return Tasks.forResult(new AuthResult());
    }

    /** Signs in only when that email's account has that password. */
    public Task<AuthResult> signInWithEmailAndPassword(String email, String password) {
        String[] account = accounts.get(email);
        if (account == null || !account[0].equals(password)) {
            return Tasks.forException(new Exception("The email or the password is wrong."));
        }
        currentUser = new FirebaseUser(account[1]);
        return Tasks.forResult(new AuthResult());
    }
}
