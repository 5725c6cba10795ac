// Stand-in for the Firebase Realtime Database SDK, which no registry here serves: the error type of listener callbacks; the in-process tree never fails, so none is made.
package com.google.firebase.database;

/**
 * Empty here; the SDK class gives getCode(), getMessage() and toException().
 */
public class DatabaseError {
}
