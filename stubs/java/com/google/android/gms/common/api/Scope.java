package com.google.android.gms.common.api;

/** Stand-in for a Play Games services sign-in scope. */
public class Scope {
}
