package com.google.firebase.auth;

/** Stand-in for the Firebase Authentication result: the type of a finished sign-in task. */
public class AuthResult {
}
